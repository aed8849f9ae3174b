/*
 * Lifts the lock screen for the length of a phone call and restores it afterwards. On ringing or
 * off-hook it broadcasts a release if the lock screen is showing and notes that in stopRequested.
 * On idle it broadcasts the lock action only if it did the release. It shares paused,
 * stopRequested and checkPending with the service.
 */
package com.tallalix.moodlockscreen.service;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {

    final LockscreenService service;

    private CallStateListener(LockscreenService service) {
        this.service = service;
    }

    @Override
    public final void onCallStateChanged(int state, String numberOut) {
        switch(state) {
        case TelephonyManager.CALL_STATE_RINGING:
        case TelephonyManager.CALL_STATE_OFFHOOK:
            // release the lock screen during a call and restore it when the call ends
            if(service.paused) {
                service.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.releaselockscreen"));
                // Records that this listener lifted the lock screen, so the idle branch knows to
                // restore it.
                service.stopRequested = true;
            }
            // While this stays true, LockscreenReceiver ignores screen-off and lock broadcasts, so
            // the lock screen cannot reappear mid-call.
            service.checkPending = true;
            break;
        case TelephonyManager.CALL_STATE_IDLE:
            // A call that starts with no lock screen showing leaves stopRequested false, so
            // nothing is relocked when it ends.
            if (service.stopRequested) {
                service.stopRequested = false;
                service.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.lockscreen"));
            }
            service.checkPending = false;
            break;
        default:
            break;
        }
        super.onCallStateChanged(state, numberOut);
    }

    /**
     * The byte argument is not used; this only delegates to the private constructor.
     */
    CallStateListener(LockscreenService service, byte ignored) {
        this(service);
    }
}
