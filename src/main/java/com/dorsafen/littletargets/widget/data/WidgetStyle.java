/*
 * Gson-mapped group of string settings for the widget's elements plus a colors map, with the JSON
 * keys fixed by SerializedName and every accessor a plain field read or write.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class WidgetStyle {
  @SerializedName("banner")
  private String banner;
  @SerializedName("calendar")
  private String calendar;
  /**
   * The JSON key is used as it stands.
   */
  @SerializedName("daka")
  private String daka;
  @SerializedName("plantUndergoing")
  private String plantUndergoing;
  @SerializedName("setting")
  private String setting;
  @SerializedName("more")
  private String more;
  @SerializedName("refresh")
  private String refresh;
  /**
   * Gson fills this from a JSON object. The keys are whatever that object holds, and nothing here
   * checks for particular entries.
   */
  @SerializedName("colors")
  private Map<String, String> colors;

  public String getBanner() {
    return banner;
  }

  public void setBanner(String banner) {
    this.banner = banner;
  }

  public String getCalendar() {
    return calendar;
  }

  public void setCalendar(String calendar) {
    this.calendar = calendar;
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

  public String getRefresh() {
    return refresh;
  }

  public void setRefresh(String refresh) {
    this.refresh = refresh;
  }

  /**
   * Returns the held map itself, so a caller's edits to it change this style too.
   */
  public Map<String, String> getColors() {
    return colors;
  }

  public void setColors(Map<String, String> colors) {
    this.colors = colors;
  }
}
