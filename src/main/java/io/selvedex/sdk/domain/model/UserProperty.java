package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * User properties ready to be saved.
 */
public class UserProperty {
    public final JSONObject properties;

    public UserProperty(JSONObject properties) {
        this.properties = properties;
    }
}
