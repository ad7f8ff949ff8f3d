/*
 * Builds and holds the SDK's runtime in order: a data registry, an HTTP client over it, an event
 * tracker on that client, the service bundle and then the dispatcher. It then ensures a user key
 * exists and hands the services to the in-app message manager. Its methods store user settings and
 * post them, wrap server answers into model objects for facade callbacks, and drive session start
 * and end. Session and tracking methods return early once the disabled flag is set.
 */
package io.selvedex.sdk.d;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import app.bridge.SelveDexFacade;
import io.selvedex.sdk.a.ControllerServices;
import io.selvedex.sdk.a.SdkOptions;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.SubscriptionStatus;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.UserProperty;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.h.DataRegistry;
import io.selvedex.sdk.j.HttpClient;
import io.selvedex.sdk.p.EventRecord;
import io.selvedex.sdk.q.InAppMessageManager;
import io.selvedex.sdk.tracker.EventTrackerImpl;
import io.selvedex.sdk.ui.inappmessage.InAppMessageHost;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.UUID;

import model.AttributionData;
import model.SubscriptionInfo;
import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's controller, built once by SelveDexFacade's init: its context, the dispatcher and the
 * services.
 */
public class SdkController {
    private static final String SOURCE = SdkController.class.getName();

    public Context context;
    public Dispatcher dispatcher;
    public ControllerServices services;
    private final SdkOptions options;

    public SdkController(Context context, String appKey, String secretKey, SdkOptions options) {
        this.context = context;
        // Never null after construction; a null argument gives the defaults of 100 attributes and
        // a value length of 1024.
        this.options = options == null ? new SdkOptions() : options;
        DataRegistry registry = new DataRegistry(context);
        HttpClient client = new HttpClient(appKey, registry);
        // The tracker and the service bundle share this one client, so events and commands go
        // through the same client and executor.
        this.services = new ControllerServices(registry, new EventTrackerImpl(client), client);
        // Must come after context and services are set, because the Dispatcher constructor reads
        // both from this controller.
        this.dispatcher = new Dispatcher(this);
        // Called for its side effect of creating and persisting a user key on first launch.
        getUserKey();
        // Must follow creation of services, since they are what is handed over.
        InAppMessageManager.getInstance().setFactory(services);
    }

    public DataRegistry getDataRegistry() {
        return services.configStore;
    }

    private void store(ConfigKey key, Object value) {
        // Every write from this class is persisted with priority 5 and this class's name as
        // source.
        getDataRegistry().put(new io.selvedex.sdk.h.ConfigEntry(key, value, 5, SOURCE, true));
    }

    public UserProperty createUserProperty(JSONObject properties) throws JSONException {
        // CommonUtils.truncate is given the options, whose fields are the attribute limits.
        return new UserProperty(CommonUtils.truncate(properties, options));
    }

    public void updateUserInfo(String key, String value, SelveDexFacade.UserInfoCallback callback) throws JSONException {
        // The answer becomes a UserInfo built through send; with a null callback, the request
        // still goes out but its answer is discarded.
        send("/user/info", new JSONObject().put("key", key).put("value", value), UserInfo::new,
                callback == null ? null : callback::onUserInfo);
    }

    /**
     * Push enabled by the user, as the app sets it.
     */
    public void setPushEnabled(boolean enabled) throws JSONException {
        // Stored before posting, so the local value is kept even if the request fails; no
        // completion is passed, so such a failure goes unreported.
        store(ConfigKey.BOOLEAN_IS_PUSH_ENABLE_USER, enabled);
        services.getHttpClient().post("/user/push", new JSONObject().put("enabled", enabled), null);
    }

    public void setCustomId(String customId) throws JSONException {
        // Same pattern as setPushEnabled: stored locally first, then posted without a completion.
        store(ConfigKey.STRING_CUSTOM_ID, customId);
        services.getHttpClient().post("/user/custom_id", new JSONObject().put("custom_id", customId), null);
    }

    public void updateSubscriptionStatus(SubscriptionStatus status, SelveDexFacade.SubscriptionCallback callback) throws JSONException {
        // The enum's name, SUBSCRIBED or UNSUBSCRIBED, is the value sent.
        send("/subscription", new JSONObject().put("status", status.name()), SubscriptionInfo::new,
                callback == null ? null : callback::onSubscription);
    }

    public void sendUserProfile(SelveDexFacade.DataCallback callback) {
        // Posts an empty body; the answer becomes AttributionData for the callback.
        send("/user/profile", new JSONObject(), AttributionData::new, callback == null ? null : callback::onData);
    }

    /**
     * The user key: made on first use and kept.
     */
    public String getUserKey() {
        String userKey = getDataRegistry().getString(ConfigKey.STRING_USER_KEY, null);
        // Only a missing key triggers generation, so the same random UUID is returned on later
        // calls and after restarts.
        if (userKey == null) {
            userKey = UUID.randomUUID().toString();
            store(ConfigKey.STRING_USER_KEY, userKey);
        }
        return userKey;
    }

