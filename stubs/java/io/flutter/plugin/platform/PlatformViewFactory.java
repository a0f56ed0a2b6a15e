// Stand-in for the Flutter embedding's PlatformViewFactory: creates a platform view for an id.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
