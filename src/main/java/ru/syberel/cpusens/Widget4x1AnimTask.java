/*
 * Plays the 4x1 widget's frame animation one frame per execution, doing the work in onPreExecute
 * and leaving doInBackground empty. It sets frames4x1 entry state as the background of every
 * CPUSensWidget4x1 instance and hides the relative layout while frames run. The service's state
 * field and AnimationScreenService's static enabled flag drive the sequence and are shared with
 * the other animation tasks. State climbs from 0 to 10, then falls; on each falling step the
 * service is asked to stop and the layout reappears.
 */
package ru.syberel.cpusens;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

class Widget4x1AnimTask extends AsyncTask<Void, Void, Void> {
  final AnimationScreenService service;

  Widget4x1AnimTask(AnimationScreenService serviceIn) {
    super();
    service = serviceIn;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    RemoteViews appWidgetView =
        new RemoteViews(service.getPackageName(), R.layout.widget_4x1);

    @SuppressWarnings("deprecation")
    Integer[] frames = {
        R.drawable.frame4x1_0001,
        R.drawable.frame4x1_0002,
        R.drawable.frame4x1_0003,
        R.drawable.frame4x1_0004,
        R.drawable.frame4x1_0005,
        R.drawable.frame4x1_0006,
        R.drawable.frame4x1_0007,
        R.drawable.frame4x1_0008,
        R.drawable.frame4x1_0009,
        R.drawable.frame4x1_0010,
        R.drawable.widget_bluecube_4_1,
    };

    appWidgetView.setViewVisibility(R.id.RalativeLayoutWidget, View.INVISIBLE);
    // The lookup needs state within 0 to 10, the range of the eleven-entry table.
    appWidgetView.setInt(R.id.FarmeLayoutWidget, "setBackgroundResource", frames[service.state]);

    // Example: at state 10 the final frame is drawn, enabled goes false and state drops to 9; at
    // state 0 enabled goes true and state rises to 1.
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

    // Sends the view set to all CPUSensWidget4x1 instances through the provider's component name.
    ComponentName mWidget = new ComponentName(service, CPUSensWidget4x1.class);
    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(service);
    mAppWidgetManager.updateAppWidget(mWidget, appWidgetView);
  }

  @Override
  protected Void doInBackground(Void... params) {
    return null;
  }
}
