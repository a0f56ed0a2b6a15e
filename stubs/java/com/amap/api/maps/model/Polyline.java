// Stand-in for the AMap SDK's Polyline.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> onMap;
    private final PolylineOptions options;

    public Polyline(List<Polyline> onMap, PolylineOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    public void remove() {
        onMap.remove(this);
    }
}
