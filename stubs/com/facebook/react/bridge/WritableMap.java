// Stand-in for React Native (not its code): a map of values that can be handed to JavaScript.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A HashMap of JavaScript values: null, String, Boolean, Integer, Double, maps and lists. */
public class WritableMap {

    private final HashMap<String, Object> mValues = new HashMap<>();

    /** For values already converted by Arguments (lists included). */
    void put(String key, @Nullable Object value) { mValues.put(key, value); }

    @Nullable
    public String getString(String key) {
        return (String) mValues.get(key);
    }

    /** A copy with nested maps as HashMaps too. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            copy.put(entry.getKey(), plain(entry.getValue()));
        }
        return copy;
    }

    private static Object plain(Object value) {
        if (value instanceof WritableMap) {
            return ((WritableMap) value).toHashMap();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}
