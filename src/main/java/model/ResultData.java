package model;

import org.json.JSONObject;

/**
 * The answer to a call that only reports its result.
 */
public class ResultData extends ResponseData {
    public ResultData(boolean isSuccess, String message, JSONObject data) {
        super(isSuccess, message, data);
    }
}
