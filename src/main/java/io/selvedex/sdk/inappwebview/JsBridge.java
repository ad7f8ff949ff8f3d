/*
 * Receives the JSON strings the in-app page sends through the WebView's JavaScript interface and
 * turns them into native actions. A "loadComplete" call is forwarded to the factory. An "onClick"
 * call is routed by action_type to a handler that closes the message through InAppMessageManager
 * and may also open a link or save the don't-show-today choice. After that, sendClickEvent tracks
 * a click event and notifies InAppMessageClickDispatcher. All handlers share the context, host,
 * factory and message given at construction.
 */
package io.selvedex.sdk.inappwebview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppButtonAction;
import io.selvedex.sdk.domain.model.InAppCloseReason;
import io.selvedex.sdk.p.EventRecord;
import io.selvedex.sdk.q.InAppMessageManager;
import io.selvedex.sdk.listener.InAppMessageClickDispatcher;
import io.selvedex.sdk.tracker.EventTracker;
import io.selvedex.sdk.ui.inappmessage.InAppMessageHost;
import io.selvedex.sdk.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class JsBridge {
    /**
     * The factory passes the application context; link intents started from it carry
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;
    public InAppMessageHost host;
    /**
     * Receives loadComplete and supplies the tracker; invoke does nothing at all while it is null.
     */
    public WebInAppMessageFactory factory;
    public DfnInAppMessage message;

    public JsBridge(Context context, InAppMessageHost host, WebInAppMessageFactory factory, DfnInAppMessage message) {
        this.context = context;
        this.host = host;
        this.factory = factory;
        this.message = message;
    }

    /**
     * Expects a JSON object string such as
     * {"method_name":"onClick","action_type":"close","action_id":"b1"}. Unknown method names and
     * action types are ignored; malformed JSON or a missing action_type ends in the catch below
     * with nothing done.
     */
    @JavascriptInterface
    public void invoke(String data) {

        AbxLog.d("selvedexBridge:invoke:" + data, true);

        if (CommonUtils.isNull(factory)) {
            AbxLog.e("webViewFactory is null", true);
            return;
        }

        try {
            if (data != null) {

                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("method_name")) {

                    String jsMethodName = jsonObject.getString("method_name");
                    if (jsMethodName.equals("loadComplete")) {

                        factory.onLoadComplete();

                    } else if (jsMethodName.equals("onClick")) {

                        String actionType = jsonObject.getString("action_type");
                        // action_id and action_arg are optional and default to an empty string;
                        // action_arg reaches the handlers as the link to open.
                        String actionId = jsonObject.has("action_id") ? jsonObject.getString("action_id") : "";
                        String actionArg = jsonObject.has("action_arg") ? jsonObject.getString("action_arg") : "";

                        if (actionType.equals("close")) {
                            handleClose(actionId, actionArg);
                        } else if (actionType.equals("dont_show_me_today_and_close")) {
                            handleDontShowTodayAndClose(actionId, actionArg);
                        } else if (actionType.equals("deeplink_and_close")) {
                            handleDeeplinkAndClose(actionId, actionArg);
                        } else if (actionType.equals("weblink")) {
                            handleWeblink(actionId, actionArg);
                        } else if (actionType.equals("weblink_and_close")) {
                            handleWeblinkAndClose(actionId, actionArg);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the message's growth parameters cannot be read, the map stays empty. The campaign id is
     * added only when absent, while action_id and event_type "click" always overwrite. The
     * dispatcher's closing flag is true for the four close actions; of the actions passed in here,
     * only WEBLINK gets false.
     */
    public final void sendClickEvent(String actionId, InAppButtonAction actionType, String deepLink) {
        Map<String, Object> growthEventParam = new HashMap<>();
        try {
            growthEventParam = CommonUtils.getMapFromJSONObject(message.growthEventParam.getJson());
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        if (!growthEventParam.containsKey("abx:gf:campaign_id")) {
            growthEventParam.put("abx:gf:campaign_id", message.getCampaignId());
        }

        growthEventParam.put("abx:gf:action_id", actionId);
        growthEventParam.put("abx:gf:event_type", "click");

        EventTracker tracker = factory.tracker;
        EventRecord eventRecord = new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(growthEventParam, CommonUtils.FixType.PREFIX), 0L, 0L);
        tracker.track(eventRecord);

        InAppMessageClickDispatcher.InstanceHolder.INSTANCE.dispatchClick(actionId, actionType.actionName, deepLink,
                InAppButtonAction.CLOSE.equals(actionType)
                        || InAppButtonAction.DEEPLINK_AND_CLOSE.equals(actionType)
                        || InAppButtonAction.WEBLINK_AND_CLOSE.equals(actionType)
                        || InAppButtonAction.DONT_SHOW_ME_TODAY_AND_CLOSE.equals(actionType));
    }

    public void handleClose(String actionId, String deepLink) {
        AbxLog.d("selvedexBridge:close" + "/" + actionId + "/" + deepLink, true);

        InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.ON_CLICK_FROM_CLOSE_BUTTON);

        // The message is closed either way, but the click event is sent only when actionId is
        // non-empty; the other handlers send it unconditionally.
        if (CommonUtils.isNullOrEmpty(actionId)) return;

        sendClickEvent(actionId, InAppButtonAction.CLOSE, deepLink);
    }

    /**
     * Closes first, then opens actionArg as a VIEW intent. If no activity can handle the URI, the
     * failure is only logged and the click event is still sent.
     */
    public void handleDeeplinkAndClose(String actionId, String deepLink) {
        AbxLog.d("selvedexBridge:deeplink_and_close" + "/" + actionId + "/" + deepLink, true);

        InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.OPEN_DEEPLINK_AND_CLOSE);


        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // NEW_TASK is required because the intent is started from a context that is not an
        // Activity.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AbxLog.d("selvedexBridge: ActivityNotFoundException, button action url was " + deepLink, true);
        }

        sendClickEvent(actionId, InAppButtonAction.DEEPLINK_AND_CLOSE, deepLink);
    }

    /**
     * Saves the campaign id with the English short weekday name (such as "Mon") and the current
     * time plus the default zone's raw offset; for a +9 hour zone, 32400000 ms is added. Then it
     * closes the message and sends the click event.
     */
    public void handleDontShowTodayAndClose(String actionId, String deepLink) {
        AbxLog.d("selvedexBridge:dont_show_me_today_and_close" + "/" + actionId + "/" + deepLink, true);

        final SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.ENGLISH);
        final long localTimeMillis = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        final String dayOfWeek = sdf.format(System.currentTimeMillis());
        host.saveDontShowMeToday(message.getCampaignId(), dayOfWeek, localTimeMillis);

        InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.ON_CLICK_FROM_CLOSE_BUTTON);

        sendClickEvent(actionId, InAppButtonAction.DONT_SHOW_ME_TODAY_AND_CLOSE, deepLink);
    }

    /**
     * The message is closed with OPEN_DEEPLINK, yet the click is reported as WEBLINK, which the
     * dispatcher receives as not closing.
     */
    public void handleWeblink(String actionId, String deepLink) {
        AbxLog.d("selvedexBridge:weblink" + "/" + actionId + "/" + deepLink, true);

        InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.OPEN_DEEPLINK);


        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AbxLog.d("selvedexBridge: ActivityNotFoundException, button action url was " + deepLink, true);
        }

        sendClickEvent(actionId, InAppButtonAction.WEBLINK, deepLink);
    }

    /**
     * Same steps as handleDeeplinkAndClose; only the action reported with the click event differs.
     */
    public void handleWeblinkAndClose(String actionId, String deepLink) {
        AbxLog.d("selvedexBridge:weblink_and_close" + "/" + actionId + "/" + deepLink, true);

        InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.OPEN_DEEPLINK_AND_CLOSE);


        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AbxLog.d("selvedexBridge: ActivityNotFoundException, button action url was " + deepLink, true);
        }

        sendClickEvent(actionId, InAppButtonAction.WEBLINK_AND_CLOSE, deepLink);
    }
}
