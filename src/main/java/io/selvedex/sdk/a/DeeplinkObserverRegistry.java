/*
 * Holds the observers that receive each deeplink intent's data URI as a string, reached through
 * one shared instance.
 */
package io.selvedex.sdk.a;

/**
 * Observers of deeplinks.
 */
public class DeeplinkObserverRegistry extends ObserverRegistry<String> {
    public static class InstanceHolder {
        public static final DeeplinkObserverRegistry INSTANCE = new DeeplinkObserverRegistry();
    }
}
