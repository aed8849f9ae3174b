/*
 * Builds the JSON head of each statistics request by handing the work to PacketHeader. newHead
 * resets the version and type, fills the msb and lsb from a new random UUID and sets the message
 * code. It then returns the header's text, which is all that toString gives out.
 */
package com.tallalix.statisticaldata.net;

import com.tallalix.moodlockscreen.utils.PacketHeader;

import java.util.UUID;

/**
 * The head of a statistics request, written as utils.PacketHeader writes its own:
 * {"ver","type","msb","lsb","mcd"}. The sub type and flags are kept but not written.
 */
public final class ReportHeader {
    /** The message code of the statistics requests. */
    private static final int MACHINE_CODE = 104001;

    private final PacketHeader header = new PacketHeader();
    private byte subType = 0;
    private int flags = 0;

    public final void resetVersion() {
        header.resetVersion();
    }

    public final void resetSubType() {
        subType = 0;
    }

    public final void resetType() {
        header.resetType();
    }

    public final void resetFlags() {
        flags = 0;
    }

    public final void setMsb(long longValue) {
        header.setMsb(longValue);
    }

    public final void setLsb(long longValue) {
        header.setLsb(longValue);
    }

    public final void setMachineCode() {
        header.setMessageCode(MACHINE_CODE);
    }

    /**
     * The head of one statistics request, with a new random id.
     */
    static String newHead() {
        // A new UUID for each call, split into its two 64-bit halves, so each request carries its
        // own random id.
        UUID uuid = UUID.randomUUID();
        ReportHeader reportHeader = new ReportHeader();
        reportHeader.resetVersion();
        reportHeader.resetSubType();
        reportHeader.resetType();
        reportHeader.resetFlags();
        reportHeader.setMsb(uuid.getMostSignificantBits());
        reportHeader.setLsb(uuid.getLeastSignificantBits());
        reportHeader.setMachineCode();
        return reportHeader.toString();
    }

    @Override
    public final String toString() {
        return header.toString();
    }
}
