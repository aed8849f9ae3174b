/*
 * When a finger lifts outside the dialog's container, and the dialog is both cancelable and
 * canceledOnTouchOutside, notifies cancelListener if set and then dismisses the dialog. The
 * listener always returns false, so the touch is never consumed.
 */
package com.tallalix.moodlockscreen.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchDismissListener implements View.OnTouchListener {
  final TallalixDialog dialog;

  private OutsideTouchDismissListener(TallalixDialog dialog) {
    this.dialog = dialog;
  }

  OutsideTouchDismissListener(TallalixDialog dialog, byte ignored) {
    this(dialog);
  }

  @Override
  public final boolean onTouch(View v, MotionEvent e) {
    if (e.getAction() == MotionEvent.ACTION_UP) {
      if (dialog.cancelable && dialog.canceledOnTouchOutside) {
        Rect rect = new Rect();
        // getHitRect gives the container's bounds in its parent's coordinates, which are compared
        // with the event's coordinates relative to v.
        dialog.container.getHitRect(rect);
        if (!rect.contains((int) e.getX(), (int) e.getY())) {
          if (dialog.cancelListener != null) {
            dialog.cancelListener.onOutsideTouch();
          }
          dialog.dismiss();
        }
      }
    }
    return false;
  }
}
