package com.tallalix.moodlockscreen.task;

/**
 * The background tasks TaskManager.startTask can run.
 */
public enum TaskType {

    UPDATE_STATE(),
    SUBSCRIBE_INFO(),
    DOWNLOAD_INFO_DETAIL(),
    APP_VERSION_CHECK(),
    RELEASE_BUILDIN_RES();
}
