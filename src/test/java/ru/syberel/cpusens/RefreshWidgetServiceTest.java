/*
 * Checks that RefreshWidgetService draws sensor readings into all four widget kinds and schedules
 * its repeating alarm. It also checks that a refresh wires taps to AnimationScreenService with
 * each widget's own id and layout. setUp points the service at temporary files holding 45000 and
 * 325, which read as 45 °C and 32 °C, and stores a 5000 ms refresh. Other tests cover Fahrenheit
 * output, a negative battery reading and stopping when no widget exists. One test covers
 * per-widget layouts after updateAllWidgets, another the status-bar notification.
 */
package ru.syberel.cpusens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class RefreshWidgetServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        File cpu = folder.newFile("cpu");
        // Trailing newlines are kept in both files, so the readings must parse with them present.
        Files.write(cpu.toPath(), "45000\n".getBytes());
        File bat = folder.newFile("bat");
        Files.write(bat.toPath(), "325\n".getBytes());
        context.getSharedPreferences("cpusens_widget_pref_", Context.MODE_PRIVATE).edit()
                .putString("cpusens_widget_cpu_", cpu.getPath())
                .putString("cpusens_widget_bat_", bat.getPath())
                .putInt("cpusens_widget_refresh_", 5000)
                .commit();
    }

    /**
     * Handles only Integer and Boolean values; anything else fails the Boolean cast.
     */
    private void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor edit =
                context.getSharedPreferences("cpusens_widget_pref_", Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else {
            edit.putBoolean(key, (Boolean) value);
        }
        edit.commit();
    }

    private int image(int appWidgetId, int viewId) {
        ImageView view = widgets.getViewFor(appWidgetId).findViewById(viewId);
        // Returns the drawable resource id the image was built from, so digits can be compared
        // with resource ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String text(int appWidgetId, int viewId) {
        return ((TextView) widgets.getViewFor(appWidgetId).findViewById(viewId)).getText().toString();
    }

    /** Taps the widget's content layer and returns the intent that reached AnimationScreenService. */
    private Intent tap(int appWidgetId) {
        // Clearing first makes getNextStartedService return the service started by this click.
        shadowOf(context).clearStartedServices();
        widgets.getViewFor(appWidgetId).findViewById(R.id.RalativeLayoutWidget).performClick();
        return shadowOf(context).getNextStartedService();
    }

    @Test
    public void refreshDrawsReadingsIntoAllWidgetsAndSchedulesTheAlarm() {
        int big = widgets.createWidget(CPUSensWidget.class, R.layout.widget_layout);
        int wide = widgets.createWidget(CPUSensWidget4x1.class, R.layout.widget_4x1);
        int text = widgets.createWidget(CPUSensWidget1x1.class, R.layout.widget_1x1);
        int std = widgets.createWidget(CPUSensWidget_std_1x1.class, R.layout.widget_std_1x1);

        // One start command redraws every widget of every kind.
        Robolectric.buildService(RefreshWidgetService.class).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm interval is the stored 5000 ms and it restarts this service.
        assertEquals(5000, alarm.getIntervalMs());
        assertEquals(RefreshWidgetService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        int[][] placed = {{big, R.layout.widget_layout}, {wide, R.layout.widget_4x1},
                {text, R.layout.widget_1x1}, {std, R.layout.widget_std_1x1}};
        // Every kind must tap through with its own id and layout, including the std 1x1 kind.
        for (int[] widget : placed) {
            Intent tap = tap(widget[0]);
            assertEquals(AnimationScreenService.class.getName(), tap.getComponent().getClassName());
            assertEquals(widget[0], tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertEquals(widget[1], tap.getIntExtra("widget_layout_send", -1));
        }

        // 45 °C and 32 °C: a plus sign, then two digits
        assertEquals(R.drawable.plus, image(big, R.id.imageViewTempCA));
        assertEquals(R.drawable.w4, image(big, R.id.imageViewTempCB));
        assertEquals(R.drawable.w5, image(big, R.id.imageViewTempCC));
        assertEquals(R.drawable.celsius, image(big, R.id.imageViewDegreeCPU));
        // The battery's 325 tenths become 32, drawn as w3 then w2.
        assertEquals(R.drawable.w3, image(big, R.id.imageViewTempFB));
        assertEquals(R.drawable.w2, image(big, R.id.imageViewTempFC));
        assertEquals(R.drawable.w4, image(wide, R.id.imageViewTempCA));
        assertEquals(R.drawable.w5, image(wide, R.id.imageViewTempCB));
        assertEquals(R.drawable.w2, image(wide, R.id.imageViewTempBattFC));
        // The text kind prefixes positive values with a plus sign.
        assertEquals("+45", text(text, R.id.textViewCpuTemp));
        assertEquals("°C", text(text, R.id.textViewMeaDegreeCPU));
        assertEquals("+32", text(text, R.id.textViewBattTemp));
        assertEquals("45°C", text(std, R.id.textViewCpuTemp));
        assertEquals("32°C", text(std, R.id.textViewBattTemp));
        assertEquals(RefreshWidgetService.memFree, text(std, R.id.textViewMemKernelFree));
        assertEquals("MB", text(std, R.id.textViewMemKernelFreeMea));
        String memFree = RefreshWidgetService.memFree;
        // Assumes the digit drawables w0 to w9 have consecutive ids, so w0 plus the first digit of
        // memFree is that digit's image.
        assertEquals(R.drawable.w0 + memFree.charAt(0) - '0', image(big, R.id.imageViewMemA));

        // 45 °C is 113 °F: three digits and the Fahrenheit mark
        setPref("cpusens_widget_degree_", 1);
        // A fresh service is started after the change, so it reads the new degree setting.
        Robolectric.buildService(RefreshWidgetService.class).create().startCommand(0, 2);
        assertEquals(R.drawable.w1, image(big, R.id.imageViewTempCA));
        assertEquals(R.drawable.w1, image(big, R.id.imageViewTempCB));
        // 45 °C times 9/5 plus 32 is 113 °F, drawn as w1, w1, w3.
        assertEquals(R.drawable.w3, image(big, R.id.imageViewTempCC));
        assertEquals(R.drawable.farengate, image(big, R.id.imageViewDegreeCPU));
        assertEquals(R.drawable.farengate, image(wide, R.id.imageViewDegreeBatt));
        assertEquals("+113", text(text, R.id.textViewCpuTemp));
        assertEquals("°F", text(text, R.id.textViewMeaDegreeCPU));
        // 32 °C is 89.6 °F, shown as 89.
        assertEquals("89°F", text(std, R.id.textViewBattTemp));
    }

    @Test
    public void theTextWidgetSignsABatteryTemperatureBelowZeroOnce() throws Exception {
        // Overwrites the battery file from setUp, which the stored battery path still points to.
        Files.write(folder.getRoot().toPath().resolve("bat"), "-5\n".getBytes());
        int text = widgets.createWidget(CPUSensWidget1x1.class, R.layout.widget_1x1);

        Robolectric.buildService(RefreshWidgetService.class).create().startCommand(0, 1);
        // The minus sign comes from the number itself, and no plus is added for a negative value.
        assertEquals("-5", text(text, R.id.textViewBattTemp));

        // -5 °C is 23 °F, above zero
        setPref("cpusens_widget_degree_", 1);
        Robolectric.buildService(RefreshWidgetService.class).create().startCommand(0, 2);
        assertEquals("+23", text(text, R.id.textViewBattTemp));
    }

    @Test
    public void withNoWidgetTheServiceCancelsItsAlarmAndStops() {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // An alarm is set up front with the same service intent, so its removal shows that the
        // service cancelled its own alarm.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 5000, 5000, PendingIntent.getService(context, 0,
                new Intent(context, RefreshWidgetService.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // Only create() runs; with no widget placed that alone is expected to cancel the alarm and
        // stop the service.
        RefreshWidgetService service = Robolectric.buildService(RefreshWidgetService.class).create().get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachWidgetKeepsItsOwnLayoutAndTapAfterUpdateAllWidgets() {
        int big = widgets.createWidget(CPUSensWidget.class, R.layout.widget_layout);
        // Two widgets of one kind check that taps are not all wired to one id.
        int[] wide = widgets.createWidgets(CPUSensWidget4x1.class, R.layout.widget_4x1, 2);

        // Calls updateAllWidgets directly instead of going through a start command.
        Robolectric.buildService(RefreshWidgetService.class).create().get().updateAllWidgets();

        View bigView = widgets.getViewFor(big);
        // The big widget still has a view only its own layout contains, so it was not redrawn with
        // the 4x1 layout.
        assertTrue(bigView.findViewById(R.id.imageViewTempCC) != null);
        Intent bigTap = tap(big);
        assertEquals(R.layout.widget_layout, bigTap.getIntExtra("widget_layout_send", -1));
        assertEquals(big, bigTap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The second 4x1 widget taps through with its own id.
        assertEquals(wide[1], tap(wide[1]).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void withTheStatusBarSettingARefreshPostsTheOngoingNotification() throws Exception {
        setPref("cpusens_widget_to_statusbar_on_", true);
        widgets.createWidget(CPUSensWidget_std_1x1.class, R.layout.widget_std_1x1);

        Robolectric.buildService(RefreshWidgetService.class).create().startCommand(0, 1);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification may appear after startCommand returns, so this polls up to about two
        // seconds.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Notification notification = shadowOf(manager).getNotification(RefreshWidgetService.notificationId);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflates the notification's RemoteViews to read the values it shows.
        View content = notification.contentView.apply(context, null);
        assertEquals("45°C", ((TextView) content.findViewById(R.id.textViewNotifyCPU_TEMP)).getText().toString());
        assertEquals("32°C", ((TextView) content.findViewById(R.id.textViewNotifyBAT_TEMP)).getText().toString());
        // The test expects a frequency of 0 in this environment, shown with the "MHz" unit.
        assertEquals("0MHz", ((TextView) content.findViewById(R.id.textViewNotifyCPU_FREQ)).getText().toString());

        // The notification's content intent opens the configuration screen.
        notification.contentIntent.send();
        assertEquals(ActivityConfigWidget.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
