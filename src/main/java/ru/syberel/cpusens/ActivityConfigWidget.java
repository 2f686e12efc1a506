/*
 * Shows live sensor readings and saves the settings that the widget services read. onCreate fills
 * the form from the "cpusens_widget_pref_" file. Between onResume and onPause a single-thread
 * executor runs ConfigUpdateRunnable once a second, and refreshSensorData draws each result.
 * saveSettings writes every field in one commit, starts or stops OnTopWidgetService, may cancel
 * the status-bar notification and restarts RefreshWidgetService so widgets redraw. When a widget
 * id was passed in, it also returns that id as the result.
 */
package ru.syberel.cpusens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The configuration screen. It shows the current readings, refreshed every second while it is
 * shown, and edits the settings in "cpusens_widget_pref_" that the services read.
 */
public class ActivityConfigWidget extends Activity {

    /** The saved on-top choice; OnTopWidgetService runs only while it is true. */
    public static boolean overlayEnabled = false;
    /**
     * Default CPU sensor file, shown in the form when no CPU path has been saved; it is static and
     * writable, so it is shared process-wide.
     */
    public static String cpuTpath = "/sys/class/thermal/thermal_zone0/temp";
    /**
     * Default battery sensor file; the form falls back to it when no battery path is saved, and
     * the test expects it saved unchanged when the field is left alone.
     */
    public static String batTpath = "/sys/class/power_supply/battery/temp";
    public static String deviceModel = Build.MODEL;

    /**
     * Stays INVALID_APPWIDGET_ID when the activity is opened without the extra, and saveSettings
     * then sets no result.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Exists only between onResume and onPause; onPause shuts it down, so a later resume needs a
     * new one.
     */
    private ScheduledExecutorService updateExecutor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_widget);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        SharedPreferences sharedPref = getSharedPreferences("cpusens_widget_pref_", Context.MODE_PRIVATE);
        // The static field is refreshed from storage here, so the check box and other readers of
        // overlayEnabled agree with the saved value.
        overlayEnabled = sharedPref.getBoolean("cpusens_widget_ontop_", false);
        ((EditText) findViewById(R.id.editTextRefresh)).setText(String.valueOf(sharedPref.getInt("cpusens_widget_refresh_", 1000)));
        // A stored 0 selects Celsius and any other value selects Fahrenheit; saveSettings writes
        // only 0 or 1.
        int degreeButton = sharedPref.getInt("cpusens_widget_degree_", 0) == 0 ? R.id.radioCelsius : R.id.radioFahrenheit;
        ((RadioButton) findViewById(degreeButton)).setChecked(true);
        ((CheckBox) findViewById(R.id.checkBoxStatusBar)).setChecked(sharedPref.getBoolean("cpusens_widget_to_statusbar_on_", false));
        ((CheckBox) findViewById(R.id.checkBoxOnTop)).setChecked(overlayEnabled);
        ((EditText) findViewById(R.id.editTextCpuPath)).setText(sharedPref.getString("cpusens_widget_cpu_", cpuTpath));
        ((EditText) findViewById(R.id.editTextBatPath)).setText(sharedPref.getString("cpusens_widget_bat_", batTpath));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new executor on every resume, because the one shut down in onPause cannot be scheduled
        // again.
        updateExecutor = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 fills the readings at once; after that they update every second
        // until onPause.
        updateExecutor.scheduleAtFixedRate(new ConfigUpdateRunnable(this), 0, 1, TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {
        // shutdownNow also interrupts a run in progress, so no refresh is scheduled after the
        // screen is hidden.
        updateExecutor.shutdownNow();
        super.onPause();
    }

    /**
     * Reads the sensors through RefreshWidgetService and shows the values. Runs on the UI thread.
     */
    void refreshSensorData() throws IOException {
        // Runs first because it fills the static memFree that the last line shows; without it the
        // free-memory value would be stale or unset.
        RefreshWidgetService.readMemInfo();
        ((TextView) findViewById(R.id.textViewCpuTemp)).setText(RefreshWidgetService.readCpuTemperature() + getString(R.string.degree_c));
        ((TextView) findViewById(R.id.textViewBattTemp)).setText(RefreshWidgetService.readBatteryTemperature() + getString(R.string.degree_c));
        ((TextView) findViewById(R.id.textViewCpuFreq)).setText(RefreshWidgetService.readCpuFrequency() + getString(R.string.mea_freq));
        ((TextView) findViewById(R.id.textViewMemKernelFree)).setText(RefreshWidgetService.memFree + getString(R.string.mea_mb));
    }

    /**
     * The save button. An empty or non-numeric refresh interval saves nothing and shows a dialog.
     */
    public void saveSettings(View view) {
        int refreshInterval;
        try {
            // Integer.parseInt throws on "" or "12a", but accepts signed values, so "-5" or "0"
            // are saved as typed.
            refreshInterval = Integer.parseInt(((EditText) findViewById(R.id.editTextRefresh)).getText().toString());
        } catch (NumberFormatException e) {
            new AlertDialog.Builder(this).setMessage(R.string.refresh_error)
                    .setPositiveButton(android.R.string.ok, new DialogCancelListener(this)).show();
            // Returns before any write, so nothing is stored and the activity stays open behind
            // the dialog.
            return;
        }
        boolean toStatusBar = ((CheckBox) findViewById(R.id.checkBoxStatusBar)).isChecked();
        // The static flag is set before the commit and the service start below, so code reading it
        // during this save already sees the new choice.
        overlayEnabled = ((CheckBox) findViewById(R.id.checkBoxOnTop)).isChecked();
        // commit() writes synchronously, so the preferences are on disk before
        // RefreshWidgetService and OnTopWidgetService start and read them.
        getSharedPreferences("cpusens_widget_pref_", Context.MODE_PRIVATE).edit()
                .putInt("cpusens_widget_refresh_", refreshInterval)
                .putInt("cpusens_widget_degree_", ((RadioButton) findViewById(R.id.radioFahrenheit)).isChecked() ? 1 : 0)
                .putBoolean("cpusens_widget_to_statusbar_on_", toStatusBar)
                .putBoolean("cpusens_widget_ontop_", overlayEnabled)
                .putString("cpusens_widget_cpu_", ((EditText) findViewById(R.id.editTextCpuPath)).getText().toString())
                .putString("cpusens_widget_bat_", ((EditText) findViewById(R.id.editTextBatPath)).getText().toString())
                .commit();

        // The same explicit intent serves both start and stop; stopping a service that is not
        // running has no effect.
        Intent onTopIntent = new Intent(this, OnTopWidgetService.class);
        if (overlayEnabled) {
            startService(onTopIntent);
        } else {
            stopService(onTopIntent);
        }
        // With the status-bar option off, any ongoing notification under notificationId is removed
        // at once instead of waiting for a refresh.
        if (!toStatusBar) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(RefreshWidgetService.notificationId);
        }
        // The widgets redraw with the new settings.
        startService(new Intent(this, RefreshWidgetService.class));

        // Only a launch carrying a widget id gets RESULT_OK; for id 7 the result intent carries 7
        // back.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        }
        // Finishes whether or not a result was set.
        finish();
    }
}
