/*
 * Holds four nullable Long values bound to the JSON keys randomValue, dateTime, dateBeginTime and
 * sequence, exposed through plain getters and setters with no checks or derived values.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

public class Status {
    /**
     * These are boxed Longs, so a key absent from the JSON leaves null, and unboxing a getter's
     * result into a long then throws NullPointerException.
     */
    @SerializedName("randomValue")
    private Long randomValue;
    @SerializedName("dateTime")
    private Long dateTime;
    @SerializedName("dateBeginTime")
    private Long dateBeginTime;
    @SerializedName("sequence")
    private Long sequence;

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public Long getDateBeginTime() {
        return dateBeginTime;
    }

    public void setDateBeginTime(Long dateBeginTime) {
        this.dateBeginTime = dateBeginTime;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Long getRandomValue() {
        return randomValue;
    }

    public void setRandomValue(Long randomValue) {
        this.randomValue = randomValue;
    }
}
