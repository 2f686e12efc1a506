/*
 * Checks the on-top overlay service through one lifecycle. The test presets the saved on-top flag,
 * a 2000 ms refresh and static readings, then starts the service and finds the overlay view in the
 * window manager. It checks the shown text and the repeating alarm. Later start commands redraw
 * the overlay while the screen is on. After a screen-off broadcast a start command leaves the text
 * unchanged and the service stops itself. After screen-on updates resume, and destroy removes the
 * overlay.
 */
package ru.syberel.cpusens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OnTopWidgetServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void theOverlayShowsTheLastReadingsRefreshesOnItsAlarmAndFollowsTheScreen() {
        context.getSharedPreferences("cpusens_widget_pref_", Context.MODE_PRIVATE).edit()
                .putBoolean("cpusens_widget_ontop_", true).putInt("cpusens_widget_refresh_", 2000).commit();
        // The static flag is set too, because its own comment says the service runs only while it
        // is true.
        ActivityConfigWidget.overlayEnabled = true;
        // The overlay shows these static values directly; the expected "52°C" and "1800Mhz" come
        // from them, not from sensor files.
        RefreshWidgetService.cpuTemperature = 52;
        RefreshWidgetService.cpuFrequency = 1800;

        ServiceController<OnTopWidgetService> controller =
                Robolectric.buildService(OnTopWidgetService.class).create().startCommand(0, 1);

        WindowManager windowManager = context.getSystemService(WindowManager.class);
        // The overlay is the first view added to the shadow window manager.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        TextView temperature = overlay.findViewById(R.id.textViewTopCpuTemp);
        TextView frequency = overlay.findViewById(R.id.textViewTopCpuFreq);
        assertEquals("52°C", temperature.getText().toString());
        assertEquals("1800Mhz", frequency.getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The alarm repeats at the saved refresh interval, 2000 ms, and restarts this same
        // service.
        assertEquals(2000, alarm.getIntervalMs());
        assertEquals(OnTopWidgetService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        RefreshWidgetService.cpuTemperature = 61;
        // A second start command with a new static value redraws the same TextView to 61.
        controller.startCommand(0, 2);
        assertEquals("61°C", temperature.getText().toString());

        // The broadcast is delivered by idling the main looper; after it, a start command keeps
        // "61°C" even though the value is now 70.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        RefreshWidgetService.cpuTemperature = 70;
        controller.startCommand(0, 3);
        assertEquals("61°C", temperature.getText().toString());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // After screen-on the next start command shows the latest value, 70.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        controller.startCommand(0, 4);
        assertEquals("70°C", temperature.getText().toString());

        // Destroying the service must remove the overlay from the window manager.
        controller.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().isEmpty());
    }
}
