package io.selvedex.sdk.a;

import io.selvedex.sdk.h.DataRegistry;
import io.selvedex.sdk.j.HttpClient;
import io.selvedex.sdk.tracker.EventTrackerImpl;

/**
 * The controller's services with the upload scheduler of its event queue.
 */
public class ControllerServices extends ServiceContainer {
    public final UploadScheduler uploadScheduler;

    public ControllerServices(DataRegistry configStore, EventTrackerImpl eventTracker, HttpClient httpClient) {
        super(configStore, eventTracker, httpClient);
        this.uploadScheduler = eventTracker.scheduler;
    }
}
