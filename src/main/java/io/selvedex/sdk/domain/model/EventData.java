package io.selvedex.sdk.domain.model;

import java.util.Map;

/**
 * An event as handed to an EventDataListener.
 */
public class EventData {
    public final String eventName;
    public final Map<String, Object> properties;

    public EventData(String eventName, Map<String, Object> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }
}
