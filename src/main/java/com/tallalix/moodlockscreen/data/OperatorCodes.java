/*
 * A constant array of five-digit prefix strings with no instances; callers read operatorCodes
 * directly.
 */
package com.tallalix.moodlockscreen.data;

/**
 * IMSI prefixes (MCC and MNC) of the operator that the lock screen names with sim_info_cm.
 */
public final class OperatorCodes {
    public static final String[] operatorCodes = {"46000", "46002", "46007", "46008"};

    private OperatorCodes() {
    }
}
