// Stand-in for the AMap SDK's RouteSearch: driving routes, straight legs from the origin through the
// waypoints to the destination, answered later on the main looper with rCode 1000.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /** mode is the driving strategy; straight legs cross no polygon or road to avoid. */
    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;
        final List<LatLonPoint> passedByPoints;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Speed in km/h: strategies without highways (6, 7, 9) 40, toll-free ones (1, 8) 50, else 60. */
    static int speed(int strategy) {
        return strategy == 6 || strategy == 7 || strategy == 9 ? 40 : strategy == 1 || strategy == 8 ? 50 : 60;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        Places.post(() -> {
            List<LatLonPoint> stops = new ArrayList<>();
            stops.add(query.fromAndTo.from);
            stops.addAll(query.passedByPoints != null ? query.passedByPoints : Collections.emptyList());
            stops.add(query.fromAndTo.to);
            List<DriveStep> steps = new ArrayList<>();
            double distance = 0;
            for (int i = 1; i < stops.size(); i++) {
                steps.add(new DriveStep(Arrays.asList(stops.get(i - 1), stops.get(i))));
                distance += Places.distance(stops.get(i - 1), stops.get(i));
            }
            // AMap's service plans real roads and gives its own distance and time, but here the
            // path's distance is the summed straight legs and its duration is distance over the
            // strategy's speed in m/s, e.g. 1000 m at 60 km/h (16.67 m/s) gives 60 s.
            DrivePath path = new DrivePath((float) distance, Math.round(distance / (speed(query.mode) / 3.6)), steps);
            if (listener != null) {
                listener.onDriveRouteSearched(new DriveRouteResult(Collections.singletonList(path)), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
