/*
 * Stores values keyed by ConfigKey in two layers: an in-memory map for non-persisted values and
 * SharedPreferences for persisted ones. put first clears the key from both layers, then writes to
 * one of them, or to neither when the value is null. The preferences change is committed
 * synchronously. Reads check memory first, then the preferences, and the typed getters return the
 * default when the value is absent or of another type.
 */
package io.selvedex.sdk.h;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's key-value store. Persisted values live in SharedPreferences and survive a restart;
 * the others are held for this process only.
 */
public class DataRegistry {
    private final SharedPreferences preferences;
    private final Map<ConfigKey, Object> memory = new ConcurrentHashMap<>();

    public DataRegistry(Context context) {
        preferences = context.getSharedPreferences("selvedex_registry", Context.MODE_PRIVATE);
    }

    public void put(ConfigEntry entry) {
        memory.remove(entry.key);
        SharedPreferences.Editor editor = preferences.edit().remove(entry.key.name());
        // A non-persisted value goes only to memory; a persisted one is stored as a boolean, a
        // long or a string.
        if (entry.value != null && !entry.persist) {
            memory.put(entry.key, entry.value);
        } else if (entry.value instanceof Boolean) {
            editor.putBoolean(entry.key.name(), (Boolean) entry.value);
        } else if (entry.value instanceof Number) {
            // Every number is widened to long, so it reads back only through getLong, and a
            // fraction is lost; for example, 2.7 reads back as 2.
            editor.putLong(entry.key.name(), ((Number) entry.value).longValue());
        } else if (entry.value != null) {
            // Any other value is saved as its toString text, so a JSON object or UUID reads back
            // as a String.
            editor.putString(entry.key.name(), entry.value.toString());
        }
        editor.commit();
    }

    private Object get(ConfigKey key) {
        Object value = memory.get(key);
        // Copies the whole preferences map on each lookup that misses memory.
        return value != null ? value : preferences.getAll().get(key.name());
    }

    public String getString(ConfigKey key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : value.toString();
    }

    public long getLong(ConfigKey key, long defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public boolean getBoolean(ConfigKey key, boolean defaultValue) {
        Object value = get(key);
        // A value stored as the string true is not a Boolean, so the default is returned.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
