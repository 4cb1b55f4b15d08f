/*
 * Holds fixed widget theme descriptors as string maps, each with a "key", a display "name" and a
 * "vip" flag stored as the text "true" or "false". The four color themes also carry hex color
 * strings for the two background ends, the foreground and the legend. KeyMap indexes those four
 * color themes by their own "key" value, so a stored key string leads back to its full color set.
 * SolidType and TransparentType are not in KeyMap.
 */
package com.dorsafen.littletargets.widget.data;

import java.util.HashMap;
import java.util.Map;

public class Themes {
  public static final Map<String, String> SolidType = new HashMap<String, String>() {{
    put("key", "Solid");
    put("name", "不透明");
    put("vip", "false");
  }};
  public static final Map<String, String> TransparentType = new HashMap<String, String>() {{
    put("key", "Transparent");
    put("name", "透明");
    put("vip", "true");
  }};

  public static final Map<String, String> Black = new HashMap<String, String>() {{
    put("key", "Black");
    put("name", "深色");
    put("vip", "true");
    put("backgroundBottom", "#1aFFFFFF");
    put("backgroundTop", "#0B3049");
    put("foreground", "#FFFFFF");
    put("legend", "#FFFFFF");
  }};

  public static final Map<String, String> White = new HashMap<String, String>() {{
    put("key", "White");
    put("name", "白色");
    put("vip", "true");
    put("backgroundBottom", "#F1F2F6");
    put("backgroundTop", "#FFFFFF");
    put("foreground", "#3C485B");
    put("legend", "#747A8E");
  }};

  /**
   * The eight-digit colors carry a leading alpha byte, and it is 00 here, so both backgrounds are
   * fully transparent while the text colors match Black.
   */
  public static final Map<String, String> TransparentBlack = new HashMap<String, String>() {{
    put("key", "TransparentBlack");
    put("name", "深色");
    put("vip", "true");
    put("backgroundBottom", "#00F1F2F6");
    put("backgroundTop", "#00FFFFFF");
    put("foreground", "#FFFFFF");
    put("legend", "#FFFFFF");
  }};
  public static final Map<String, String> TransparentWhite = new HashMap<String, String>() {{
    put("key", "TransparentWhite");
    put("name", "白色");
    put("vip", "true");
    put("backgroundBottom", "#00F1F2F6");
    put("backgroundTop", "#00FFFFFF");
    put("foreground", "#3C485B");
    put("legend", "#747A8E");
  }};

  /**
   * KeyMap must stay below the theme fields, because static initializers run in textual order.
   * Declared earlier, the calls to Black.get and the others would hit null and throw
   * NullPointerException.
   */
  public static final Map<String, Map<String, String>> KeyMap = new HashMap<String, Map<String, String>>() {{
    put(Black.get("key"), Black);
    put(White.get("key"), White);
    put(TransparentBlack.get("key"), TransparentBlack);
    put(TransparentWhite.get("key"), TransparentWhite);
  }};
}
