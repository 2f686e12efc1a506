/*
 * Moves the 1x1 widget's frame animation one step each time it is executed. It draws frames1x1
 * entry state as the background of every CPUSensWidget1x1 instance, all inside onPreExecute. The
 * state counter lives on the service and the direction flag is static, so both are shared with the
 * other widget animation tasks. State climbs 0 to 10 while enabled and falls back once enabled
 * clears. Each falling step asks the service to stop and shows the layout again.
 */
package ru.syberel.cpusens;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

class Widget1x1AnimTask extends AsyncTask<Void, Void, Void> {
  final AnimationScreenService service;

  Widget1x1AnimTask(AnimationScreenService serviceIn) {
    super();
    service = serviceIn;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    RemoteViews appWidgetView =
        new RemoteViews(service.getPackageName(), R.layout.widget_1x1);

    @SuppressWarnings("deprecation")
    Integer[] frames = { R.drawable.frame1x1_0001, R.drawable.frame1x1_0002,
        R.drawable.frame1x1_0003, R.drawable.frame1x1_0004, R.drawable.frame1x1_0005,
        R.drawable.frame1x1_0006, R.drawable.frame1x1_0007, R.drawable.frame1x1_0008,
        R.drawable.frame1x1_0009, R.drawable.frame1x1_0010, R.drawable.widget_bluecube_1_1, };

    appWidgetView.setViewVisibility(R.id.RalativeLayoutWidget, View.INVISIBLE);
    // frames has eleven entries, so state must stay within 0 to 10 for this lookup.
    appWidgetView.setInt(R.id.FarmeLayoutWidget, "setBackgroundResource", frames[service.state]);

    // Example: at state 10 the blue-cube frame is drawn, enabled turns false and state becomes 9;
    // at 0 enabled turns true and state becomes 1.
    if (service.state == 10) {
      AnimationScreenService.enabled = false;
    } else if (service.state == 0) {
      AnimationScreenService.enabled = true;
    }

    if (AnimationScreenService.enabled) {
      service.state++;
    } else {
      service.state--;
      service.stopSelf();

      appWidgetView.setViewVisibility(R.id.RalativeLayoutWidget, View.VISIBLE);

    }

    // Updates every CPUSensWidget1x1 instance with one shared view set.
    ComponentName mWidget = new ComponentName(service, CPUSensWidget1x1.class);
    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(service);
    mAppWidgetManager.updateAppWidget(mWidget, appWidgetView);
  }

  @Override
  protected Void doInBackground(Void... params) {
    return null;
  }

}
