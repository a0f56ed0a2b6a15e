// Stand-in for the Flutter engine: no Dart VM runs; it holds the platform views controller and
// the Dart executor whose messenger the app's channels use.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public final class FlutterEngine {
    /**
     * The real engine exposes these through getters, not public fields.
     */
    public final PlatformViewsController platformViewsController = new PlatformViewsController();
    public final DartExecutor dartExecutor = new DartExecutor();
}
