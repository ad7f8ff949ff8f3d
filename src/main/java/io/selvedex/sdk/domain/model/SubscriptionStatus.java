package io.selvedex.sdk.domain.model;

/**
 * Whether the user is subscribed to the app's messages.
 */
public enum SubscriptionStatus {
    SUBSCRIBED, UNSUBSCRIBED
}
