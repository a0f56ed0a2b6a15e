// Stand-in for the Flutter embedding's BinaryMessenger (the Flutter engine is not served by any
// registry): it routes method calls by channel name between the Dart side and the app.
package io.flutter.plugin.common;

/**
 * The real messenger sends encoded ByteBuffers, not method names and objects.
 */
public interface BinaryMessenger {
    /** Installs (or, with null, removes) the app's handler for calls that Dart sends on channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the app to the Dart side. */
    void send(String channel, String method, Object arguments);
}
