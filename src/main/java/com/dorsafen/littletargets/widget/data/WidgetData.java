/*
 * Gson target for the widget's JSON payload, with plain accessors and no logic. The SerializedName
 * keys fix the wire names, so renaming a Java field leaves parsing unchanged. Every scalar is
 * boxed, so any key missing from the JSON leaves its field null. Callers must null-check before
 * unboxing. It carries two WidgetStyle entries (style and bigStyle) and two Habit lists (habits
 * and tomorrowHabits).
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WidgetData {

  @SerializedName("bigStyle")
  private WidgetStyle bigStyle;
  @SerializedName("bottomType")
  private String bottomType;
  /**
   * Null, not empty, when the JSON has no "habits" key.
   */
  @SerializedName("habits")
  private List<Habit> habits;
  /**
   * The JSON key keeps the "is" prefix, and the accessors are getIsVip and setIsVip rather than
   * the usual isVip.
   */
  @SerializedName("isVip")
  private Boolean isVip;
  @SerializedName("plantingStatus")
  private PlantingStatus plantingStatus;
  @SerializedName("status")
  private Status status;
  @SerializedName("style")
  private WidgetStyle style;
  @SerializedName("tomorrowHabits")
  private List<Habit> tomorrowHabits;
  /**
   * An Integer count of minutes. Assigning it to an int when the key is missing throws
   * NullPointerException.
   */
  @SerializedName("dayStartMinutes")
  private Integer dayStartMinutes;
  @SerializedName("silentFunction")
  private Boolean silentFunction;

  /**
   * Free-form string, and no set of allowed values is enforced here.
   */
  @SerializedName("displayMode")
  private String displayMode;
  @SerializedName("displayFilter")
  private DisplayFilter displayFilter;

  /**
   * Writing if (data.getIsVip()) throws NullPointerException when the payload omitted "isVip".
   */
  public Boolean getIsVip() {
    return isVip;
  }

  public void setIsVip(Boolean isVip) {
    this.isVip = isVip;
  }

  public List<Habit> getHabits() {
    return habits;
  }

  public void setHabits(List<Habit> habits) {
    this.habits = habits;
  }

  public List<Habit> getTomorrowHabits() {
    return tomorrowHabits;
  }

  public void setTomorrowHabits(List<Habit> tomorrowHabits) {
    this.tomorrowHabits = tomorrowHabits;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public PlantingStatus getPlantingStatus() {
    return plantingStatus;
  }

  public void setPlantingStatus(PlantingStatus plantingStatus) {
    this.plantingStatus = plantingStatus;
  }

  public WidgetStyle getStyle() {
    return style;
  }

  public void setStyle(WidgetStyle style) {
    this.style = style;
  }

  public WidgetStyle getBigStyle() {
    return bigStyle;
  }

  public void setBigStyle(WidgetStyle bigStyle) {
    this.bigStyle = bigStyle;
  }

  public String getBottomType() {
    return bottomType;
  }

  public void setBottomType(String bottomType) {
    this.bottomType = bottomType;
  }

  public Integer getDayStartMinutes() {
    return dayStartMinutes;
  }

  public void setDayStartMinutes(Integer dayStartMinutes) {
    this.dayStartMinutes = dayStartMinutes;
  }

  public Boolean getSilentFunction() {
    return silentFunction;
  }

  public void setSilentFunction(Boolean silentFunction) {
    this.silentFunction = silentFunction;
  }

  public String getDisplayMode() {
    return displayMode;
  }

  public void setDisplayMode(String displayMode) {
    this.displayMode = displayMode;
  }

  public DisplayFilter getDisplayFilter() {
    return displayFilter;
  }

  public void setDisplayFilter(DisplayFilter displayFilter) {
    this.displayFilter = displayFilter;
  }
}
