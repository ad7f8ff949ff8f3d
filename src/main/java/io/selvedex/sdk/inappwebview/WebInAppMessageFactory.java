/*
 * Shows an in-app message as an InAppMessageWebView held by an InAppMessageViewWrapper and tracks
 * its lifecycle. show stores the message, type, position and carried flag, then builds and opens
 * the view on the UI thread and logs an impression. The page later calls back through JsBridge
 * into onLoadComplete, which posts the wrapper's load-complete step and, for sticky banners, sets
 * a slide-in animation. close resets the manager's shown, inProgress and hidden flags and posts
 * the dismissal to the UI thread.
 */
package io.selvedex.sdk.inappwebview;

import android.app.Activity;
import android.view.animation.Animation;

import io.selvedex.sdk.animation.AnimationFactory;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppCloseReason;
import io.selvedex.sdk.p.EventRecord;
import io.selvedex.sdk.q.DefaultInAppMessageRenderer;
import io.selvedex.sdk.q.DismissViewRunnable;
import io.selvedex.sdk.q.InAppMessageManager;
import io.selvedex.sdk.q.InAppMessageMarker;
import io.selvedex.sdk.q.InAppMessageViewWrapper;
import io.selvedex.sdk.q.LoadCompleteRunnable;
import io.selvedex.sdk.tracker.EventTracker;
import io.selvedex.sdk.ui.inappmessage.InAppMessageHost;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class WebInAppMessageFactory extends DefaultInAppMessageRenderer {
    /**
     * Handed to each JsBridge for the don't-show-today choice; its dataRegistry also supplies the
     * common JS URL.
     */
    public InAppMessageHost host;

    /**
     * InAppMessage WebView Wrapper
     */
    public InAppMessageViewWrapper wrapper;
    /**
     * The view from the latest show; onLoadComplete animates this one.
     */
    public InAppMessageWebView webView;
    /**
     * A carried message skips both the impression event and the sticky slide-in.
     */
    public boolean carried;
    public String type;
    /**
     * Only "bottom" is checked; null or any other value takes the other slide direction.
     */
    public String position;

    public WebInAppMessageFactory(InAppMessageHost host, EventTracker tracker) {
        super(host, tracker);

        this.host = host;
        this.tracker = tracker;
    }

    @Override
    public void show(final Activity activity, DfnInAppMessage message, boolean carried) {
        // These fields are set on the calling thread before the UI work is queued, so
        // onLoadComplete sees this message's type, position and carried flag.
        this.message = message;

        AbxLog.i("createInAppMessage", true);

        this.carried = carried;
        this.type = message.getType();
        this.position = message.getPosition();

        activity.runOnUiThread(() -> showInAppMessage(activity, message, carried));
    }

    private void showInAppMessage(Activity activity, DfnInAppMessage message, boolean carried) {
        try {
            // Each show makes a new view and bridge, replacing the webView and wrapper this
            // factory held before.
            webView = new InAppMessageWebView(activity, null);

            JsBridge bridge = new JsBridge(activity.getApplicationContext(), host, this, message);

            webView.loadMessage(message, bridge);

            wrapper = new InAppMessageViewWrapper(message, new InAppMessageMarker() {});

            wrapper.webView = webView;

            // The common JS URL comes from stored config and is an empty string when none is
            // stored.
            wrapper.open(activity, message, false, host.dataRegistry.getString(ConfigKey.STRING_IN_APP_MESSAGE_COMMON_JS_URL, ""));

            // The impression is logged right after open, before the page reports loadComplete.
            logImpression(message, carried);
        } catch (Exception e) {
            AbxLog.e("createInAppMessage: ", e, true);
            // Any failure while building or opening the view closes the message with ERROR.
            InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.ERROR);
        }
    }

    @Override
    public void close(Activity activity, InAppCloseReason inappCloseReason) {
        AbxLog.d("webViewFactory dismissInAppMessage",true);
        // Without a wrapper nothing happens. With no activity or no view, only inProgress is
        // cleared. Otherwise shown, inProgress and hidden are all reset before the dismissal
        // runnable is posted.
        if (wrapper != null) {
            AbxLog.d("closeInAppMessageView",true);
            if (CommonUtils.isNull(activity)) {
                AbxLog.d("activity is null",true);
                InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
            } else if (CommonUtils.isNull(wrapper.webView)) {
                AbxLog.d("view is null",true);
                InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
            } else {
                InAppMessageManager.InstanceHolder.INSTANCE.setShown(false);
                InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
                InAppMessageManager.InstanceHolder.INSTANCE.hidden.set(false);

                activity.runOnUiThread(new DismissViewRunnable(wrapper, activity));

            }
        }
    }

    /**
     * 인앱 팝업을 사용자에게 보여준 뒤 전송되는 impression 로그
     * carried(carriedOver)일 경우에는 이벤트를 전송하지 않음.
     */
    public final void logImpression(DfnInAppMessage message, boolean carried) {

        if (carried) {
            AbxLog.w("send impression is blocked because it is carried.", true);
            return;
        }

        // Built the same way as the click parameters in JsBridge.sendClickEvent, with event type
        // "impression" and no action id.
        Map<String, Object> growthEventParam = new HashMap<>();
        try {
            growthEventParam = CommonUtils.getMapFromJSONObject(message.growthEventParam.getJson());
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        if (!growthEventParam.containsKey("abx:gf:campaign_id")) {
            growthEventParam.put("abx:gf:campaign_id", message.getCampaignId());
        }

        growthEventParam.put("abx:gf:event_type", "impression");
        EventRecord eventRecord = new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(growthEventParam, CommonUtils.FixType.PREFIX), 0L, 0L);
        tracker.track(eventRecord);
    }

    /**
     * In-App 메시지 리소스 로드가 완성된 후 평톨 애니메이션을 위해 사용하는 함수
     */
    public void onLoadComplete() {
        AbxLog.d("webViewFactory loadComplete",true);
        if (wrapper != null) {
            AbxLog.d("InAppMessageViewWrapper loadComplete",true);
            try {
                if (wrapper.webView != null) {
                    // The wrapper's load-complete step is posted to the view's thread; if posting
                    // throws, inProgress is cleared.
                    wrapper.webView.post(new LoadCompleteRunnable(wrapper));
                }
            } catch (Exception e) {
                AbxLog.e("InAppMessageViewWrapper loadComplete failed. ", e, true);
                InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
            }
        }

        if (this.type != null && this.type.equals("sticky_banner")) {
            // Slide the sticky banner in from its edge unless it was carried over. The page's
            // bridge calls this off the UI thread, so the view is animated from a post.
            if (!carried) {
                webView.post(() -> {
                    try {
                        webView.clearAnimation();
                        Animation animation;
                        // Bottom banners pass 1.0 as the first argument and all others pass -1.0,
                        // each over 500 ms. AnimationEndListener then holds hidden for the
                        // animation's length and clears the view's animation when it ends.
                        if (position != null && position.equals("bottom")) {
                            animation = AnimationFactory.createSlideAnimation(1.0F, 0.0F, 500L, false);
                        } else {
                            animation = AnimationFactory.createSlideAnimation(-1.0F, 0.0F, 500L, false);
                        }
                        animation.setAnimationListener(new AnimationEndListener(webView));
                        webView.setAnimation(animation);
                    } catch (Exception ignored) {
                    }
                });
            }
        }
    }
}
