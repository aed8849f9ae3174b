package com.tallalix.statisticaldata.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The head of a statistics request, written as utils.PacketHeader writes its own:
 * {"ver","type","msb","lsb","mcd"}. The sub type and flags are kept but not written.
 */
public final class ReportHeader {
    /** The message code of the statistics requests. */
    private static final int MACHINE_CODE = 104001;

    private byte version = 1;
    private byte subType = 0;
    private byte type = 1;
    private int flags = 0;
    private long msb;
    private long lsb;
    private int machineCode;

    public final void resetVersion() {
        version = 1;
    }

    public final void resetSubType() {
        subType = 0;
    }

    public final void resetType() {
        type = 1;
    }

    public final void resetFlags() {
        flags = 0;
    }

    public final void setMsb(long longValue) {
        msb = longValue;
    }

    public final void setLsb(long longValue) {
        lsb = longValue;
    }

    public final void setMachineCode() {
        machineCode = MACHINE_CODE;
    }

    @Override
    public final String toString() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("ver", version);
            jsonData.put("type", type);
            jsonData.put("msb", msb);
            jsonData.put("lsb", lsb);
            jsonData.put("mcd", machineCode);
            return jsonData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
