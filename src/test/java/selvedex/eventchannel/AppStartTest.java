package selvedex.eventchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.bridge.SdkTestBase;
import app.bridge.SelveDexFacade;

import com.telvilix.reborncar2.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends SdkTestBase {
    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Listens as the Dart side does; events, errors and the end of the stream go to the list. */
    private List<Object> listen(String channel, String key) {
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

    @Test
    public void deeplinkOpenedBeforeAnyListenerIsDeliveredOnListen() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("reborncar2://open?page=1")));
        assertSame(SelvedexEventStreams.getInstance(), SelveDexFacade.getDeeplinkUriListener());
        List<Object> deeplinks = listen("deeplink", "com.selvedex.stream.deeplink");
        assertEquals(List.of("reborncar2://open?page=1"), deeplinks);
    }

    @Test
    public void eventChannelsAnswerDartListens() {
        start(new Intent());
        List<Object> deeplinks = listen("deeplink", "com.selvedex.stream.deeplink");
        List<Object> deferred = listen("deferredDeeplink", "com.selvedex.stream.deferredDeeplink");
        List<Object> clicks = listen("onReceiveInAppMessageClick", "com.selvedex.stream.onReceiveInAppMessageClick");
        List<Object> pushes = listen("pushRemoteCallback", "com.selvedex.stream.pushRemoteCallback");
        SelvedexEventStreams streams = SelvedexEventStreams.getInstance();
        streams.onUri("reborncar2://a");
        streams.onDeferredUri("reborncar2://b");
        streams.onInAppClick("id1", "deeplink", "reborncar2://c", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("reborncar2://a", "reborncar2://c"), deeplinks);
        assertEquals(List.of("reborncar2://b"), deferred);
        assertEquals(1, clicks.size());
        assertEquals(List.of(), pushes);
    }
}
