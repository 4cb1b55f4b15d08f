/*
 * Models one habit as read from JSON, including an optional daily time window and a nested
 * DisplayInfo that holds the counts and status the widget shows. inTimeRange places the current
 * local time before, inside or after that window, and both getDisplayInfoProcessed and finishOnce
 * rely on it. getDisplayInfoProcessed turns the DisplayInfo into texts, colors and a sign image
 * without changing it. getNextClickDelta works out how far a tap would move progress, and
 * finishOnce applies such a delta, updating counts, status and finished flags in place. Each of
 * these three returns early when displayInfo is null.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;
import com.dorsafen.littletargets.R;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

public class Habit {
    /** 标识键。 **/
    @SerializedName("key")
    private String key;
    /** 背景键。 **/
    @SerializedName("bgKey")
    private String bgKey;
    /** 背景。 **/
    @SerializedName("bg")
    private String bg;
    /** 图标键。 **/
    @SerializedName("iconKey")
    private String iconKey;
    /** 图标。 **/
    @SerializedName("icon")
    private String icon;
    /** 习惯名称。 **/
    @SerializedName("name")
    private String name;
    /** 触发提示。 **/
    @SerializedName("triggerTip")
    private String triggerTip;
    /** 完成声音键。 **/
    @SerializedName("finishSoundKey")
    private String finishSoundKey;
    /** 每次加减一批。 **/
    @SerializedName("countBatch")
    private Integer countBatch;
    /** 今日进度。 **/
    @SerializedName("todayCount")
    private Integer todayCount;
    /** 每日次数。 **/
    @SerializedName("countPerDay")
    private Integer countPerDay;
    /** 是否完成。 **/
    @SerializedName("finished")
    private Boolean finished;
    /** 有效时间段。 **/
    @SerializedName("validTimeSpan")
    private ValidTimeSpan validTimeSpan;
    /** 展示信息。 **/
    @SerializedName("displayInfo")
    private DisplayInfo displayInfo;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBgKey() {
        return bgKey;
    }

    public void setBgKey(String bgKey) {
        this.bgKey = bgKey;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getIconKey() {
        return iconKey;
    }

    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTriggerTip() {
        return triggerTip;
    }

    public void setTriggerTip(String triggerTip) {
        this.triggerTip = triggerTip;
    }

    public String getFinishSoundKey() {
        return finishSoundKey;
    }

    public void setFinishSoundKey(String finishSoundKey) {
        this.finishSoundKey = finishSoundKey;
    }

    public Integer getCountBatch() {
        return countBatch;
    }

    public void setCountBatch(Integer countBatch) {
        this.countBatch = countBatch;
    }

    public Integer getTodayCount() {
        return todayCount;
    }

    /**
     * Floors negatives at 0, so setTodayCount(-3) stores 0; a null argument throws
     * NullPointerException when it is unboxed for Math.max.
     */
    public void setTodayCount(Integer todayCount) {
        this.todayCount = Math.max(0, todayCount);
    }

    public Integer getCountPerDay() {
        return countPerDay;
    }

    public void setCountPerDay(Integer countPerDay) {
        this.countPerDay = countPerDay;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public ValidTimeSpan getValidTimeSpan() {
        return validTimeSpan;
    }

    public void setValidTimeSpan(ValidTimeSpan validTimeSpan) {
        this.validTimeSpan = validTimeSpan;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    @Override
    public String toString() {
        return "Habit{" +
                "key='" + key + '\'' +
                ", bgKey='" + bgKey + '\'' +
                ", bg='" + bg + '\'' +
                ", iconKey='" + iconKey + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", triggerTip='" + triggerTip + '\'' +
                ", finishSoundKey='" + finishSoundKey + '\'' +
                ", countBatch=" + countBatch +
                ", todayCount=" + todayCount +
                ", countPerDay=" + countPerDay +
                ", finished=" + finished +
                ", validTimeSpan=" + validTimeSpan +
                ", displayInfo=" + displayInfo +
                '}';
    }

    /** 当前时刻早于有效时间段返回 -1，晚于返回 1，其余返回 0。 **/
    public int inTimeRange() {
        // With no span, a span switched off, or a missing start or end, the habit counts as in
        // range and the method returns 0.
        if (this.validTimeSpan == null) return 0;
        if (this.validTimeSpan.getOn() == null || !this.validTimeSpan.getOn()) return 0;
        if (this.validTimeSpan.getStart() == null || this.validTimeSpan.getEnd() == null) return 0;
        // Both bounds must split into exactly two parts, hour and minute, or the time counts as in
        // range. A part that is not an integer makes parseInt throw NumberFormatException.
        String[] start = this.validTimeSpan.getStart().split(":");
        String[] end = this.validTimeSpan.getEnd().split(":");
        if (start.length != 2 || end.length != 2) return 0;
        int startHour = Integer.parseInt(start[0]);
        int startMinute = Integer.parseInt(start[1]);
        int endHour = Integer.parseInt(end[0]);
        int endMinute = Integer.parseInt(end[1]);
        // Reads the hour and minute of the current instant in the JVM default time zone.
        Date d = new Date();
        int nowHour = d.getHours();
        int nowMinute = d.getMinutes();
        // Hours decide first, and minutes only break ties at the boundary hours; both ends are
        // inclusive. For 08:30-22:15, the time 08:10 gives -1, 22:15 gives 0 and 22:16 gives 1.
        if (nowHour < startHour) return -1;
        if (nowHour > endHour) return 1;
        if (nowHour == startHour && nowMinute < startMinute) return -1;
        if (nowHour == endHour && nowMinute > endMinute) return 1;
        return 0;
    }

    /**
     * Builds the widget's view of this habit without modifying displayInfo. showQuickInfo keeps
     * today's progress visible at a count of zero in total mode, and lets an undecided once habit
     * show a gray action sign.
     */
    public DisplayInfoProcessed getDisplayInfoProcessed(boolean showQuickInfo) {
        DisplayInfo info = this.displayInfo;
        if (info == null) {
            return null;
        }
        // inTimeRangeUpper is 0 only once the window has ended, and 1 before or inside it.
        int inTimeRange = this.inTimeRange();
        int inTimeRangeUpper = inTimeRange == 1 ? 0 : 1;
        // recordType, totalPeriod and each Boolean and Integer read below are used without null
        // checks, so a null one throws NullPointerException; switching on a null String throws as
        // well.
        boolean isDaily = info.getRecordType().equals("daily");
        String totalPeriodType = "";
        if (isDaily) {
            totalPeriodType += "本";
        }
        switch (info.getTotalPeriod()) {
            case "daily":
                totalPeriodType += "日";
                break;
            case "weekly":
                totalPeriodType += "周";
                break;
            case "monthly":
                totalPeriodType += "月";
                break;
            case "yearly":
                totalPeriodType += "年";
                break;
        }
        String separator1 = "/";
        // Total mode adds a suffix to the label. For drop habits the separator compares count with
        // target, so counts 2, 5 and 6 against a target of 5 give <, ≤ and >.
        if (info.getIsTotalMode()) {
            if (info.getIsDrop()) {
                totalPeriodType += "限";
                if (info.getPeriodCount() < info.getPeriodTarget()) {
                    separator1 = "<";
                } else if (Objects.equals(info.getPeriodCount(), info.getPeriodTarget())) {
                    separator1 = "≤";
                } else {
                    separator1 = ">";
                }
            } else {
                totalPeriodType += "总";
            }
        }
        boolean shouldShowPeriod = false;
        // The period line shows in total mode or when periodType is weekly or monthly. For
        // example, recordType daily, totalPeriod weekly, total mode without drop, count 3 and
        // target 5 give "本周总 3/5".
        if (info.getIsTotalMode() || Arrays.asList("weekly", "monthly").contains(info.getPeriodType())) {
            shouldShowPeriod = true;
        }
        String periodText = "";
        if (shouldShowPeriod) {
            periodText = String.format("%s %d", totalPeriodType, info.getPeriodCount());
            // A target of 0 or less shows the count alone, with no separator.
            if (info.getPeriodTarget() > 0) {
                periodText += String.format("%s%d", separator1, info.getPeriodTarget());
            }
        }

        int todayColor = R.drawable.widget_progress_yellow;
        String periodColor = "#8293AE";
        // periodFinished takes precedence; the second color applies only to unfinished total-mode
        // habits whose habitType is drop.
        if (info.getPeriodFinished()) {
            periodColor = "#41ACB0";
        } else if (info.getIsTotalMode() && Objects.equals(info.getHabitType(), "drop")) {
            periodColor = "#FB7B76";
        }
        boolean shouldShowToday = true;
        // Once habits never show today's progress; total-mode habits hide it at a count of 0 or
        // below unless showQuickInfo is set.
        if (info.getIsOnce()) {
            shouldShowToday = false;
        } else if (info.getIsTotalMode()){
            if (info.getTodayCount() <= 0 && !showQuickInfo) {
                shouldShowToday = false;
            }
        }
            String todayText = String.format("%d", info.getTodayCount());
        String separator2 = "/";
        // Only non-total habits with a positive today target append a separator and the target, so
        // count 2 and target 3 give "2/3". A drop habit uses <, ≤ or > in place of /.
        if ((!info.getIsTotalMode()) && info.getTodayTarget() > 0) {
            if (info.getIsDrop()) {
                if (info.getTodayCount() < info.getTodayTarget()) {
                    separator2 = "<";
                } else if (Objects.equals(info.getTodayCount(), info.getTodayTarget())) {
                    separator2 = "≤";
                } else {
                    separator2 = ">";
                }
            }
            todayText += String.format("%s%d", separator2, info.getTodayTarget());
        }
        // todayFinished wins; the red drawable needs the drop flag, a positive count and status
        // failed all together.
        if (info.getTodayFinished()) {
            todayColor = R.drawable.widget_progress_green;
        } else if (info.getIsDrop() && info.getTodayCount() > 0 && Objects.equals(info.getTodayStatus(), "failed")) {
            todayColor = R.drawable.widget_progress_red;
        }

        int todayImage = 0;
        // Only once habits get a sign, and others keep 0. An explicit status is checked first,
        // then the ended-window rule for habitType drop. The gray action sign appears only for an
        // undecided habit when showQuickInfo is set.
        if (info.getIsOnce()) {
            if (Objects.equals(info.getTodayStatus(), "success")) {
                // 成功直接判定成功。
                todayImage = R.drawable.widget_done;
            } else if (Objects.equals(info.getTodayStatus(), "failed")) {
                // 失败直接判定失败。
                todayImage = R.drawable.widget_failed;
            } else if (Objects.equals(info.getHabitType(), "drop") && inTimeRangeUpper == 0) {
                // drop 类型已过结束时间判定成功。
                todayImage = R.drawable.widget_done;
            } else if (showQuickInfo){
                // 其余进行中显示操作成功/失败。
                if (Objects.equals(info.getActionMode(), "failed")) {
                    todayImage = R.drawable.widget_failed_gray;
                } else {
                    todayImage = R.drawable.widget_done_gray;
                }
            }
        }

        DisplayInfoProcessed displayInfoProcessed = new DisplayInfoProcessed();
        displayInfoProcessed.setSignImage(todayImage);
        displayInfoProcessed.setPeriodProgress(periodText);
        displayInfoProcessed.setShowPeriodProgress(shouldShowPeriod);
        displayInfoProcessed.setPeriodProgressColor(periodColor);
        displayInfoProcessed.setTodayProgress(todayText);
        displayInfoProcessed.setShowTodayProgress(shouldShowToday);
        displayInfoProcessed.setTodayProgressColor(todayColor);
        return displayInfoProcessed;
    }

    /** 获取这次点击会导致的进度变化。 **/
    public int getNextClickDelta() {
        // Stays 0 for a once habit whose status is none of running, success or failed.
        int next = 0;
        DisplayInfo info = this.getDisplayInfo();
        if (info == null) {
            return 0;
        }
        String nowStatus = info.getTodayStatus();
        String actionMode = info.getActionMode();
        String habitType = info.getHabitType();

        if (info.getIsOnce()) {
            // From running, a develop habit moves +1 in success mode and -1 in failed mode, and
            // other habit types get the opposite signs. Any other action mode gives +1.
            if (Objects.equals(nowStatus, "running")) {
                if (Objects.equals(actionMode, "failed")) {
                    next = Objects.equals(habitType, "develop") ? -1 : 1;
                } else if (Objects.equals(actionMode, "success")) {
                    next = Objects.equals(habitType, "develop") ? 1 : -1;
                } else {
                    next = 1;
                }
            } else if (Objects.equals(nowStatus, "success")) {
                // From success, only a develop habit whose action mode is neither success nor
                // failed undoes with -1.
                if (Objects.equals(actionMode, "failed")) {
                    next = 0;
                } else if (Objects.equals(actionMode, "success")) {
                    next = 0;
                } else {
                    next = Objects.equals(habitType, "develop") ? -1 : 0;
                }
            } else if (Objects.equals(nowStatus, "failed")) {
                // From failed, only a non-develop habit whose action mode is neither success nor
                // failed undoes with -1.
                if (Objects.equals(actionMode, "failed")) {
                    next = 0;
                } else if (Objects.equals(actionMode, "success")) {
                    next = 0;
                } else {
                    next = Objects.equals(habitType, "develop") ? 0 : -1;
                }
            }
        } else {
            // Habits that are not once step by countBatch, which must be non-null here.
            next = info.getCountBatch();
        }
        return next;
    }

    /** 按给定变化量记录一次进度并更新状态。 **/
    public void finishOnce(int delta) {
        DisplayInfo info = this.getDisplayInfo();
        if (info == null) {
            return;
        }
        // A zero delta on a habit that is not once means undoing one batch, so countBatch 2 turns
        // delta 0 into -2.
        if (delta == 0 && (!info.getIsOnce())) {
            delta = -1 * info.getCountBatch();
        }

        // Once habits store the delta itself as both counts, so -1, 0 or 1 replaces the old value.
        // Other habits add the delta, and the DisplayInfo setters do not clamp, so their counts
        // can go below 0.
        if (info.getIsOnce()) {
            info.setTodayCount(delta);
            info.setPeriodCount(delta);
        } else {
            info.setTodayCount(info.getTodayCount() + delta);
            info.setPeriodCount(info.getPeriodCount() + delta);
        }

        // Total-mode drop habits finish at or under their target and all others at or over it, so
        // a count of 5 against a target of 5 finishes either way.
        if (info.getIsTotalMode() && info.getIsDrop()) {
            info.setPeriodFinished(info.getPeriodCount() <= info.getPeriodTarget());
        } else {
            info.setPeriodFinished(info.getPeriodCount() >= info.getPeriodTarget());
        }

        // For once habits the delta's sign sets the status, inverted by isDrop: +1 gives success,
        // or failed when isDrop is true, and 0 returns to running.
        if (info.getIsOnce()) {
            if (delta < 0) {
                info.setTodayStatus(info.getIsDrop() ? "success" : "failed");
            } else if (delta > 0) {
                info.setTodayStatus(info.getIsDrop() ? "failed" : "success");
            } else {
                info.setTodayStatus("running");
            }
        } else {
            // Only a window that has ended counts as out of range; before the start, the habit
            // still counts as running.
            boolean inTimeRange = true;
            int inTimeRangeCode = this.inTimeRange();
            if (inTimeRangeCode == 1) {
                inTimeRange = false;
            }
            // Develop habits succeed once todayCount reaches todayTarget, or at any positive count
            // when the target is 0. Short of that they stay running until the window ends, then
            // fail.
            if (Objects.equals(info.getHabitType(), "develop")) {
                if (info.getTodayTarget() == 0) {
                    if (info.getTodayCount() > 0) {
                        info.setTodayStatus("success");
                    } else {
                        info.setTodayStatus(inTimeRange ? "running" : "failed");
                    }
                } else {
                    if (info.getTodayCount() >= info.getTodayTarget()) {
                        info.setTodayStatus("success");
                    } else {
                        info.setTodayStatus(inTimeRange ? "running" : "failed");
                    }
                }
            } else {
                // Other habit types fail as soon as the count exceeds todayTarget; otherwise they
                // stay running and turn to success once the window ends. Record type total checks
                // periodCount in place of todayCount.
                if (Objects.equals(info.getRecordType(), "total")) {
                    if (info.getPeriodCount() > info.getTodayTarget()) {
                        info.setTodayStatus("failed");
                    } else {
                        info.setTodayStatus(inTimeRange ? "running" : "success");
                    }
                } else {
                    if (info.getTodayCount() > info.getTodayTarget()) {
                        info.setTodayStatus("failed");
                    } else {
                        info.setTodayStatus(inTimeRange ? "running" : "success");
                    }
                }
            }
        }

        // todayFinished is true on success, and also while a habit whose habitType is drop is
        // still running.
        info.setTodayFinished((Objects.equals(info.getTodayStatus(), "running") && Objects.equals(info.getHabitType(), "drop")) || Objects.equals(info.getTodayStatus(), "success"));
    }
}
