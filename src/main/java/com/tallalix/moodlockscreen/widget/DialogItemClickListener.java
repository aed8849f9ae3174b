/*
 * Item-click counterpart of DialogChoiceListener. The dialog's dismissListener hears the position
 * first. The adapter then checks that row and redraws. Finally the dialog is dismissed by a task
 * posted on its handler 10 ms later.
 */
package com.tallalix.moodlockscreen.widget;

import android.view.View;
import android.widget.AdapterView;

final class DialogItemClickListener implements AdapterView.OnItemClickListener {
  final TallalixDialog dialog;

  private DialogItemClickListener(TallalixDialog dialog) {
    this.dialog = dialog;
  }

  DialogItemClickListener(TallalixDialog dialog, byte ignored) {
    this(dialog);
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (dialog.dismissListener != null) {
      dialog.dismissListener.onItemSelected(position);
    }
    dialog.adapter.setCheckedPosition(position);
    dialog.adapter.notifyDataSetChanged();
    // Dismissal is queued on the handler rather than called here, so the check-mark redraw
    // requested above is handled first.
    dialog.handler.postDelayed(new DialogItemDismissTask(this), 10);
  }
}
