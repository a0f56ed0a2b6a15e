// Stand-in for the Flutter engine's Dart executor: its binaryMessenger carries method calls between
// the app's channel handlers and the Dart side (here, whoever sets dartSide: the start or a test).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public final class DartExecutor {
    /** Receives the calls that the app sends to Dart. */
    public interface DartSide {
        void onCall(String channel, String method, Object arguments);
    }

    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public DartSide dartSide;

    public final BinaryMessenger binaryMessenger = new BinaryMessenger() {
        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        @Override
        public void send(String channel, String method, Object arguments) {
            // With no dartSide set a call goes nowhere, while the real executor hands it to the
            // running Dart VM.
            if (dartSide != null) {
                dartSide.onCall(channel, method, arguments);
            }
        }
    };
}
