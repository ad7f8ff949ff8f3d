// Stand-in for the Flutter engine that hosts the app (not served here): only what the app calls.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.List;

/**
 * A "listen" call starts the stream: each event reaches the Dart side through the listen message's
 * reply callback, as MethodChannel's envelopes: [event], [code, message, details], or null for the
 * end of the stream. A "cancel" call ends it.
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        reply.reply(Arrays.asList(event));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void endOfStream() {
                        reply.reply(null);
                    }
                });
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
            }
        });
    }

    /** Dart side: listens with the argument; the platform's events go to listener. */
    public void receiveBroadcastStream(Object argument, final EventSink listener) {
        messenger.send(name, new MethodCall("listen", argument), reply -> {
            List<?> envelope = (List<?>) reply;
            if (envelope == null) {
                listener.endOfStream();
            } else if (envelope.size() == 1) {
                listener.success(envelope.get(0));
            } else {
                listener.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
