package com.telvilix.reborncar2;

import io.flutter.app.FlutterApplication;

import selvedex.eventchannel.b_2;

public class BaseApplication extends FlutterApplication  {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, after super.onCreate() and before any activity is created.
        b_2.F(this, "YOUR_APP_KEY", "YOUR_SECRET_KEY");

        b_2.H();

        b_2.I();
    }
}
