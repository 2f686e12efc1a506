/*
 * Checks the tap animation of each widget kind by starting AnimationScreenService with the intent
 * that a widget tap sends. After the service runs, each check reads the final state counter and
 * the resting frame background. It also checks that the configuration activity was opened with the
 * widget's id and layout. ShadowWidgetHost makes updates addressed to a provider land on each
 * placed widget.
 */
package ru.syberel.cpusens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class AnimationScreenServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /** Taps a widget of the given kind and checks what the animation left and what it opened. */
    private void tap(Class<? extends AppWidgetProvider> provider, int layout, int restingFrame, int lastState) {
        int appWidgetId = widgets.createWidget(provider, layout);
        // Same action and extras that a tap on a refreshed widget sends, as
        // RefreshWidgetServiceTest checks.
        Intent tap = new Intent(context, AnimationScreenService.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("widget_layout_send", layout);

        // The assertions follow directly after startCommand, so the whole frame sequence is
        // expected to finish inside that call.
        AnimationScreenService service = Robolectric.buildService(AnimationScreenService.class, tap)
                .create().startCommand(0, 1).get();

        // 11 frames go forward to the resting background; the last one steps the state back
        assertEquals(lastState, service.state);
        View widget = widgets.getViewFor(appWidgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.RalativeLayoutWidget).getVisibility());
        // A restingFrame of 0 marks the std 1x1 kind, whose frame background is not checked.
        if (restingFrame != 0) {
            View frame = widget.findViewById(R.id.FarmeLayoutWidget);
            assertEquals(restingFrame, shadowOf(frame.getBackground()).getCreatedFromResId());
        }
        // The configuration screen gets the same id and layout the tap carried, so it can return
        // the right widget id.
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(ActivityConfigWidget.class.getName(), opened.getComponent().getClassName());
        assertEquals(appWidgetId, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(layout, opened.getIntExtra("widget_layout_send", -1));
    }

    @Test
    public void tappingAWidgetPlaysItsFramesAndOpensTheConfiguration() {
        tap(CPUSensWidget.class, R.layout.widget_layout, R.drawable.widget_bluecube, 9);
        tap(CPUSensWidget4x1.class, R.layout.widget_4x1, R.drawable.widget_bluecube_4_1, 9);
        tap(CPUSensWidget1x1.class, R.layout.widget_1x1, R.drawable.widget_bluecube_1_1, 9);
        // The std 1x1 kind ends with state 0, while the three picture kinds end with 9.
        tap(CPUSensWidget_std_1x1.class, R.layout.widget_std_1x1, 0, 0);
    }
}
