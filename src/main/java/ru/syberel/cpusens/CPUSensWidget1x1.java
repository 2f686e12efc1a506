/*
 * Provider for the widget_1x1 widget. It starts RefreshWidgetService on enable and stops it on
 * delete or disable. It tracks instances under the 1x1 keys of "widget_cpusens_", which
 * CPUSensWidget_std_1x1 also reads and writes. A new id is first only marked configured and given
 * its layout. From its next update on, provided the shared present flag is set, it is passed to
 * the service with the widget_1x1 layout.
 */
package ru.syberel.cpusens;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CPUSensWidget1x1 extends AppWidgetProvider {

	public static String configureAction = "ConfigureWidget";
	public static String actionReceiverAction = "ActionReceiverWidget";
	private static boolean initialized = false;

	private PendingIntent pendingIntent = null;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Intent intent = new Intent(context,RefreshWidgetService.class);
		// A single stopService ends RefreshWidgetService for all widgets, not just the deleted
		// ids.
		context.stopService(intent);
		
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Intent intent = new Intent(context,RefreshWidgetService.class);
		context.stopService(intent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Intent intent = new Intent(context,RefreshWidgetService.class);
		context.startService(intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		SharedPreferences Preferences = context.getSharedPreferences("widget_cpusens_", Context.MODE_PRIVATE);
		for (int appWidgetId : appWidgetIds) {
			// A widget is handled when the present flag is set, or while its own configured flag
			// is still unset.
			boolean configured = Preferences.getBoolean("widget_cpusens_configured_1x1_"+appWidgetId, false);
			boolean present = Preferences.getBoolean("widget_cpusens_present_1x1_", false);
			if ( (present || (!configured)) ){
				
				// An unconfigured id gets three entries and no service call: its configured flag,
				// the shared 1x1 present flag and its widget_1x1 layout id.
				if (!configured){
					SharedPreferences.Editor edit = Preferences.edit();
					edit.putBoolean("widget_cpusens_configured_1x1_"+appWidgetId, true);
					edit.putBoolean("widget_cpusens_present_1x1_", true);
					edit.putInt("widget_cpusens_layout_1x1_"+appWidgetId, R.layout.widget_1x1);
					// commit blocks until the values are on disk, so they are visible on the next
					// update broadcast.
					edit.commit();
				}
				else {
					//Create a new Intent to pass to the service
					Intent updateIntent = new Intent(context,RefreshWidgetService.class);
					// Send the app widget ID extra to identify the App Widget to update
					updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					// RefreshWidgetService receives widget_1x1 here. AnimationScreenService
					// animates this layout when given the same extra.
					updateIntent.putExtra("widget_layout_send", R.layout.widget_1x1);
					context.startService(updateIntent);
				}
			}
			
		}
	}

}
