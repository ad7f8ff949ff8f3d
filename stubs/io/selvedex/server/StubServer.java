/*
 * Stand-in for the SDK's analytics server, which can't be had here: a JDK HTTP server on
 * loopback that records every request the SDK sends and answers it from what it holds per user
 * key (events, properties, ids, subscription) and from what was put into it (attribution data,
 * a deferred deeplink, in-app messages).
 */
package io.selvedex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /**
     * One request as the server got it.
     */
    public static class Request {
        public final String path;
        public final JSONObject body;

        Request(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final List<JSONObject> inAppMessages = new CopyOnWriteArrayList<>();
    private volatile boolean inAppActive = true;
    private volatile String deferredDeeplink;
    private volatile String deferredDeeplinkData;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests to path so far, waiting up to timeoutMs for at least count of them.
     */
    public List<Request> await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Request> found = new ArrayList<>();
        while (true) {
            found.clear();
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
            if (found.size() >= count || System.currentTimeMillis() > end) {
                return found;
            }
            Thread.sleep(20);
        }
    }

    /**
     * What the server holds for a user key.
     */
    public JSONObject user(String userKey) {
        return users.computeIfAbsent(userKey, k -> new JSONObject());
    }

    /**
     * Requests to path answer HTTP 500 while failing is true.
     */
    public void fail(String path, boolean fail) {
        if (fail) {
            failing.add(path);
        } else {
            failing.remove(path);
        }
    }

    public void setAttribution(String userKey, JSONObject attribution) throws JSONException {
        user(userKey).put("attribution", attribution);
    }

    public void setDeferredDeeplink(String deeplink, String data) {
        deferredDeeplink = deeplink;
        deferredDeeplinkData = data;
    }

    public void putInAppMessage(JSONObject message) {
        inAppMessages.add(message);
    }

    public void setInAppActive(boolean active) {
        inAppActive = active;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(new Request(path, body));
            if (failing.contains(path)) {
                code = 500;
                answer = new JSONObject().put("error", "failing on purpose");
            } else {
                answer = answer(path, body, user(body.optString("user_key")));
                if (answer == null) {
                    code = 404;
                    answer = new JSONObject().put("error", "unknown path " + path);
                }
            }
        } catch (JSONException e) {
            code = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject body, JSONObject user) throws JSONException {
        switch (path) {
            case "/events":
                JSONArray events = body.getJSONArray("events");
                if (!user.has("events")) {
                    user.put("events", new JSONArray());
                }
                for (int i = 0; i < events.length(); i++) {
                    user.getJSONArray("events").put(events.get(i));
                }
                return new JSONObject().put("received", events.length());
            case "/user/properties":
                if (!user.has("properties")) {
                    user.put("properties", new JSONObject());
                }
                JSONObject properties = body.getJSONObject("properties");
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    user.getJSONObject("properties").put(key, properties.get(key));
                }
                return new JSONObject().put("properties", user.getJSONObject("properties"));
            case "/user/custom_id":
                return put(user, "custom_id", body.get("custom_id"));
            case "/user/push":
                return put(user, "push_enabled", body.get("enabled"));
            case "/user/login":
                return put(user, "user_id", body.get("user_id"));
            case "/user/logout":
                user.remove("user_id");
                return new JSONObject();
            case "/user/info":
                user.put(body.getString("key"), body.get("value"));
                return new JSONObject().put("key", body.getString("key")).put("value", body.get("value"));
            case "/subscription":
                return put(user, "subscription", body.getString("status"));
            case "/user/profile":
                return user.optJSONObject("attribution") == null ? new JSONObject() : user.getJSONObject("attribution");
            case "/deeplink/deferred":
                return new JSONObject().put("deeplink", deferredDeeplink == null ? JSONObject.NULL : deferredDeeplink)
                        .put("data", deferredDeeplinkData == null ? JSONObject.NULL : deferredDeeplinkData);
            case "/inapp/messages":
                return new JSONObject().put("in_app_message_active", inAppActive ? 1 : 0)
                        .put("common_js_url", url() + "/inapp/common.js")
                        .put("messages", new JSONArray(inAppMessages));
            case "/gdpr/forget":
                users.remove(body.optString("user_key"));
                return put(new JSONObject(), "forgotten", true);
            default:
                return null;
        }
    }

    private static JSONObject put(JSONObject user, String key, Object value) throws JSONException {
        user.put(key, value);
        return new JSONObject().put(key, value);
    }
}
