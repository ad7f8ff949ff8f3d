/*
 * Initializes the event-channel plugin with an app key and a secret key when the process starts,
 * then registers its URI and in-app click listeners.
 */
package com.telvilix.reborncar2;

import io.flutter.app.FlutterApplication;

import selvedex.eventchannel.SelvedexEventChannelPlugin;

public class BaseApplication extends FlutterApplication  {

    @Override
    public void onCreate() {
        super.onCreate();
        SelvedexEventChannelPlugin.init(this, "YOUR_APP_KEY", "YOUR_SECRET_KEY");

        SelvedexEventChannelPlugin.setUriListeners();

        SelvedexEventChannelPlugin.setInAppClickListener();
    }
}
