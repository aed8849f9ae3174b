/*
 * States of the update screen, read and set by its callbacks.
 */
package com.tallalix.moodlockscreen.update;

enum UpdateState {
    IDLE,
    UPDATING,
    FAILED,
    UNZIP,
    FINISH,
    LOADING
}
