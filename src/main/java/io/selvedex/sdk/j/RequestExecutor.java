package io.selvedex.sdk.j;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

/**
 * Runs one call and hands its outcome to the listener: on the caller's thread, or on the
 * client's executor when async is true. A status outside 2xx is an Error.
 */
public class RequestExecutor<T> {
    public final ResponseListener<T> listener;
    public final Context context;

    public RequestExecutor(ResponseListener<T> listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void execute(final HttpClient.Call call, boolean async) {
        if (!async) {
            run(call);
            return;
        }
        call.client().executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestExecutor.this.run(call);
            }
        });
    }

    private void run(HttpClient.Call call) {
        Result<T> result;
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                result = Success.of(listener.parse(response));
            } else {
                result = Error.of("HTTP " + response.code + " " + response.body.optString("error"));
            }
        } catch (Exception e) {
            AbxLog.w("request " + call.request.path + " failed", e, true);
            result = Error.of(e);
        }
        listener.onResult(result);
    }
}
