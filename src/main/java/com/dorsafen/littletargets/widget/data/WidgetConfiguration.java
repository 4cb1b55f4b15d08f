/*
 * Gson-mapped holder that pairs a WidgetStyle with a fallDone flag, where the SerializedName
 * values fix the JSON keys.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

public class WidgetConfiguration {
  @SerializedName("style")
  private WidgetStyle style;

  /**
   * Boxed Boolean, so it stays null when the key is absent.
   */
  @SerializedName("fallDone")
  private Boolean fallDone;

  public WidgetStyle getStyle() {
    return style;
  }

  public void setStyle(WidgetStyle style) {
    this.style = style;
  }

  public Boolean getFallDone() {
    return fallDone;
  }

  public void setFallDone(Boolean fallDone) {
    this.fallDone = fallDone;
  }

}
