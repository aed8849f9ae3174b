/*
 * A synchronized singleton holding the update step and the release state. trySetReleaseState() is
 * the gate, and releaseBuiltinRes() runs the release through TaskManager and records its outcome.
 */
package com.tallalix.moodlockscreen.events;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;

/**
 * Keeps the state of the app's long jobs: the magazine update's step and the one-time release of
 * the built-in magazines, which runs once at a time and not again once done.
 */
public final class TaskStateManager {
    private static TaskStateManager instance;
    private UpdateState updateState;
    private ReleaseState releaseState = ReleaseState.IDLE;

    private TaskStateManager() {
    }

    /**
     * Synchronized so two threads cannot create two instances.
     */
    public static synchronized TaskStateManager getInstance() {
        if (instance == null) {
            instance = new TaskStateManager();
        }
        return instance;
    }

    public void setUpdateState(UpdateState state) {
        updateState = state;
    }

    /**
     * Moves to the state asked for; RELEASING is refused unless the release is idle.
     */
    public synchronized boolean trySetReleaseState(ReleaseState state) {
        // Example: from IDLE, RELEASING succeeds. A second RELEASING while releasing, or one after
        // RELEASED, returns false. IDLE and RELEASED are always accepted.
        if (state == ReleaseState.RELEASING && releaseState != ReleaseState.IDLE) {
            return false;
        }
        releaseState = state;
        return true;
    }

    /**
     * Unpacks the built-in magazines; when it ends the release is recorded (or may be tried again
     * after a failure) and the callback hears the result.
     */
    public void releaseBuiltinRes(final ResultCallback callback) {
        // Does not claim RELEASING itself, so the one-at-a-time rule holds only for callers that
        // win trySetReleaseState(RELEASING) first.
        TaskManager.getInstance().startTask(TaskType.RELEASE_BUILDIN_RES, LockscreenApplication.instance,
                new ResultCallback<String>() {
                    public void onResult(boolean succeed, String error) {
                        // The state and the preference are set before the caller's callback runs,
                        // so the callback sees the outcome already recorded; a failure returns the
                        // state to IDLE.
                        trySetReleaseState(succeed ? ReleaseState.RELEASED : ReleaseState.IDLE);
                        SettingsPrefs.setCurrentResBuiltin(succeed);
                        callback.onResult(succeed, error);
                    }
                });
    }
}
