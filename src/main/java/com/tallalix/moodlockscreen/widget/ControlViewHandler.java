/*
 * Runs the UI-side work for a LockscreenControlView by reading and writing that view's fields
 * directly. Message 1 sets the SIM label from the subscriber ID's prefix. Message 2 resets the SIM
 * info and then falls into message 3. Message 3 shows the red point. Message 4 loads the
 * wallpaper, retrying every 5 seconds while external storage is not mounted, and sets the buttons
 * and text to either the loaded item or a default item.
 */
package com.tallalix.moodlockscreen.widget;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import android.view.View;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.OperatorCodes;
import com.tallalix.moodlockscreen.update.MagazineItem;

final class ControlViewHandler extends Handler {
  final LockscreenControlView controlView;

  ControlViewHandler(LockscreenControlView controlView) {
    this.controlView = controlView;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 1: {
        // A view without a SIM label skips the whole lookup.
        if (this.controlView.simInfo != null) {
          String sub_id = controlView.telephonyManager.getSubscriberId();
          if (sub_id != null) {
            boolean matched = false;
            int i = 0;
            // The first operator code that prefixes the subscriber ID picks the "cm" label. Later
            // codes are then not checked.
            while (i < OperatorCodes.operatorCodes.length) {
              if (sub_id.startsWith(OperatorCodes.operatorCodes[i])) {
                this.controlView.simInfo.setText(R.string.sim_info_cm);
                matched = true;
                break;
              }
              i++;
            }
            if (!matched) {
              // These two prefixes are only tested when no operator code matched, so an operator
              // code that also starts with "46001" wins. The return statements leave handleMessage
              // directly.
              if (sub_id.startsWith("46001")) {
                this.controlView.simInfo.setText(R.string.sim_info_cu);
                return;
              }
              if (sub_id.startsWith("46003")) {
                this.controlView.simInfo.setText(R.string.sim_info_ct);
                return;
              }
              // An unrecognised ID shows the "ed" label and resets the SIM info.
              this.controlView.simInfo.setText(R.string.sim_info_ed);
              LockscreenControlView.resetSimInfo(this.controlView);
            }
          } else {
            LockscreenControlView.resetSimInfo(this.controlView);
            this.controlView.simInfo.setText(R.string.sim_info_ed);
          }
        }
        break;
      }
      // With no break, message 2 also runs the red-point check below.
      case 2: {
        LockscreenControlView.resetSimInfo(this.controlView);
        this.controlView.simInfo.setText(R.string.sim_info_ed);
        // falls through
      }
      case 3: {
        // obj must be null or a Boolean, or the cast throws. This case only ever shows the red
        // point and never hides it.
        if (msg.obj != null && (Boolean) msg.obj) {
          this.controlView.redPointView.setVisibility(View.VISIBLE);
        }
        break;
      }
      case 4: {
        // Dropping queued 4s keeps at most one retry pending.
        this.controlView.uiHandler.removeMessages(4);
        int dataLoaded = 0;
        // Each message 4 uses up one retry, and at zero it does nothing. For example, with
        // retryCount 3 and storage never mounted, there are three attempts 5 seconds apart and
        // then it stops.
        if (this.controlView.retryCount > 0) {
          LockscreenControlView view = controlView;
          view.retryCount -= 1;
          if ("mounted".equals(Environment.getExternalStorageState())) {
            this.controlView.wallpaperInfo = this.controlView.backgroundView.queryWallpaper(this.controlView.context, false, false);
            // Zeroing the count ends the retry chain after a load attempt, even when
            // queryWallpaper returned null.
            this.controlView.retryCount = 0;
            LockscreenControlView.onWallpaperLoaded(controlView);
          } else {
            // Storage not mounted yet: retry later
            Message delayedRetry = new Message();
            delayedRetry.what = 4;
            this.controlView.uiHandler.sendMessageDelayed(delayedRetry, 5000);
            // A null item sends this pass into the default branch below.
            this.controlView.wallpaperInfo = null;
          }
          if (this.controlView.wallpaperInfo != null) {
            // 0 is View.VISIBLE.
            if (this.controlView.contentView.getVisibility() != 0) {
              this.controlView.contentView.setVisibility(View.VISIBLE);
            }
            LockscreenControlView.applyMagazineTitle(controlView);
            this.controlView.updateLikeButton();
            // A selected item enables all four buttons. Otherwise previous, next and remove are
            // disabled, and the like button is left as updateLikeButton set it.
            if (this.controlView.wallpaperInfo.isSelected()) {
              int color = this.controlView.getResources().getColor(R.color.lockscreen_textcolor);
              this.controlView.nextButton.setEnabled(true);
              this.controlView.nextButton.setTextColor(color);
              this.controlView.likeButton.setEnabled(true);
              this.controlView.likeButton.setTextColor(color);
              this.controlView.previousButton.setEnabled(true);
              this.controlView.previousButton.setTextColor(color);
              this.controlView.removeButton.setEnabled(true);
              this.controlView.removeButton.setTextColor(color);
            } else {
              this.controlView.previousButton.setEnabled(false);
              this.controlView.previousButton.setTextColor(this.controlView.getResources().getColor(R.color.enable_false_textcolor));
              this.controlView.nextButton.setEnabled(false);
              this.controlView.nextButton.setTextColor(this.controlView.getResources().getColor(R.color.enable_false_textcolor));
              this.controlView.removeButton.setEnabled(false);
              this.controlView.removeButton.setTextColor(this.controlView.getResources().getColor(R.color.enable_false_textcolor));
            }
            dataLoaded = 1;
          } else {
            int color = this.controlView.getResources().getColor(R.color.enable_false_textcolor);
            this.controlView.nextButton.setEnabled(false);
            this.controlView.nextButton.setTextColor(color);
            this.controlView.likeButton.setEnabled(false);
            this.controlView.likeButton.setTextColor(color);
            this.controlView.previousButton.setEnabled(false);
            this.controlView.previousButton.setTextColor(color);
            this.controlView.removeButton.setEnabled(false);
            this.controlView.removeButton.setTextColor(color);
            // With no data, a placeholder item with the default title and content is shown, with
            // the content view hidden.
            this.controlView.wallpaperInfo = new MagazineItem();
            this.controlView.wallpaperInfo.setTitle(this.controlView.context.getString(R.string.default_title));
            this.controlView.wallpaperInfo.setContent(this.controlView.context.getString(R.string.default_content));
            LockscreenControlView.applyMagazineTitle(controlView);
            this.controlView.titleView.setVisibility(View.VISIBLE);
            this.controlView.contentView.setVisibility(View.INVISIBLE);
          }
          // dataLoaded is set to 1 only in the loaded branch, so every other outcome falls back to
          // the bundled default image.
          if (dataLoaded == 0) {
            this.controlView.backgroundView.setImage(BitmapFactory.decodeResource(this.controlView.context.getResources(), R.drawable.lockscreen_default));
          }
        }
        break;
      }
    }
  }
}
