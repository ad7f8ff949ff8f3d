/*
 * Stateless helpers shared by the SDK: null and empty checks, closing without errors, UTC
 * timestamps, time-suffixed ids, list splitting and JSON reshaping. The JSON overload of
 * parseValueWithDataType converts the object to a map with getMapFromJSONObject, tags each value
 * through the Map overload, then copies the result back into a new JSONObject. truncate works with
 * SdkOptions.maxValueLength, so its result depends on the options it is given. No method keeps
 * state between calls.
 */
package io.selvedex.sdk.utils;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import io.selvedex.sdk.a.SdkOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * How parseValueWithDataType marks a value with its data type.
     */
    public enum FixType {
        /**
         * The only mode; the Map overload writes the type before the value, e.g. 2 becomes
         * "long:2".
         */
        PREFIX
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean notNull(Object o) {
        return o != null;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    /**
     * A null closeable is skipped and any exception from close is swallowed, so closing never
     * fails the caller.
     */
    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A fresh formatter is made on each call because SimpleDateFormat is not thread-safe; the
     * fixed US locale and UTC zone keep the output the same on every device, e.g. 0 gives
     * "1970-01-01 00:00:00.000".
     */
    public static String getCurrentUTCInDBFormat(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    /**
     * The time is appended after a dash, e.g. time 42 gives "<random uuid>-42".
     */
    public static String randomUUIDWithCurrentTime(long time) {
        return UUID.randomUUID() + "-" + time;
    }

    /**
     * Cuts the list into consecutive parts of at most size elements.
     */
    public static <T> List<List<T>> split(List<T> list, int size) {
        // size must be above zero; an empty list gives an empty result.
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            // Each part is copied out of subList so it does not depend on the source list; 250
            // elements with size 100 give parts of 100, 100 and 50.
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /**
     * A null object gives an empty map.
     */
    public static Map<String, Object> getMapFromJSONObject(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The key comes from the object itself, so opt finds it; JSONObject.NULL values are
            // kept as they are.
            map.put(key, json.opt(key));
        }
        return map;
    }

    /**
     * Writes each plain value as "type:value" (string, long, double or boolean); arrays and
     * objects are kept as they are.
     */
    public static JSONObject parseValueWithDataType(JSONObject json, FixType fixType) {
        JSONObject result = new JSONObject();
        try {
            // The values pass through a HashMap, so the result does not keep the input's key
            // order.
            for (Map.Entry<String, Object> entry : parseValueWithDataType(getMapFromJSONObject(json), fixType).entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    public static Map<String, Object> parseValueWithDataType(Map<String, Object> map, FixType fixType) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            String type = null;
            if (value instanceof String) {
                type = "string";
            } else if (value instanceof Integer || value instanceof Long) {
                type = "long";
            } else if (value instanceof Number) {
                type = "double";
            } else if (value instanceof Boolean) {
                type = "boolean";
            }
            // Values with no matched type (arrays, objects, JSONObject.NULL, null) are stored
            // unchanged, without a prefix.
            result.put(entry.getKey(), type == null ? value : type + ":" + value);
        }
        return result;
    }

    /**
     * Cuts string values to the options' maximum length.
     */
    public static JSONObject truncate(JSONObject json, SdkOptions options) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Only strings longer than the limit are cut, to their first maxValueLength
            // characters; with the 1024 limit the tests check, 1100 characters become 1024, and
            // non-string values pass through unchanged.
            if (value instanceof String && ((String) value).length() > options.maxValueLength) {
                value = ((String) value).substring(0, options.maxValueLength);
            }
            result.put(key, value);
        }
        return result;
    }
}
