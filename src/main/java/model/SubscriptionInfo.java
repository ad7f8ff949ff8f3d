package model;

import org.json.JSONObject;

/**
 * The answer to a subscription status update.
 */
public class SubscriptionInfo extends ResponseData {
    public SubscriptionInfo(boolean isSuccess, String message, JSONObject data) {
        super(isSuccess, message, data);
    }
}
