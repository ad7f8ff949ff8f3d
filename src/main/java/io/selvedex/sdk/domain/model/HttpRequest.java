package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * One request to the SDK's server: a path under the configured base URL and a JSON body.
 */
public class HttpRequest {
    public final String method;
    public final String path;
    public final JSONObject body;

    public HttpRequest(String method, String path, JSONObject body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }
}
