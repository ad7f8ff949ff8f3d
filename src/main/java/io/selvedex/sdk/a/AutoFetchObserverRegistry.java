/*
 * Holds the observers that receive the result of each in-app message fetch run with the auto-fetch
 * flag set. They are reached through one shared instance.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;

/**
 * Observers of auto-fetch results of in-app messages.
 */
public class AutoFetchObserverRegistry extends ObserverRegistry<Result<Empty>> {
    public static class InstanceHolder {
        public static final AutoFetchObserverRegistry INSTANCE = new AutoFetchObserverRegistry();
    }
}
