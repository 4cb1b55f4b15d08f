/*
 * Holds one big-widget style parsed from JSON by Gson, which fills the private fields by
 * reflection under the keys named in each @SerializedName. Every value is a plain string except
 * the colors map. Nothing is validated, so a key absent from the JSON leaves its field null.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class WidgetBigStyle {

    @SerializedName("background")
    private String background;

    @SerializedName("daka")
    private String daka;

    @SerializedName("plantUndergoing")
    private String plantUndergoing;

    @SerializedName("setting")
    private String setting;

    @SerializedName("more")
    private String more;

    /**
     * Takes whatever string-to-string pairs the JSON object holds under "colors", with no fixed
     * key set checked here.
     */
    @SerializedName("colors")
    private Map<String, String> colors;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getDaka() {
        return daka;
    }

    public void setDaka(String daka) {
        this.daka = daka;
    }

    public String getPlantUndergoing() {
        return plantUndergoing;
    }

    public void setPlantUndergoing(String plantUndergoing) {
        this.plantUndergoing = plantUndergoing;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    /**
     * Returns the held map itself, so changes made through it alter this style.
     */
    public Map<String, String> getColors() {
        return colors;
    }

    /**
     * Stores the caller's map by reference, without copying it.
     */
    public void setColors(Map<String, String> colors) {
        this.colors = colors;
    }
}
