/*
 * Reacts to the outcome of a GDPR forget-me request: success calls GdprContext.onForgotten, and
 * failure is only logged.
 */
package io.selvedex.sdk.k;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.j.ResponseListener;

/**
 * Disables the SDK once the server confirms a forget-me request; a failure changes nothing.
 */
public class GdprResponseListener implements ResponseListener<Response> {
    public final GdprContext gdprContext;

    public GdprResponseListener(GdprContext gdprContext) {
        this.gdprContext = gdprContext;
    }

    @Override
    public Response parse(Response response) {
        return response;
    }

    @Override
    public void onResult(Result<Response> result) {
        if (result.isSuccess()) {
            gdprContext.onForgotten();
        } else {
            // The cast holds because RequestExecutor builds only Success or Error results.
            AbxLog.w("GDPR forget request failed: " + ((Error<Response>) result).message, false);
        }
    }
}
