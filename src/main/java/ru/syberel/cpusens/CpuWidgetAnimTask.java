/*
 * Advances a frame animation on every CPUSensWidget instance by one step per execution. All the
 * work happens in onPreExecute, on the thread that calls execute, and the background step is
 * empty. The service's state field indexes an eleven-entry drawable table.
 * AnimationScreenService's static enabled flag sets the direction: state climbs from 0 to 10 and
 * then falls back. On each falling step the service is asked to stop and the layout is shown
 * again.
 */
package ru.syberel.cpusens;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

class CpuWidgetAnimTask extends AsyncTask<Void, Void, Void> {
  final AnimationScreenService service;

  CpuWidgetAnimTask(AnimationScreenService serviceIn) {
    super();
    service = serviceIn;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    RemoteViews appWidgetView =
        new RemoteViews(service.getPackageName(), R.layout.widget_layout);

    @SuppressWarnings("deprecation")
    Integer[] frames = { R.drawable.frame_0001, R.drawable.frame_0002, R.drawable.frame_0003,
        R.drawable.frame_0004, R.drawable.frame_0005, R.drawable.frame_0006, R.drawable.frame_0007,
        R.drawable.frame_0008, R.drawable.frame_0009, R.drawable.frame_0010,
        R.drawable.widget_bluecube
    };

    appWidgetView.setViewVisibility(R.id.RalativeLayoutWidget, View.INVISIBLE);
    // frames has indexes 0 to 10, so state must stay in that range; the flips at 10 and 0 below
    // turn it around at each end.
    appWidgetView.setInt(R.id.FarmeLayoutWidget, "setBackgroundResource", frames[service.state]);

    // Example: at state 10 the last frame is drawn, enabled turns false and state drops to 9; at 0
    // enabled turns true and state climbs to 1.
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

    // Pushes one view set to every instance of the provider through its component name.
    ComponentName mWidget = new ComponentName(service, CPUSensWidget.class);
    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(service);
    mAppWidgetManager.updateAppWidget(mWidget, appWidgetView);
  }

  @Override
  protected Void doInBackground(Void... params) {
    return null;
  }

}
