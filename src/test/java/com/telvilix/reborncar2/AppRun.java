package com.telvilix.reborncar2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.bridge.SdkTestBase;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Not part of the test suite: starts the app from its manifest's launcher activity, lets the
 * splash open the next activity and, as the Dart side, sends one method-channel call given by the
 * system properties "method" and "url", printing the answer (README: "Run the app").
 */
public class AppRun extends SdkTestBase {

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("started " + splash.getLocalClassName() + ", finishing: " + splash.isFinishing());
        FlutterActivity main = (FlutterActivity) start(shadowOf(app).getNextStartedActivity());
        System.out.println("opened " + main.getLocalClassName());
        // As on a device: a link that no installed app takes fails to open.
        shadowOf(app).checkActivities(true);

        String method = System.getProperty("method", "getSchemeStringFromIntentUrl");
        String url = System.getProperty("url", "https://com.sktelecom.tauth/auth?a=1");
        new MethodChannel(main.getFlutterEngine().getDartExecutor(), "Android.com.telvilix.reborncar2/MainActivity")
                .invokeMethod(method, Map.of("url", url), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println(method + "(" + url + ") answered: " + result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        System.out.println(method + " failed: " + errorCode + " " + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println(method + " answered: not implemented");
                    }
                });
    }
}
