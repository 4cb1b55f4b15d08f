/*
 * Carries one habit's display state as read from JSON: string codes for the habit, record, period
 * and mode kinds, several flags, and today and period counts with their targets.
 * Habit.getDisplayInfoProcessed reads it to build widget texts, colors and a sign image.
 * Habit.getNextClickDelta reads it as well, and Habit.finishOnce writes back both counts,
 * todayStatus and both finished flags. Every field is boxed, so any key absent from the JSON stays
 * null.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

public class DisplayInfo {
    /** 习惯类型。 **/
    @SerializedName("habitType")
    private String habitType;
    /** 记录类型。 **/
    @SerializedName("recordType")
    private String recordType;
    /** 目标模式。 **/
    @SerializedName("targetMode")
    private String targetMode;
    /** 操作模式。 **/
    @SerializedName("actionMode")
    private String actionMode;
    /** 是否累计模式。 **/
    @SerializedName("isTotalMode")
    private Boolean isTotalMode;
    /** 是否一次性。 **/
    @SerializedName("isOnce")
    private Boolean isOnce;
    /** 是否以目标为上限。 **/
    @SerializedName("isDrop")
    private Boolean isDrop;
    /** 每次加减一批。 **/
    @SerializedName("countBatch")
    private Integer countBatch;
    /** 周期类型。 **/
    @SerializedName("periodType")
    private String periodType;
    /** 总周期单位。 **/
    @SerializedName("totalPeriod")
    private String totalPeriod;
    /** 今日的状态。 **/
    @SerializedName("todayStatus")
    private String todayStatus;
    /** 今日进度。 **/
    @SerializedName("todayCount")
    private Integer todayCount;
    /** 今日目标。 **/
    @SerializedName("todayTarget")
    private Integer todayTarget;
    /** 是否达成今日目标。 **/
    @SerializedName("todayFinished")
    private Boolean todayFinished;
    /** 周期进度。 **/
    @SerializedName("periodCount")
    private Integer periodCount;
    /** 周期目标。 **/
    @SerializedName("periodTarget")
    private Integer periodTarget;
    /** 是否达成周期目标。 **/
    @SerializedName("periodFinished")
    private Boolean periodFinished;
    /** 已完成天数。 **/
    @SerializedName("finishedDays")
    private Integer finishedDays;
    @SerializedName("lastingDays")
    private Integer lastingDays;


    public String getHabitType() {
        return habitType;
    }

    public void setHabitType(String habitType) {
        this.habitType = habitType;
    }

    /**
     * Habit reads this in two ways. getDisplayInfoProcessed calls equals("daily") on it, so it
     * must be non-null there. finishOnce compares it to "total" null-safely to choose which count
     * a non-develop habit is checked by.
     */
    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getTargetMode() {
        return targetMode;
    }

    public void setTargetMode(String targetMode) {
        this.targetMode = targetMode;
    }

    /**
     * Habit compares this with "success" and "failed" to pick the sign of a once-habit tap and
     * which gray sign to show; any other value takes the default branches.
     */
    public String getActionMode() {
        return actionMode;
    }

    public void setActionMode(String actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * Habit uses this directly as a boolean condition, so a null here throws NullPointerException
     * in getDisplayInfoProcessed and finishOnce.
     */
    public Boolean getIsTotalMode() {
        return isTotalMode;
    }

    public void setIsTotalMode(Boolean isTotalMode) {
        this.isTotalMode = isTotalMode;
    }

    public Boolean getIsOnce() {
        return isOnce;
    }

    public void setIsOnce(Boolean isOnce) {
        this.isOnce = isOnce;
    }

    /**
     * True turns the comparisons into an upper bound: separators become <, ≤ or >, and a
     * total-mode period counts as finished at or under its target. It also inverts the status a
     * once habit gets from the delta's sign in finishOnce.
     */
    public Boolean getIsDrop() {
        return isDrop;
    }

    public void setIsDrop(Boolean isDrop) {
        this.isDrop = isDrop;
    }

    /**
     * For habits that are not once, this is the whole tap delta from getNextClickDelta, and
     * finishOnce subtracts one batch when it is given a delta of 0.
     */
    public Integer getCountBatch() {
        return countBatch;
    }

    public void setCountBatch(Integer countBatch) {
        this.countBatch = countBatch;
    }

    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    /**
     * getDisplayInfoProcessed switches on this, so null throws NullPointerException. Values other
     * than daily, weekly, monthly and yearly add no unit to the period label.
     */
    public String getTotalPeriod() {
        return totalPeriod;
    }

    public void setTotalPeriod(String totalPeriod) {
        this.totalPeriod = totalPeriod;
    }

    /**
     * Habit compares this with "running", "success" and "failed", and finishOnce writes only these
     * three values.
     */
    public String getTodayStatus() {
        return todayStatus;
    }

    public void setTodayStatus(String todayStatus) {
        this.todayStatus = todayStatus;
    }

    public Integer getTodayCount() {
        return todayCount;
    }

    /**
     * Stores the value unclamped, unlike Habit.setTodayCount, which floors at 0; finishOnce passes
     * sums that include negative deltas through this setter.
     */
    public void setTodayCount(Integer todayCount) {
        this.todayCount = todayCount;
    }

    public Integer getTodayTarget() {
        return todayTarget;
    }

    public void setTodayTarget(Integer todayTarget) {
        this.todayTarget = todayTarget;
    }

    public Boolean getTodayFinished() {
        return todayFinished;
    }

    /**
     * finishOnce recomputes this after every change, so a value set here lasts only until the next
     * finishOnce call.
     */
    public void setTodayFinished(Boolean todayFinished) {
        this.todayFinished = todayFinished;
    }

    public Integer getPeriodCount() {
        return periodCount;
    }

    public void setPeriodCount(Integer periodCount) {
        this.periodCount = periodCount;
    }

    public Integer getPeriodTarget() {
        return periodTarget;
    }

    public void setPeriodTarget(Integer periodTarget) {
        this.periodTarget = periodTarget;
    }

    public Boolean getPeriodFinished() {
        return periodFinished;
    }

    /**
     * Also recomputed by finishOnce on every call, from periodCount, periodTarget and the drop
     * flag.
     */
    public void setPeriodFinished(Boolean periodFinished) {
        this.periodFinished = periodFinished;
    }

    public Integer getFinishedDays() {
        return finishedDays;
    }

    public void setFinishedDays(Integer finishedDays) {
        this.finishedDays = finishedDays;
    }

    public Integer getLastingDays() {
        return lastingDays;
    }

    public void setLastingDays(Integer lastingDays) {
        this.lastingDays = lastingDays;
    }

    @Override
    public String toString() {
        // Quotes String fields and prints boxed fields bare; a null field appears as the text
        // null.
        return "DisplayInfo{" +
                "habitType='" + habitType + '\'' +
                ", recordType='" + recordType + '\'' +
                ", targetMode='" + targetMode + '\'' +
                ", actionMode='" + actionMode + '\'' +
                ", isTotalMode=" + isTotalMode +
                ", isOnce=" + isOnce +
                ", isDrop=" + isDrop +
                ", countBatch=" + countBatch +
                ", periodType='" + periodType + '\'' +
                ", totalPeriod='" + totalPeriod + '\'' +
                ", todayStatus='" + todayStatus + '\'' +
                ", todayCount=" + todayCount +
                ", todayTarget=" + todayTarget +
                ", todayFinished=" + todayFinished +
                ", periodCount=" + periodCount +
                ", periodTarget=" + periodTarget +
                ", periodFinished=" + periodFinished +
                ", finishedDays=" + finishedDays +
                ", lastingDays=" + lastingDays +
                '}';
    }
}
