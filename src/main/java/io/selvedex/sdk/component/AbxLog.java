/*
 * Writes the SDK's messages to the Android log under one tag at error, warn, info, debug or
 * verbose priority. Every overload funnels into write. A message with debugOnly false is always
 * written. A debugOnly message is dropped unless checkDebugAppInstalled found a debuggable host
 * app or the facade's debug switch is on. When a throwable is given, its stack trace follows the
 * message on a new line.
 */
package io.selvedex.sdk.component;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.bridge.SelveDexFacade;

/**
 * The SDK's log. A message whose debugOnly flag is true is written only while debugging is on:
 * SelveDexFacade.debugEnabled, or a debuggable host app seen by checkDebugAppInstalled.
 */
public class AbxLog {
    public static final String TAG = "Selvedex";
    /**
     * Stays false until checkDebugAppInstalled runs, so until then only the facade's switch lets
     * debugOnly messages through.
     */
    private static boolean debugApp = false;

    public static void checkDebugAppInstalled(Context context) {
        try {
            debugApp = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            // Any failure while reading the application info counts as not debuggable.
            debugApp = false;
        }
    }

    private static void write(int priority, String message, Throwable t, boolean debugOnly) {
        if (debugOnly && !debugApp && !SelveDexFacade.debugEnabled) {
            return;
        }
        // A null message is printed as the text null, both through String.valueOf and through the
        // concatenation used when a throwable is present.
        Log.println(priority, TAG, t == null ? String.valueOf(message) : message + '\n' + Log.getStackTraceString(t));
    }

    public static void e(String message, boolean debugOnly) {
        write(Log.ERROR, message, null, debugOnly);
    }

    public static void e(Throwable t, boolean debugOnly) {
        // The throwable's own toString becomes the message line, and its stack trace follows.
        write(Log.ERROR, String.valueOf(t), t, debugOnly);
    }

    public static void e(String message, Throwable t, boolean debugOnly) {
        write(Log.ERROR, message, t, debugOnly);
    }

    public static void w(String message, boolean debugOnly) {
        write(Log.WARN, message, null, debugOnly);
    }

    public static void w(Throwable t, boolean debugOnly) {
        write(Log.WARN, String.valueOf(t), t, debugOnly);
    }

    public static void w(String message, Throwable t, boolean debugOnly) {
        write(Log.WARN, message, t, debugOnly);
    }

    public static void i(String message, boolean debugOnly) {
        write(Log.INFO, message, null, debugOnly);
    }

    public static void d(String message, boolean debugOnly) {
        write(Log.DEBUG, message, null, debugOnly);
    }

    public static void v(String message, boolean debugOnly) {
        write(Log.VERBOSE, message, null, debugOnly);
    }
}
