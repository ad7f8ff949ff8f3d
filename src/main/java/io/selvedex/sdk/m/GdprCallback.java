package io.selvedex.sdk.m;

/**
 * Told when the server has forgotten this user.
 */
public interface GdprCallback {
    void onForgotten();
}
