/*
 * Checks the widget providers' own hooks for all four kinds. Placing a widget must store a
 * configured flag and its layout under keys built from a size tag and the widget id. onEnabled
 * must start RefreshWidgetService, and onDeleted and onDisabled must each stop it. A later
 * onUpdate must start the refresh with the widget's id and layout.
 */
package ru.syberel.cpusens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);
    /**
     * A separate preference file from the settings one; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("widget_cpusens_", 0);

    @Test
    public void placingAWidgetStartsTheRefreshAndStoresItsDefaultsAndRemovingItStopsIt() {
        // Both larger kinds use the size tag "3x2" and both small kinds "1x1"; the tag is part of
        // the stored keys.
        Object[][] kinds = {{CPUSensWidget.class, R.layout.widget_layout, "3x2"},
                {CPUSensWidget4x1.class, R.layout.widget_4x1, "3x2"},
                {CPUSensWidget1x1.class, R.layout.widget_1x1, "1x1"},
                {CPUSensWidget_std_1x1.class, R.layout.widget_std_1x1, "1x1"}};
        for (Object[] kind : kinds) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) kind[0];
            int layout = (Integer) kind[1];
            int appWidgetId = widgets.createWidget(provider, layout);

            // For example, widget id 3 of the 1x1 kind is expected under
            // "widget_cpusens_configured_1x1_3".
            assertTrue(prefs.getBoolean("widget_cpusens_configured_" + kind[2] + "_" + appWidgetId, false));
            assertEquals(layout, prefs.getInt("widget_cpusens_layout_" + kind[2] + "_" + appWidgetId, 0));

            AppWidgetProvider instance = widgets.getAppWidgetProviderFor(appWidgetId);
            // Cleared so the next started service is the one onEnabled starts, not one from
            // placing the widget.
            shadowOf(context).clearStartedServices();
            instance.onEnabled(context);
            assertEquals(RefreshWidgetService.class.getName(),
                    shadowOf(context).getNextStartedService().getComponent().getClassName());
            instance.onDeleted(context, new int[] {appWidgetId});
            assertEquals(RefreshWidgetService.class.getName(),
                    shadowOf(context).getNextStoppedService().getComponent().getClassName());
            instance.onDisabled(context);
            assertEquals(RefreshWidgetService.class.getName(),
                    shadowOf(context).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void theNextUpdateOfAPlacedWidgetSendsItsIdAndLayoutToTheRefresh() {
        int appWidgetId = widgets.createWidget(CPUSensWidget1x1.class, R.layout.widget_1x1);
        shadowOf(context).clearStartedServices();

        // onUpdate is called directly after clearing, so the started intent comes only from this
        // update.
        widgets.getAppWidgetProviderFor(appWidgetId).onUpdate(context, manager, new int[] {appWidgetId});

        Intent refresh = shadowOf(context).getNextStartedService();
        assertEquals(RefreshWidgetService.class.getName(), refresh.getComponent().getClassName());
        assertEquals(appWidgetId, refresh.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(R.layout.widget_1x1, refresh.getIntExtra("widget_layout_send", -1));
    }
}
