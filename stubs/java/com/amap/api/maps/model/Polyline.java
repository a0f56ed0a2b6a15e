// Stand-in for the AMap SDK's Polyline: a line on the map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> onMap;
    private final PolylineOptions options;

    public Polyline(List<Polyline> onMap, PolylineOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        onMap.remove(this);
    }
}
