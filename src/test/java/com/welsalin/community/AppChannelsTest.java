package com.welsalin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 3 and 5-11 through MainActivity's channels, as the start joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppChannelsTest {
    private Application app;
    private MainActivity activity;
    private SensorManager sensors;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A Dart call: the reply as [success, value], [error, code] or [notImplemented]. */
    private List<Object> call(String channel, String method, Object... keysAndValues) throws Exception {
        Map<String, Object> args = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        List<Object> reply = new CopyOnWriteArrayList<>();
        activity.getFlutterEngine().c_3.handlers.get(channel).onMethodCall(new MethodCall(method, args),
                new MethodChannel.Result() {
                    public void success(Object result) {
                        reply.addAll(Arrays.asList("success", result));
                    }

                    public void error(String code, String message, Object details) {
                        reply.addAll(Arrays.asList("error", code));
                    }

                    public void notImplemented() {
                        reply.add("notImplemented");
                    }
                });
        for (int i = 0; i < 400 && reply.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        return reply;
    }

    private static List<Object> success(Object value) {
        return Arrays.asList("success", value);
    }

    private static List<Object> error(String code) {
        return Arrays.asList("error", code);
    }

    @Test
    public void toastShowsTheMessage() throws Exception {
        assertEquals(success(null), call("welsalin/toast", "show", "message", "hello"));
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("hello", text.getText().toString());
        assertEquals(List.of("notImplemented"), call("welsalin/toast", "hide"));
    }

    @Test
    public void versionComesFromTheManifest() throws Exception {
        Map<?, ?> version = (Map<?, ?>) call("welsalin/app", "getVersion").get(1);
        assertEquals(12L, version.get("versionCode"));
        assertEquals("1.2.0", version.get("versionName"));
        assertEquals(activity.getCacheDir().getAbsolutePath(), version.get("cacheDir"));
    }
}
