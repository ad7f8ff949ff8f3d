package io.selvedex.sdk.i;

import android.content.Context;

import io.selvedex.sdk.domain.model.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request that asks the server to forget this app's user.
 */
public class GdprRequestBuilder {
    public final Context context;

    public GdprRequestBuilder(Context context) {
        this.context = context;
    }

    public HttpRequest build() throws JSONException {
        return new HttpRequest("POST", "/gdpr/forget", new JSONObject().put("package_name", context.getPackageName()));
    }
}
