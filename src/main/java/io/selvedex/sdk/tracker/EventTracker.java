package io.selvedex.sdk.tracker;

import io.selvedex.sdk.p.EventRecord;

/**
 * Takes the SDK's events.
 */
public interface EventTracker {
    void track(EventRecord eventRecord);
}
