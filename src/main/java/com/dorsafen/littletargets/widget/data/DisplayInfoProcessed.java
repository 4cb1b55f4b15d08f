/*
 * Holds the widget-ready result that Habit.getDisplayInfoProcessed builds from a DisplayInfo: a
 * sign image, period and today progress texts, a visibility flag for each, and their colors.
 * Fields are primitive except the two texts and the period color, so unset flags read false and
 * unset ints read 0.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

public class DisplayInfoProcessed {
    /**
     * A drawable resource id from R, or 0 when no sign image is chosen.
     */
    @SerializedName("signImage")
    private int signImage;
    @SerializedName("periodProgress")
    private String periodProgress;
    @SerializedName("showPeriodProgress")
    private boolean showPeriodProgress;
    /**
     * A hex color string such as "#41ACB0", while todayProgressColor below holds a drawable
     * resource id rather than a color value.
     */
    @SerializedName("periodProgressColor")
    private String periodProgressColor;
    @SerializedName("todayProgress")
    private String todayProgress;
    @SerializedName("showTodayProgress")
    private boolean showTodayProgress;
    @SerializedName("todayProgressColor")
    private int todayProgressColor;

    public int getSignImage() {
        return signImage;
    }

    public void setSignImage(int signImage) {
        this.signImage = signImage;
    }

    public String getPeriodProgress() {
        return periodProgress;
    }

    public void setPeriodProgress(String periodProgress) {
        this.periodProgress = periodProgress;
    }

    public boolean isShowPeriodProgress() {
        return showPeriodProgress;
    }

    public void setShowPeriodProgress(boolean showPeriodProgress) {
        this.showPeriodProgress = showPeriodProgress;
    }

    public String getPeriodProgressColor() {
        return periodProgressColor;
    }

    public void setPeriodProgressColor(String periodProgressColor) {
        this.periodProgressColor = periodProgressColor;
    }

    public String getTodayProgress() {
        return todayProgress;
    }

    public void setTodayProgress(String todayProgress) {
        this.todayProgress = todayProgress;
    }

    public boolean isShowTodayProgress() {
        return showTodayProgress;
    }

    public void setShowTodayProgress(boolean showTodayProgress) {
        this.showTodayProgress = showTodayProgress;
    }

    public int getTodayProgressColor() {
        return todayProgressColor;
    }

    public void setTodayProgressColor(int todayProgressColor) {
        this.todayProgressColor = todayProgressColor;
    }
}
