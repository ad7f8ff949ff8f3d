/*
 * Registers the app's single event-channel plugin with the given Flutter engine. Any exception
 * while adding it is caught and logged under TAG, so startup carries on without the plugin.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers the app's plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            // Both building the plugin and adding it sit inside the try, so a failure in either is
            // caught by the catch below.
            flutterEngine.getPlugins().add(new selvedex.eventchannel.SelvedexEventChannelPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin selvedex_eventchannel, selvedex.eventchannel.SelvedexEventChannelPlugin", e);
        }
    }
}
