package io.selvedex.sdk.domain.model;

/**
 * Why an in-app message was closed. InAppMessageManager.keepPendingMessage keeps the message for
 * a later show on CLOSE_BY_SYSTEM_KILL and ERROR.
 */
public enum InAppCloseReason {
    ON_CLICK_FROM_CLOSE_BUTTON,
    OPEN_DEEPLINK,
    OPEN_DEEPLINK_AND_CLOSE,
    KEY_DOWN_KEYCODE_BACK,
    CLOSE_BY_SWIPE_RIGHT,
    CLOSE_BY_SWIPE_LEFT,
    WEB_VIEW_ERROR,
    CLOSE_BY_SYSTEM_KILL,
    WEB_VIEW_HTTP_ERROR,
    ERROR
}
