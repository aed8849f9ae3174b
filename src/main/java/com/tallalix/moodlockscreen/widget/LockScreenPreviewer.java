/*
 * Shows a preview panel of lock-screen text as a vertical stack at the bottom: title, content, SIM
 * line and battery line. The SIM line is worked out from the subscriber ID on attach. The battery
 * fields are written from outside and shown by updateBatteryInfo. The receiver is registered while
 * the view is attached to a window and unregistered on detach.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.OperatorCodes;
import com.tallalix.moodlockscreen.update.MagazineItem;

/**
 * How a picture would look on the lock screen: its title and text, the SIM and battery line, laid
 * over the picture viewer.
 */
public class LockScreenPreviewer extends LinearLayout {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView simInfo;
    private final TextView batteryView;
    int batteryStatus;
    int batteryPlugged;
    int batteryLevel;
    /**
     * Starts at 100 so the battery text divides by a real scale before the first battery update.
     */
    int batteryScale = 100;
    private final PreviewStatusReceiver receiver = new PreviewStatusReceiver(this);

    public LockScreenPreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        // Padding is in pixels, and the background is translucent black.
        setPadding(24, 24, 24, 24);
        setBackgroundColor(0x66000000);
        titleView = text(22);
        contentView = text(15);
        simInfo = text(12);
        batteryView = text(12);
    }

    private TextView text(int size) {
        TextView view = new TextView(getContext());
        view.setTextColor(getResources().getColor(R.color.lockscreen_textcolor));
        view.setTextSize(size);
        addView(view);
        return view;
    }

    public void setMagazineItem(MagazineItem item) {
        titleView.setText(item.getTitle());
        contentView.setText(item.getContent());
    }

    void updateBatteryInfo() {
        batteryView.setText(LockscreenControlView.batteryText(batteryLevel, batteryScale, batteryPlugged));
    }

    void updateSimInfo() {
        TelephonyManager telephony = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // With no ready SIM the ID is null and the line keeps the sim_info_ed label.
        String subscriberId = telephony.getSimState() == TelephonyManager.SIM_STATE_READY ? telephony.getSubscriberId() : null;
        int label = R.string.sim_info_ed;
        if (subscriberId != null) {
            for (String code : OperatorCodes.operatorCodes) {
                // Later matches overwrite earlier ones: an ID matching an operatorCodes prefix
                // gets sim_info_cm, but one starting with "46001" or "46003" ends as sim_info_cu
                // or sim_info_ct.
                if (subscriberId.startsWith(code)) {
                    label = R.string.sim_info_cm;
                }
            }
            if (subscriberId.startsWith("46001")) {
                label = R.string.sim_info_cu;
            } else if (subscriberId.startsWith("46003")) {
                label = R.string.sim_info_ct;
            }
        }
        simInfo.setText(label);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // Battery-changed is a sticky broadcast, so registering delivers the current battery state
        // at once.
        getContext().registerReceiver(receiver, filter);
        // Sets the SIM line now rather than waiting for a broadcast.
        updateSimInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in onAttachedToWindow; unregistering a receiver that is not
        // registered throws.
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }
}
