package model;

import org.json.JSONObject;

/**
 * The answer to a user info update (kakao id, phone number).
 */
public class UserInfo extends ResponseData {
    public UserInfo(boolean isSuccess, String message, JSONObject data) {
        super(isSuccess, message, data);
    }
}
