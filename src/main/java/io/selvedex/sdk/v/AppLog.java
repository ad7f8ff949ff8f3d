package io.selvedex.sdk.v;

import android.content.Context;
import android.util.Log;

/**
 * Writes an app's message to the log under its tag and priority.
 */
public class AppLog {
    public static void println(Context context, String tag, String message, int priority, boolean force) {
        Log.println(priority, tag, String.valueOf(message));
    }
}
