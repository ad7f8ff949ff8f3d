/*
 * Singleton that forwards SDK deeplink, deferred deeplink and in-app message click callbacks to
 * Flutter through four event channels. initChannels creates the channels, and startListening then
 * registers this one object as the stream handler for all of them. When Dart subscribes, onListen
 * stores a sink chosen by the argument Dart passes; each SDK callback posts to the main looper and
 * writes to its sink if one is set. A deeplink that arrives before a subscriber is held and sent
 * on the next listen. stopListening detaches the handlers and clears every sink.
 */
package selvedex.eventchannel;

import app.bridge.SelveDexFacade;

import io.selvedex.sdk.component.AbxLog;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import org.json.JSONException;
import org.json.JSONObject;

class SelvedexEventStreams implements EventChannel.StreamHandler,
        SelveDexFacade.DeeplinkUriListener,
        SelveDexFacade.DeferredUriListener,
        SelveDexFacade.InAppClickListener {

    /**
     * One instance serves all four channels, so channel identity cannot come from the handler and
     * is taken from the listen argument instead.
     */
    private static final SelvedexEventStreams INSTANCE = new SelvedexEventStreams();

    private EventChannel deeplinkChannel;
    private EventChannel deferredDeeplinkChannel;
    private EventChannel pushRemoteCallbackChannel;
    private EventChannel inAppMessageClickChannel;

    /**
     * Each sink stays null until Dart listens with the matching key; while it is null, events for
     * that stream are either buffered or dropped.
     */
    private EventChannel.EventSink deeplinkSink;
    private EventChannel.EventSink deferredDeeplinkSink;
    private EventChannel.EventSink pushRemoteCallbackSink;
    private EventChannel.EventSink inAppMessageClickSink;

    // Values held until a listener subscribes to the matching stream.
    private String pendingDeeplink;
    private String pendingPushRemoteCallback;

    private SelvedexEventStreams() {
    }

    public static SelvedexEventStreams getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDeferredUri(final String uri) {
        // Flutter requires event sinks to be called on the platform main thread, and SDK callbacks
        // may arrive on another thread. A deferred deeplink that arrives with no listener is
        // dropped, not buffered.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (deferredDeeplinkSink != null) {
                    deferredDeeplinkSink.success(uri);
                }
            }
        });
    }

    @Override
    public void onInAppClick(final String actionId, final String actionType, final String actionArg, boolean isClosed) {
        // The JSON is built on the calling thread. If a put fails, the error is logged and the
        // partly filled object is still posted.
        final JSONObject json = new JSONObject();
        try {
            json.put("actionId", actionId);
            json.put("actionType", actionType);
            json.put("actionArg", actionArg);
            json.put("isClosed", isClosed);
        } catch (JSONException e) {
            AbxLog.e("onReceiveInAppMessageClick() parse error", e, false);

        }

        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (inAppMessageClickSink != null) {
                    inAppMessageClickSink.success(json.toString());
                }
                // A click whose action is a deeplink also feeds the deeplink stream. For example,
                // actionType "deeplink_and_close" sends the JSON to the click stream and actionArg
                // to the deeplink stream. Unlike onUri, nothing is buffered here.
                if (deeplinkSink != null && (actionType.equals("deeplink") || actionType.equals("deeplink_and_close"))) {
                    deeplinkSink.success(actionArg);
                }
            }
        });

    }

    @Override
    public void onUri(final String uri) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (deeplinkSink != null) {
                    deeplinkSink.success(uri);
                } else {
                    pendingDeeplink = uri;
                }
            }
        });
    }

    /**
     * This must run before startListening and again after every stopListening, because the channel
     * fields are nulled on stop.
     */
    public void initChannels(BinaryMessenger messenger) {
        deeplinkChannel = new EventChannel(messenger, "com.selvedex.eventChannel.deeplink");
        deferredDeeplinkChannel = new EventChannel(messenger, "com.selvedex.eventChannel.deferredDeeplink");
        pushRemoteCallbackChannel = new EventChannel(messenger, "com.selvedex.eventChannel.pushRemoteCallback");
        inAppMessageClickChannel = new EventChannel(messenger, "com.selvedex.eventChannel.onReceiveInAppMessageClick");

    }

    /**
     * The same handler object is set on all four channels.
     */
    void startListening() {
        deeplinkChannel.setStreamHandler(this);
        deferredDeeplinkChannel.setStreamHandler(this);
        pushRemoteCallbackChannel.setStreamHandler(this);
        inAppMessageClickChannel.setStreamHandler(this);
    }

    void stopListening() {
        deeplinkChannel.setStreamHandler(null);
        deferredDeeplinkChannel.setStreamHandler(null);
        pushRemoteCallbackChannel.setStreamHandler(null);
        inAppMessageClickChannel.setStreamHandler(null);

        deeplinkChannel = null;
        deferredDeeplinkChannel = null;
        pushRemoteCallbackChannel = null;
        inAppMessageClickChannel = null;

        // An argument that names no stream makes onCancel clear all four sinks, so no event is
        // sent after stopping.
        onCancel("");
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Routing uses the Dart-side argument, such as "com.selvedex.stream.deeplink", not the
        // channel names. An unknown key leaves its sink unstored, so that subscriber receives
        // nothing.
        String channelKey = o.toString();
        switch (channelKey) {
            case "com.selvedex.stream.deeplink":
                deeplinkSink = eventSink;
                // The buffered deeplink is delivered once and then cleared, so a later re-listen
                // does not replay it.
                if (pendingDeeplink != null && deeplinkSink != null) {
                    deeplinkSink.success(pendingDeeplink);
                    pendingDeeplink = null;
                }
                break;

            case "com.selvedex.stream.deferredDeeplink":
                deferredDeeplinkSink = eventSink;
                break;

            case "com.selvedex.stream.pushRemoteCallback":
                pushRemoteCallbackSink = eventSink;

                // The buffered push callback is sent once to the new listener and then cleared.
                if (pendingPushRemoteCallback != null && pushRemoteCallbackSink != null) {
                    pushRemoteCallbackSink.success(pendingPushRemoteCallback);
                    pendingPushRemoteCallback = null;
                }

                break;

            case "com.selvedex.stream.onReceiveInAppMessageClick":
                inAppMessageClickSink = eventSink;
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancel(Object o) {
        // Dart cancels with the key it listened with, which clears only that stream's sink.
        switch (String.valueOf(o)) {
            case "com.selvedex.stream.deeplink":
                deeplinkSink = null;
                break;

            case "com.selvedex.stream.deferredDeeplink":
                deferredDeeplinkSink = null;
                break;

            case "com.selvedex.stream.pushRemoteCallback":
                pushRemoteCallbackSink = null;
                break;

            case "com.selvedex.stream.onReceiveInAppMessageClick":
                inAppMessageClickSink = null;
                break;

            // Any unrecognised key, including a null argument that String.valueOf turns into
            // "null", clears all four sinks.
            default:
                deeplinkSink = null;
                deferredDeeplinkSink = null;
                pushRemoteCallbackSink = null;
                inAppMessageClickSink = null;
                break;
        }
    }
}
