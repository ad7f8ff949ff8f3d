/*
 * Reads an identifier type and a JSON object of event probabilities from one JSON item. The
 * constructor and parse read the same two keys into the same fields. A missing or empty
 * eventProbabilities is replaced by a new empty JSONObject, so the field is never null afterwards.
 */
package io.selvedex.sdk.p;

import io.selvedex.sdk.domain.model.IdentifierType;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONObject;

public class EventConfig {
    public IdentifierType type;
    public JSONObject eventProbabilities;

    public EventConfig(JSONObject item) {
        this.type = IdentifierType.fromValue(item.optInt("type", -1));
        this.eventProbabilities = item.optJSONObject("eventProbabilities");
        if (CommonUtils.isNullOrEmpty(eventProbabilities)) {
            this.eventProbabilities = new JSONObject();
        }
    }

    public void parse(JSONObject item) {
        // parse maps the type by hand: 0 gives ADID, 1 gives LOG_ID, and any other value,
        // including the -1 used for a missing key, gives NONE.
        int typeIndex = item.optInt("type", -1);
        switch (typeIndex) {
            case 0:
                this.type = IdentifierType.ADID;
                break;
            case 1:
                this.type = IdentifierType.LOG_ID;
                break;
            default:
                this.type = IdentifierType.NONE;
                break;
        }
        this.eventProbabilities = item.optJSONObject("eventProbabilities");
        if (CommonUtils.isNullOrEmpty(eventProbabilities)) {
            this.eventProbabilities = new JSONObject();
        }
    }
}
