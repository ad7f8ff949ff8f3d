package model;

import org.json.JSONObject;

/**
 * The answer to the user profile request: the user's attribution data.
 */
public class AttributionData extends ResponseData {
    public AttributionData(boolean isSuccess, String message, JSONObject data) {
        super(isSuccess, message, data);
    }
}
