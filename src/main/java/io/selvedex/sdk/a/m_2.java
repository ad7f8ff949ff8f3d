package io.selvedex.sdk.a;

import android.os.Handler;
import android.os.Looper;

import io.selvedex.sdk.tracker.EventTrackerImpl;

/**
 * Upload scheduler of the event queue: an upload starts once a events are queued, and every b
 * milliseconds while the timer runs.
 */
public class m_2 {
    public int a = 30;
    public long b = 60000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public m_2(final EventTrackerImpl tracker) {
        tick = new Runnable() {
            @Override
            public void run() {
                tracker.flush();
                handler.postDelayed(this, b);
            }
        };
    }

    /**
     * Restarts the timer, so the next upload is b milliseconds from now.
     */
    public void a() {
        b();
        handler.postDelayed(tick, b);
    }

    public void b() {
        handler.removeCallbacks(tick);
    }
}
