/*
 * Carries one tap from the bundle that updateTemporaryData parses, into the pending list in shared
 * preferences, and back out when LittleTargetsDataLoader reads it; the serialized names must match
 * the JSON keys the taps are written with.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped tap on a habit row, kept until the stored data's status sequence covers it.
 */
public class WidgetTemporaryAction {
    @SerializedName("type")
    private String type;

    /**
     * Epoch milliseconds, compared with the status's day start; taps earlier than it are dropped.
     */
    @SerializedName("time")
    private Long time;

    /**
     * Compared with the status sequence; only taps above it still count as pending.
     */
    @SerializedName("sequence")
    private Long sequence;

    @SerializedName("key")
    private String key;

    @SerializedName("delta")
    private Integer delta;

    public WidgetTemporaryAction(String type, long time, long sequence, String key, int delta) {
        this.type = type;
        this.time = time;
        this.sequence = sequence;
        this.key = key;
        this.delta = delta;
    }

    public Long getTime() {
        return time;
    }

    public Long getSequence() {
        return sequence;
    }

    public String getKey() {
        return key;
    }

    public Integer getDelta() {
        return delta;
    }
}
