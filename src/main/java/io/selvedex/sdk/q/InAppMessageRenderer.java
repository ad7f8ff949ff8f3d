/*
 * Contract for a view that shows and closes one in-app message on an activity and reports which
 * message it holds.
 */
package io.selvedex.sdk.q;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppCloseReason;

public interface InAppMessageRenderer {
    void show(android.app.Activity activity, DfnInAppMessage inAppMessage, boolean hasPendingMessage);
    void close(android.app.Activity activity, InAppCloseReason reason);
    DfnInAppMessage getInAppMessage();
}