    /**
     * True once a GDPR forget-me has gone through.
     */
    public boolean isSdkDisabled() {
        // Defaults to false when the flag was never written.
        return getDataRegistry().getBoolean(ConfigKey.BOOLEAN_SDK_DISABLED, false);
    }

    /**
     * True while the controller has no context to work with.
     */
    public boolean isContextMissing() {
        return context == null;
    }

    /**
     * The OS push state stored at the last change.
     */
    public boolean isOsPushEnabled() {
        // Defaults to false when never stored; startSession reads the live OS setting instead of
        // this value.
        return getDataRegistry().getBoolean(ConfigKey.BOOLEAN_IS_PUSH_ENABLE_OS, false);
    }

    public SdkOptions getOptions() {
        return options;
    }

    /**
     * Session start: logs it, hands the OS push state to its observers, asks once for a deferred
     * deeplink, fetches in-app messages and starts the upload timer.
     */
    public void startSession(Activity activity) {
        // A disabled SDK does no session work at all, including the timer restart.
        if (isSdkDisabled()) {
            return;
        }
        // Goes through the dispatcher, so it is queued like any event and may trigger a stored
        // in-app message.
        dispatcher.track(new EventRecord("abx", "start_session", null, 0L, 0L));
        // Reads the current OS notification setting on each session start rather than the stored
        // value.
        io.selvedex.sdk.a.PushEnableObserverRegistry.InstanceHolder.INSTANCE.notify(NotificationManagerCompat.from(context).areNotificationsEnabled());
        // The request is repeated at each session start until one succeeds, because only a success
        // stores the flag.
        if (!getDataRegistry().getBoolean(ConfigKey.BOOLEAN_DEFERRED_DEEPLINK_REQUESTED, false)) {
            services.getHttpClient().post("/deeplink/deferred", new JSONObject(), new Completion<Result<Response>>() {
                @Override
                public void handle(Result<Response> result) {
                    if (result.isSuccess()) {
                        store(ConfigKey.BOOLEAN_DEFERRED_DEEPLINK_REQUESTED, true);
                        JSONObject body = ((Success<Response>) result).value.body;
                        // An absent or JSON-null deeplink becomes null, and data falls back to
                        // null when absent.
                        io.selvedex.sdk.a.DeferredDeeplinkObserverRegistry.InstanceHolder.INSTANCE.notify(new io.selvedex.sdk.p.DeferredDeeplink(
                                body.isNull("deeplink") ? null : body.optString("deeplink"), body.optString("data", null)));
                    }
                }
            });
        }
        new InAppMessageHost(context, getDataRegistry()).resetSessionCounts();
        try {
            // TRUE marks this as an auto-fetch so that AutoFetch observers are told, and null
            // means no completion; the fetch itself runs on the client's executor.
            dispatcher.execute(Dispatcher.Command.FETCH_IN_APP_MESSAGE, Boolean.TRUE, null);
        } catch (JSONException e) {
            // FETCH_IN_APP_MESSAGE is handed to the executor, so this catch only covers the
            // exception execute declares.
            AbxLog.e(e, false);
        }
        // restart removes any pending tick first, so repeated session starts never stack timers.
        services.uploadScheduler.restart();
    }

    /**
     * Session end: logs it, uploads what is queued and stops the timer.
     */
    public void endSession(Activity activity) {
        if (isSdkDisabled()) {
            return;
        }
        // Tracked before the flush below, so it is queued ahead of it.
        dispatcher.track(new EventRecord("abx", "end_session", null, 0L, 0L));
        ((EventTrackerImpl) services.eventTracker).flush();
        // Removes the pending tick; periodic uploads resume only at the next startSession.
        services.uploadScheduler.stop();
    }

    private interface ModelFactory<M> {
        /**
         * On success, the factory gets true, a null message and the response body; on failure,
         * false, the error's message and null data.
         */
        M make(boolean isSuccess, String message, JSONObject data);
    }

    /**
     * Hands the callback a model of the answer, or of the error with its message.
     */
    private <M> void send(String path, JSONObject body, final ModelFactory<M> factory, final Completion<M> callback) {
        services.getHttpClient().post(path, body, new Completion<Result<Response>>() {
            @Override
            public void handle(Result<Response> result) {
                // The request goes out even without a callback; its answer is then ignored.
                if (callback == null) {
                    return;
                }
                // For example, an Error with message "timeout" gives the callback
                // factory.make(false, "timeout", null).
                callback.handle(result.isSuccess()
                        ? factory.make(true, null, ((Success<Response>) result).value.body)
                        : factory.make(false, ((Error<Response>) result).message, null));
            }
        });
    }
}
