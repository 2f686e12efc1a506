/*
 * Drives ActivityConfigWidget under Robolectric and checks how its settings reach storage and the
 * services. The first test points the CPU sensor at a temporary file holding 52000. It waits until
 * the reading shows, edits the form and presses Save. It then checks every stored key, the order
 * of started services, the cancelled notification and the returned widget id. The second test
 * checks that an empty refresh interval stores nothing and shows a dismissible dialog.
 */
package ru.syberel.cpusens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityConfigWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Same preference file the activity reads and writes, so assertions see what saveSettings
     * committed.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("cpusens_widget_pref_", Context.MODE_PRIVATE);

    private ActivityConfigWidget open(Intent intent) {
        ActivityController<ActivityConfigWidget> controller = Robolectric.buildActivity(ActivityConfigWidget.class, intent);
        // setup() runs create, start and resume, so the once-a-second update executor is already
        // running when this returns.
        return controller.setup().get();
    }

    private void save(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the save button by its visible label "Save" and clicks the first match, so
        // changing that label breaks both tests.
        activity.getWindow().getDecorView().findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void showsReadingsAndSavesAndAppliesTheSettings() throws Exception {
        File cpu = folder.newFile("cpu");
        Files.write(cpu.toPath(), "52000".getBytes());
        // 52000 in the file is read as 52 °C, the same scaling as the 45000 to 45 case in
        // SensorReadingTest.
        RefreshWidgetService.cpuTempPath = cpu.getPath();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Posts a notification under the service's id, so the later empty-list assertion proves
        // that saving cancels it.
        notifications.notify(RefreshWidgetService.notificationId, new Notification());

        ActivityConfigWidget activity = open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        TextView cpuTemp = activity.findViewById(R.id.textViewCpuTemp);
        // The reading comes from the executor thread, so this polls up to 100 times 20 ms, about
        // two seconds, idling the main looper each turn until the text appears.
        for (int i = 0; i < 100 && cpuTemp.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("52°C", cpuTemp.getText().toString());
        // No refresh value is stored yet, so onCreate shows the default 1000.
        assertEquals("1000", ((EditText) activity.findViewById(R.id.editTextRefresh)).getText().toString());

        ((EditText) activity.findViewById(R.id.editTextRefresh)).setText("3000");
        // Clicking the Fahrenheit radio button unchecks Celsius, so 1 is expected under the degree
        // key.
        activity.findViewById(R.id.radioFahrenheit).performClick();
        ((CheckBox) activity.findViewById(R.id.checkBoxOnTop)).setChecked(true);
        ((EditText) activity.findViewById(R.id.editTextCpuPath)).setText(cpu.getPath());
        save(activity);

        assertEquals(3000, prefs.getInt("cpusens_widget_refresh_", 0));
        assertEquals(1, prefs.getInt("cpusens_widget_degree_", 0));
        assertTrue(prefs.getBoolean("cpusens_widget_ontop_", false));
        // The status-bar box was left unchecked, so false is stored and the notification posted
        // above must be gone.
        assertFalse(prefs.getBoolean("cpusens_widget_to_statusbar_on_", true));
        assertEquals(cpu.getPath(), prefs.getString("cpusens_widget_cpu_", null));
        // The battery path field was never edited, so it keeps the default that onCreate filled
        // in.
        assertEquals(ActivityConfigWidget.batTpath, prefs.getString("cpusens_widget_bat_", null));
        assertTrue(ActivityConfigWidget.overlayEnabled);
        // Services are taken in start order: OnTopWidgetService first because the on-top box is
        // checked, then RefreshWidgetService.
        assertEquals(OnTopWidgetService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(RefreshWidgetService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The widget id 7 from the launch intent is echoed back in the result.
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyRefreshIntervalIsNotSavedAndBringsTheDialog() {
        // No widget id here, so no result is expected even on a successful save.
        ActivityConfigWidget activity = open(new Intent());
        ((EditText) activity.findViewById(R.id.editTextRefresh)).setText("");

        save(activity);

        // The parse failed before the editor was opened, so the key is absent rather than holding
        // a default.
        assertFalse(prefs.contains("cpusens_widget_refresh_"));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the OK click and a looper idle, the dialog is expected closed.
        assertFalse(dialog.isShowing());
    }
}
