/*
 * Robolectric shadow that spreads a provider-wide widget update to each widget id of that
 * provider. It uses the id-based overload, which the base shadow records.
 */
package ru.syberel.cpusens;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test-only: Robolectric ignores updateAppWidget(ComponentName, RemoteViews); a launcher applies
 * the views to every widget of that provider, and so does this shadow.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // A provider with no placed widgets yields no ids, so nothing is updated.
        for (int appWidgetId : getAppWidgetIds(provider)) {
            updateAppWidget(appWidgetId, views);
        }
    }
}
