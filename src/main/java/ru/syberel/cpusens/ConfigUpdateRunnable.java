/*
 * Runnable that, from any thread, queues a UiRefreshRunnable for its activity on that activity's
 * UI thread.
 */
package ru.syberel.cpusens;

class ConfigUpdateRunnable implements Runnable {
  final ActivityConfigWidget activity;

  ConfigUpdateRunnable(ActivityConfigWidget activityIn) {
    activity = activityIn;
  }

  @Override
  public void run() {
    // Выполняем в основном потоке
    activity.runOnUiThread(new UiRefreshRunnable(this));
  }
}
