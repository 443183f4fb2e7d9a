package com.dallano.garmemex.bean;

import org.json.JSONObject;

/**
 * A member-list reply kept for later, with the time (ms) it was received; callers use it only
 * while it is young enough.
 */
public class TimedPayload {
    private JSONObject payload;
    private long timestamp;

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
