/*
 * Starts MainActivity under Robolectric and listens on four event channels from the Dart side. It
 * checks that SelvedexEventStreams is SelveDexFacade's listener for deeplinks, deferred deeplinks
 * and in-app clicks. It then fires an event of each kind and checks which channel each one
 * reaches.
 */
package selvedex.eventchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bridge.SdkTestBase;
import app.bridge.SelveDexFacade;

import com.telvilix.reborncar2.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends SdkTestBase {

    @Test
    public void eventChannelsAnswerDartListens() {
        // setup() takes the activity through onCreate, where the engine is built, before any
        // channel is listened on.
        BinaryMessenger messenger = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getFlutterEngine().getDartExecutor().getBinaryMessenger();
        List<Object> deeplinks = listen(messenger, "deeplink", "com.selvedex.stream.deeplink");
        List<Object> deferred = listen(messenger, "deferredDeeplink", "com.selvedex.stream.deferredDeeplink");
        List<Object> clicks = listen(messenger, "onReceiveInAppMessageClick", "com.selvedex.stream.onReceiveInAppMessageClick");
        List<Object> pushes = listen(messenger, "pushRemoteCallback", "com.selvedex.stream.pushRemoteCallback");
        assertNotNull(SelveDexFacade.controller);
        SelvedexEventStreams streams = SelvedexEventStreams.getInstance();
        assertSame(streams, SelveDexFacade.getDeeplinkUriListener());
        assertSame(streams, SelveDexFacade.getDeferredUriListener());
        assertSame(streams, SelveDexFacade.getInAppClickListener());
        streams.onUri("reborncar2://a");
        streams.onDeferredUri("reborncar2://b");
        // The click's deeplink URI is expected on the deeplink stream as well, after the one from
        // onUri, while the click stream gets one event.
        streams.onInAppClick("id1", "deeplink", "reborncar2://c", true);
        // Events posted to the main thread arrive only once its looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("reborncar2://a", "reborncar2://c"), deeplinks);
        assertEquals(List.of("reborncar2://b"), deferred);
        assertEquals(1, clicks.size());
        assertEquals(List.of(), pushes);
    }
}
