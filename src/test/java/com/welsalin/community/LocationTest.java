/*
 * Drives the activity's welsalin/location channel the way Dart would, by calling the handler
 * registered under that name and then running the main looper so that any posted reply lands in a
 * Reply. The getLocation helper first denies both location permissions, so every location call has
 * to ask, and then plays the user's answer back through onRequestPermissionsResult.
 */
package com.welsalin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /** One reply to a Dart call: the success value, or the error code and details. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Holds the success result, or the error details on error; code stays null on success,
         * which is how the tests tell the two outcomes apart.
         */
        Object value;
        String code;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            value = errorDetails;
        }

        @Override
        public void notImplemented() {
            code = "notImplemented";
        }
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Dart's call on channel, then the main looper runs for a second. */
    static Reply call(MainActivity activity, String channel, String method, Object args) {
        Reply reply = new Reply();
        activity.getFlutterEngine().dartExecutor.handlers.get(channel).onMethodCall(new MethodCall(method, args), reply);
        // idleFor runs the tasks that fall due within one second, so a posted or briefly delayed
        // reply arrives before this returns, while anything delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return reply;
    }

    /**
     * Fine comes first and coarse second, because getLocation passes its fine and coarse answers
     * as grant results in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** getLocation, then the user answers fine and coarse location (0 grants, -1 denies). */
    private static Reply getLocation(MainActivity activity, int fine, int coarse) {
        // Both permissions start denied, so the call has to ask; the null value then shows that no
        // location came back before the answer.
        shadowOf(activity.getApplication()).denyPermissions(PERMISSIONS);
        Reply reply = call(activity, "welsalin/location", "getLocation", null);
        assertNull(reply.value);
        assertEquals(PERMISSIONS[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow application is made to agree with the answer: both permissions when fine is
        // granted, coarse alone when only coarse is, and none when coarse is denied.
        if (coarse == 0) {
            shadowOf(activity.getApplication()).grantPermissions(fine == 0 ? PERMISSIONS : new String[]{PERMISSIONS[1]});
        }
        activity.onRequestPermissionsResult(1001, PERMISSIONS, new int[]{fine, coarse});
        // idle runs only what is due now, unlike the one-second idle in call.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @Test
    public void locationFixAfterPermissionIsGranted() {
        MainActivity activity = start();
        Location fix = new Location("gps");
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setAccuracy(8);
        fix.setBearing(45);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        // The float accuracy 8 and bearing 45 must come back as the Doubles 8.0 and 45.0, with the
        // bearing under heading, or the map comparison fails.
        Map<String, Double> located = Map.of("latitude", 30.2741, "longitude", 120.1551, "accuracy", 8.0, "heading", 45.0);
        assertEquals(located, getLocation(activity, 0, 0).value);
        assertEquals(located, getLocation(start(), -1, 0).value); // approximate location alone is enough
    }

    @Test
    public void reverseGeocodeOnTheActivityNamesTheNearestPlace() {
        // The arguments are a map of Double latitude and longitude, and the reply is a map of
        // name, address, poiId and poiType strings for that point.
        Reply reply = call(start(), "welsalin/location", "reverseGeocode", Map.of("latitude", 30.2315, "longitude", 120.1490));
        assertEquals(Map.of("name", "雷峰塔", "address", "杭州市西湖区南山路15号", "poiId", "HZ03", "poiType", "风景名胜;风景名胜;国家级景点"), reply.value);
    }

    @Test
    public void locationAndGeocodeErrors() {
        assertEquals("permission_denied", getLocation(start(), -1, -1).code);
        // Permission is granted, but this fresh activity has no last known location, so the reply
        // is a location_failed error with details 13, the code AMapLocationClient here sends when
        // none of its providers has a location.
        Reply failed = getLocation(start(), 0, 0);
        assertEquals("location_failed", failed.code);
        assertEquals(13, failed.value);

        MainActivity activity = start();
        // Missing latitude gives invalid_args, while the point 0,0 is accepted and answered as a
        // success whose value is an empty string, not as an error.
        assertEquals("invalid_args", call(activity, "welsalin/location", "reverseGeocode", Map.of("longitude", 120.0)).code);
        assertEquals("", call(activity, "welsalin/location", "reverseGeocode", Map.of("latitude", 0.0, "longitude", 0.0)).value);
    }
}
