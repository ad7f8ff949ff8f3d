/*
 * Counts activities between start and stop, so that the SDK's session follows the app coming to
 * the foreground and leaving it. Only the change from zero started activities to one calls
 * startSession on SelveDexFacade.controller, and only the change from one back to zero calls
 * endSession; nothing is called while the controller is null. Resume and pause keep
 * InAppMessageManager pointed at the activity now in front.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.bridge.SelveDexFacade;
import io.selvedex.sdk.q.InAppMessageManager;

/**
 * Registered at init: gives InAppMessageManager the resumed activity, starts a session when the
 * first activity starts and ends it when the last one stops.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Main-thread lifecycle counter; it never goes below zero.
     */
    private int startedActivities = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the first start opens a session; the
        // counter still rises when the controller is null.
        if (startedActivities++ == 0 && SelveDexFacade.controller != null) {
            SelveDexFacade.controller.startSession(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        InAppMessageManager.getInstance().setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The held activity is cleared only when it is the one pausing, so a pause from any other
        // activity leaves the current one set.
        if (InAppMessageManager.getInstance().getActivity() == activity) {
            InAppMessageManager.getInstance().setActivity(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps a stop with no counted start from taking the counter negative; the
        // pre-decrement ends the session only on reaching zero.
        if (startedActivities > 0 && --startedActivities == 0 && SelveDexFacade.controller != null) {
            SelveDexFacade.controller.endSession(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
