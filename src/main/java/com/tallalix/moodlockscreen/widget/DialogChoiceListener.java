/*
 * Handles a selection in a TallalixDialog. It passes the position to dismissListener if one is
 * set, marks that row checked, redraws the list, and then dismisses the dialog 10 ms later through
 * a posted task.
 */
package com.tallalix.moodlockscreen.widget;

final class DialogChoiceListener implements OnSelectListener {
  final TallalixDialog dialog;

  private DialogChoiceListener(TallalixDialog dialog) {
    this.dialog = dialog;
  }

  DialogChoiceListener(TallalixDialog dialog, byte ignored) {
    this(dialog);
  }

  @Override
  public final void onItemSelected(int position) {
    if (dialog.dismissListener != null) {
      dialog.dismissListener.onItemSelected(position);
    }
    dialog.adapter.setCheckedPosition(position);
    dialog.adapter.notifyDataSetChanged();
    dialog.handler.postDelayed(new DialogChoiceDismissTask(this), 10);
  }
}
