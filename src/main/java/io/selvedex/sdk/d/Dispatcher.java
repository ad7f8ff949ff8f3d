/*
 * Routes the controller's work. track queues an event and shows any stored in-app message its
 * action triggers. execute runs a Command with positional, untyped args. Login, logout, user
 * properties, deeplink intents and paged events are handled on the caller's thread. The other four
 * commands are posted to the HTTP client's executor and handled in runInBackground, which builds a
 * new InAppMessageHost for each call. Args are cast without checks, so a wrong order or type fails
 * with a ClassCastException or an index error.
 */
package io.selvedex.sdk.d;

import android.content.Intent;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.k.GdprContext;
import io.selvedex.sdk.m.GdprCallback;
import io.selvedex.sdk.o.GdprRequest;
import io.selvedex.sdk.p.EventRecord;
import io.selvedex.sdk.q.InAppMessageManager;
import io.selvedex.sdk.ui.inappmessage.InAppMessageHost;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller's dispatcher: takes events and runs the facade's commands. Commands that reach
 * the server or the message store run on the HTTP client's executor, one at a time.
 */
public class Dispatcher {

    public enum Command {
        OPEN_IN_APP_MESSAGE,
        LOG_SAME_EVENT_WITH_PAGING,
        SAVE_USER_PROPERTY,
        DEEPLINK_WITH_INTENT,
        FETCH_IN_APP_MESSAGE,
        GDPR_FORGET_ME,
        GET_ALL_IN_APP_MESSAGE,
        LOGIN,
        LOGOUT
    }

    /**
     * The GDPR component, a GdprContext.
     */
    public final GdprCallback gdprCallback;
    private final SdkController controller;

    public Dispatcher(SdkController controller) {
        this.controller = controller;
        this.gdprCallback = new GdprContext(controller.context, controller.services);
    }

    /**
     * Queues the event, unless the SDK is disabled, and shows the stored in-app message that its
     * name triggers, if any.
     */
    public void track(EventRecord eventRecord) {
        // The flag is read from the data registry on every call, so tracking stops as soon as a
        // forget-me sets it.
        if (controller.isSdkDisabled()) {
            return;
        }
        controller.services.eventTracker.track(eventRecord);
        InAppMessageManager manager = InAppMessageManager.getInstance();
        // The event's action is the lookup key; when no stored message matches, nothing is shown.
        DfnInAppMessage message = manager.getMessageByEventName(eventRecord.action);
        if (message != null) {
            manager.show(message, null, false);
        }
    }

    @SuppressWarnings("unchecked")
    public void execute(Command command, final Object... args) throws JSONException {
        switch (command) {
            // args[2] is a list of JSON objects, and one event is tracked per page, each page
            // converted to a map. Note that args[1] goes first into EventRecord and args[0]
            // second. Each page passes through track, so the disabled check applies per page, and
            // an empty list tracks nothing.
            case LOG_SAME_EVENT_WITH_PAGING:
                for (JSONObject page : (List<JSONObject>) args[2]) {
                    track(new EventRecord((String) args[1], (String) args[0], CommonUtils.getMapFromJSONObject(page), 0L, 0L));
                }
                break;
            case SAVE_USER_PROPERTY:
                // args[0] is a UserProperty; a JSONException from merging propagates out of
                // execute.
                saveUserProperty((UserProperty) args[0]);
                break;
            case DEEPLINK_WITH_INTENT:
                // args[0] is an Intent; an intent without data hands observers the string null.
                io.selvedex.sdk.a.DeeplinkObserverRegistry.InstanceHolder.INSTANCE.notify(String.valueOf(((Intent) args[0]).getData()));
                break;
            case LOGIN:
                // args[0] is the user id and args[1] the completion given to the post; nothing
                // here waits for the executor.
                controller.services.getHttpClient().post("/user/login", new JSONObject().put("user_id", args[0]), (Completion<Result<Response>>) args[1]);
                break;
            case LOGOUT:
                // args[0] is the completion; the request body is an empty JSON object.
                controller.services.getHttpClient().post("/user/logout", new JSONObject(), (Completion<Result<Response>>) args[0]);
                break;
            default:
                // Only OPEN_IN_APP_MESSAGE, FETCH_IN_APP_MESSAGE, GDPR_FORGET_ME and
                // GET_ALL_IN_APP_MESSAGE reach this branch, since every other constant has its own
                // case above.
                controller.services.getHttpClient().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runInBackground(command, args);
                    }
                });
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void runInBackground(Command command, Object[] args) {
        InAppMessageHost host = new InAppMessageHost(controller.context, controller.getDataRegistry());
        switch (command) {
            case GDPR_FORGET_ME:
                // The request is built around the GDPR component and executed on this background
                // thread.
                new GdprRequest(gdprCallback).execute();
                break;
            case FETCH_IN_APP_MESSAGE:
                // args[0] is the auto-fetch flag and args[1] an optional completion. The
                // completion, when present, gets the result first. Observers are told only when
                // the flag equals Boolean.TRUE, so a null or false flag skips them. startSession
                // passes TRUE with no completion.
                Result<Empty> result = host.fetch(controller.services);
                if (args[1] != null) {
                    ((Completion<Result<Empty>>) args[1]).handle(result);
                }
                if (Boolean.TRUE.equals(args[0])) {
                    io.selvedex.sdk.a.AutoFetchObserverRegistry.InstanceHolder.INSTANCE.notify(result);
                }
                break;
            case GET_ALL_IN_APP_MESSAGE:
                ((Completion<Result<List<DfnInAppMessage>>>) args[0]).handle(Success.of(host.getAll()));
                break;
            case OPEN_IN_APP_MESSAGE:
                // args[0] is the campaign id and args[1] an optional completion. On a hit, the
                // completion is handed to the manager's show. On a miss, the completion gets an
                // Error naming the id; with no completion, the miss is silent.
                DfnInAppMessage message = host.findByCampaignId((String) args[0]);
                Completion<Result<Empty>> completion = (Completion<Result<Empty>>) args[1];
                if (message != null) {
                    InAppMessageManager.getInstance().show(message, completion, false);
                } else if (completion != null) {
                    completion.handle(Error.<Empty>of("No InAppMessage for " + args[0]));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Merges the properties into the stored ones and sends them to the server.
     */
    private void saveUserProperty(UserProperty userProperty) throws JSONException {
        // Starts from the stored JSON, or an empty object when nothing is stored. New keys
        // overwrite old ones, and keys absent from the update are kept. For example, stored
        // {a:1,b:2} merged with an update of {b:3} becomes {a:1,b:3}.
        JSONObject stored = new JSONObject(controller.getDataRegistry().getString(ConfigKey.STRING_USER_PROPERTIES, "{}"));
        Iterator<String> keys = userProperty.properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            stored.put(key, userProperty.properties.get(key));
        }
        // Persisted, so the merged set survives a restart.
        controller.getDataRegistry().put(new io.selvedex.sdk.h.ConfigEntry(ConfigKey.STRING_USER_PROPERTIES, stored.toString(), 5, Dispatcher.class.getName(), true));
        // Only the update, not the merged set, is sent, and no completion is passed, so failures
        // go unreported.
        controller.services.getHttpClient().post("/user/properties", new JSONObject().put("properties", userProperty.properties), null);
    }
}
