package io.selvedex.sdk.listener;

import io.selvedex.sdk.a.t_2;

import java.util.HashMap;

/**
 * Hands a click on an in-app message button to the a.t_2 observers.
 */
public class InAppMessageClickDispatcher {

    public void dispatchClick(String actionId, String actionType, String actionArg, boolean isClosed) {
        HashMap<String, Object> click = new HashMap<>();
        click.put("actionId", actionId);
        click.put("actionType", actionType);
        click.put("actionArg", actionArg);
        click.put("isClosed", isClosed);
        t_2.a_2.a.notify(click);
    }

    public static class InstanceHolder {
        public static final InAppMessageClickDispatcher INSTANCE = new InAppMessageClickDispatcher();
    }
}
