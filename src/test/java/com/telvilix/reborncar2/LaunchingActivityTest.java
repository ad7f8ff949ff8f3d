/*
 * Checks the splash activity: it starts the car animation and opens MainActivity once, either on a
 * tap of the launch frame or after one second, finishing itself. Pausing before that second drops
 * the delayed open. setUp pauses the Choreographer so the main looper's clock moves only when a
 * test idles it, which keeps the 999 ms and 1 ms steps exact.
 */
package com.telvilix.reborncar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.bridge.SdkTestBase;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

public class LaunchingActivityTest extends SdkTestBase {
    private ActivityController<LaunchingActivity> controller;
    private LaunchingActivity activity;

    @Before
    public void setUp() {
        // The shadow plays the car animation on frames that move the clock (setup()'s visible() runs
        // it past 1 s): paused frames and no window leave the clock to the test.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(LaunchingActivity.class).create().start().resume();
        activity = controller.get();
    }

    private void waitOneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * After the first open, a further second of waiting and another tap must start nothing more,
     * so the open happens only once.
     */
    private void assertOpenedMainOnce() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        waitOneSecond();
        activity.findViewById(R.id.launch_frame).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startsTheCarAnimation() {
        View car = activity.findViewById(R.id.rb_car_img);
        assertEquals(1, shadowOf(car).getAnimations().size());
    }

    @Test
    public void tapOpensMainActivityOnce() {
        activity.findViewById(R.id.launch_frame).performClick();
        assertOpenedMainOnce();
    }

    @Test
    public void opensMainActivityOnceAfterOneSecond() {
        // 999 ms is just short of the delay; the last 1 ms reaches it, and only then is
        // MainActivity started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertOpenedMainOnce();
    }

    @Test
    public void pauseDropsTheDelayedLaunch() {
        // Pausing before the second has passed removes the posted launch, so the activity neither
        // starts MainActivity nor finishes.
        controller.pause();
        waitOneSecond();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
