package com.dorsafen.littletargets.widget.data;

/**
 * Widget size; the int value travels in intent extras and data URIs.
 */
public enum WidgetType {
    /**
     * Use getValue, not ordinal(): SMALL is 1 while its ordinal is 0.
     */
    SMALL(1),
    BIG(2);

    private final int value;

    WidgetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
