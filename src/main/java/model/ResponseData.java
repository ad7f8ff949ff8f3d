package model;

import org.json.JSONObject;

/**
 * What a callback gets from a server call: whether it succeeded, the error message if not, and
 * the server's answer.
 */
public class ResponseData {
    public final boolean isSuccess;
    public final String message;
    public final JSONObject data;

    public ResponseData(boolean isSuccess, String message, JSONObject data) {
        this.isSuccess = isSuccess;
        this.message = message;
        this.data = data;
    }
}
