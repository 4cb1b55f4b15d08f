/*
 * Holds three nullable fields, a flag, a color string and a Float rate, bound by SerializedName to
 * the JSON keys has, color and rate, with no logic beyond getters and setters.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

public class PlantingStatus {
    @SerializedName("has")
    private Boolean has;
    @SerializedName("color")
    private String color;
    @SerializedName("rate")
    private Float rate;

    public Boolean getHas() {
        return has;
    }

    public void setHas(Boolean has) {
        this.has = has;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }
}
