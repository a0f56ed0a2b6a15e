// Stand-in for the Flutter engine: no Dart VM runs; it holds the platform views controller s and
// the Dart executor c_3 whose messenger the app's channels use.
package c5;

import io.flutter.plugin.platform.PlatformViewsController;

public final class c {
    public final PlatformViewsController s = new PlatformViewsController();
    public final d5.b_2 c_3 = new d5.b_2();
}
