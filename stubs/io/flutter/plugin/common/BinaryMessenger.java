// Stand-in for the Flutter engine that hosts the app (not served here): only what the app calls.
package io.flutter.plugin.common;

/** Carries messages between the Dart side and the platform side; no byte codec in this stand-in. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    void send(String channel, Object message, BinaryReply callback);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
