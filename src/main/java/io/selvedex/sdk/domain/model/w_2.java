package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * User properties ready to be saved.
 */
public class w_2 {
    public final JSONObject properties;

    public w_2(JSONObject properties) {
        this.properties = properties;
    }
}
