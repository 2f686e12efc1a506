package ru.syberel.cpusens;

/**
 * May run on any thread, because the refresh is posted to the activity's UI thread.
 */
class ConfigUpdateRunnable implements Runnable {
  final ActivityConfigWidget widget;

  ConfigUpdateRunnable(ActivityConfigWidget widgetIn) {
    widget = widgetIn;
  }

  @Override
  public void run() {
    // Выполняем в основном потоке
    widget.runOnUiThread(new UiRefreshRunnable(this));
  }
}
