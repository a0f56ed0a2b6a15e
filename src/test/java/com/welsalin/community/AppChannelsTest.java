/*
 * Robolectric tests that call MainActivity's method channels the way Dart does, then check both
 * the replies and the side effects the shadows record. Those effects cover toasts, package info,
 * sensor headings, downloads, install intents, notifications, a foreground service, gallery
 * inserts and video thumbnails. call() packs key-value pairs into an argument map, invokes the
 * channel's handler, and pumps the main looper until a reply arrives or about two seconds pass.
 * The activity is set up fresh for each test after two sensors are registered, and DeviceDownloads
 * is installed as an extra shadow throughout.
 */
package com.welsalin.community;

import static org.junit.Assert.assertArrayEquals;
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
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welsalin.community.host.DeviceDownloads;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 3 and 5-11 through MainActivity's channels, as the start joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDownloads.class)
public class AppChannelsTest {
    private Application app;
    private MainActivity activity;
    private SensorManager sensors;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        sensors = app.getSystemService(SensorManager.class);
        // The sensors are registered before the activity is built, so both exist from its setup on
        // and heading() can find them with getDefaultSensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A Dart call: the reply as [success, value], [error, code] or [notImplemented]. */
    private List<Object> call(String channel, String method, Object... keysAndValues) throws Exception {
        Map<String, Object> args = new java.util.HashMap<>();
        // Arguments alternate key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The list is copy-on-write, so a reply written from another thread is seen by the polling
        // loop below.
        List<Object> reply = new CopyOnWriteArrayList<>();
        activity.getFlutterEngine().dartExecutor.handlers.get(channel).onMethodCall(new MethodCall(method, args),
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
        // Each round advances the main looper by 10 ms and sleeps 5 ms of real time for work on
        // other threads. After 400 rounds the still-empty list is returned.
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
        // A method the channel doesn't handle replies notImplemented rather than an error.
        assertEquals(List.of("notImplemented"), call("welsalin/toast", "hide"));
    }

    @Test
    public void versionComesFromTheManifest() throws Exception {
        Map<?, ?> version = (Map<?, ?>) call("welsalin/app", "getVersion").get(1);
        // The version code comes back as a Long, so 12L is compared rather than 12.
        assertEquals(12L, version.get("versionCode"));
        assertEquals("1.2.0", version.get("versionName"));
        assertEquals(activity.getCacheDir().getAbsolutePath(), version.get("cacheDir"));
    }

    private double heading(float... magnetic) throws Exception {
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            // Gravity straight along z means the device lies flat, so the heading depends only on
            // the magnetic vector's x and y.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(type))
                    .setValues(type == Sensor.TYPE_ACCELEROMETER ? new float[]{0, 0, 9.8f} : magnetic).build());
        }
        return (Double) ((Map<?, ?>) call("welsalin/location", "getHeading").get(1)).get("heading");
    }

    @Test
    public void headingFollowsTheSensorsAndTurnsToTrueNorthOnceLocated() throws Exception {
        // Before any sensor event the heading is reported as -1.0.
        assertEquals(success(Map.of("heading", -1.0)), call("welsalin/location", "getHeading"));
        // A field along +y puts north straight ahead, giving 0. A field along +x puts north to the
        // right, so the device faces west and reads 270.
        assertEquals(0.0, heading(0, 30, -40), 0.01);
        assertEquals(270.0, heading(30, 0, -40), 0.01);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted first so that getLocation can read this simulated location.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        assertEquals("success", call("welsalin/location", "getLocation").get(0));
        float declination = new GeomagneticField(30.27f, 120.15f, 0f, System.currentTimeMillis()).getDeclination();
        // Once a location exists, the local declination is added and the sum wrapped into 0-360. A
        // declination of -4 would give (270 - 4 + 360) % 360 = 266.
        assertEquals((270.0 + declination + 360) % 360, heading(30, 0, -40), 0.01);
    }

    @Test
    public void downloadIdIsReusedWhilePendingRunningOrDone() throws Exception {
        Long id = (Long) call("welsalin/app", "startDownload", "url", "https://example.com/a.apk", "filename", "a.apk").get(1);
        // The same url and filename while the first download is pending return the same id instead
        // of making a second request.
        assertEquals(success(id), call("welsalin/app", "startDownload", "url", "https://example.com/a.apk", "filename", "a.apk"));
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setBytesSoFar(50);
        shadowOf(request).setTotalSize(200);
        // Status 2 is STATUS_RUNNING, and 50 of 200 bytes gives progress 0.25.
        assertEquals(success(Map.of("status", 2, "progress", 0.25)), call("welsalin/app", "getDownloadProgress", "id", id.intValue()));
        Map<?, ?> existing = (Map<?, ?>) call("welsalin/app", "getExistingDownload", "filename", "a.apk").get(1);
        assertEquals(List.of(id, 2, 0.25), List.of(existing.get("id"), existing.get("status"), existing.get("progress")));
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.apk").getPath(), existing.get("path"));

        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        // A failed download is not reused, so the same request now gets a new id.
        assertNotEquals(id, call("welsalin/app", "startDownload", "url", "https://example.com/a.apk", "filename", "a.apk").get(1));
        // A filename with no download answers null rather than an error.
        assertEquals(success(null), call("welsalin/app", "getExistingDownload", "filename", "b.apk"));
        assertEquals(error("invalid_args"), call("welsalin/app", "startDownload", "filename", "a.apk"));
        assertEquals(error("invalid_args"), call("welsalin/app", "getDownloadProgress"));
    }

    @Test
    public void installApkOpensThePackageInstallerOnAProviderUri() throws Exception {
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.apk");
        // Any content will do, because the test only needs the file to exist.
        Files.write(apk.toPath(), new byte[]{1, 2});
        assertEquals(success(true), call("welsalin/app", "installApk", "path", apk.getPath()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The uri goes through the app's file provider authority rather than exposing a file uri.
        assertEquals("com.welsalin.community.fileprovider", started.getData().getAuthority());
        // A path that doesn't exist gives file_not_found, while an empty path is an argument
        // error.
        assertEquals(error("file_not_found"), call("welsalin/app", "installApk", "path", apk.getPath() + ".x"));
        assertEquals(error("invalid_args"), call("welsalin/app", "installApk", "path", ""));
    }

    @Test
    public void notificationsPostOnTheInteractionChannelOncePermitted() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Without the POST_NOTIFICATIONS grant, show still answers success but posts nothing.
        assertEquals(success(null), call("welsalin/notification", "show", "title", "a", "body", "b", "id", 7));
        assertEquals(0, shadowOf(manager).size());
        // request answers false while asking the activity for the permission.
        assertEquals(success(false), call("welsalin/notification", "request"));
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals(success(true), call("welsalin/notification", "request"));
        call("welsalin/notification", "show", "title", "a", "body", "b", "id", 7);
        call("welsalin/notification", "show", "title", "c", "body", "d", "id", 8);
        assertEquals(2, shadowOf(manager).size());
        // Each id posts its own notification, so ids 7 and 8 give two entries.
        Notification second = shadowOf(manager).getNotification(8);
        assertEquals("interaction", second.getChannelId());
        assertEquals("c", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_notification, second.getSmallIcon().getResId());
        // The notification auto-cancels, and its content intent reopens MainActivity.
        assertTrue((second.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backgroundServiceRunsInTheForegroundUntilStopped() throws Exception {
        assertEquals(success(null), call("welsalin/background", "start"));
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built from the intent the channel started and run through onStartCommand,
        // which must put it in the foreground with a notification.
        SseForegroundService service = Robolectric.buildService(SseForegroundService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(success(null), call("welsalin/background", "stop"));
        // stop targets the same service component that start launched.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void saveImageCopiesTheBytesIntoANewGalleryEntry() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Port 0 lets the system pick a free loopback port, which is read back below for the base
        // url.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        ShadowContentResolver gallery = shadowOf(activity.getContentResolver());
        // Fixing the inserted row's id at 1 makes the gallery uri known in advance, and bytes
        // written to it are captured in saved.
        gallery.setNextDatabaseIdForInserts(1);
        Uri entry = Uri.parse(MediaStore.Images.Media.getContentUri("external_primary") + "/1");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        gallery.registerOutputStream(entry, saved);
        try {
            // The query string doesn't stop the image from being stored as image/png under
            // Pictures.
            assertEquals(success(entry.toString()), call("welsalin/media", "saveImage", "url", base + "/a.png?v=1"));
            assertArrayEquals(png, saved.toByteArray());
            assertEquals("image/png", gallery.getInsertStatements().get(0).getContentValues().getAsString("mime_type"));
            assertEquals("Pictures/SampleHub", gallery.getInsertStatements().get(0).getContentValues().getAsString("relative_path"));

            // The server has no context for /missing.png, so it answers 404. The entry already
            // inserted as id 2 is then deleted, and save_failed is returned.
            assertEquals(error("save_failed"), call("welsalin/media", "saveImage", "url", base + "/missing.png"));
            assertEquals(List.of(Uri.parse(MediaStore.Images.Media.getContentUri("external_primary") + "/2")), gallery.getDeletedUris());
            assertEquals(error("invalid_args"), call("welsalin/media", "saveImage", "url", " "));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void videoThumbnailIsTheFirstFrameAsJpegInTheCache() throws Exception {
        File video = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0});
        // The shadow retriever returns this 64 x 48 bitmap as the path's frame at time 0. The file
        // must exist, but its content doesn't matter.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        File cover = new File((String) call("welsalin/media", "extractVideoThumbnail", "path", video.getPath()).get(1));
        // The thumbnail is written straight into the cache dir.
        assertEquals(activity.getCacheDir(), cover.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), bounds);
        assertEquals(List.of(64, 48), List.of(bounds.outWidth, bounds.outHeight));

        File other = new File(activity.getCacheDir(), "other.mp4");
        Files.write(other.toPath(), new byte[]{0});
        // An existing file with no registered frame gives thumbnail_failed, whereas a path to no
        // file gives invalid_args.
        assertEquals(error("thumbnail_failed"), call("welsalin/media", "extractVideoThumbnail", "path", other.getPath()));
        assertEquals(error("invalid_args"), call("welsalin/media", "extractVideoThumbnail", "path", other.getPath() + ".x"));
    }
}
