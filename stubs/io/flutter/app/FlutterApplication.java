// Stand-in for the Flutter engine that hosts the app (not served here): only what the app calls.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
