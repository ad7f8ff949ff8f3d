/*
 * Holds the observers of in-app message clicks, each click given as a map of values, reached
 * through one shared instance.
 */
package io.selvedex.sdk.a;

import java.util.HashMap;

/**
 * Observers of in-app message clicks.
 */
public class InAppClickObserverRegistry extends ObserverRegistry<HashMap<String, Object>> {
    public static class InstanceHolder {
        public static final InAppClickObserverRegistry INSTANCE = new InAppClickObserverRegistry();
    }
}
