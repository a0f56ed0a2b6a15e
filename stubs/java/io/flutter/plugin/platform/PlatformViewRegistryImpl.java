// Stand-in for the Flutter embedding's platform view registry: view factories by view type.
package io.flutter.plugin.platform;

import java.util.HashMap;

public final class PlatformViewRegistryImpl {
    public final HashMap<String, PlatformViewFactory> viewFactories = new HashMap<>();
}
