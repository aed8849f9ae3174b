/*
 * Mutable header fields for a message packet, with setters and reset methods, serialised by
 * toString into a JSON object holding ver, type, msb, lsb and mcd.
 */
package com.tallalix.moodlockscreen.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PacketHeader {

    /**
     * Defaults are version 1, type 1 and sequence 0; the reset methods restore these values.
     */
    private byte version = 1;
    private int tag = 0;
    private byte type = 1;
    private short sequence = 0;

    /**
     * msb and lsb are the two 8-byte halves of one 16-byte value and are set separately.
     */
    private long msb;
    private long lsb;
    /**
     * Stays 0 until setMessageCode is called, so toString then reports mcd 0.
     */
    private int messageCode;

    /**
     * Reset the version field to the default
     */
    public final void resetVersion() {
        version = 1;
    }

    public final void setMessageCode(int messageCode) {
        // Only positive codes are accepted; zero or a negative value throws and leaves the
        // previous code in place.
        if (messageCode <= 0) {
            throw new RuntimeException("invalid message code.");
        } else {
            this.messageCode = messageCode;
        }
    }

    /**
     * Set the most significant 8 bytes of the 16 bytes
     * 
     * @param longValue
     *            the most significant 8 bytes
     */
    public final void setMsb(long longValue) {
        msb = longValue;
    }

    /**
     * Set the Tag field to be 0x54
     */
    public final void setTag() {
        this.tag = 0x54;
    }

    /**
     * Set the least significant 8 bytes of the 16 bytes
     * 
     * @param longValue
     *            the least significant 8 bytes
     */
    public final void setLsb(long longValue) {
        lsb = longValue;
    }

    /**
     * Reset the sequence field to be 0
     */
    public final void resetSequence() {
        sequence = 0;
    }

    /**
     * Reset the type field to be 1
     */
    public final void resetType() {
        type = 1;
    }

    @Override
    public final String toString() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("ver", version);
            jsonData.put("type", type);
            jsonData.put("msb", msb);
            jsonData.put("lsb", lsb);
            jsonData.put("mcd", messageCode);
            return jsonData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only when building the JSON throws.
        return "";
    }

}
