package model;

import org.json.JSONObject;

/**
 * The answer to a status request.
 */
public class StatusData extends ResponseData {
    public StatusData(boolean isSuccess, String message, JSONObject data) {
        super(isSuccess, message, data);
    }
}
