/*
 * Builds the lock screen in code as a frame of three layers: a blurred GPU picture view, a
 * translucent shade, and a bottom panel of text, buttons and a status row. The current picture is
 * held in wallpaperInfo. move asks the picture view for the next or previous one and refreshes the
 * title and like button, while like and remove write to the magazine content provider. A receiver
 * registered in the constructor and a ControlViewHandler carry battery, SIM and screen events and
 * numbered messages. release must run once when the view is no longer used, to unregister the
 * receiver and drop pending messages.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.gl.FilterFactory;
import com.tallalix.moodlockscreen.gl.FilterType;
import com.tallalix.moodlockscreen.gl.GPUImageView;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.update.MagazineItem;

/**
 * The lock screen: the GPU-drawn magazine picture with its blur, the picture's title and text,
 * previous, like, next and remove, and the SIM, battery and notice line. A swipe across the picture
 * unlocks: the activity's handler gets message 2. The remove button is the layout's own child
 * (R.id.lockscreen_magazine_remove), whose click the activity handles.
 */
public class LockscreenControlView extends FrameLayout {
    final Context context;
    final TelephonyManager telephonyManager;
    final ControlViewHandler uiHandler;
    final GPUImageView backgroundView;
    final TextView titleView;
    final TextView contentView;
    final TextView previousButton;
    final TextView likeButton;
    final TextView nextButton;
    TextView removeButton;
    final TextView simInfo;
    final TextView batteryView;
    final View redPointView;
    final View shadowLayer;
    final View shortDividerParent;
    Handler callbackHandler;
    MagazineItem wallpaperInfo;
    /**
     * Set to 3 for a fresh load and to 1 when move finds no picture, each time just before message
     * 4 is posted.
     */
    int retryCount;
    int batteryStatus;
    int batteryPlugged;
    int batteryLevel;
    /**
     * Starts at 100 so batteryText divides by a real scale before any battery update.
     */
    int batteryScale = 100;
    boolean isTouchEnabled = true;
    boolean isDataLoaded = false;
    boolean isLocked = true;
    /** Refreshed on screen on; nothing watches unread notices yet. */
    UnreadObserver unreadObserver = null;
    private final ControlViewReceiver receiver;

    /** "Yes" on the remove dialog takes the current picture out of the rotation and moves on. */
    public final PreviewListener dialogListener = new PreviewListener() {
        public void onPreviewStart() {
            // Only a picture with a positive row ID is marked removed=1 in its row and then
            // replaced by the next one.
            if (wallpaperInfo != null && wallpaperInfo.getItemId() > 0) {
                ContentValues values = new ContentValues();
                values.put("removed", 1);
                context.getContentResolver().update(MagazineContract.picInfoUri, values,
                        "_id = ?", new String[]{String.valueOf(wallpaperInfo.getItemId())});
                move(true, false);
            }
        }

        public void onPreviewStop() {
        }
    };

    interface UnreadObserver {
        void refresh();
    }

    public LockscreenControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        uiHandler = new ControlViewHandler(this);
        int textColor = getResources().getColor(R.color.lockscreen_textcolor);

