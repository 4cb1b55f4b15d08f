package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped time span of a habit; start and end are "HH:mm".
 */
public class ValidTimeSpan {
    @SerializedName("on")
    private Boolean on;

    @SerializedName("start")
    private String start;

    @SerializedName("end")
    private String end;

    public Boolean getOn() {
        return on;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
