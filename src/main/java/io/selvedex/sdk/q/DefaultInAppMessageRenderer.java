/*
 * Implements InAppMessageRenderer, keeping the tracker passed at construction and reporting the
 * message field through getInAppMessage.
 */
package io.selvedex.sdk.q;

import android.app.Activity;

import io.selvedex.sdk.tracker.EventTracker;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppCloseReason;
import io.selvedex.sdk.ui.inappmessage.InAppMessageHost;

public class DefaultInAppMessageRenderer implements InAppMessageRenderer {
    public DfnInAppMessage message;

    public EventTracker tracker;

    public DefaultInAppMessageRenderer(InAppMessageHost repository, EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void show(Activity activity, DfnInAppMessage inAppMessage, boolean hasPendingMessage) {

    }

    @Override
    public void close(Activity activity, InAppCloseReason closeType) {

    }

    @Override
    public DfnInAppMessage getInAppMessage() {
        // Nothing in this class assigns message, so this returns null unless code outside sets the
        // public field.
        return message;
    }
}
