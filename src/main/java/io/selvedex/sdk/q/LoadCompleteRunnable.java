package io.selvedex.sdk.q;

import android.view.View;

/**
 * Runs on the UI thread once the page has loaded: shows the view and marks the message shown.
 */
public class LoadCompleteRunnable implements Runnable {
    public final InAppMessageViewWrapper wrapper;

    public LoadCompleteRunnable(InAppMessageViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.webView.setVisibility(View.VISIBLE);
        InAppMessageManager.InstanceHolder.INSTANCE.setShown(true);
        InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
    }
}
