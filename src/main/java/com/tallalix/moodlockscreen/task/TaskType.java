package com.tallalix.moodlockscreen.task;

/**
 * startTask maps each constant to a case number by name, so reordering these does not change which
 * task runs.
 */
public enum TaskType {

    UPDATE_STATE(),
    SUBSCRIBE_INFO(),
    DOWNLOAD_INFO_DETAIL(),
    APP_VERSION_CHECK(),
    RELEASE_BUILDIN_RES();
}
