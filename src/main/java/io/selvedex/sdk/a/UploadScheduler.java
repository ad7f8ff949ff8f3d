package io.selvedex.sdk.a;

import android.os.Handler;
import android.os.Looper;

import io.selvedex.sdk.tracker.EventTrackerImpl;

/**
 * Upload scheduler of the event queue: an upload starts once countInterval events are queued,
 * and every timeInterval milliseconds while the timer runs.
 */
public class UploadScheduler {
    public int countInterval = 30;
    public long timeInterval = 60000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public UploadScheduler(final EventTrackerImpl tracker) {
        tick = new Runnable() {
            @Override
            public void run() {
                tracker.flush();
                handler.postDelayed(this, timeInterval);
            }
        };
    }

    /**
     * Restarts the timer, so the next upload is timeInterval milliseconds from now.
     */
    public void restart() {
        stop();
        handler.postDelayed(tick, timeInterval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
