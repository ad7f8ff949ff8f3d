/*
 * Shows an in-app message as HTML in a WebView and turns page failures, back presses and
 * sticky-banner swipes into InAppMessageManager.onClose calls, each with its own close reason.
 * loadMessage must run before any page loads: it installs the chrome client, the JavaScript
 * bridge, the settings and an InAppWebViewClient holding the message HTML. That client injects the
 * HTML into the page once about:blank finishes loading. The manager's shared hidden flag, set
 * while the view animates, makes back-key and swipe handling skip the close.
 */
package io.selvedex.sdk.inappwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppCloseReason;
import io.selvedex.sdk.q.InAppMessageManager;
import io.selvedex.sdk.utils.CommonUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class InAppMessageWebView extends WebView {
    /**
     * Stays null when the static block's lookup fails, and destroy() then skips the reset.
     */
    public static Field configCallbackField;
    /**
     * Self reference that InAppWebViewClient and AnimationEndListener use to reach this view.
     */
    public InAppMessageWebView thisView;
    /**
     * Set after the first about:blank finish, so a later about:blank finish does not append the
     * message HTML a second time.
     */
    public boolean isLoadHtml = false;

    public InAppMessageWebView(Context context, AttributeSet attributeSet) {
        // The attribute set is dropped and the application context is used, so getContext() in
        // loadMessage also returns the application context.
        super(context.getApplicationContext(), null);
        this.thisView = this;

        // Setting a listener, even one that does nothing, makes the view clickable.
        setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
    }

    /**
     * Clears cache, history and form data first, so nothing from an earlier page carries into this
     * message. The client built here carries the HTML and type that onPageFinished later injects.
     */
    public void loadMessage(DfnInAppMessage message, JsBridge bridge) {
        clearCache(true);
        clearHistory();
        clearFormData();
        clearView();

        // A transparent background lets the activity show around the message's own HTML.
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebChromeClient webChromeClient =
                new WebChromeClient() {
                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        // Supplies a 1x1 bitmap as the default video poster in place of the
                        // WebView's built-in image.
                        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        AbxLog.d("webView#onConsoleMessage"
                                + " Line:" + consoleMessage.lineNumber()
                                + ". SourceId:" + consoleMessage.sourceId()
                                + ". Log Level:" + consoleMessage.messageLevel()
                                + ". Message:" + consoleMessage.message(), true);
                        // Returning true marks the message as handled, so page console output is
                        // reported only through AbxLog.
                        return true;
                    }
                };

        setWebChromeClient(webChromeClient);
        // With waivedWhenNotVisible set to true, the bound priority is dropped while the view is
        // not visible.
        setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        // The page reaches JsBridge.invoke through this name, and an interface is only visible to
        // pages loaded after it was added.
        addJavascriptInterface(bridge, "selvedexBridge");
        setWebViewClient(new InAppWebViewClient(message.getHtml(), message.getType()));

        WebSettings webSettings = getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is needed both for the evaluateJavascript injection and for the page's calls
        // back through the bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Only sticky banners get the swipe listener. The GestureHandler passed here declares no
        // methods, so SwipeGestureListener acts on InAppMessageManager directly.
        if ("sticky_banner".equals(message.getType())) {
            setOnTouchListener(new SwipeTouchListener(getContext(), new GestureHandler() {
            }));
        }
    }

    @Override
    public void destroy() {
        // The static field is reset before teardown, and any reflection exception is ignored so
        // that super.destroy() still runs.
        try {
            if (configCallbackField != null) {
                configCallbackField.set(null, null);
            }
        } catch (Exception ignored) {
        }
        super.destroy();
    }

    /**
     * Handles the back key when the view is not in touch mode by closing the in-app message.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In touch mode the event takes the default path. The back-key check below applies only
        // outside touch mode, and onKeyDown holds the same check for key events that reach it.
        if (isInTouchMode()) {
            return super.dispatchKeyEvent(event);
        } else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // While the manager's hidden flag is set (AnimationEndListener sets it during an
                // animation), the back key is passed on instead of closing the message.
                if (InAppMessageManager.InstanceHolder.INSTANCE.hidden.get()) {
                    return super.dispatchKeyEvent(event);
                } else {
                    InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.KEY_DOWN_KEYCODE_BACK);
                    // Returning true consumes the back press, so nothing further handles it.
                    return true;
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as dispatchKeyEvent: unless hidden is set, close with KEY_DOWN_KEYCODE_BACK
        // and consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (InAppMessageManager.InstanceHolder.INSTANCE.hidden.get()) {
                return super.onKeyDown(keyCode, event);
            } else {
                InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.KEY_DOWN_KEYCODE_BACK);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // Reflective handle to BrowserFrame.sConfigCallback, cleared in destroy()
    static {
        // If the class or field cannot be found, the exception is swallowed and
        // configCallbackField stays null.
        try {
            Class<?> c = Class.forName("android.webkit.BrowserFrame");
            configCallbackField = c.getDeclaredField("sConfigCallback");
            // Makes the private static field writable from destroy().
            configCallbackField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    /**
     * WebViewClient implementation for handling page-level events of WebView.
     */
    public class InAppWebViewClient extends WebViewClient {
        public String html; // in-app message HTML content that should be loaded
        /**
         * Message type; "sticky_banner" selects the sticky append function. onPageFinished calls
         * equals on it, so it must not be null.
         */
        public String type;

        public InAppWebViewClient(String html, String type) {
            this.html = html;
            this.type = type;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AbxLog.d("onPageStarted url: " + url, true);
        }

        /**
         * Called when page load is complete, using it to insert HTML document into webview.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AbxLog.d("onPageFinished url: " + url, true);
            // Only an about:blank finish injects the HTML; any other URL that finishes is only
            // logged.
            if ("about:blank".equals(url)) {
                if (!isLoadHtml) {
                    // JSONObject.quote wraps the HTML in double quotes and escapes quotes,
                    // backslashes and control characters, so it can be pasted into a JavaScript
                    // call as a string literal; for example, a"b becomes "a\"b".
                    String htmlLiteral = JSONObject.quote(html);
                    // Sticky banners call a different function on the page's DfnPopUp object than
                    // other message types do.
                    if(type.equals("sticky_banner")) {
                        thisView.evaluateJavascript("DfnPopUp.appendHTMLForNativeSticky(" + htmlLiteral + ")", null);
                    }else {
                        thisView.evaluateJavascript("DfnPopUp.appendHTMLForNative(" + htmlLiteral + ")", null);
                    }
                }
                isLoadHtml = true;
            }
        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // When the error object is null, -1 and an empty text are what get logged.
            int errCd = -1;
            CharSequence errMsg = "";

            if (CommonUtils.notNull(error)) {
                errCd = error.getErrorCode();
                errMsg = error.getDescription();
            }
            AbxLog.w("onReceivedError: " + errCd + "/" + errMsg, true);
            // Only a failed page closes the message, not a failed image or script on it.
            if (request.isForMainFrame()) {
                InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.WEB_VIEW_ERROR);
            }
        }

        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
            // Same handling as onReceivedError, but for HTTP status errors: a 404 on the main page
            // closes the message with WEB_VIEW_HTTP_ERROR, while a 404 on an image only logs.
            int errCd = -1;
            String errMsg = "";

            if (CommonUtils.notNull(response)) {
                errCd = response.getStatusCode();
                errMsg = response.getReasonPhrase();
            }
            AbxLog.w("onReceivedHttpError: " + errCd + "/" + errMsg, true);
            if (request.isForMainFrame()) {
                InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.WEB_VIEW_HTTP_ERROR);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // With no detail the decision is left to the default WebViewClient handling.
            if (CommonUtils.isNull(detail)) {
                AbxLog.d("RenderProcessGoneDetail is null", true);
                return super.onRenderProcessGone(view, detail);
            }

            if (detail.didCrash()) {
                AbxLog.d("webview rendering process crashed", true);
                // Handled here, so the app is not killed with the renderer.
                InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.ERROR);
                return true;
            } else {
                // A renderer stopped by the system rather than by a crash closes with
                // CLOSE_BY_SYSTEM_KILL and is also reported as handled.
                InAppMessageManager.InstanceHolder.INSTANCE.onClose(InAppCloseReason.CLOSE_BY_SYSTEM_KILL);
                return true;
            }
        }
    }

    /**
     * Declares no methods; the swipe classes below only store it.
     */
    public interface GestureHandler {
    }

    /**
     * Feeds the view's touch events to a GestureDetector; only a qualifying horizontal fling has
     * an effect, which is closing the message.
     */
    public class SwipeTouchListener implements OnTouchListener {

        public final GestureDetector gestureDetector;

        public SwipeTouchListener(Context context, GestureHandler gestureHandler) {
            gestureDetector = new GestureDetector(context, new SwipeGestureListener(gestureHandler));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the detector reports the event handled (a fling past the thresholds), the
            // WebView's own touch handling is skipped for that event. Otherwise the WebView
            // scrolls and clicks as usual.
            return gestureDetector.onTouchEvent(event);
        }

        public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Stored only; GestureHandler has no methods to call.
             */
            public GestureHandler callback;

            public SwipeGestureListener(GestureHandler gestureHandler) {
                this.callback = gestureHandler;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false leaves the down event to the WebView, while the detector keeps
                // tracking the gesture and can still report a fling.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    // A fling counts as horizontal when |diffX| > |diffY|, and it acts only when
                    // |diffX| and |velocityX| both exceed 30. Example: x 100→160, y moves 20,
                    // velocityX 500 gives diffX 60, which is above 30 and above 20, so it is a
                    // right swipe.
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 30 && Math.abs(velocityX) > 30) {
                            InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
                            // A positive diffX closes with CLOSE_BY_SWIPE_RIGHT and a negative one
                            // with CLOSE_BY_SWIPE_LEFT; while hidden is set, only a warning is
                            // logged.
                            if (diffX > 0) {
                                if (!manager.hidden.get()) {
                                    manager.onClose(InAppCloseReason.CLOSE_BY_SWIPE_RIGHT);
                                } else {
                                    AbxLog.w("inAppMessage is Animating..", true);
                                }
                            } else {
                                if (!manager.hidden.get()) {
                                    manager.onClose(InAppCloseReason.CLOSE_BY_SWIPE_LEFT);
                                } else {
                                    AbxLog.w("inAppMessage is Animating..", true);
                                }
                            }
                            // The fling is reported as handled once it passes the thresholds, even
                            // when the close was skipped because hidden was set.
                            result = true;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }
        }
    }
}
