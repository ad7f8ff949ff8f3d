/*
 * Static entry point an app uses to drive an analytics and in-app messaging SDK. init builds the
 * single shared controller. Most other methods then check isSdkDisabled, validate their input and
 * hand a command or an EventRecord to controller.dispatcher, and most wrap their body in try/catch
 * so errors are logged rather than thrown. Results come back through observers that initialize
 * installs into five singleton registries; each observer reads the listener a setter stored in a
 * static field and forwards the data to it. Because all state is static, init must run before the
 * other calls, while listeners may be set before or after it. Nested classes build the payloads:
 * attribute and property builders with key checks, commerce product types, and name or code
 * lookups that map input to shared constants.
 */
package app.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.EventData;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.SubscriptionStatus;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import lifecycle.ActivityLifecycleTracker;
import model.AttributionData;
import model.DeeplinkData;
import model.DeferredDeeplinkData;
import model.ResponseData;
import model.ResultData;
import model.StatusData;
import model.SubscriptionInfo;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native Facade 클래스
 */
public class SelveDexFacade {
    /**
     * Becomes true only after the controller exists and the lifecycle tracker is registered; once
     * true, a later initialize updates the controller's context and then returns early.
     */
    static public Boolean initialized = false;
    /**
     * Read only when initialize constructs the controller, so reassigning this field after a
     * successful init does not change the object the controller was built with.
     */
    static public io.selvedex.sdk.a.SdkOptions options = null;
    static public boolean debugEnabled = false;
    /**
     * Null until init. Almost every method reads it directly, so a call made before init fails
     * inside its try block and is only logged; isSdkDisabled and getUserId test it for null first.
     */
    static public io.selvedex.sdk.d.SdkController controller = null;

    //Listener
    private static EventDataListener eventDataListener;
    /**
     * Listeners live in static fields and are read through the getters each time an observer
     * fires, so replacing one takes effect on the next callback, and setting null makes the
     * matching observer skip it.
     */
    private static DeferredUriListener deferredUriListener;
    private static DeferredDeeplinkListener deferredDeeplinkListener;
    private static DeeplinkUriListener deeplinkUriListener;
    private static DeeplinkListener deeplinkListener;
    private static InAppClickListener inAppClickListener;
    private static AutoFetchListener autoFetchListener;


