/*
 * Dismisses the dialog of the DialogItemClickListener that posted it after a click.
 */
package com.tallalix.moodlockscreen.widget;

final class DialogItemDismissTask implements Runnable {
  final DialogItemClickListener listener;

  DialogItemDismissTask(DialogItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    listener.dialog.dismiss();
  }
}
