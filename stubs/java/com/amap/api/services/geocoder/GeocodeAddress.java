// Stand-in for the AMap SDK's GeocodeAddress.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
    private final String formatAddress;
    private final LatLonPoint latLonPoint;
    private final String city;

    GeocodeAddress(String formatAddress, LatLonPoint latLonPoint, String city) {
        this.formatAddress = formatAddress;
        this.latLonPoint = latLonPoint;
        this.city = city;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getCity() {
        return city;
    }
}
