/*
 * Sends JSON requests to the server and turns each answer into a Response. A Call from createCall
 * reads the base URL when it runs, copies the request body and adds app_key and user_key, writes
 * it, then reads the reply. post wraps such a call in a RequestExecutor that runs on the
 * single-thread executor, so posted requests run one after another in the order they were posted.
 * RequestExecutor reaches that executor through Call.client().
 */
package io.selvedex.sdk.j;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.HttpRequest;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.h.DataRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one HTTP client. Every request goes to the server's base URL, the system property
 * selvedex.server.url as it is when the request is sent, and carries the app key and the user
 * key; asynchronous work runs one task at a time on its executor.
 */
public class HttpClient {
    public static final String SERVER_URL_PROPERTY = "selvedex.server.url";
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String appKey;
    private final DataRegistry registry;

    public HttpClient(String appKey, DataRegistry registry) {
        this.appKey = appKey;
        this.registry = registry;
    }

    public Call createCall(HttpRequest request) {
        return new Call(request);
    }

    /**
     * Posts body to path on the executor; the completion, if any, gets the outcome there.
     */
    public void post(String path, JSONObject body, final Completion<Result<Response>> completion) {
        // The listener passes the Response through unchanged. true makes RequestExecutor queue the
        // call on the executor, so post returns before anything is sent.
        new RequestExecutor<>(new ResponseListener<Response>() {
            @Override
            public Response parse(Response response) {
                return response;
            }

            @Override
            public void onResult(Result<Response> result) {
                // Without a completion the result is dropped.
                if (completion != null) {
                    completion.handle(result);
                }
            }
        }, null).execute(createCall(new HttpRequest("POST", path, body)), true);
    }

    public class Call {
        public final HttpRequest request;

        Call(HttpRequest request) {
            this.request = request;
        }

        HttpClient client() {
            return HttpClient.this;
        }

        public Response execute() throws IOException, JSONException {
            // The property is read on every execute, so a change applies to the next request. When
            // it is unset the IOException becomes an Error in RequestExecutor.
            String baseUrl = System.getProperty(SERVER_URL_PROPERTY);
            if (baseUrl == null) {
                throw new IOException("server url is not set");
            }
            // Parsing the body's text gives a new object, so the keys added below never reach the
            // caller's JSONObject; a null body becomes {}. Any app_key or user_key in the body is
            // overwritten.
            JSONObject body = request.body == null ? new JSONObject() : new JSONObject(request.body.toString());
            body.put("app_key", appKey);
            body.put("user_key", registry.getString(ConfigKey.STRING_USER_KEY, ""));
            // The path is appended with no separator: a base ending in "/api" and the path
            // "/events" give ".../api/events".
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + request.path).openConnection();
            try {
                connection.setRequestMethod(request.method);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // A status of 400 or more is read from the error stream, which can be null; the
                // body is then empty.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = stream.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                }
                String text = bytes.toString("UTF-8").trim();
                // A reply not starting with "{" (empty, an array or plain text) becomes {}. Text
                // that starts with "{" but does not parse throws JSONException.
                return new Response(code, text.startsWith("{") ? new JSONObject(text) : new JSONObject());
            } finally {
                // This runs on success and on every exception.
                connection.disconnect();
            }
        }
    }
}
