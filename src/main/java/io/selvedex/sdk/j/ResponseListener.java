package io.selvedex.sdk.j;

import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;

import org.json.JSONException;

/**
 * Turns a successful server answer into a value and takes the outcome of the request.
 */
public interface ResponseListener<T> {
    T parse(Response response) throws JSONException;

    void onResult(Result<T> result);
}
