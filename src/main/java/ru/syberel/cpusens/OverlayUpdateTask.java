package ru.syberel.cpusens;

import android.os.AsyncTask;

/**
 * OverlayUpdateTask takes the latest readings of RefreshWidgetService
 * and puts them into the text views of the on-top overlay.
 */
class OverlayUpdateTask extends AsyncTask<Void, Void, Void> {
    final OnTopWidgetService service;

    OverlayUpdateTask(OnTopWidgetService service) {
        this.service = service;
    }

    /**
     * Runs on the UI thread before doInBackground, which is why the text views can be set here.
     * doInBackground adds nothing.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        /**
         * Taking the latest readings:
         * 1. CPU temp
         * 2. Battery temp
         * 3. CPU freq.
         */
        OnTopWidgetService.cpuTemperature = RefreshWidgetService.cpuTemperature;
        OnTopWidgetService.batteryTemperature = RefreshWidgetService.batteryTemperature;
        OnTopWidgetService.cpuFrequency = RefreshWidgetService.cpuFrequency;
        /**
         * Refreshing the overlay text
         */
        try {
            // Only CPU temperature and frequency are shown; the battery reading is copied above
            // but no view gets it. Example: 52 gives "52°C" and 1800 gives "1800Mhz".
            String cpuText = Integer.toString(OnTopWidgetService.cpuTemperature) + "°C";
            OnTopWidgetService.cpuTempView.setText(cpuText);
            // end of work with CPU

            String freqText = Integer.toString(OnTopWidgetService.cpuFrequency) + "Mhz";
            OnTopWidgetService.cpuFreqView.setText(freqText);


        } catch (NumberFormatException nfe) {
            System.out.println("Could not Update overlay" + nfe);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }
}
