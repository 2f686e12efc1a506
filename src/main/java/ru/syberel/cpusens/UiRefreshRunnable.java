/*
 * Calls refreshSensorData on the parent runnable's activity and prints any IOException instead of
 * passing it on.
 */
package ru.syberel.cpusens;

import java.io.IOException;

class UiRefreshRunnable implements Runnable {
  final ConfigUpdateRunnable parentRunnable;

  UiRefreshRunnable(ConfigUpdateRunnable parentRunnable) {
    this.parentRunnable = parentRunnable;
  }

  @Override
  public void run() {
    try {
      parentRunnable.activity.refreshSensorData();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
