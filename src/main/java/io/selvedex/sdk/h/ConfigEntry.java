package io.selvedex.sdk.h;

/**
 * One value written to the data registry: the key, the value (null removes it), its priority,
 * the class that wrote it and whether it is kept across restarts.
 */
public class ConfigEntry {
    public final ConfigKey key;
    public final Object value;
    public final int priority;
    public final String source;
    public final boolean persist;

    public ConfigEntry(ConfigKey key, Object value, int priority, String source, boolean persist) {
        this.key = key;
        this.value = value;
        this.priority = priority;
        this.source = source;
        this.persist = persist;
    }
}
