/*
 * Mirrors the screen power state into two places: OnTopWidgetService's static running flag and the
 * cpusens_widget_animation_ preference. Screen off clears both, and screen on sets both. The
 * service reference is used only to open the cpusens_widget_pref_ file, the same file
 * RefreshWidgetService reads its settings from.
 */
package ru.syberel.cpusens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class ScreenStateReceiver extends BroadcastReceiver {
  final OnTopWidgetService service;

  ScreenStateReceiver(OnTopWidgetService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any other action leaves the flag and the preference as they are.
    if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
      OnTopWidgetService.running = false;
      SharedPreferences sharedPref =
              service.getSharedPreferences("cpusens_widget_pref_",
                      Context.MODE_PRIVATE);

      SharedPreferences.Editor sharedPrefEditor;

      sharedPrefEditor = sharedPref.edit();
      sharedPrefEditor.putBoolean("cpusens_widget_animation_", false);
      // commit writes synchronously, so the value is stored before onReceive returns.
      sharedPrefEditor.commit();
    }
    if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
      OnTopWidgetService.running = true;
      SharedPreferences sharedPref =
              service.getSharedPreferences("cpusens_widget_pref_",
                      Context.MODE_PRIVATE);

      SharedPreferences.Editor sharedPrefEditor;

      sharedPrefEditor = sharedPref.edit();
      sharedPrefEditor.putBoolean("cpusens_widget_animation_", true);
      sharedPrefEditor.commit();
    }
  }
}
