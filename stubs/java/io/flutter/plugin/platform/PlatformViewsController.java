// Stand-in for the Flutter embedding's platform views controller: it holds the view registry and
// the views Dart has created, by id.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PlatformViewsController {
    public final PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();
    public final Map<Integer, PlatformView> views = new HashMap<>();

    /** What Dart's view creation does: the registered factory of viewType makes the view. */
    public PlatformView createView(Context context, String viewType, int id, Object params) {
        PlatformViewFactory factory = registry.viewFactories.get(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("no factory for view type " + viewType);
        }
        PlatformView view = factory.create(context, id, params);
        views.put(id, view);
        return view;
    }

    public void disposeView(int id) {
        PlatformView view = views.remove(id);
        if (view != null) {
            view.dispose();
        }
    }
}