    /**
     * The integer is what setGender stores as the gender property: MALE 2, FEMALE 1, UNKNOWN 0.
     */
    public enum Gender {
        MALE(2), FEMALE(1), UNKNOWN(0);
        private final int value;
        Gender(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /**
     * setEventUploadTimeInterval copies the chosen integer into the upload scheduler's
     * timeInterval field.
     */
    public enum EventUploadTimeInterval {
        MIN(30000), NORMAL(60000), MAX(120000);
        private final int value;
        EventUploadTimeInterval(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /**
     * setEventUploadCountInterval copies the chosen integer into the upload scheduler's
     * countInterval field.
     */
    public enum EventUploadCountInterval {
        MIN(10), NORMAL(30), MAX(60);
        private final int value;
        EventUploadCountInterval(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum ThemeColor {
        WHITE, BLACK, BLUE, YELLOW, RED, GREEN
    }

    /**
     * When the SDK is disabled, completion receives SDK_DISABLED_STATE_ERROR and nothing is
     * dispatched; otherwise the id and completion go to the OPEN_IN_APP_MESSAGE command. A null
     * completion on the disabled path throws inside the try and is only logged.
     */
    public static void openInAppMessage(String actionId, Completion<Result<Empty>> completion) {
        try {
            if (isSdkDisabled()){
                completion.handle(io.selvedex.sdk.domain.model.ActionHistoryError.SDK_DISABLED_STATE_ERROR.getError());
                return;
            }
            controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.OPEN_IN_APP_MESSAGE, actionId, completion);
        } catch (Exception e) {
            AbxLog.e(e,false);
        }
    }

    /**
     * The JSON properties are turned into a map by CommonUtils.getMapFromJSONObject and recorded
     * under the "abx" category. Any failure, including a call before init, is logged and the event
     * is dropped.
     */
    public static void logAbxEvent(String eventName, JSONObject properties) {
        try {
            io.selvedex.sdk.p.EventRecord eventRecord = new io.selvedex.sdk.p.EventRecord("abx", eventName, CommonUtils.getMapFromJSONObject(properties), 0L, 0L);
            controller.dispatcher.track(eventRecord);
        }catch (Exception e){
            AbxLog.e(e,false);
        }
    }

    /**
     * CommonUtils.split is called with a size of 100. Each resulting partition becomes one
     * JSONArray and then one page object, and all pages are sent together in a single
     * LOG_SAME_EVENT_WITH_PAGING command.
     */
    public static void logSameEventWithPaging(List<CommerceProduct> commerceProductList, String eventName, JSONObject attr) {
        try {
            final List<List<CommerceProduct>> partitions = CommonUtils.split(commerceProductList, 100);
            final List<JSONArray> productJsonArrayList = new ArrayList<>();
            final List<JSONObject> abxJsonObjectList = new ArrayList<>();
            for (List<CommerceProduct> partition : partitions) {
                JSONArray productJsonArray = new JSONArray();
                try {
                    // A partition whose conversion throws JSONException is logged and left out, so
                    // the other partitions still produce pages and the page count can be smaller
                    // than the partition count.
                    productJsonArray = io.selvedex.sdk.utils.AttributeUtils.toJsonArray(partition);
                    productJsonArrayList.add(productJsonArray);
                } catch (JSONException e) {
                    AbxLog.e(e, false);
                }
            }
            for (JSONArray productJsonArray : productJsonArrayList) {
                // attr goes through parseValueWithDataType with the PREFIX rule once per page, so
                // every page is built from the same attribute input.
                abxJsonObjectList.add(io.selvedex.sdk.utils.AttributeUtils.toPage(productJsonArray, CommonUtils.parseValueWithDataType(attr, CommonUtils.FixType.PREFIX)));
            }
            controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.LOG_SAME_EVENT_WITH_PAGING, eventName, "abx", abxJsonObjectList);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * A null userProperties is rejected with a warning. Otherwise the controller turns the
     * collected JSON into a UserProperty, which is dispatched as SAVE_USER_PROPERTY.
     */
    public static void saveUserProperties(UserProperties userProperties) {
        try {
            if(isSdkDisabled()) return;
            if(userProperties == null){
                AbxLog.w("Ignore saveUserProperties function :: null value for userProperties",true);
                return;
            }
            io.selvedex.sdk.domain.model.UserProperty userProperty = controller.createUserProperty(userProperties.properties);
            controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.SAVE_USER_PROPERTY, userProperty);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Builds a one-entry UserProperties and reuses saveUserProperties, so the same disabled and
     * null handling applies. The key also passes through putProperty's refinement like any name
     * the app supplies.
     */
    public static void setAge(int age) {
        try {
            if (isSdkDisabled()) {
                return;
            }
            final UserProperties userProperties = new UserProperties();
            userProperties.addProperty("abx:age", age);
            saveUserProperties(userProperties);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Only stores the listener. DeeplinkObserver later passes it the decoded URL string, alongside
     * any DeeplinkListener.
     */
    @Deprecated
    public static void setDeeplinkUriListener(DeeplinkUriListener listener) {
        try {
            deeplinkUriListener = listener;
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Only stores the listener. DeferredDeeplinkObserver passes it the raw deferred deeplink
     * string before calling any DeferredDeeplinkListener.
     */
    @Deprecated
    public static void setDeferredUriListener(DeferredUriListener listener) {
        try {
            deferredUriListener = listener;
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Read by InAppClickObserver each time a click is reported.
     */
    public static void setInAppClickListener(InAppClickListener listener) {
        try {
            inAppClickListener = listener;
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Read by AutoFetchObserver; with no listener set, the observer logs a warning and drops the
     * result.
     */
    public static void setAutoFetchListener(AutoFetchListener listener) {
        try {
            autoFetchListener = listener;
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * DeeplinkObserver calls this listener with a DeeplinkData built from controller.context and
     * the undecoded URL.
     */
    public static void setDeeplinkListener(DeeplinkListener listener) {
        try {
            deeplinkListener = listener;
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * DeferredDeeplinkObserver calls this listener with the deeplink string and its data, wrapped
     * in DeferredDeeplinkData together with controller.context.
     */
    public static void setDeferredDeeplinkListener(DeferredDeeplinkListener listener) {
        try {
            deferredDeeplinkListener = listener;
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Any value other than the three enum values is replaced by NORMAL (30) before it reaches the
     * scheduler's countInterval. A null interval throws inside the try, is logged, and leaves the
     * current setting in place.
     */
    public static void setEventUploadCountInterval(EventUploadCountInterval interval) {
        try {
            if (isSdkDisabled()) {
                return;
            }
            int min = EventUploadCountInterval.MIN.getValue();
            int normal = EventUploadCountInterval.NORMAL.getValue();
            int max = EventUploadCountInterval.MAX.getValue();
            int value = interval.getValue();
            if (value != min && value != normal && value != max) {
                value = normal;
            }
            controller.services.uploadScheduler.countInterval = value;
            AbxLog.v("set EventUploadCountInterval : " + value, true);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Same validation as the count setter, with NORMAL (60000) as the fallback.
     */
    public static void setEventUploadTimeInterval(EventUploadTimeInterval interval) {
        try {
            if (isSdkDisabled()) {
                return;
            }
            int min = EventUploadTimeInterval.MIN.getValue();
            int normal = EventUploadTimeInterval.NORMAL.getValue();
            int max = EventUploadTimeInterval.MAX.getValue();
            int value = interval.getValue();
            if (value != min && value != normal && value != max) {
                value = normal;
            }
            io.selvedex.sdk.a.UploadScheduler uploadScheduler = controller.services.uploadScheduler;
            uploadScheduler.timeInterval = value;
            // The new value is stored before stop() and restart(), so the scheduler already holds
            // it when it is restarted.
            uploadScheduler.stop();
            uploadScheduler.restart();
            AbxLog.v("set EventUploadTimeInterval : " + value, true);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * A null gender is stored as UNKNOWN (0) instead of being rejected.
     */
    public static void setGender(Gender gender) {
        try {
            if (isSdkDisabled()) {
                return;
            }
            if (gender == null) {
                AbxLog.i("setGender: null value for gender >> Auto change null to AbxGender.UNKNOWN", true);
                gender = Gender.UNKNOWN;
            }
            UserProperties userProperties = new UserProperties();
            userProperties.addProperty("abx:gender", gender.getValue());
            saveUserProperties(userProperties);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Sends a fixed user-info key with the given value and callback to controller.updateUserInfo.
     * Nothing is validated here, so null values and callbacks reach the controller as given.
     */
    public static void setKakaoId(String kakaoId, UserInfoCallback callback) {
        try {
            controller.updateUserInfo("abx:kakao_id", kakaoId, callback);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Same path as the previous method, using the phone-number key.
     */
    public static void setPhoneNumber(String phoneNumber, UserInfoCallback callback) {
        try {
            controller.updateUserInfo("abx:phone_number", phoneNumber, callback);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Forwarded straight to the controller; any exception, including one from a call before init,
     * is logged.
     */
    public static void setPushEnabled(boolean enabled) {
        try {
            controller.setPushEnabled(enabled);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    public static void setCustomId(String customId) {
        try {
            controller.setCustomId(customId);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Passes the status and SubscriptionCallback to the controller unchanged.
     */
    public static void updateSubscriptionStatus(SubscriptionStatus status, SubscriptionCallback callback) {
        try {
            controller.updateSubscriptionStatus(status, callback);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    // Getter

    public static AutoFetchListener getAutoFetchListener() {
        return autoFetchListener;
    }

    public static DeferredUriListener getDeferredUriListener() {
        return deferredUriListener;
    }

    public static DeferredDeeplinkListener getDeferredDeeplinkListener() {
        return deferredDeeplinkListener;
    }

    public static DeeplinkUriListener getDeeplinkUriListener() {
        return deeplinkUriListener;
    }

    public static DeeplinkListener getDeeplinkListener() {
        return deeplinkListener;
    }

    public static InAppClickListener getInAppClickListener() {
        return inAppClickListener;
    }

    /**
     * Must follow init: controller.context is read outside any try block, so a null controller
     * throws NullPointerException to the caller.
     */
    public static void logMessage(String TAG,String message){
        io.selvedex.sdk.v.AppLog.println(controller.context, TAG, message, Log.INFO, true);
    }

    /**
     * Callback type taken by sendUserProfile.
     */
    public interface DataCallback {
        void onData(AttributionData attributionData);
    }

    /**
     * Callback type taken by updateSubscriptionStatus.
     */
    public interface SubscriptionCallback {
        void onSubscription(SubscriptionInfo subscriptionInfo);
    }

    /**
     * Callback type taken by the two updateUserInfo wrappers above.
     */
    public interface UserInfoCallback {
        void onUserInfo(UserInfo userInfo);
    }

    public interface ResponseCallback {
        void onResponse(ResponseData responseData);
    }

    public interface StatusCallback {
        void onStatus(StatusData statusData);
    }

    public interface ResultCallback {
        void onResult(ResultData resultData);
    }

    public static EventDataListener getEventDataListener() {
        return eventDataListener;
    }

    public static void handleDeeplinkIntent(Intent intent) {
        try {
            if (isSdkDisabled()) return;
            // The intent is forwarded only when controller.isContextMissing() returns false.
            // Otherwise it is dropped without a log.
            if (!controller.isContextMissing())
                controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.DEEPLINK_WITH_INTENT, intent);
        } catch (Exception e) {
            AbxLog.e(e,false);
        }
    }
    /**
     * AutoFetchObserver forwards each auto-fetch result to this listener when one is set.
     */
    public interface AutoFetchListener {
        void onAutoFetch(Result<Empty> result);
    }

    /**
     * Records a "custom" category event with no properties. A null name is rejected with an error
     * log; an empty name is not checked here.
     */
    public static void logEvent(String eventName){
        try {
            if (isSdkDisabled())
                return;
            if (eventName == null) {
                AbxLog.e("event:: null value for eventName. Cancel event logging.", true);
                return;
            }
            io.selvedex.sdk.p.EventRecord eventRecord = new io.selvedex.sdk.p.EventRecord("custom", eventName, null, 0L, 0L);
            controller.dispatcher.track(eventRecord);
        } catch (Exception e) {
            AbxLog.e(e,false);
        }
    }

    /**
     * Hands the DataCallback to the controller. Any exception, such as from a null controller
     * before init, is logged and the callback is not invoked from here.
     */
    public static void sendUserProfile(DataCallback dataCallback) {
        try {
            controller.sendUserProfile(dataCallback);
        } catch (Exception e){
            AbxLog.e(e,false);
        }
    }

    /**
     * A null model is replaced by an empty EventAttributes, so the event is still sent, just
     * without attributes.
     */
    public static void logEventWithAttributes(String eventName, EventAttributes model) {
        try {
            if (isSdkDisabled())
                return;
            if (eventName == null) {
                AbxLog.e("event:: null value for eventName. Cancel event logging.", true);
                return;
            }
            if (model == null) {
                AbxLog.e("event:: null value for attrModel. Auto change null to Empty AttrModel.", false);
                model = new EventAttributes();
            }
            // The attributes go through truncation, then PREFIX data-type parsing, then conversion
            // to a map; each step works on the previous step's output.
            JSONObject jsonObject = CommonUtils.parseValueWithDataType(model.toTruncatedJson("custom event"), CommonUtils.FixType.PREFIX);
            io.selvedex.sdk.p.EventRecord eventRecord = new io.selvedex.sdk.p.EventRecord("custom", eventName, CommonUtils.getMapFromJSONObject(jsonObject), 0L, 0L);
            controller.dispatcher.track(eventRecord);
        } catch (Exception e){
            AbxLog.e(e,false);
        }
    }

    /**
     * InAppClickObserver calls this with the four values it reads from the click map by key.
     */
    public interface InAppClickListener {
        void onInAppClick(String inAppMessageId, String actionType, String actionArg, boolean isClosed);
    }

    /**
     * Disabled handling is the same as in openInAppMessage. The FETCH_IN_APP_MESSAGE command
     * receives Boolean.FALSE as its first argument, followed by the completion.
     */
    public static void fetchInAppMessage(Completion<Result<Empty>> completion){
        try {
            if (isSdkDisabled()){
                completion.handle(io.selvedex.sdk.domain.model.ActionHistoryError.SDK_DISABLED_STATE_ERROR.getError());
                return;
            }
            controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.FETCH_IN_APP_MESSAGE, Boolean.FALSE, completion);
        } catch(Exception e){
            AbxLog.e(e,false);
        }
    }

    /**
     * Dispatches GDPR_FORGET_ME with no arguments; any failure is logged.
     */
    public static void requestGdprForget(Context context) {
        try {
            controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.GDPR_FORGET_ME);
        } catch(Exception e){
            AbxLog.e(e, false);
        }
    }

    /**
     * The disabled state short-circuits with SDK_DISABLED_STATE_ERROR. Otherwise the completion,
     * typed for a list of DfnInAppMessage, goes to GET_ALL_IN_APP_MESSAGE.
     */
    public static void getAllInAppMessages(Completion<Result<List<DfnInAppMessage>>> completion) {
        try {
            if (isSdkDisabled()) {
                completion.handle(io.selvedex.sdk.domain.model.ActionHistoryError.SDK_DISABLED_STATE_ERROR.getError());
                return;
            }
            controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.GET_ALL_IN_APP_MESSAGE, completion);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    /**
     * Returns an empty string, not null, when the controller throws or is still null before init.
     * A null returned by the controller itself is passed through.
     */
    public static String getUserKey() {
        String r = "";
        try {
            r = controller.getUserKey();
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
        return r;
    }

    /**
     * The user id stored by login, or null after logout or before init.
     */
    public static String getUserId() {
        if (CommonUtils.isNull(controller)) return null;
        // Reads the same STRING_USER_ID entry that login sets to the user id and logout sets to
        // null; the null default covers an absent entry.
        return controller.getDataRegistry().getString(io.selvedex.sdk.h.ConfigKey.STRING_USER_ID, null);
    }

    /**
     * Receives the URL after DeeplinkObserver has decoded and reparsed it, or the raw URL if that
     * step throws.
     */
    public interface DeeplinkUriListener {
        void onUri(String uri);
    }

    public interface DeferredDeeplinkListener {
        void onDeferredDeeplink(DeferredDeeplinkData data);
    }

    public interface DeferredUriListener {
        void onDeferredUri(String uri);
    }

    public interface EventDataListener {
        void onEventData(EventData eventData);
    }

    public interface DeeplinkListener {
        void onDeeplink(DeeplinkData data);
    }

    /**
     * Called only through init, which supplies the application and its application context.
     */
    private static void initialize(final Application application,
                                   final Context context,
                                   final String yourApplicationKey,
                                   final String yourSecretKey
    ) {
        try {
            AbxLog.checkDebugAppInstalled(context);
            // The context swap runs before the initialized check, so calling init again replaces
            // the controller's context even though nothing else is redone.
            if (CommonUtils.notNull(controller)) {
                controller.context = context;
            }

            if (initialized) {
                Log.d("abxrm", "SelveDexRm is already initialized");
                return;
            }
            // The controller is built first. If its constructor throws, nothing below is done and
            // a later init call tries again.
            controller = new io.selvedex.sdk.d.SdkController(context, yourApplicationKey, yourSecretKey, options);
            // Lifecycle tracking is registered only when an Application is supplied.
            if (CommonUtils.notNull(application)) {
                application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            }
            initialized = true;

            // Each registry keeps only the observer registered here
            DeferredDeeplinkObserver deferredDeeplinkObserver = new DeferredDeeplinkObserver();
            io.selvedex.sdk.a.DeferredDeeplinkObserverRegistry deferredDeeplinkObserverRegistry = io.selvedex.sdk.a.DeferredDeeplinkObserverRegistry.InstanceHolder.INSTANCE;
            deferredDeeplinkObserverRegistry.observers.clear();
            deferredDeeplinkObserverRegistry.observers.add(deferredDeeplinkObserver);

            DeeplinkObserver deeplinkObserver = new DeeplinkObserver();
            io.selvedex.sdk.a.DeeplinkObserverRegistry deeplinkObserverRegistry = io.selvedex.sdk.a.DeeplinkObserverRegistry.InstanceHolder.INSTANCE;
            deeplinkObserverRegistry.observers.clear();
            deeplinkObserverRegistry.observers.add(deeplinkObserver);

            InAppClickObserver inAppClickObserver = new InAppClickObserver();
            io.selvedex.sdk.a.InAppClickObserverRegistry inAppClickObserverRegistry = io.selvedex.sdk.a.InAppClickObserverRegistry.InstanceHolder.INSTANCE;
            inAppClickObserverRegistry.observers.clear();
            inAppClickObserverRegistry.observers.add(inAppClickObserver);

            AutoFetchObserver autoFetchObserver = new AutoFetchObserver();
            io.selvedex.sdk.a.AutoFetchObserverRegistry autoFetchObserverRegistry = io.selvedex.sdk.a.AutoFetchObserverRegistry.InstanceHolder.INSTANCE;
            autoFetchObserverRegistry.observers.clear();
            autoFetchObserverRegistry.observers.add(autoFetchObserver);

            PushEnableObserver pushEnableObserver = new PushEnableObserver();
            io.selvedex.sdk.a.PushEnableObserverRegistry pushEnableObserverRegistry = io.selvedex.sdk.a.PushEnableObserverRegistry.InstanceHolder.INSTANCE;
            pushEnableObserverRegistry.observers.clear();
            pushEnableObserverRegistry.observers.add(pushEnableObserver);

        } catch (Exception e) {
            AbxLog.e("init fail >> Error: ", e, false);
        }
    }

    /**
     * application.getApplicationContext() is evaluated here, outside initialize's try block, so a
     * null application throws NullPointerException to the caller instead of being logged.
     */
    public static void init(Application application, String appKey, String secretKey) {
        initialize(application, application.getApplicationContext(), appKey, secretKey);
    }

    /**
     * Before init the controller is null and this returns false. Callers then go past their
     * disabled check and fail on the null controller inside their own try block, which logs the
     * error. An exception from controller.isSdkDisabled() also yields false.
     */
    public static boolean isSdkDisabled() {
        if(CommonUtils.isNull(controller)) return false;
        boolean r = false;
        try {
            r = controller.isSdkDisabled();
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
        return r;
    }
    /**
     * Overload with no completion; failures are then only logged.
     */
    public static void login(String userId) { login(userId, null); }

    public static void login(String userId, Completion<Result<Response>> completion) {
        try {
            if (isSdkDisabled()) {
                // The disabled path reports a plain "Selvedex is Disabled" error. This differs from
                // the SDK_DISABLED_STATE_ERROR used by the in-app message methods.
                if(CommonUtils.notNull(completion))
                    completion.handle(io.selvedex.sdk.domain.model.Error.of("Selvedex is Disabled"));
                return;
            }
            if (userId == null) {
                AbxLog.e("userId is null",false);
                if(CommonUtils.notNull(completion))
                    completion.handle(io.selvedex.sdk.domain.model.Error.of("userId is null"));
                return;
            }
            // Whitespace-only ids are rejected through trim, but an accepted id is stored
            // untrimmed: "  " fails as empty, while " u1 " is saved as " u1 ".
            if (CommonUtils.isNullOrEmpty(userId.trim())) {
                AbxLog.e("userId is empty",false);
                if(CommonUtils.notNull(completion))
                    completion.handle(io.selvedex.sdk.domain.model.Error.of("userId is empty"));
                return;
            }

            // The id is written to the registry before LOGIN is dispatched, so getUserId reads it
            // as soon as this call has stored it.
            controller.getDataRegistry().put(new io.selvedex.sdk.h.ConfigEntry(io.selvedex.sdk.h.ConfigKey.STRING_USER_ID, userId, 5, "com.igaworks.v2.core.SelveDexRm", true));
            controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.LOGIN, userId, completion);

        } catch (Exception e) {
            // Any exception, including a null controller before init, is logged and also reported
            // to the completion as Error.of(e).
            AbxLog.e("login >> Error: ", e, false);
            if(CommonUtils.notNull(completion))
                completion.handle(io.selvedex.sdk.domain.model.Error.of(e));
        }
    }
    /**
     * Overload with no completion.
     */
    public static void logout() { logout(null); }

    /**
     * When disabled, this reports the same plain error string as login. Otherwise the stored user
     * id is set to null before LOGOUT is dispatched, and any exception reaches the completion as
     * Error.of(e).
     */
    public static void logout(Completion<Result<Response>> completion) {
        try {
            if (isSdkDisabled()) {
                if(CommonUtils.notNull(completion))
                    completion.handle(io.selvedex.sdk.domain.model.Error.of("Selvedex is Disabled"));
                return;
            }
            controller.getDataRegistry().put(new io.selvedex.sdk.h.ConfigEntry(io.selvedex.sdk.h.ConfigKey.STRING_USER_ID, null, 5, "com.igaworks.v2.core.SelveDexRm", true));
            controller.dispatcher.execute(io.selvedex.sdk.d.Dispatcher.Command.LOGOUT, completion);
        } catch (Exception e) {
            AbxLog.e(e,false);
            if(CommonUtils.notNull(completion))
                completion.handle(io.selvedex.sdk.domain.model.Error.of(e));
        }
    }

    /**
     * Stores the activity's application context on the controller, not the activity itself. A null
     * activity, or a call before init, is logged.
     */
    @Deprecated
    public static void setActivityContext(Activity activity) {
        try {
            controller.context = activity.getApplicationContext();
        } catch (Exception e) {
            AbxLog.e(e,false);
        }
    }
    /**
     * Passes the activity to controller.startSession; errors, including a call before init, are
     * logged.
     */
    @Deprecated
    public static void onActivityStarted(Activity activity) {
        try {
            controller.startSession(activity);
        } catch (Exception e) {
            AbxLog.e(e,false);
        }
    }

    /**
     * Counterpart that passes the activity to controller.endSession.
     */
    @Deprecated
    public static void onActivityStopped(Activity activity) {
        try {
            controller.endSession(activity);
        } catch (Exception e) {
            AbxLog.e(e,false);
        }
    }

    /**
     * Named constants plus a numeric lookup; toString returns the display name.
     */
    public static class SocialProvider {
        public static final SocialProvider kakao = new SocialProvider("Kakao");
        public static final SocialProvider naver = new SocialProvider("Naver");
        public static final SocialProvider line = new SocialProvider("Line");
        public static final SocialProvider google = new SocialProvider("Google");
        public static final SocialProvider facebook = new SocialProvider("Facebook");
        public static final SocialProvider twitter = new SocialProvider("Twitter");
        public static final SocialProvider whatsApp = new SocialProvider("whatsApp");
        public static final SocialProvider qq = new SocialProvider("QQ");
        public static final SocialProvider weChat = new SocialProvider("WeChat");
        public static final SocialProvider etc = new SocialProvider("ETC");
        public String name;

        public SocialProvider(final String name) {
            this.name = name;
        }

        /**
         * Codes 1 through 9 map to the constants in their declaration order. Any other int, such
         * as 0, -1 or 10, returns the shared etc instance.
         */
        public static SocialProvider fromCode(int code) {
            if (code == 1) {
                return kakao;
            } else if (code == 2) {
                return naver;
            } else if (code == 3) {
                return line;
            } else if (code == 4) {
                return google;
            } else if (code == 5) {
                return facebook;
            } else if (code == 6) {
                return twitter;
            } else if (code == 7) {
                return whatsApp;
            } else if (code == 8) {
                return qq;
            } else if (code == 9) {
                return weChat;
            } else {
                return etc;
            }
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * The private constructor keeps creation inside the facade, where initialize creates the
     * instance it registers.
     */
    public static class AutoFetchObserver implements IObserver<Result<Empty>> {
        private AutoFetchObserver() { }
        @Override
        public void update(Result<Empty> result) {
            // Warns and drops the result when no listener is set.
            if (getAutoFetchListener() == null) {
                AbxLog.w("dfnInAppMessageAutoFetchListener is null", true);
                return;
            }
            getAutoFetchListener().onAutoFetch(result);
        }
    }

    /**
     * Collects event attributes as JSON. Keys are checked as they are added, and the whole object
     * is refined and truncated again in toTruncatedJson.
     */
    public static class EventAttributes {
        public JSONObject attributes = new JSONObject();

        public EventAttributes addAttribute(final String key, final Object value) {
            try {
                // Keys are refined first, then dropped when empty or longer than 50 characters: a
                // 50-character refined key is kept and a 51-character one is dropped without a
                // log. Keys that fail isValidKey are also dropped silently.
                final String refinedKey = io.selvedex.sdk.utils.AttributeUtils.refineKey(key);
                if (CommonUtils.isNullOrEmpty(refinedKey) || refinedKey.length() > 50)
                    return this;
                if (io.selvedex.sdk.utils.AttributeUtils.isValidKey(refinedKey)) {
                    // A key that already exists is overwritten. With org.json a null value removes
                    // any existing mapping, and a NaN or infinite double throws JSONException,
                    // which is logged and leaves the object unchanged.
                    this.attributes.put(refinedKey, value);
                }
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }
            return this;
        }

        /**
         * name is passed on to limitAttributeCount. Callers here pass "custom event" from
         * logEventWithAttributes and "CommerceProductModel" from CommerceProduct.setAttributes.
         */
        public JSONObject toTruncatedJson(final String name) {
            JSONObject json = new JSONObject();
            try {
                if(null != attributes)  json = attributes;
                // Truncation needs controller.getOptions(). Before init this throws after json
                // already points at attributes, so the caller gets the live attributes object
                // itself, untruncated. A null attributes field yields a new empty object.
                json = CommonUtils.truncate(io.selvedex.sdk.utils.AttributeUtils.limitAttributeCount(io.selvedex.sdk.utils.AttributeUtils.refineKeys(json), name, controller.getOptions()), controller.getOptions());

            }catch (Exception e)
            {
                AbxLog.e(e,false);
            }
            return json;
        }
    }

    /**
     * Builder for the JSON that saveUserProperties sends; all checks happen as each property is
     * added.
     */
    public static class UserProperties {
        public JSONObject properties = new JSONObject();

        /**
         * Returns this for chaining, even when the property is rejected.
         */
        public UserProperties addProperty(String name, Object value) {
            putProperty(name, value);
            return this;
        }

        private void putProperty(String name, Object value) {
            if(isSdkDisabled()) return;
            if (CommonUtils.isNullOrEmpty(name)) {
                AbxLog.w("Ignore addToUserProperties function :: property is null or empty string",true);
                return;
            }
            // A null value is logged and skipped rather than stored.
            if (value != null) {
                try {
                    final String validName = io.selvedex.sdk.utils.AttributeUtils.refineKey(name);
                    // Same 50-character limit on the refined name as EventAttributes.addAttribute.
                    if (CommonUtils.isNullOrEmpty(validName) || validName.length() > 50) {
                        return;
                    }
                    if (io.selvedex.sdk.utils.AttributeUtils.isValidKey(validName)) {
                        // Reserved property names get a custom prefix
                        String refineKey = validName;
                        // Matching is exact and case-sensitive on the refined name, so "age" is
                        // stored as "c:age". The three checks are independent, but at most one can
                        // match a given name.
                        if (refineKey.equals("user_id")) {
                            refineKey = "c:" + refineKey;
                        }
                        if (refineKey.equals("age")) {
                            refineKey = "c:" + refineKey;
                        }
                        if (refineKey.equals("gender")) {
                            refineKey = "c:" + refineKey;
                        }
                        // Overwrites any property added earlier under the same final key.
                        properties.put(refineKey, value);
                    }
                } catch (JSONException e) {
                    AbxLog.e(e, true);
                }
            }else AbxLog.w(String.format("Ignore addToUserProperties function :: null value for property %s",name),true);
        }
    }

    /**
     * Exposes the base notification message type under the facade; the constructor only forwards
     * the context and data.
     */
    public static class NotificationMessage extends io.selvedex.sdk.t.BaseNotificationMessage {
        public NotificationMessage(Context context, Bundle data) {
            super(context, data);
        }
    }

    /**
     * Public no-argument constructor that forwards to the base receiver.
     */
    public static class PushReceiver extends io.selvedex.sdk.t.BasePushReceiver {
        public PushReceiver() {
            super();
        }
    }

    /**
     * Public no-argument constructor that forwards to the base service.
     */
    public static class PushService extends io.selvedex.sdk.t.BasePushService {
        public PushService() {
            super();
        }
    }

    public static class PushEnableObserver implements IObserver < Boolean > {
        private PushEnableObserver() { }

        @Override
        public void update(Boolean isPushEnable) {
            // The event is logged only when the reported value differs from
            // controller.isOsPushEnabled(), so repeated identical updates send nothing.
            if(controller.isOsPushEnabled() != isPushEnable) {
                try {
                     // The new flag is saved before the event is tracked. If saving throws, the
                     // method returns and no set_push event is recorded.
                     controller.getDataRegistry().put(new io.selvedex.sdk.h.ConfigEntry(io.selvedex.sdk.h.ConfigKey.BOOLEAN_IS_PUSH_ENABLE_OS, isPushEnable, 5, "com.igaworks.v2.core.push.PushController", true));
                } catch(Exception e){
                    AbxLog.w("getDataRegistry is called before controller.startcontroller", e, true);
                    return;
                }

            	io.selvedex.sdk.p.EventRecord eventRecord = new io.selvedex.sdk.p.EventRecord("abx","set_push",null,0L,0L);
            	controller.dispatcher.track(eventRecord);

                AbxLog.d("CoreWrapper.updateOsPushEnable is called", true);
            }
        }
    }
    public static class InAppClickObserver implements IObserver<HashMap<String, Object>> {
        /**
         * Keys read from the click map. The first three values are cast to String and isClosed to
         * Boolean, so a value of another type throws ClassCastException inside update.
         */
        private final String actionIdKey = "actionId";
        private final String actionTypeKey = "actionType";
        private final String actionArgKey = "actionArg";
        private final String isClosedKey = "isClosed";

        private InAppClickObserver() { }

        @Override
        public void update(HashMap<String, Object> actionData){
            // The listener is checked before the data, so with no listener set, even a null map
            // only logs the missing-listener warning.
            if(getInAppClickListener() == null) {
                AbxLog.w("inAppMessageClickListener is null", true);
                return;
            }

            if(actionData == null) {
                AbxLog.w("InAppMessage click information is null", true);
                return;
            }
            getInAppClickListener().onInAppClick((String)actionData.get(actionIdKey), (String)actionData.get(actionTypeKey), (String)actionData.get(actionArgKey), (Boolean)actionData.get(isClosedKey));
        }
    }

    /**
     * Sends one deeplink URL to both listener kinds: DeeplinkUriListener gets a decoded form, and
     * DeeplinkListener gets the original string.
     */
    public static class DeeplinkObserver implements IObserver<String> {
        private DeeplinkObserver() {}

        @Override
        public void update(String deeplinkUrl) {
            if(CommonUtils.isNullOrEmpty(deeplinkUrl)) {
                AbxLog.d("deeplink is null or empty",true);
                return;
            }
            // The literal text "null" is dropped silently, whereas an empty string is logged.
            if("null".equals(deeplinkUrl)) {
                return;
            }
            if(CommonUtils.notNull(getDeeplinkUriListener())) {
                String url = deeplinkUrl;
                try {
                    // Uri.decode turns percent escapes back into characters, and parse plus
                    // toString rebuilds the string; if either throws, the original URL is passed
                    // on. For example, "a%2Fb" reaches the listener as "a/b".
                    Uri uri = Uri.parse(Uri.decode(url));
                    url = uri.toString();
                } catch (Exception e) {}

                getDeeplinkUriListener().onUri(url);
            }

            // The deeplink listener also needs the controller, because DeeplinkData is built with
            // controller.context.
            if(!CommonUtils.notNull(getDeeplinkListener())) return;
            if(CommonUtils.isNull(controller)) {
                AbxLog.d("abxFacade is null",true);
                return;
            }

            getDeeplinkListener().onDeeplink(new DeeplinkData(controller.context, deeplinkUrl));
        }
    }

    /**
     * Same handling as DeeplinkObserver, applied to deferred deeplinks and without any decoding.
     */
    public static class DeferredDeeplinkObserver implements IObserver<io.selvedex.sdk.p.DeferredDeeplink> {
        private DeferredDeeplinkObserver() {}

        @Override
        public void update(io.selvedex.sdk.p.DeferredDeeplink deferredDeeplinkData) {
            // Only a null deeplink is rejected; an empty string still reaches whichever listeners
            // are set.
            if(deferredDeeplinkData.deeplink == null) {
                AbxLog.d("deferredDeeplink is null",true);
                return;
            }

            if(CommonUtils.notNull(getDeferredUriListener()))
                getDeferredUriListener().onDeferredUri(deferredDeeplinkData.deeplink);

            if(!CommonUtils.notNull(getDeferredDeeplinkListener())) return;
            if(CommonUtils.isNull(controller)) {
                AbxLog.d("abxFacade is null",true);
                return;
            }

            getDeferredDeeplinkListener().onDeferredDeeplink(new DeferredDeeplinkData(controller.context, deferredDeeplinkData.deeplink,deferredDeeplinkData.data));
        }
    }


    /**
     * Name constants with a case-insensitive lookup; unknown names fall back to the shared etc
     * instance.
     */
    public static class PaymentMethod {
        public String name;

        public PaymentMethod(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public static final PaymentMethod creditCard = new PaymentMethod("CreditCard");
        public static final PaymentMethod bankTransfer = new PaymentMethod("BankTransfer");
        public static final PaymentMethod mobilePayment = new PaymentMethod("MobilePayment");
        public static final PaymentMethod etc = new PaymentMethod("ETC");

        /**
         * name must be non-null, because equalsIgnoreCase is called on it. "creditcard" returns
         * creditCard, while "Cash" returns etc.
         */
        public static PaymentMethod fromName(String name){
            PaymentMethod method;
            if (name.equalsIgnoreCase(creditCard.getName())) {
                method = creditCard;
            } else if (name.equalsIgnoreCase(bankTransfer.getName())) {
                method = bankTransfer;
            } else if (name.equalsIgnoreCase(mobilePayment.getName())) {
                method = mobilePayment;
            } else {
                method = etc;
            }
            return method;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class SocialChannel {
        public static final SocialChannel facebook = new SocialChannel("Facebook");
        public static final SocialChannel kakaoTalk = new SocialChannel("KakaoTalk");
        public static final SocialChannel kakaoStory = new SocialChannel("KakaoStory");
        public static final SocialChannel line = new SocialChannel("Line");
        public static final SocialChannel whatsApp = new SocialChannel("whatsApp");
        public static final SocialChannel qq = new SocialChannel("QQ");
        public static final SocialChannel weChat = new SocialChannel("WeChat");
        public static final SocialChannel sms = new SocialChannel("SMS");
        public static final SocialChannel email = new SocialChannel("Email");
        public static final SocialChannel copyUrl = new SocialChannel("copyUrl");
        public static final SocialChannel etc = new SocialChannel("ETC");
        public String name;

        /**
         * Unlike PaymentMethod.fromName, an unmatched name yields a new SocialChannel carrying
         * that name, so callers can compare by name but not by identity with the constants.
         * "EMAIL" returns the email constant; "Forum" returns a fresh instance named "Forum".
         */
        public static SocialChannel fromName(String name){
            if (name.equalsIgnoreCase(facebook.getName()))
                return facebook;
            if (name.equalsIgnoreCase(kakaoTalk.getName()))
                return kakaoTalk;
            if (name.equalsIgnoreCase(kakaoStory.getName()))
                return kakaoStory;
            if (name.equalsIgnoreCase(line.getName()))
                return line;
            if (name.equalsIgnoreCase(whatsApp.getName()))
                return whatsApp;
            if (name.equalsIgnoreCase(qq.getName()))
                return qq;
            if (name.equalsIgnoreCase(weChat.getName()))
                return weChat;
            if (name.equalsIgnoreCase(sms.getName()))
                return sms;
            if (name.equalsIgnoreCase(email.getName()))
                return email;
            if (name.equalsIgnoreCase(copyUrl.getName()))
                return copyUrl;
            if (name.equalsIgnoreCase(etc.getName()))
                return etc;

            return new SocialChannel(name);
        }

        public SocialChannel(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Product payload with chainable setters. Unset fields keep the defaults below, so a bare
     * product has quantity 1, zero prices, an empty id and name, and null currency and categories.
     */
    public static class CommerceProduct {
        public String productId = "";
        public String productName = "";
        public double price = 0.0;
        public int quantity = 1;
        public double salePrice = 0.0;
        public double discountAmount = 0.0;
        public CountryCurrency currency;
        public JSONObject attributes = new JSONObject();
        public CommerceCategories categories;

        public CommerceProduct setProductName(String name) {
            productName = name;
            return this;
        }

        public CommerceProduct setProductId(String id) {
            productId = id;
            return this;
        }

        public CommerceProduct setPrice(double num) {
            price = num;
            return this;
        }

        public CommerceProduct setQuantity(int num) {
            quantity = num;
            return this;
        }

        public CommerceProduct setSalePrice(double num) {
            salePrice = num;
            return this;
        }

        public JSONObject getAttributes() {
            return attributes;
        }

        /**
         * A null model keeps the current attributes. Otherwise they are replaced by the model's
         * refined and truncated JSON, not merged with it.
         */
        public CommerceProduct setAttributes(EventAttributes model) {
            if (model == null) {
                return this;
            }
            attributes = model.toTruncatedJson("CommerceProductModel");
            return this;
        }

        public CommerceCategories getCategories() {
            return categories;
        }

        public CommerceProduct setCategories(CommerceCategories categories) {
            this.categories = categories;
            return this;
        }

        public CountryCurrency getCurrency() {
            return currency;
        }

        public CommerceProduct setCurrency(CountryCurrency currency) {
            this.currency = currency;
            return this;
        }

        public double getSalePrice() {
            return salePrice;
        }

        public double getPrice() {
            return price;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public int getQuantity() {
            return quantity;
        }


    }

    public static class CommerceCategories {
        public LinkedList<String> categories = new LinkedList<>();

        /**
         * At most five categories are kept. Null or empty strings are skipped without using a
         * slot, and a sixth add is logged and dropped; for example, adding "a", "", "b" stores two
         * entries.
         */
        public CommerceCategories addCategory(String category) {
            if (categories.size() < 5) {
                if (!CommonUtils.isNullOrEmpty(category)) {
                    categories.add(category);
                }
            }
            else {
                AbxLog.d("Skip adding more categories, MAX_COMMERCE_CATEGORY_NUMBER is 5", true);
            }
            return this;
        }
    }

    /**
     * Pairs a country code with a currency code; toString returns the currency code, which
     * fromCurrencyCode matches against.
     */
    public static class CountryCurrency {
        public String countryCode;
        public String currencyCode;

        public CountryCurrency(String countryCode, String currencyCode) {
            this.countryCode = countryCode;
            this.currencyCode = currencyCode;
        }

        public static final CountryCurrency krw = new CountryCurrency("KR", "KRW");
        public static final CountryCurrency usd = new CountryCurrency("US", "USD");
        public static final CountryCurrency jpy = new CountryCurrency("JP", "JPY");
        public static final CountryCurrency eur = new CountryCurrency("EU", "EUR");
        public static final CountryCurrency gbp = new CountryCurrency("UK", "GBP");
        public static final CountryCurrency cny = new CountryCurrency("CH", "CNY");
        public static final CountryCurrency twd = new CountryCurrency("TW", "TWD");
        public static final CountryCurrency hkd = new CountryCurrency("HK", "HKD");
        public static final CountryCurrency idr = new CountryCurrency("ID", "IDR");
        public static final CountryCurrency inr = new CountryCurrency("IN", "INR");
        public static final CountryCurrency rub = new CountryCurrency("RU", "RUB");
        public static final CountryCurrency thb = new CountryCurrency("TH", "THB");
        public static final CountryCurrency vnd = new CountryCurrency("VN", "VND");
        public static final CountryCurrency myr = new CountryCurrency("MY", "MYR");

        /**
         * Matches the currency code case-insensitively, so "usd" returns the usd constant. An
         * unknown code yields a new instance with that code in both fields, so "CAD" gives
         * countryCode and currencyCode both "CAD". A null code throws NullPointerException.
         */
        public static CountryCurrency fromCurrencyCode(String currencyCode) {
            if (currencyCode.equalsIgnoreCase(krw.toString())) {
                return krw;
            } else if (currencyCode.equalsIgnoreCase(usd.toString())) {
                return usd;
            } else if (currencyCode.equalsIgnoreCase(jpy.toString())) {
                return jpy;
            } else if (currencyCode.equalsIgnoreCase(eur.toString())) {
                return eur;
            } else if (currencyCode.equalsIgnoreCase(gbp.toString())) {
                return gbp;
            } else if (currencyCode.equalsIgnoreCase(cny.toString())) {
                return cny;
            } else if (currencyCode.equalsIgnoreCase(twd.toString())) {
                return twd;
            } else if (currencyCode.equalsIgnoreCase(hkd.toString())) {
                return hkd;
            } else if (currencyCode.equalsIgnoreCase(idr.toString())) {
                return idr;
            } else if (currencyCode.equalsIgnoreCase(inr.toString())) {
                return inr;
            } else if (currencyCode.equalsIgnoreCase(rub.toString())) {
                return rub;
            } else if (currencyCode.equalsIgnoreCase(thb.toString())) {
                return thb;
            } else if (currencyCode.equalsIgnoreCase(vnd.toString())) {
                return vnd;
            } else if (currencyCode.equalsIgnoreCase(myr.toString())) {
                return myr;
            } else {
                return new CountryCurrency(currencyCode, currencyCode);
            }
        }

        @Override
        public String toString() {
            return currencyCode;
        }
    }

    /**
     * Named login-provider constants plus a numeric lookup; toString returns the display name.
     */
    public static class LoginProvider {
        public static final LoginProvider kakao = new LoginProvider("Kakao");
        public static final LoginProvider naver = new LoginProvider("Naver");
        public static final LoginProvider line = new LoginProvider("Line");
        public static final LoginProvider google = new LoginProvider("Google");
        public static final LoginProvider facebook = new LoginProvider("Facebook");
        public static final LoginProvider twitter = new LoginProvider("Twitter");
        public static final LoginProvider whatsApp = new LoginProvider("whatsApp");
        public static final LoginProvider qq = new LoginProvider("QQ");
        public static final LoginProvider weChat = new LoginProvider("WeChat");
        public static final LoginProvider userId = new LoginProvider("UserId");
        public static final LoginProvider etc = new LoginProvider("ETC");
        public static final LoginProvider skTid = new LoginProvider("SkTid");
        public static final LoginProvider appleId = new LoginProvider("AppleId");
        public String name;

        public LoginProvider(final String name) {
            this.name = name;
        }

        /**
         * Codes 1 through 10 follow the declaration order up to userId, and 12 and 13 map to the
         * two constants declared after etc. Code 11, 0 and any other value return etc.
         */
        public static LoginProvider fromCode(int code) {
            if (code == 1) {
                return kakao;
            } else if (code == 2) {
                return naver;
            } else if (code == 3) {
                return line;
            } else if (code == 4) {
                return google;
            } else if (code == 5) {
                return facebook;
            } else if (code == 6) {
                return twitter;
            } else if (code == 7) {
                return whatsApp;
            } else if (code == 8) {
                return qq;
            } else if (code == 9) {
                return weChat;
            } else if (code == 10) {
                return userId;
            } else if (code == 12) {
                return skTid;
            } else if (code == 13) {
                return appleId;
            } else {
                return etc;
            }
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
