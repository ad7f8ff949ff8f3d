/*
 * Holds one tracked event: its group, action, properties, expiry window and retry state. The three
 * constructors differ in what the caller supplies. The first restores every field as given, and
 * the second takes a caller-chosen id and timestamp. The last generates both the id and the UTC
 * timestamp itself and leaves eventName null.
 */
package io.selvedex.sdk.p;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;

public class EventRecord {
    public String eventId;
    public final String eventName;
    public final String group;
    public final String action;
    public Map<String, Object> properties;
    public final long createdAt;
    public final long expiresAt;
    /**
     * attempts and lastAttempt are not final, so the retry state can change after construction
     * while createdAt and expiresAt stay fixed.
     */
    public long attempts;
    public long lastAttempt;
    public String utcTimestamp;

    /**
     * Rebuilds a record whose retry state is already known; every value, including attempts and
     * lastAttempt, is stored exactly as passed.
     */
    public EventRecord(
            String eventId,
            String eventName,
            String group,
            String action,
            Map<String, Object> properties,
            long createdAt,
            long expiresAt,
            long attempts,
            long lastAttempt,
            String utcTimestamp
    ) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.group = group;
        this.action = action;
        this.properties = properties;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.attempts = attempts;
        this.lastAttempt = lastAttempt;
        this.utcTimestamp = utcTimestamp;
    }

    /**
     * The retry counters, attempts and lastAttempt, start at 0.
     */
    public EventRecord(
            String eventId,
            String eventName,
            String group,
            String action,
            Map<String, Object> properties,
            long createdAt,
            long expiresAt,
            String utcTimestamp
    ) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.group = group;
        this.action = action;
        this.properties = properties;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.attempts = 0;
        this.lastAttempt = 0;
        this.utcTimestamp = utcTimestamp;
    }

    public EventRecord(String group, String action, Map<String, Object> properties, long createdAt, long expiresAt) {
        // One clock reading feeds both the generated id and the UTC timestamp, so the two describe
        // the same instant.
        long currentTime = System.currentTimeMillis();
        // This form never takes a name, so eventName is always null for records built here.
        eventName = null;
        eventId = CommonUtils.randomUUIDWithCurrentTime(currentTime);
        this.group = group;
        this.action = action;
        this.properties = properties;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.attempts = 0;
        this.lastAttempt = 0;
        this.utcTimestamp = CommonUtils.getCurrentUTCInDBFormat(currentTime);
    }
}
