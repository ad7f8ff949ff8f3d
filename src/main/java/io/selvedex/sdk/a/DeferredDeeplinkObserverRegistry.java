/*
 * Holds the observers that receive the deferred deeplink the server returns at session start,
 * reached through one shared instance.
 */
package io.selvedex.sdk.a;

/**
 * Observers of deferred deeplinks.
 */
public class DeferredDeeplinkObserverRegistry extends ObserverRegistry<io.selvedex.sdk.p.DeferredDeeplink> {
    public static class InstanceHolder {
        public static final DeferredDeeplinkObserverRegistry INSTANCE = new DeferredDeeplinkObserverRegistry();
    }
}
