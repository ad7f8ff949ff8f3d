package io.selvedex.sdk.a;

import io.selvedex.sdk.h.DataRegistry;
import io.selvedex.sdk.j.HttpClient;
import io.selvedex.sdk.tracker.EventTracker;

/**
 * The services that the SDK's parts share: the data registry, the event queue and the HTTP
 * client.
 */
public class ServiceContainer implements InAppMessageFactory {
    public final DataRegistry configStore;
    public final EventTracker eventTracker;
    private final HttpClient httpClient;

    public ServiceContainer(DataRegistry configStore, EventTracker eventTracker, HttpClient httpClient) {
        this.configStore = configStore;
        this.eventTracker = eventTracker;
        this.httpClient = httpClient;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}
