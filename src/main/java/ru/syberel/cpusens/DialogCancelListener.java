/*
 * Dialog button listener that cancels the clicked dialog, whichever button was pressed.
 */
package ru.syberel.cpusens;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
  final ActivityConfigWidget activity;

  DialogCancelListener(ActivityConfigWidget activityIn) {
    activity = activityIn;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();

  }
}
