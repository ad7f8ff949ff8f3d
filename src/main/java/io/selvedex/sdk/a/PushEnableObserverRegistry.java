package io.selvedex.sdk.a;

/**
 * Observers of the OS push notification state.
 */
public class PushEnableObserverRegistry extends ObserverRegistry<Boolean> {
    public static class InstanceHolder {
        public static final PushEnableObserverRegistry INSTANCE = new PushEnableObserverRegistry();
    }
}
