package io.selvedex.sdk.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
    /**
     * A vertical slide; fromY and toY are fractions of the view's own height.
     */
    public static Animation createSlideAnimation(float fromY, float toY, long durationMs, boolean fillAfter) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMs);
        animation.setFillAfter(fillAfter);
        return animation;
    }
}
