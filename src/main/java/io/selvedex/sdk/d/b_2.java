package io.selvedex.sdk.d;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import app.bridge.SelveDexFacade;
import io.selvedex.sdk.a.c_2;
import io.selvedex.sdk.a.o_2;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.SubscriptionStatus;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.w_2;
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
 * The SDK's controller, built once by SelveDexFacade's init: its context a_5, the dispatcher b
 * and the services c.
 */
public class b_2 {
    private static final String SOURCE = b_2.class.getName();

    public Context a_5;
    public d_2 b;
    public c_2 c;
    private final o_2 options;

    public b_2(Context context, String appKey, String secretKey, o_2 options) {
        this.a_5 = context;
        this.options = options == null ? new o_2() : options;
        DataRegistry registry = new DataRegistry(context);
        HttpClient client = new HttpClient(appKey, registry);
        this.c = new c_2(registry, new EventTrackerImpl(client), client);
        this.b = new d_2(this);
        g();
        InAppMessageManager.getInstance().setFactory(c);
    }

    public DataRegistry a() {
        return c.configStore;
    }

    private void store(ConfigKey key, Object value) {
        a().a(new io.selvedex.sdk.h.c_2(key, value, 5, SOURCE, true));
    }

    public w_2 a(JSONObject properties) throws JSONException {
        return new w_2(CommonUtils.truncate(properties, options));
    }

    public void a(String key, String value, SelveDexFacade.UserInfoCallback callback) throws JSONException {
        send("/user/info", new JSONObject().put("key", key).put("value", value), UserInfo::new,
                callback == null ? null : callback::onUserInfo);
    }

    /**
     * Push enabled by the user, as the app sets it.
     */
    public void a(boolean enabled) throws JSONException {
        store(ConfigKey.BOOLEAN_IS_PUSH_ENABLE_USER, enabled);
        c.getHttpClient().post("/user/push", new JSONObject().put("enabled", enabled), null);
    }

    public void a(String customId) throws JSONException {
        store(ConfigKey.STRING_CUSTOM_ID, customId);
        c.getHttpClient().post("/user/custom_id", new JSONObject().put("custom_id", customId), null);
    }

    public void a(SubscriptionStatus status, SelveDexFacade.SubscriptionCallback callback) throws JSONException {
        send("/subscription", new JSONObject().put("status", status.name()), SubscriptionInfo::new,
                callback == null ? null : callback::onSubscription);
    }

    public void a(SelveDexFacade.DataCallback callback) {
        send("/user/profile", new JSONObject(), AttributionData::new, callback == null ? null : callback::onData);
    }

    /**
     * The user key: made on first use and kept.
     */
    public String g() {
        String userKey = a().getString(ConfigKey.STRING_USER_KEY, null);
        if (userKey == null) {
            userKey = UUID.randomUUID().toString();
            store(ConfigKey.STRING_USER_KEY, userKey);
        }
        return userKey;
    }

    /**
     * True once a GDPR forget-me has gone through.
     */
    public boolean h() {
        return a().getBoolean(ConfigKey.BOOLEAN_SDK_DISABLED, false);
    }

    /**
     * True while the controller has no context to work with.
     */
    public boolean j() {
        return a_5 == null;
    }

    /**
     * The OS push state stored at the last change.
     */
    public boolean b() {
        return a().getBoolean(ConfigKey.BOOLEAN_IS_PUSH_ENABLE_OS, false);
    }

    public o_2 c() {
        return options;
    }

    /**
     * Session start: logs it, hands the OS push state to its observers, asks once for a deferred
     * deeplink, fetches in-app messages and starts the upload timer.
     */
    public void a(Activity activity) {
        if (h()) {
            return;
        }
        b.a(new EventRecord("abx", "start_session", null, 0L, 0L));
        io.selvedex.sdk.a.PushEnableObserverRegistry.InstanceHolder.INSTANCE.notify(NotificationManagerCompat.from(a_5).areNotificationsEnabled());
        if (!a().getBoolean(ConfigKey.BOOLEAN_DEFERRED_DEEPLINK_REQUESTED, false)) {
            c.getHttpClient().post("/deeplink/deferred", new JSONObject(), new Completion<Result<Response>>() {
                @Override
                public void handle(Result<Response> result) {
                    if (result.isSuccess()) {
                        store(ConfigKey.BOOLEAN_DEFERRED_DEEPLINK_REQUESTED, true);
                        JSONObject body = ((Success<Response>) result).value.body;
                        io.selvedex.sdk.a.DeferredDeeplinkObserverRegistry.InstanceHolder.INSTANCE.notify(new io.selvedex.sdk.p.a_2(
                                body.isNull("deeplink") ? null : body.optString("deeplink"), body.optString("data", null)));
                    }
                }
            });
        }
        new InAppMessageHost(a_5, a()).resetSessionCounts();
        try {
            b.a(d_2.c_2.FETCH_IN_APP_MESSAGE, Boolean.TRUE, null);
        } catch (JSONException e) {
            AbxLog.e(e, false);
        }
        c.z.a();
    }

    /**
     * Session end: logs it, uploads what is queued and stops the timer.
     */
    public void b(Activity activity) {
        if (h()) {
            return;
        }
        b.a(new EventRecord("abx", "end_session", null, 0L, 0L));
        ((EventTrackerImpl) c.eventTracker).flush();
        c.z.b();
    }

    private interface ModelFactory<M> {
        M make(boolean isSuccess, String message, JSONObject data);
    }

    /**
     * Hands the callback a model of the answer, or of the error with its message.
     */
    private <M> void send(String path, JSONObject body, final ModelFactory<M> factory, final Completion<M> callback) {
        c.getHttpClient().post(path, body, new Completion<Result<Response>>() {
            @Override
            public void handle(Result<Response> result) {
                if (callback == null) {
                    return;
                }
                callback.handle(result.isSuccess()
                        ? factory.make(true, null, ((Success<Response>) result).value.body)
                        : factory.make(false, ((Error<Response>) result).message, null));
            }
        });
    }
}
