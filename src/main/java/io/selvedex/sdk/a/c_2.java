package io.selvedex.sdk.a;

import io.selvedex.sdk.h.DataRegistry;
import io.selvedex.sdk.j.HttpClient;
import io.selvedex.sdk.tracker.EventTrackerImpl;

/**
 * The controller's services with the upload scheduler z of its event queue.
 */
public class c_2 extends ServiceContainer {
    public final m_2 z;

    public c_2(DataRegistry configStore, EventTrackerImpl eventTracker, HttpClient httpClient) {
        super(configStore, eventTracker, httpClient);
        this.z = eventTracker.scheduler;
    }
}
