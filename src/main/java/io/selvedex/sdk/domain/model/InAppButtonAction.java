package io.selvedex.sdk.domain.model;

/**
 * A button action of an in-app message; actionName is the name the page and the listeners use.
 */
public enum InAppButtonAction {
    CLOSE("close"),
    DEEPLINK_AND_CLOSE("deeplink_and_close"),
    WEBLINK("weblink"),
    WEBLINK_AND_CLOSE("weblink_and_close"),
    DONT_SHOW_ME_TODAY_AND_CLOSE("dont_show_me_today_and_close");

    public final String actionName;

    InAppButtonAction(String actionName) {
        this.actionName = actionName;
    }
}
