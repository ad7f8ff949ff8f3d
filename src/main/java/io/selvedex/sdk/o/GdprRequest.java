/*
 * Sends a GDPR request over HTTP for the context carried by the callback. execute builds the
 * request from that context and gets a call for it from the service container's HTTP client. It
 * then passes the call to a RequestExecutor whose GdprResponseListener handles the response. Any
 * exception inside the try is logged rather than thrown, and the method always returns null.
 */
package io.selvedex.sdk.o;

import io.selvedex.sdk.a.ServiceContainer;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.HttpRequest;
import io.selvedex.sdk.i.GdprRequestBuilder;
import io.selvedex.sdk.j.RequestExecutor;
import io.selvedex.sdk.k.GdprContext;
import io.selvedex.sdk.k.GdprResponseListener;
import io.selvedex.sdk.m.GdprCallback;

public class GdprRequest {

    public GdprCallback mCallback;

    public GdprRequest(GdprCallback callback) {
        this.mCallback = callback;
    }

    public Void execute() {
        // The cast sits outside the try, so a callback that is not a GdprContext throws
        // ClassCastException to the caller instead of being logged.
        GdprContext gdprContext = (GdprContext) mCallback;
        try {
            RequestExecutor executor = new RequestExecutor<>(new GdprResponseListener(gdprContext), gdprContext.context);
            HttpRequest request = new GdprRequestBuilder(gdprContext.context).build();
            executor.execute(((ServiceContainer) gdprContext.services).getHttpClient().createCall(request), false);
        } catch (Exception e) {
            AbxLog.e("GDPR Request Error: ", e, true);
        }
        return null;
    }
}
