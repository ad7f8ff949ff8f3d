package io.selvedex.sdk.q;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappwebview.InAppMessageWebView;

/**
 * Puts a message's web view on an activity. The view stays invisible until the page reports
 * loadComplete (LoadCompleteRunnable).
 */
public class InAppMessageViewWrapper {
    public final DfnInAppMessage message;
    public final InAppMessageMarker marker;
    public InAppMessageWebView webView;

    public InAppMessageViewWrapper(DfnInAppMessage message, InAppMessageMarker marker) {
        this.message = message;
        this.marker = marker;
    }

    /**
     * A sticky banner spans the width at its position (top unless "bottom"); the other types fill
     * the content area. The blank page loads the common script, and InAppWebViewClient then hands
     * it the message's HTML. The flag is not used here.
     */
    public void open(Activity activity, DfnInAppMessage message, boolean flag, String commonJsUrl) {
        FrameLayout.LayoutParams params;
        if ("sticky_banner".equals(message.getType())) {
            int gravity = "bottom".equals(message.getPosition()) ? Gravity.BOTTOM : Gravity.TOP;
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        webView.setVisibility(View.INVISIBLE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(webView, params);

        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<script src=\"" + TextUtils.htmlEncode(commonJsUrl) + "\"></script>"
                + "</head><body></body></html>";
        webView.loadDataWithBaseURL("about:blank", page, "text/html", "utf-8", null);
    }
}
