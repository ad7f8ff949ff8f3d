package io.selvedex.sdk.q;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Runs on the UI thread: takes the message's web view off the screen and destroys it.
 */
public class DismissViewRunnable implements Runnable {
    public final InAppMessageViewWrapper wrapper;
    public final Activity activity;

    public DismissViewRunnable(InAppMessageViewWrapper wrapper, Activity activity) {
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The view's own parent is used, as the activity that opened it may no longer be current.
        ViewGroup parent = (ViewGroup) wrapper.webView.getParent();
        if (parent != null) {
            parent.removeView(wrapper.webView);
        }
        wrapper.webView.destroy();
    }
}
