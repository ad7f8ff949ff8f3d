package io.selvedex.sdk.k;

import android.content.Context;

import io.selvedex.sdk.a.InAppMessageFactory;
import io.selvedex.sdk.a.ControllerServices;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.m.GdprCallback;
import io.selvedex.sdk.tracker.EventTrackerImpl;

/**
 * What a GDPR forget-me request needs, and what follows it: the SDK stays disabled from then on,
 * across restarts, and drops the events it still holds.
 */
public class GdprContext implements GdprCallback {
    public final Context context;
    public final InAppMessageFactory services;

    public GdprContext(Context context, InAppMessageFactory services) {
        this.context = context;
        this.services = services;
    }

    @Override
    public void onForgotten() {
        ControllerServices container = (ControllerServices) services;
        container.configStore.put(new io.selvedex.sdk.h.ConfigEntry(ConfigKey.BOOLEAN_SDK_DISABLED, true, 5, GdprContext.class.getName(), true));
        container.uploadScheduler.stop();
        ((EventTrackerImpl) container.eventTracker).clear();
    }
}
