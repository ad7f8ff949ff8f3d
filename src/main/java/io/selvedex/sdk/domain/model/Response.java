package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * The server's answer to one request: its HTTP status and JSON body.
 */
public class Response {
    public final int code;
    public final JSONObject body;

    public Response(int code, JSONObject body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
