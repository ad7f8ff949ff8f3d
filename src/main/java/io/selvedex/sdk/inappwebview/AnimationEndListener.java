/*
 * Keeps the shared in-app manager's hidden flag set while a view animation runs, and on its end
 * clears both the flag and the view's animation; back-key and swipe closing both check that flag.
 */
package io.selvedex.sdk.inappwebview;

import android.view.animation.Animation;

import io.selvedex.sdk.q.InAppMessageManager;

/**
 * Animation Listener
 */
public class AnimationEndListener implements Animation.AnimationListener {

    public final InAppMessageWebView webView;

    public AnimationEndListener(InAppMessageWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onAnimationStart(Animation animation) {

        InAppMessageManager.InstanceHolder.INSTANCE.hidden.set(true);

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        webView.thisView.clearAnimation();
        InAppMessageManager.InstanceHolder.INSTANCE.hidden.set(false);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