        backgroundView = new GPUImageView(context);
        backgroundView.setFilter(FilterFactory.createFilter(context, FilterType.GAUSSIAN_BLUR));
        // Children are stacked in the order added: the picture is drawn first, the shade over it,
        // the panel on top.
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadowLayer = new View(context);
        shadowLayer.setBackgroundColor(0x66000000);
        addView(shadowLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(24, 24, 24, 24);
        // The panel wraps its content and sits at the frame's bottom edge.
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        titleView = text(panel, textColor, 22);
        contentView = text(panel, textColor, 15);
        shortDividerParent = new View(context);
        shortDividerParent.setBackgroundColor(textColor);
        panel.addView(shortDividerParent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
        LinearLayout buttons = new LinearLayout(context);
        panel.addView(buttons);
        previousButton = text(buttons, textColor, 16);
        previousButton.setText(R.string.lockscreen_previous);
        likeButton = text(buttons, textColor, 16);
        likeButton.setText(R.string.lockscreen_like);
        nextButton = text(buttons, textColor, 16);
        nextButton.setText(R.string.lockscreen_next);
        LinearLayout status = new LinearLayout(context);
        panel.addView(status);
        simInfo = text(status, textColor, 12);
        batteryView = text(status, textColor, 12);
        redPointView = new View(context);
        redPointView.setBackgroundColor(Color.RED);
        redPointView.setVisibility(View.GONE);
        status.addView(redPointView, new LinearLayout.LayoutParams(12, 12));

        previousButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                move(false, true);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                move(true, false);
            }
        });
        likeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleLike();
            }
        });

        receiver = new ControlViewReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("background update");
        // Registered here and unregistered only in release; a view dropped without release keeps
        // the receiver registered.
        context.registerReceiver(receiver, filter);
        // Posted rather than handled here, so they are processed later on the handler's thread; 1
        // is posted when the SIM is ready, else 2.
        uiHandler.sendEmptyMessage(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 2);
        // Set before message 4 is posted, as move and loadMagazineData also do.
        retryCount = 3;
        uiHandler.sendEmptyMessage(4);
    }

    private TextView text(LinearLayout parent, int color, int size) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setPadding(0, 4, 24, 4);
        parent.addView(view);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Present only when this view is inflated from a layout holding that ID; if the view is
        // built purely in code, removeButton stays null.
        removeButton = (TextView) findViewById(R.id.lockscreen_magazine_remove);
    }

    public void setHandler(Handler handler) {
        callbackHandler = handler;
    }

    /**
     * Unlocks when a drag across the picture is let go far enough: the blur slides away, then
     * the activity hears message 2, with a request to check for new magazines.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only a finger lift can unlock; the check uses the view width and is made before the
        // event goes to handleTouch.
        boolean unlock = action == MotionEvent.ACTION_UP && backgroundView.checkSlideUnlock(event, getWidth());
        backgroundView.handleTouch(event);
        if (unlock) {
            backgroundView.animateSlide(event, getWidth(), new Runnable() {
                public void run() {
                    if (callbackHandler != null) {
                        // Sent only after the slide animation ends, and dropped when setHandler
                        // has not supplied a handler.
                        callbackHandler.obtainMessage(2, Boolean.TRUE).sendToTarget();
                    }
                }
            });
        }
        // Consuming every event, the first down included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /**
     * Shows the next or previous picture of the rotation, or the default one when none is left.
     */
    void move(boolean isNext, boolean isPrevious) {
        MagazineItem item = backgroundView.queryWallpaper(context, isNext, isPrevious);
        if (item != null) {
            wallpaperInfo = item;
            // wallpaperInfo is set first because applyMagazineTitle reads it.
            applyMagazineTitle(this);
            updateLikeButton();
        } else {
            // No picture came back, so retryCount drops to 1 before message 4 is posted.
            retryCount = 1;
            uiHandler.sendEmptyMessage(4);
        }
    }

    private void toggleLike() {
        if (wallpaperInfo != null && wallpaperInfo.getItemId() > 0) {
            // Any value other than 1 counts as not liked and becomes 1; a 1 becomes 0.
            int liked = wallpaperInfo.getLiked() == 1 ? 0 : 1;
            ContentValues values = new ContentValues();
            values.put("mgznislike", liked);
            // The same value goes to the provider row and to the in-memory item before the button
            // is refreshed.
            context.getContentResolver().update(MagazineContract.picInfoUri, values,
                    "_id = ?", new String[]{String.valueOf(wallpaperInfo.getItemId())});
            wallpaperInfo.setLiked(liked);
            updateLikeButton();
        }
    }

    void updateLikeButton() {
        // With no current picture the button is unselected and shows the like label.
        likeButton.setSelected(wallpaperInfo != null && wallpaperInfo.getLiked() == 1);
        likeButton.setText(likeButton.isSelected() ? R.string.cancel_favorite : R.string.lockscreen_like);
    }

    void updateBatteryInfo() {
        batteryView.setText(batteryText(batteryLevel, batteryScale, batteryPlugged));
    }

    /**
     * The battery as a percentage, marked "+" while plugged in.
     */
    static String batteryText(int level, int scale, int plugged) {
        // Integer percent, truncated: level 45 of scale 50 gives "90%", and "90% +" when plugged
        // in; a scale of 0 or less shows the raw level.
        return (scale > 0 ? level * 100 / scale : level) + "%" + (plugged != 0 ? " +" : "");
    }

    /**
     * Starts over when new magazines have arrived (fromStart), then reloads the current picture or
     * moves to the next or previous one.
     */
    void loadMagazineData(boolean fromStart, boolean isNext, boolean reload, boolean isPrevious) {
        if (fromStart) {
            // fromStart is applied before either branch, so it combines with a reload or with a
            // move.
            SettingsPrefs.setCurrentMagazineName(null);
        }
        if (reload) {
            // reload takes precedence: isNext and isPrevious are ignored when it is true.
            retryCount = 3;
            uiHandler.sendEmptyMessage(4);
        } else {
            move(isNext, isPrevious);
        }
    }

    static void resetSimInfo(LockscreenControlView view) {
        // Only shows the SIM line; its text is left as it is.
        view.simInfo.setVisibility(View.VISIBLE);
    }

    static void onWallpaperLoaded(LockscreenControlView view) {
        view.isDataLoaded = true;
    }

    static void applyMagazineTitle(LockscreenControlView view) {
        // Needs wallpaperInfo to be set; with none it throws NullPointerException.
        view.titleView.setText(view.wallpaperInfo.getTitle());
        view.contentView.setText(view.wallpaperInfo.getContent());
    }

    /**
     * Forgets the picture shown, so that the next wake shows another.
     */
    static void clearPreviewCache(LockscreenControlView view) {
        view.isDataLoaded = false;
    }

    static void resetPreviewState(LockscreenControlView view) {
        // Moves on at most once per clearPreviewCache; the flag becomes true even when move found
        // no picture.
        if (!view.isDataLoaded) {
            view.move(true, false);
            view.isDataLoaded = true;
        }
    }

    public void pause() {
        backgroundView.onPause();
    }

    public void resume() {
        backgroundView.onResume();
    }

    public void release() {
        context.unregisterReceiver(receiver);
        // A null token removes every pending message and callback, so none runs after release.
        uiHandler.removeCallbacksAndMessages(null);
        backgroundView.destroy();
    }
}
