/*
 * Robolectric tests for the native map platform view and its per-view method channel, called as
 * Dart would call them through LocationTest's helper. Each test gets map view 1 laid out at a
 * fixed size, which makes camera bounds, taps and marker hits predictable. Every native-to-Dart
 * message is logged in toDart as "method args". The tests cover camera state, markers, taps and
 * layers, place search with paging, retries, fallbacks and cancellation, reverse geocoding, route
 * planning, and teardown on dispose.
 */
package com.welsalin.community;

import static com.welsalin.community.LocationTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmapMapTest {
    /**
     * The channel name is the view type passed to createView plus "_1", the view id used there.
     */
    private static final String MAP = "welsalin/amap_map_1";
    private MainActivity activity;
    private TextureMapView view;
    private final List<String> toDart = new ArrayList<>();

    /** Map view 1 at the default centre, zoom 12, laid out at 400 x 800 px. */
    @Before
    public void createView() {
        activity = LocationTest.start();
        // This replaces the Dart side, so outgoing messages are recorded instead of delivered.
        activity.getFlutterEngine().dartExecutor.dartSide = (channel, method, args) -> toDart.add(method + " " + args);
        view = (TextureMapView) activity.getFlutterEngine().platformViewsController
                .createView(activity, "welsalin/amap_map", 1, Map.of("latitude", 30.2741, "longitude", 120.1551, "zoom", 12.0)).getView();
        // The 400 px width sets the longitude span checked in the first test.
        view.layout(0, 0, 400, 800);
    }

    private Object map(String method, Object args) {
        LocationTest.Reply reply = call(activity, MAP, method, args);
        // Error codes come back in place of values, so tests compare directly against a code
        // string such as "invalid_args".
        return reply.code != null ? reply.code : reply.value;
    }

    private void tap(float x, float y) {
        // DOWN then UP at the same point with the same down time makes one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        }
    }

    private static Map<String, Double> point(double latitude, double longitude) {
        return Map.of("latitude", latitude, "longitude", longitude);
    }

    @Test
    public void mapViewCameraMarkersTapsAndLayers() {
        Map<?, ?> state = (Map<?, ?>) map("getCameraState", null);
        double west = (Double) state.get("west");
        double east = (Double) state.get("east");
        // A 256 px world at zoom 12 is 256 × 4096 = 1048576 px wide, so 400 px span 400 × 360 /
        // 1048576 ≈ 0.137 degrees.
        assertEquals(400 * 360 / (256 * Math.pow(2, 12)), east - west, 1e-9);
        assertTrue(west < 120.1551 && 120.1551 < east);
        assertTrue((Double) state.get("south") < 30.2741 && 30.2741 < (Double) state.get("north"));

        map("setCenter", Map.of("latitude", 30.2313, "longitude", 120.1488, "zoom", 13.0));
        state = (Map<?, ?>) map("getCameraState", null);
        // Moving the camera must end with a cameraIdle message that carries the same map
        // getCameraState returns.
        assertEquals("cameraIdle " + state, toDart.get(toDart.size() - 1));
        // One zoom step doubles the scale, so the span at zoom 13 is half the span at zoom 12.
        assertEquals((east - west) / 2, (Double) state.get("east") - (Double) state.get("west"), 1e-9);
        assertEquals(point(30.2313, 120.1488), map("getCenter", null));
        assertEquals("invalid_args", map("setCenter", Map.of("longitude", 120.0)));

        // Marker c has no latitude, so only a and b reach the map.
        map("setMarkers", List.of(Map.of("id", "a", "latitude", 30.2313, "longitude", 120.1488),
                Map.of("id", "b", "latitude", 30.2437, "longitude", 120.1828), Map.of("id", "c", "longitude", 120.0)));
        AMap amap = view.getMap();
        assertEquals(2, amap.getMapScreenMarkers().size());
        // The camera now sits on a's position, the view centre (200, 400). The corner (20, 20)
        // hits no marker and reports a plain map tap with null arguments.
        tap(200, 400);
        tap(20, 20);
        assertEquals(List.of("markerTap {id=a}", "mapTap null"), toDart.subList(toDart.size() - 2, toDart.size()));

        Marker a = amap.getMapScreenMarkers().get(0);
        assertNull(map("updateMarkerRotation", Map.of("id", "a", "rotation", 350.0)));
        assertEquals(350, a.getRotateAngle(), 0.01);
        // An unknown id is ignored with a null success, while a missing rotation is an argument
        // error.
        assertNull(map("updateMarkerRotation", Map.of("id", "x", "rotation", 10.0)));
        assertEquals("invalid_args", map("updateMarkerRotation", Map.of("id", "a")));

        map("showUserLocation", Map.of("enabled", true));
        map("setMapType", Map.of("satellite", true));
        assertTrue(amap.isMyLocationEnabled());
        assertEquals(AMap.MAP_TYPE_SATELLITE, amap.getMapType());
    }

    private List<?> search(String keyword, int radius) {
        // City and centre stay fixed, so only keyword and radius vary between searches.
        return (List<?>) map("searchPoi", Map.of("keyword", keyword, "city", "杭州", "latitude", 30.2741, "longitude", 120.1551, "radius", radius));
    }

    private static List<Object> ids(List<?> found) {
        List<Object> ids = new ArrayList<>();
        found.forEach(item -> ids.add(((Map<?, ?>) item).get("id")));
        return ids;
    }

    /** 34 places have a type of "服务", 31 of them in Hangzhou: three pages (of which page 0 and
     *  page 1 are the same first page), deduplicated, inside the bound. */
    @Test
    public void poiSearchPagesDeduplicatesAndKeepsTheBound() {
        List<Object> ids = ids(search("服务", 50000));
        assertEquals(31, ids.size());
        // Equal list and set sizes show that the repeated first page added no duplicate ids.
        assertEquals(31, new HashSet<>(ids).size());
        assertTrue(ids.stream().allMatch(id -> id.toString().startsWith("HZ")));
        // two inside the bound: the empty page after them ends the search, with no unbounded retry
        assertEquals(List.of("HZ13", "HZ12"), ids(search("火车站", 10000)));
    }

    @Test
    public void poiSearchRetryFallbacksAndCancel() {
        assertEquals(List.of("SH01"), ids(search("外滩", 10000)));
        assertEquals(List.of("HZ03"), ids(search("雷峰 塔", 10000)));
        // found by the unbounded retry: kept, no fallback keyword ("广场", "场") replaces it
        assertEquals(List.of("BJ01"), ids(search("天安门广场", 10000)));
        // Ids of the form "geocode:latitude,longitude" come from the address geocode stage rather
        // than from a place.
        assertEquals(List.of("geocode:30.2313,120.1488", "geocode:30.2445,120.158"), ids(search("南山路", 10000)));
        // A blank keyword answers with an empty list rather than an error.
        assertEquals(List.of(), search(" ", 10000));

        LocationTest.Reply older = new LocationTest.Reply();
        MethodChannel.MethodCallHandler handler = activity.getFlutterEngine().dartExecutor.handlers.get(MAP);
        // This call goes straight to the handler and is not awaited, so it is still pending when
        // the next search starts.
        handler.onMethodCall(new MethodCall("searchPoi", Map.of("keyword", "外滩")), older);
        assertEquals(List.of("SH01"), ids(search("外滩", 10000)));
        // The newer searchPoi answers the pending one with "cancelled".
        assertEquals("cancelled", older.code);

        activity.getFlutterEngine().platformViewsController.disposeView(1);
        // A handler kept from before disposal still answers, with "disposed", and the channel no
        // longer has a handler.
        handler.onMethodCall(new MethodCall("getCenter", null), older);
        assertEquals("disposed", older.code);
        assertFalse(activity.getFlutterEngine().dartExecutor.handlers.containsKey(MAP));
    }

    /** A searchPoi for 南山路 (no place's name) left waiting in its address geocode. */
    private LocationTest.Reply searchWaitingForAddressGeocode() {
        LocationTest.Reply reply = new LocationTest.Reply();
        // Queued tasks are drained first, so each runOneTask below steps exactly one search stage.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFlutterEngine().dartExecutor.handlers.get(MAP).onMethodCall(new MethodCall("searchPoi", Map.of("keyword", "南山路")), reply);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the bounded page: empty
        shadowOf(Looper.getMainLooper()).runOneTask(); // the unbounded page: empty, so the address geocode starts
        assertNull(reply.value);
        return reply;
    }

    @Test
    public void addressGeocodeStageBesideOtherCalls() {
        LocationTest.Reply waiting = searchWaitingForAddressGeocode();
        // A reverseGeocode while a search waits leaves that search running, and it then completes
        // with two geocode results.
        assertEquals("雷峰塔", ((Map<?, ?>) map("reverseGeocode", point(30.2315, 120.1490))).get("name"));
        assertEquals(2, ((List<?>) waiting.value).size());

        waiting = searchWaitingForAddressGeocode();
        assertEquals(List.of("SH01"), ids(search("外滩", 10000)));
        // Another searchPoi, unlike reverseGeocode, cancels the waiting search.
        assertEquals("cancelled", waiting.code);
    }

    @Test
    public void reverseGeocodeOnTheMap() {
        assertEquals("雷峰塔", ((Map<?, ?>) map("reverseGeocode", point(30.2315, 120.1490))).get("name"));
        // (0, 0) yields an empty map rather than an error.
        assertEquals(Map.of(), map("reverseGeocode", point(0, 0)));
        assertEquals("invalid_args", map("reverseGeocode", Map.of("latitude", 30.0)));
    }

    private Map<?, ?> route(boolean avoidHighway, boolean avoidTolls, Map<?, ?>... points) {
        // Driving mode is used throughout, and only the two avoid flags change between calls.
        return (Map<?, ?>) map("planRoute", Map.of("points", List.of(points), "travelMode", "driving", "avoidHighway", avoidHighway, "avoidTolls", avoidTolls));
    }

    @Test
    public void routeThroughTheWaypointWithTheStrategysSpeed() {
        LatLonPoint[] stops = {new LatLonPoint(30.2437, 120.1828), new LatLonPoint(30.2313, 120.1488), new LatLonPoint(30.2906, 120.2130)};
        // The expected distance is the two legs summed, and the reply truncates it to int.
        double metres = Places.distance(stops[0], stops[1]) + Places.distance(stops[1], stops[2]);
        Map<?, ?>[] points = {point(30.2437, 120.1828), point(30.2313, 120.1488), point(30.2906, 120.2130)};
        Map<?, ?> route = route(false, false, points);
        assertEquals((int) metres, route.get("distanceMeters"));
        // Duration is metres divided by speed in m/s: 60 km/h is 16.67 m/s, so 10000 m takes 600
        // s.
        assertEquals((int) Math.round(metres / (60 / 3.6)), route.get("durationSeconds"));
        assertEquals(List.of(points), route.get("points"));

        // Avoiding tolls uses 50 km/h and avoiding highways uses 40 km/h, against 60 km/h with no
        // avoidance.
        assertEquals((int) Math.round(metres / (50 / 3.6)), route(false, true, points).get("durationSeconds"));
        assertEquals((int) Math.round(metres / (40 / 3.6)), route(true, false, points).get("durationSeconds"));
        // A point without longitude makes the whole route empty, with zero distance and zero time,
        // rather than an error.
        assertEquals(Map.of("distanceMeters", 0, "durationSeconds", 0, "points", List.of()),
                route(true, true, point(30.2437, 120.1828), Map.of("latitude", 30.0)));
    }
}
