package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * A data model that can give itself as JSON.
 */
public interface IDataModel {
    JSONObject getJson();
}
