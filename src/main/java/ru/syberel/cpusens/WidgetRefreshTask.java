/*
 * Reads the current CPU temperature, battery temperature, CPU frequency and memory figures into
 * RefreshWidgetService's static fields, then redraws four home screen widget layouts from them.
 * All reading and redrawing happens in onPreExecute, which AsyncTask runs on the UI thread before
 * doInBackground. doInBackground then only refreshes the status bar notification, and only when
 * the service asks for it, so the notification sees the values just read. The two image layouts
 * spell each number out character by character, mapping each character through digitResource into
 * a fixed table of drawables. The two text layouts get formatted strings through the service's
 * setTextAndSize.
 */
package ru.syberel.cpusens;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.widget.RemoteViews;

/**
 * WidgetRefreshTask reads fresh values from RefreshWidgetService
 * and puts them into the layouts of all home screen widgets.
 */

class WidgetRefreshTask extends AsyncTask<Void, Void, Void> {
    /**
     * Supplies the settings read here (temperatureUnit, referenceTemp, toStatusBar) and the
     * Context used to build every RemoteViews and to reach AppWidgetManager.
     */
    final RefreshWidgetService service;

    WidgetRefreshTask(RefreshWidgetService service) {
        this.service = service;
    }
    /**
     * method for calculating the drawable index of a digit
     *
     * @param sb    - input string, float or integer value without degrees mark
     * @param index - index of the digit
     * @return index into the drawable array, 12 (empty) when the index is past the end
     */
    public int digitResource(StringBuilder sb, int index) {
        // A negative index is clamped to 0, so substring reads the first character instead of
        // throwing.
        if (index < 0) {
            index = 0;
        }

        // Only an index inside the text yields a digit. Example: for "45", index 1 hands "5" to
        // parseDigit, while index 2 falls through to 12, the empty drawable in the table built in
        // onPreExecute.
        if (sb.toString().length() > index) {
            return service.parseDigit(sb.toString().substring(index, index + 1));
        } else {
            return 12;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs on the worker thread only after onPreExecute has finished, so updateNotification
        // works from the freshly stored readings. With toStatusBar false, the background step does
        // nothing.
        if (service.toStatusBar) {
            service.updateNotification();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // These static fields are shared state: OverlayUpdateTask copies its values from them, and
        // every widget section below reads them. They must be refreshed here, before any drawing
        // starts.
        RefreshWidgetService.cpuTemperature = RefreshWidgetService.readCpuTemperature();
        RefreshWidgetService.batteryTemperature = RefreshWidgetService.readBatteryTemperature();
        RefreshWidgetService.cpuFrequency = RefreshWidgetService.readCpuFrequency();
        // readMemInfo is called only for its effect; nothing is kept from its return here, and
        // memFree is read from the service further down.
        RefreshWidgetService.readMemInfo();

        //
        // CPUSensWidget
        //

        Integer[] resArr = {R.drawable.w0, R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4, R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8, R.drawable.w9, R.drawable.point, R.drawable.space, R.drawable.empty, R.drawable.plus, R.drawable.celsius, R.drawable.farengate};

        // The table above is indexed by digitResource results and by fixed slots: 0 to 9 are digit
        // images, 10 is the point, 11 a space, 12 empty, 13 plus, 14 the Celsius mark and 15 the
        // Fahrenheit mark.
        StringBuilder sb = new StringBuilder();

        // A new RemoteViews carries no changes of its own, so any image not set below keeps what
        // the layout itself declares.
        RemoteViews views = new RemoteViews(this.service.getPackageName(), R.layout.widget_layout);
        // CPU temperature adaptation
        if (RefreshWidgetService.cpuTemperature != 99.90909F) {
            // Celsius path: the integer reading fills three slots, right-aligned. Example: 45
            // gives "45", so the slots show plus, 4, 5; 105 gives "105", so all three slots are
            // digits.
            if (this.service.temperatureUnit == 0) { //Celsius
                // One builder serves every value in this method, so each section clears it first.
                // Without that, new characters would follow the old ones and digitResource would
                // read stale text.
                sb.setLength(0);
                sb.append(String.valueOf(RefreshWidgetService.cpuTemperature));
                if (RefreshWidgetService.cpuTemperature <= 99) {
                    views.setImageViewResource(R.id.imageViewTempCA, resArr[13]);
                    views.setImageViewResource(R.id.imageViewTempCB, resArr[digitResource(sb, 0)]);
                    views.setImageViewResource(R.id.imageViewTempCC, resArr[digitResource(sb, 1)]);
                } else {
                    views.setImageViewResource(R.id.imageViewTempCA, resArr[digitResource(sb, 0)]);
                    views.setImageViewResource(R.id.imageViewTempCB, resArr[digitResource(sb, 1)]);
                    views.setImageViewResource(R.id.imageViewTempCC, resArr[digitResource(sb, 2)]);
                }
                views.setImageViewResource(R.id.imageViewDegreeCPU, resArr[14]);

            } else if (this.service.temperatureUnit == 1) { //Farengate

                sb.setLength(0);
                // The converted value is a float, so its text carries a decimal part: 30 °C gives
                // 86.0 and the text "86.0".
                sb.append(String.valueOf((RefreshWidgetService.cpuTemperature * 9.0f) / 5.0f + 32.0f));

                // The branch is chosen by comparing the Celsius reading with referenceTemp,
                // inclusive, not the converted value. The short path shows a plus and the first
                // two characters; the long path shows the first three, which may include the
                // point.
                if (RefreshWidgetService.cpuTemperature <= this.service.referenceTemp) {
                    views.setImageViewResource(R.id.imageViewTempCA, resArr[13]);
                    views.setImageViewResource(R.id.imageViewTempCB, resArr[digitResource(sb, 0)]);
                    views.setImageViewResource(R.id.imageViewTempCC, resArr[digitResource(sb, 1)]);
                } else {
                    views.setImageViewResource(R.id.imageViewTempCA, resArr[digitResource(sb, 0)]);
                    views.setImageViewResource(R.id.imageViewTempCB, resArr[digitResource(sb, 1)]);
                    views.setImageViewResource(R.id.imageViewTempCC, resArr[digitResource(sb, 2)]);
                }
                views.setImageViewResource(R.id.imageViewDegreeCPU, resArr[15]);
            }

            // The battery uses a plain else, so any unit other than 0 is drawn in Fahrenheit here.
            // The CPU section above sets nothing for units other than 0 and 1.
            if (this.service.temperatureUnit == 0) { //Celsius
                sb.setLength(0);
                // The int is appended directly, so the text has no decimal part: 32 gives "32".
                sb.append(RefreshWidgetService.batteryTemperature);

                if (RefreshWidgetService.batteryTemperature <= 99) {
                    views.setImageViewResource(R.id.imageViewTempFA, resArr[13]);
                    views.setImageViewResource(R.id.imageViewTempFB, resArr[digitResource(sb, 0)]);
                    views.setImageViewResource(R.id.imageViewTempFC, resArr[digitResource(sb, 1)]);
                } else {
                    views.setImageViewResource(R.id.imageViewTempFA, resArr[digitResource(sb, 0)]);
                    views.setImageViewResource(R.id.imageViewTempFB, resArr[digitResource(sb, 1)]);
                    views.setImageViewResource(R.id.imageViewTempFC, resArr[digitResource(sb, 2)]);
                }
                views.setImageViewResource(R.id.imageViewDegreeBatt, resArr[14]);
            } else { //Faringate

                sb.setLength(0);
                sb.append(String.valueOf((RefreshWidgetService.batteryTemperature * 9.0f) / 5.0f + 32.0f));

                // Same rule as the CPU: the Celsius battery reading is compared with
                // referenceTemp, inclusive, to pick two or three characters.
                if (RefreshWidgetService.batteryTemperature <= this.service.referenceTemp) {
                    views.setImageViewResource(R.id.imageViewTempFA, resArr[13]);
                    views.setImageViewResource(R.id.imageViewTempFB, resArr[digitResource(sb, 0)]);
                    views.setImageViewResource(R.id.imageViewTempFC, resArr[digitResource(sb, 1)]);
                } else {
                    views.setImageViewResource(R.id.imageViewTempFA, resArr[digitResource(sb, 0)]);
                    views.setImageViewResource(R.id.imageViewTempFB, resArr[digitResource(sb, 1)]);
                    views.setImageViewResource(R.id.imageViewTempFC, resArr[digitResource(sb, 2)]);
                }

                views.setImageViewResource(R.id.imageViewDegreeBatt, resArr[15]);
            }
            //CPU frequency adaptation
            sb.setLength(0);
            // Frequency is right-aligned into four slots by magnitude: 1512 gives 1, 5, 1, 2, and
            // 800 gives space, 8, 0, 0. A value under 10 matches no branch, so no frequency image
            // is set in this update; above 9999, only the first four digits appear.
            sb.append(RefreshWidgetService.cpuFrequency);

            if (RefreshWidgetService.cpuFrequency >= 1000) {
                views.setImageViewResource(R.id.imageViewFreqA, resArr[digitResource(sb, 0)]);

                views.setImageViewResource(R.id.imageViewFreqB, resArr[digitResource(sb, 1)]);

                views.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 2)]);

                views.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 3)]);
            } else if (RefreshWidgetService.cpuFrequency >= 100) {
                views.setImageViewResource(R.id.imageViewFreqA, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewFreqB, resArr[digitResource(sb, 0)]);

                views.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 1)]);

                views.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 2)]);
            } else if (RefreshWidgetService.cpuFrequency >= 10) {
                views.setImageViewResource(R.id.imageViewFreqA, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewFreqB, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 0)]);

                views.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 1)]);
            }
            // MemKernel free memory adaptation
            sb.setLength(0);
            sb.append(RefreshWidgetService.memFree);

            // memFree is a String. It is appended as text for the digits, and Integer.valueOf
            // turns it into a number only to choose the alignment, so it must hold a plain decimal
            // integer.
            int memFreeInt = Integer.valueOf(RefreshWidgetService.memFree);
            if (memFreeInt >= 1000) {
                views.setImageViewResource(R.id.imageViewMemA, resArr[digitResource(sb, 0)]);

                views.setImageViewResource(R.id.imageViewMemB, resArr[digitResource(sb, 1)]);

                views.setImageViewResource(R.id.imageViewMemC, resArr[digitResource(sb, 2)]);

                views.setImageViewResource(R.id.imageViewMemD, resArr[digitResource(sb, 3)]);
            } else if (memFreeInt >= 100) {
                views.setImageViewResource(R.id.imageViewMemA, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewMemB, resArr[digitResource(sb, 0)]);

                views.setImageViewResource(R.id.imageViewMemC, resArr[digitResource(sb, 1)]);

                views.setImageViewResource(R.id.imageViewMemD, resArr[digitResource(sb, 2)]);
            } else if (memFreeInt >= 10) {
                views.setImageViewResource(R.id.imageViewMemA, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewMemB, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewMemC, resArr[digitResource(sb, 0)]);

                views.setImageViewResource(R.id.imageViewMemD, resArr[digitResource(sb, 1)]);
            } else if (memFreeInt < 10)// single digit
            {
                // This last branch takes everything below 10, negatives included, and shows only
                // the first character, in the rightmost slot.
                views.setImageViewResource(R.id.imageViewMemA, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewMemB, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewMemC, resArr[11]);// empty space

                views.setImageViewResource(R.id.imageViewMemD, resArr[digitResource(sb, 0)]);
            }
        }
        // updateAppWidget with a ComponentName sends this one RemoteViews to every placed instance
        // of CPUSensWidget.
        ComponentName provider = new ComponentName(this.service, CPUSensWidget.class);

        AppWidgetManager.getInstance(this.service).updateAppWidget(provider, views);


        //4x1 widget

        RemoteViews views4x1 = new RemoteViews(this.service.getPackageName(), R.layout.widget_4x1);

        // CPU temperature adaptation
        if (RefreshWidgetService.cpuTemperature != 99.90909F) {
            // The 4x1 layout has its own rules. Celsius uses a strict test of under 100, and a
            // unit other than 0 or 1 sets no image at all in this layout.
            if (this.service.temperatureUnit == 0)
            {
                sb.setLength(0);

                sb.append(RefreshWidgetService.cpuTemperature);

                if (RefreshWidgetService.cpuTemperature < 100) {
                    views4x1.setImageViewResource(R.id.imageViewPlus, resArr[13]);

                    views4x1.setImageViewResource(R.id.imageViewTempCA, resArr[digitResource(sb, 0)]);
                    views4x1.setImageViewResource(R.id.imageViewTempCB, resArr[digitResource(sb, 1)]);
                } else {
                    // Three-digit values reuse the plus slot for their first digit.
                    views4x1.setImageViewResource(R.id.imageViewPlus, resArr[digitResource(sb, 0)]);

                    views4x1.setImageViewResource(R.id.imageViewTempCA, resArr[digitResource(sb, 1)]);
                    views4x1.setImageViewResource(R.id.imageViewTempCB, resArr[digitResource(sb, 2)]);
                }

                views4x1.setImageViewResource(R.id.imageViewDegreeCPU, resArr[14]);

                // Battery temp adaptation
                sb.setLength(0);
                sb.append(RefreshWidgetService.batteryTemperature);

                // The Celsius battery row has no length test: it always shows a plus and the first
                // two characters, whatever the length.
                views4x1.setImageViewResource(R.id.imageViewTempBattFA, resArr[13]);
                views4x1.setImageViewResource(R.id.imageViewTempBattFB, resArr[digitResource(sb, 0)]);
                views4x1.setImageViewResource(R.id.imageViewTempBattFC, resArr[digitResource(sb, 1)]);

                // Uses the Celsius drawable directly, the same image as slot 14 of the table.
                views4x1.setImageViewResource(R.id.imageViewDegreeBatt, R.drawable.celsius);

                //CPU frequency adaptation
                sb.setLength(0);
                sb.append(RefreshWidgetService.cpuFrequency);

                if (RefreshWidgetService.cpuFrequency >= 1000) {
                    views4x1.setImageViewResource(R.id.imageViewFreqA, resArr[digitResource(sb, 0)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqB, resArr[digitResource(sb, 1)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 2)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 3)]);
                } else if (RefreshWidgetService.cpuFrequency >= 100) {
                    views4x1.setImageViewResource(R.id.imageViewFreqA, resArr[11]);// empty space

                    views4x1.setImageViewResource(R.id.imageViewFreqB, resArr[digitResource(sb, 0)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 1)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 2)]);
                } else if (RefreshWidgetService.cpuFrequency >= 10) {
                    views4x1.setImageViewResource(R.id.imageViewFreqA, resArr[11]);// empty space

                    views4x1.setImageViewResource(R.id.imageViewFreqB, resArr[11]);// empty space

                    views4x1.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 0)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 1)]);
                }

            } else if (this.service.temperatureUnit == 1) {

                sb.setLength(0); //reset StringBuilder
                sb.append(String.valueOf((RefreshWidgetService.cpuTemperature * 9.0f) / 5.0f + 32.0f));

                // The comparison with referenceTemp is strict here, so a Celsius reading equal to
                // it takes the three-character path, unlike the main widget's inclusive test.
                if (RefreshWidgetService.cpuTemperature < this.service.referenceTemp) {
                    views4x1.setImageViewResource(R.id.imageViewPlus, resArr[13]);

                    views4x1.setImageViewResource(R.id.imageViewTempCA, resArr[digitResource(sb, 0)]);
                    views4x1.setImageViewResource(R.id.imageViewTempCB, resArr[digitResource(sb, 1)]);
                } else {
                    views4x1.setImageViewResource(R.id.imageViewPlus, resArr[digitResource(sb, 0)]);

                    views4x1.setImageViewResource(R.id.imageViewTempCA, resArr[digitResource(sb, 1)]);
                    views4x1.setImageViewResource(R.id.imageViewTempCB, resArr[digitResource(sb, 2)]);
                }

                views4x1.setImageViewResource(R.id.imageViewDegreeCPU, resArr[15]);

                // Battery temp adaptation

                sb.setLength(0); //reset StringBuilder
                sb.append(String.valueOf((RefreshWidgetService.batteryTemperature * 9.0f) / 5.0f + 32.0f));

                // Unlike the Celsius row, the Fahrenheit battery row picks two or three characters
                // by the same referenceTemp test as the CPU. Both branches end with the Fahrenheit
                // mark.
                if (RefreshWidgetService.batteryTemperature < this.service.referenceTemp) {
                    views4x1.setImageViewResource(R.id.imageViewTempBattFA, resArr[13]);
                    views4x1.setImageViewResource(R.id.imageViewTempBattFB, resArr[digitResource(sb, 0)]);
                    views4x1.setImageViewResource(R.id.imageViewTempBattFC, resArr[digitResource(sb, 1)]);


                    views4x1.setImageViewResource(R.id.imageViewDegreeBatt, R.drawable.farengate);
                } else {
                    views4x1.setImageViewResource(R.id.imageViewTempBattFA, resArr[digitResource(sb, 0)]);
                    views4x1.setImageViewResource(R.id.imageViewTempBattFB, resArr[digitResource(sb, 1)]);
                    views4x1.setImageViewResource(R.id.imageViewTempBattFC, resArr[digitResource(sb, 2)]);

                    views4x1.setImageViewResource(R.id.imageViewDegreeBatt, R.drawable.farengate);
                }

                // CPU frequency adaptation
                sb.setLength(0); // reset StringBuilder for the next CPU calculations
                sb.append(RefreshWidgetService.cpuFrequency);

                // Same right-aligned, four-slot frequency rule as the main widget; values under 10
                // set nothing.
                if (RefreshWidgetService.cpuFrequency >= 1000) {
                    views4x1.setImageViewResource(R.id.imageViewFreqA, resArr[digitResource(sb, 0)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqB, resArr[digitResource(sb, 1)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 2)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 3)]);
                } else if (RefreshWidgetService.cpuFrequency >= 100) {
                    views4x1.setImageViewResource(R.id.imageViewFreqA, resArr[11]);// empty space

                    views4x1.setImageViewResource(R.id.imageViewFreqB, resArr[digitResource(sb, 0)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 1)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 2)]);
                } else if (RefreshWidgetService.cpuFrequency >= 10) {
                    views4x1.setImageViewResource(R.id.imageViewFreqA, resArr[11]);// empty space

                    views4x1.setImageViewResource(R.id.imageViewFreqB, resArr[11]);// empty space

                    views4x1.setImageViewResource(R.id.imageViewFreqC, resArr[digitResource(sb, 0)]);

                    views4x1.setImageViewResource(R.id.imageViewFreqD, resArr[digitResource(sb, 1)]);
                }
            }
        }
        // putting it all together
        ComponentName provider4x1 = new ComponentName(this.service, CPUSensWidget4x1.class);

        // The push sits outside the temperature block, so 4x1 instances receive an update even
        // when that block sets no image.
        AppWidgetManager.getInstance(this.service).updateAppWidget(provider4x1, views4x1);


        // 4x1 end updating widget


        //
        // 1x1 text widget
        //
        float scale = this.service.computeFontScale();
        // The scale from computeFontScale is computed once and passed to every setTextAndSize call
        // in both text layouts.
        RemoteViews views1x1 = new RemoteViews(this.service.getPackageName(), R.layout.widget_1x1);

        sb.setLength(0);
        // The sign is picked from the value shown, Celsius or Fahrenheit, and the number follows
        // without its own minus. Zero gets no sign. The Fahrenheit cast drops the fraction rather
        // than rounding: 37 gives 98.6, shown as 98.
        int cpuShown = this.service.temperatureUnit == 0 ? RefreshWidgetService.cpuTemperature
                : (int) ((RefreshWidgetService.cpuTemperature * 9.0f) / 5.0f + 32.0f);
        if (cpuShown > 0) {
            sb.append("+");
        } else if (cpuShown < 0) {
            sb.append("-");
        }

        if (this.service.temperatureUnit == 0)
        {
            // Example: a reading of -4 gets "-" from the sign step and 4 here, giving "-4"; 25
            // gives "+25".
            sb.append(Math.abs(cpuShown));
            // The unit mark goes into its own text view, separate from the number.
            this.service.setTextAndSize(views1x1, R.id.textViewMeaDegreeCPU, "°C", scale);
        } else {
            sb.append(Math.abs(cpuShown));
            this.service.setTextAndSize(views1x1, R.id.textViewMeaDegreeCPU, "°F", scale);
        }
        this.service.setTextAndSize(views1x1, R.id.textViewCpuTemp, sb.toString(), scale);

        sb.setLength(0);

        // Battery text follows the same sign rule as the CPU text. Example: 36 °C in Fahrenheit is
        // 96.8, cast to 96 and shown as "+96"; a value of 0 shows as "0".
        int batteryShown = this.service.temperatureUnit == 0 ? RefreshWidgetService.batteryTemperature
                : (int) ((RefreshWidgetService.batteryTemperature * 9.0f) / 5.0f + 32.0f);
        if (batteryShown > 0) {
            sb.append("+");
        }
        else if (batteryShown < 0) {
            sb.append("-");
        }

        if (this.service.temperatureUnit == 0)
        {
            sb.append(Math.abs(batteryShown));
            this.service.setTextAndSize(views1x1, R.id.textViewMeaDegreeBat, "°C", scale);
        } else {
            sb.append(Math.abs(batteryShown));
            this.service.setTextAndSize(views1x1, R.id.textViewMeaDegreeBat, "°F", scale);
        }

        this.service.setTextAndSize(views1x1, R.id.textViewBattTemp, sb.toString(), scale);

        // Frequency is shown as plain decimal text with no padding; its unit label comes from the
        // mea_freq string resource.
        this.service.setTextAndSize(views1x1, R.id.textViewCpuFreq, Integer.toString(RefreshWidgetService.cpuFrequency), scale);

        this.service.setTextAndSize(views1x1, R.id.textViewMeaFreq, this.service.getResources().getString(R.string.mea_freq), scale);

        ComponentName provider1x1 = new ComponentName(this.service, CPUSensWidget1x1.class);

        // Sends the text layout to every placed CPUSensWidget1x1 instance.
        AppWidgetManager.getInstance(this.service).updateAppWidget(provider1x1, views1x1);


        // end 1x1 Text-Widget construction

        //
        // start 1x1 Standard size Widget updating
        //

        RemoteViews viewsStd1x1 = new RemoteViews(this.service.getPackageName(), R.layout.widget_std_1x1);

        // The standard 1x1 layout shows no sign. Celsius is the int reading followed by "°C";
        // Fahrenheit is the truncated conversion, so 25 °C gives 77.0 and shows "77°F".
        sb.setLength(0);

        if (this.service.temperatureUnit == 0) {
            sb.append(String.valueOf(RefreshWidgetService.cpuTemperature));
            sb.append("°C");
        } else {
            sb.append(String.valueOf((int) ((RefreshWidgetService.cpuTemperature * 9.0f) / 5.0f + 32.0f)));
            sb.append("°F");
        }

        this.service.setTextAndSize(viewsStd1x1, R.id.textViewCpuTemp, String.valueOf(sb), scale);

        sb.setLength(0);
        if (this.service.temperatureUnit == 0) {
            sb.append(String.valueOf(RefreshWidgetService.batteryTemperature));
            sb.append("°C");
        } else {
            sb.append((int) ((RefreshWidgetService.batteryTemperature * 9.0f) / 5.0f + 32.0f));
            sb.append("°F");
        }

        this.service.setTextAndSize(viewsStd1x1, R.id.textViewBattTemp, String.valueOf(sb), scale);

        sb.setLength(0);

        sb.append(RefreshWidgetService.cpuFrequency);

        this.service.setTextAndSize(viewsStd1x1, R.id.textViewCpuFreq, String.valueOf(sb), scale);

        this.service.setTextAndSize(viewsStd1x1, R.id.textViewCpuFreqMea, this.service.getResources().getString(R.string.mea_freq), scale);

        // memFree is passed through unchanged as text, with the mea_mb string resource as its
        // unit.
        this.service.setTextAndSize(viewsStd1x1, R.id.textViewMemKernelFree, RefreshWidgetService.memFree, scale);

        this.service.setTextAndSize(viewsStd1x1, R.id.textViewMemKernelFreeMea, this.service.getResources().getString(R.string.mea_mb), scale);

        ComponentName providerStd1x1 = new ComponentName(this.service, CPUSensWidget_std_1x1.class);

        // Sends this layout to every placed CPUSensWidget_std_1x1 instance; this is the last of
        // the four widget pushes in onPreExecute.
        AppWidgetManager.getInstance(this.service).updateAppWidget(providerStd1x1, viewsStd1x1);

    }

}
