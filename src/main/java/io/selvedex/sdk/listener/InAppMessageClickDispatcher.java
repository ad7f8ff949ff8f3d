/*
 * Packs a button click into a map under the keys actionId, actionType, actionArg and isClosed, and
 * passes it to the shared observer registry.
 */
package io.selvedex.sdk.listener;

import io.selvedex.sdk.a.InAppClickObserverRegistry;

import java.util.HashMap;

/**
 * Hands a click on an in-app message button to the InAppClickObserverRegistry observers.
 */
public class InAppMessageClickDispatcher {

    public void dispatchClick(String actionId, String actionType, String actionArg, boolean isClosed) {
        HashMap<String, Object> click = new HashMap<>();
        click.put("actionId", actionId);
        click.put("actionType", actionType);
        click.put("actionArg", actionArg);
        click.put("isClosed", isClosed);
        InAppClickObserverRegistry.InstanceHolder.INSTANCE.notify(click);
    }

    /**
     * The one dispatcher is created when INSTANCE is first used.
     */
    public static class InstanceHolder {
        public static final InAppMessageClickDispatcher INSTANCE = new InAppMessageClickDispatcher();
    }
}
