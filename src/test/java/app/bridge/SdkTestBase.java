package app.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.selvedex.sdk.j.HttpClient;
import io.selvedex.sdk.q.InAppMessageManager;
import io.selvedex.sdk.tracker.EventTrackerImpl;
import io.selvedex.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of every Robolectric test: BaseApplication's init has run for the test; the SDK talks to a
 * fresh stand-in server; afterwards the SDK's static state is cleared, so the next test's
 * application starts it anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.url());
    }

    @After
    public void resetSdk() {
        server.stop();
        stopSdk();
        // Drops the Dart-side listeners of this test's engines from the app's event streams.
        ((EventChannel.StreamHandler) SelveDexFacade.getDeeplinkUriListener()).onCancel(null);
        SelveDexFacade.setDeeplinkListener(null);
        SelveDexFacade.setDeferredDeeplinkListener(null);
        SelveDexFacade.setAutoFetchListener(null);
        InAppMessageManager manager = InAppMessageManager.getInstance();
        manager.shown.set(false);
        manager.inProgress.set(false);
        manager.hidden.set(false);
        manager.viewFactory = null;
        manager.pendingMessage = null;
        manager.activityRef = null;
    }

    /**
     * Waits until the SDK's executor has run everything given to it so far, then runs what that
     * posted to the main looper.
     */
    protected static void drain() throws Exception {
        SelveDexFacade.controller.services.getHttpClient().executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Listens on an SDK event channel as the Dart side does; the events received go to the list.
     */
    protected static List<Object> listen(BinaryMessenger messenger, String channel, String key) {
        final List<Object> events = new ArrayList<>();
        new EventChannel(messenger, "com.selvedex.eventChannel." + channel).receiveBroadcastStream(key,
                new EventChannel.EventSink() {
                    @Override
                    public void success(Object event) {
                        events.add(event);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        events.add("error " + errorCode);
                    }

                    @Override
                    public void endOfStream() {
                        events.add("end");
                    }
                });
        return events;
    }

    /**
     * Stops the SDK's timer and executor and forgets it, as the end of its process would.
     */
    protected static void stopSdk() {
        if (SelveDexFacade.controller != null) {
            SelveDexFacade.controller.services.uploadScheduler.stop();
            SelveDexFacade.controller.services.getHttpClient().executor.shutdownNow();
        }
        SelveDexFacade.initialized = false;
        SelveDexFacade.controller = null;
    }

    /**
     * Starts the SDK anew on the same stored data, as a new process would.
     */
    protected static void restart() {
        stopSdk();
        SelveDexFacade.init(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "YOUR_SECRET_KEY");
    }

    /**
     * Uploads the queued events now and waits for the upload.
     */
    protected static void upload() throws Exception {
        ((EventTrackerImpl) SelveDexFacade.controller.services.eventTracker).flush();
        drain();
    }
}
