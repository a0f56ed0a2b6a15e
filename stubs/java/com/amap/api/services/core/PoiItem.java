// Stand-in for the AMap SDK's PoiItem: a place; the snippet is its address.
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String typeDes;
    private final String cityName;

    /**
     * This stub's constructor also takes a type and a city, while the SDK's takes only an id, a
     * point, a title and a snippet.
     */
    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String typeDes, String cityName) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.typeDes = typeDes;
        this.cityName = cityName;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getCityName() {
        return cityName;
    }
}
