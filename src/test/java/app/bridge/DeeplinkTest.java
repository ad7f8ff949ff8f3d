/*
 * Launches MainActivity with a VIEW intent and listens to the Dart deeplink stream through the
 * engine's DartExecutor. More VIEW intents, an empty URI and a MAIN intent are then delivered. The
 * Dart stream should get only the two real URIs, percent-decoded, while the Java deeplink listener
 * gets the raw string of each opened link.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telvilix.reborncar2.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;

import model.DeeplinkData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DeeplinkTest extends SdkTestBase {

    @Test
    public void deeplinkIntentsReachTheDartStreamDecodedAndTheListenerAsOpened() {
        List<DeeplinkData> opened = new ArrayList<>();
        // Collects each DeeplinkData as the SDK reports it, with the link left encoded.
        SelveDexFacade.setDeeplinkListener(opened::add);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("reborncar2://car?name=red%20car"))).setup();
        DartExecutor messenger = activity.get().getFlutterEngine().getDartExecutor();
        // The returned list collects what this stream sends to Dart.
        List<Object> dart = listen(messenger, "deeplink", "com.selvedex.stream.deeplink");
        // Cancelling another stream leaves this one listening.
        listen(messenger, "deferredDeeplink", "com.selvedex.stream.deferredDeeplink");
        // A "cancel" on the deferred stream's channel must not stop the deeplink stream.
        messenger.send("com.selvedex.eventChannel.deferredDeeplink",
                new MethodCall("cancel", "com.selvedex.stream.deferredDeeplink"), null);
        activity.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("reborncar2://garage"))).resume();
        // An empty URI and, on the next line, an intent with no data add nothing to either list.
        activity.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(""))).resume();
        activity.pause().newIntent(new Intent(Intent.ACTION_MAIN)).resume();
        // Runs the posted main-looper work so the events are delivered before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // "%20" comes through to Dart as a space, yet the listener's first entry keeps "%20"; only
        // two links count as opened.
        assertEquals(List.of("reborncar2://car?name=red car", "reborncar2://garage"), dart);
        assertEquals("reborncar2://car?name=red%20car", opened.get(0).deeplink);
        assertEquals(2, opened.size());
    }
}
