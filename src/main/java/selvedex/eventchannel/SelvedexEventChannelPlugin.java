/*
 * Gives the host app static entry points that pass straight to SelveDexFacade for init, listener
 * registration and deeplink intents. The same SelvedexEventStreams instance serves as the
 * deeplink, deferred deeplink and in-app click listener, so SDK callbacks reach the streams that
 * Dart listens to. When the engine attaches, the channels are built on its messenger before
 * listening starts; on detach, listening stops.
 */
package selvedex.eventchannel;

import android.app.Application;
import android.content.Intent;

import app.bridge.SelveDexFacade;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The app's plugin: starts the SDK, hands it the event streams as its listeners, and opens the
 * streams' channels on the engine's messenger.
 */
public class SelvedexEventChannelPlugin implements FlutterPlugin {

    public static void init(Application app, String appKey, String secretKey) {
        SelveDexFacade.init(app, appKey, secretKey);
    }

    public static void setUriListeners() {
        // Both URI listeners are the one shared stream instance.
        SelveDexFacade.setDeeplinkUriListener(SelvedexEventStreams.getInstance());
        SelveDexFacade.setDeferredUriListener(SelvedexEventStreams.getInstance());
    }

    public static void setInAppClickListener() {
        SelveDexFacade.setInAppClickListener(SelvedexEventStreams.getInstance());
    }

    public static void handleDeeplinkIntent(Intent intent) {
        SelveDexFacade.handleDeeplinkIntent(intent);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Channels are bound to this engine's messenger before startListening is called.
        SelvedexEventStreams.getInstance().initChannels(binding.getBinaryMessenger());
        SelvedexEventStreams.getInstance().startListening();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The channels are not rebuilt here; the next attach calls initChannels again with the new
        // messenger.
        SelvedexEventStreams.getInstance().stopListening();
    }
}
