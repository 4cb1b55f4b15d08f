// Stand-in for React Native (not its code): converts Java values into values for JavaScript.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Builds WritableMaps from Bundles and Maps; integers stay Integer, other numbers become Double. */
public class Arguments {

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = new WritableMap();
        for (String key : bundle.keySet()) {
            map.put(key, convert(bundle.get(key)));
        }
        return map;
    }

    public static WritableMap makeNativeMap(Map<String, Object> objects) {
        WritableMap map = new WritableMap();
        if (objects != null) {
            for (Map.Entry<String, Object> entry : objects.entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Integer) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof CharSequence || value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        }
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        List<Object> list = new ArrayList<>();
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(convert(Array.get(value, i)));
            }
            return list;
        }
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                list.add(convert(item));
            }
            return list;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }
}
