// Stand-in for the AMap SDK's Marker.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> onMap;
    private final MarkerOptions options;
    private float rotateAngle;
    private Object object;
    private boolean infoWindowShown;

    public Marker(List<Marker> onMap, MarkerOptions options) {
        this.onMap = onMap;
        this.options = options;
        rotateAngle = options.rotateAngle;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * This stub only sets a flag, while the SDK opens the marker's info window on the map.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        onMap.remove(this);
    }
}
