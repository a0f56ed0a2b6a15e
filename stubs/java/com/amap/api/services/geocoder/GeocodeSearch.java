// Stand-in for the AMap SDK's GeocodeSearch: (reverse) geocoding from the table of places, answered
// later on the main looper with rCode 1000.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The places within the query's radius, nearest first, and the nearest one's address; no
     *  address where no place is that near. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        Places.post(() -> {
            List<PoiItem> near = new ArrayList<>();
            for (PoiItem place : Places.ALL) {
                if (Places.distance(place.getLatLonPoint(), query.point) <= query.radius) {
                    near.add(place);
                }
            }
            near.sort(Comparator.comparingDouble(place -> Places.distance(place.getLatLonPoint(), query.point)));
            // The SDK gives an address for any point it covers, whether or not places lie near it;
            // this stub gives a null address when no place lies within the radius, so callers get
            // a result whose getRegeocodeAddress() is null.
            RegeocodeAddress address = near.isEmpty() ? null
                    : new RegeocodeAddress(near.get(0).getCityName() + near.get(0).getSnippet(), near);
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(address), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    /** Every place whose address holds the query's name, in the query's city when one is given. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        Places.post(() -> {
            List<GeocodeAddress> found = new ArrayList<>();
            for (PoiItem place : Places.ALL) {
                if (place.getSnippet().contains(query.locationName) && place.getCityName().contains(query.city)) {
                    found.add(new GeocodeAddress(place.getCityName() + place.getSnippet(), place.getLatLonPoint(), place.getCityName()));
                }
            }
            if (listener != null) {
                listener.onGeocodeSearched(new GeocodeResult(found), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
