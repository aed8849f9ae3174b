/*
 * Dismisses the TallalixDialog of the DialogChoiceListener that posted it after a selection.
 */
package com.tallalix.moodlockscreen.widget;

final class DialogChoiceDismissTask implements Runnable {
  final DialogChoiceListener listener;

  DialogChoiceDismissTask(DialogChoiceListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    listener.dialog.dismiss();
  }
}
