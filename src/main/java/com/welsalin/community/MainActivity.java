/*
 * Hosts the Flutter UI and answers its native requests over six method channels: toasts, one-shot
 * location with compass heading and reverse geocoding, app version and update downloads with APK
 * install, notifications, a foreground service switch, and saving images or video covers.
 * configureFlutterEngine binds each channel to a static dispatcher that switches on the method
 * name and forwards to an instance method, which must answer its MethodChannel.Result exactly
 * once. A sensor listener keeps latestAzimuth current, and each successful location fix is stored
 * so later headings can be corrected to true north. A location request that lacks permission parks
 * its reply in pendingLocationResult until onRequestPermissionsResult resumes or fails it.
 * Download ids are kept in SharedPreferences keyed by file name, so a later call can find, report
 * and reuse an update download.
 */
package com.welsalin.community;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import c7.NotificationChannelUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

/**
 * Most state here is touched only on the main thread: sensor callbacks, AMap listeners and channel
 * handlers all run there, while the two media helpers do their work on plain threads and post
 * replies back with runOnUiThread.
 */
public final class MainActivity extends FlutterActivity {
    /**
     * Request code that ties the location permission dialog to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1001;

    /**
     * Set only when both sensors exist and were registered, so onDestroy unregisters only when
     * registration really happened.
     */
    private SensorManager sensorManager;
    /**
     * Latest raw x, y, z readings, overwritten in place on every event and read together by
     * computeAzimuth.
     */
    private final float[] lastAccelerometer = new float[3];
    private final float[] lastMagneticField = new float[3];
    /**
     * Becomes true after the first reading of each kind and stays true, so no azimuth is computed
     * until both sensors have reported at least once.
     */
    private boolean hasAccelerometer;
    private boolean hasMagneticField;
    /**
     * Heading in degrees in the range 0 to 360, measured clockwise from north; null until both
     * sensors have reported, and -1 when the first computation fails.
     */
    private Float latestAzimuth;
    /**
     * Last successful location fix, written by onLocationResult; computeAzimuth needs both
     * coordinates non-null before it applies the declination correction.
     */
    private Double lastLocatedLat;
    private Double lastLocatedLng;
    private double lastLocatedAltitude;
    /**
     * Holds at most one reply that is waiting on the location permission dialog.
     */
    private MethodChannel.Result pendingLocationResult;
    /**
     * Copies exactly three values per event and recomputes the heading on every event from either
     * sensor once both have data.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Objects.requireNonNull(event);
            int type = event.sensor.getType();
            if (type == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, lastAccelerometer, 0, 3);
                hasAccelerometer = true;
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, lastMagneticField, 0, 3);
                hasMagneticField = true;
            }

            // With both flags set, each new accelerometer or magnetometer event updates
            // latestAzimuth, at roughly the SENSOR_DELAY_UI rate.
            if (hasAccelerometer && hasMagneticField) {
                latestAzimuth = computeAzimuth();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Objects.requireNonNull(flutterEngine);
        super.configureFlutterEngine(flutterEngine);
        // Writes straight into the registry's factory map, and only when the key is absent, so a
        // second engine configuration keeps the first factory instead of replacing it.
        PlatformViewRegistryImpl platformViews = flutterEngine.platformViewsController.registry;
        DartExecutor dartExecutor = flutterEngine.dartExecutor;
        AmapMapViewFactory factory = new AmapMapViewFactory(Objects.requireNonNull(dartExecutor.binaryMessenger), this);
        HashMap factories = platformViews.viewFactories;
        if (!factories.containsKey("welsalin/amap_map")) {
            factories.put("welsalin/amap_map", factory);
        }

        BinaryMessenger messenger = dartExecutor.binaryMessenger;
        // Each handler receives this activity explicitly, and every unknown method name ends in
        // notImplemented so the Dart side always gets an answer.
        new MethodChannel(messenger, "welsalin/toast").setMethodCallHandler((call, result) -> handleToastCall(this, call, result));
        new MethodChannel(messenger, "welsalin/location").setMethodCallHandler((call, result) -> handleLocationCall(this, call, result));
        // getAppVersion declares PackageManager.NameNotFoundException, which the lambda cannot
        // throw directly, so it goes out through rethrow.
        new MethodChannel(messenger, "welsalin/app").setMethodCallHandler((call, result) -> {
            try {
                handleAppCall(this, call, result);
            } catch (PackageManager.NameNotFoundException e) {
                // Pass the checked exception on unchanged
                throw rethrow(e);
            }
        });
        new MethodChannel(messenger, "welsalin/notification").setMethodCallHandler((call, result) -> handleNotificationCall(this, call, result));
        new MethodChannel(messenger, "welsalin/background").setMethodCallHandler((call, result) -> handleBackgroundCall(this, call, result));
        new MethodChannel(messenger, "welsalin/media").setMethodCallHandler((call, result) -> handleMediaCall(this, call, result));
    }

    /**
     * Only "show" is handled; a missing message argument becomes an empty toast rather than an
     * error.
     */
    private static final void handleToastCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        if (Objects.equals(call.method, "show")) {
            String msg = (String) call.argument("message");
            activity.showAppToast(msg != null ? msg : "");
            result.success(null);
            return;
        }
        result.notImplemented();
    }

    /**
     * Routes getLocation, getHeading and reverseGeocode. getLocation and reverseGeocode reply
     * later from AMap callbacks, while getHeading replies at once from the cached sensor value.
     */
    private static final void handleLocationCall(MainActivity activity, MethodCall call, final MethodChannel.Result result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.method;
        if (Objects.equals(method, "getLocation")) {
            activity.handleGetLocation(result);
            return;
        }
        if (Objects.equals(method, "getHeading")) {
            Float azimuth = activity.latestAzimuth;
            // The ternary unboxes both branches to double, so a missing heading is sent as -1.0. A
            // cached azimuth of 87.5f goes out as 87.5.
            Map<String, Double> data = Collections.singletonMap("heading", azimuth != null ? Double.valueOf(azimuth) : -1);
            result.success(data);
            return;
        }
        if (Objects.equals(method, "reverseGeocode")) {
            activity.reverseGeocode(call, result);
            return;
        }
        result.notImplemented();
    }

    /**
     * Version, download and install requests for self-update; all replies are immediate except
     * when a download must be queried or queued, which is still synchronous.
     */
    private static final void handleAppCall(MainActivity activity, MethodCall call, MethodChannel.Result result)
            throws PackageManager.NameNotFoundException {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.method;
        if (Objects.equals(method, "getExistingDownload")) {
            activity.getExistingDownload(call, result);
            return;
        }
        if (Objects.equals(method, "installApk")) {
            activity.installApk(call, result);
            return;
        }
        if (Objects.equals(method, "getDownloadProgress")) {
            activity.getDownloadProgress(call, result);
            return;
        }
        if (Objects.equals(method, "getVersion")) {
            result.success(activity.getAppVersion());
            return;
        }
        if (Objects.equals(method, "startDownload")) {
            activity.startDownload(call, result);
            return;
        }
        result.notImplemented();
    }

    /**
     * "show" posts a notification and "request" only checks and asks for the runtime permission.
     */
    private static final void handleNotificationCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.method;
        if (Objects.equals(method, "show")) {
            activity.showNotification(call, result);
            return;
        }
        if (Objects.equals(method, "request")) {
            activity.requestNotificationPermission(result);
            return;
        }
        result.notImplemented();
    }

    /**
     * Both branches reply success as soon as the start or stop intent has been sent, without
     * waiting for the service itself.
     */
    private static final void handleBackgroundCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.method;
        if (Objects.equals(method, "start")) {
            activity.startSseForegroundService();
            result.success(null);
            return;
        }
        if (Objects.equals(method, "stop")) {
            activity.stopSseForegroundService();
            result.success(null);
            return;
        }
        result.notImplemented();
    }

    /**
     * Both media methods validate on the main thread and then hand the slow work to a new thread.
     */
    private static final void handleMediaCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.method;
        if (Objects.equals(method, "saveImage")) {
            activity.saveImageToGallery(call, result);
            return;
        }
        if (Objects.equals(method, "extractVideoThumbnail")) {
            activity.extractVideoThumbnail(call, result);
            return;
        }
        result.notImplemented();
    }

    /**
     * A null or whitespace-only url is rejected before any thread starts.
     */
    private final void saveImageToGallery(MethodCall call, final MethodChannel.Result result) {
        String url = (String) call.argument("url");
        if (url == null || StringsKt.isBlank(url)) {
            result.error("invalid_args", "缺少图片地址", null);
        } else {
            new Thread(() -> saveImageInBackground(url, this, result)).start();
        }
    }

    /**
     * Inserts a MediaStore row first, streams the downloaded bytes into it, then publishes it.
     * imageUri is assigned as soon as the row exists so the catch block can delete it on any later
     * failure.
     */
    private static final void saveImageInBackground(String url, MainActivity activity, MethodChannel.Result result) {
        Uri imageUri = null;
        try {
            // The extension is taken from the path before any query string. Example: a URL ending
            // in "/photo.PNG?w=100" is cut to "/photo.PNG", the text after the last dot is "PNG",
            // and lowercasing gives "png".
            int queryStart = url.indexOf('?');
            String extension = StringsKt.substringAfterLast(queryStart == -1 ? url : url.substring(0, queryStart), '.', "jpg")
                    .toLowerCase(Locale.ROOT);
            // Anything outside the image whitelist falls back to jpg. For example, when the last
            // dot sits in the host name, the text after it contains a slash, is not in the list
            // and becomes "jpg".
            if (!CollectionsKt.listOf(new String[]{"jpg", "jpeg", "png", "gif", "webp", "bmp"}).contains(extension)) {
                extension = "jpg";
            }
            // MimeTypeMap may not know an extension, so image/jpeg is the fallback for the content
            // type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) {
                mimeType = "image/jpeg";
            }
            // Millisecond timestamps keep names distinct for saves made at different moments.
            String displayName = "SampleHub_" + System.currentTimeMillis() + "." + extension;
            ContentValues values = new ContentValues();
            // The keys are the MediaStore column names for display name, MIME type, relative path
            // and pending flag.
            values.put("_display_name", displayName);
            values.put("mime_type", mimeType);
            int sdk = Build.VERSION.SDK_INT;
            // From Android 10 the file goes into a Pictures subfolder and stays pending, hidden
            // from other apps, until it is fully written.
            if (sdk >= Build.VERSION_CODES.Q) {
                values.put("relative_path", Environment.DIRECTORY_PICTURES + "/SampleHub");
                values.put("is_pending", 1);
            }
            // "external_primary" selects the primary shared-storage volume on Android 10 and
            // later; older versions use the legacy external images URI.
            Uri collection = sdk >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri("external_primary")
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri inserted = activity.getContentResolver().insert(collection, values);
            if (inserted == null) {
                throw new IllegalStateException("无法创建相册文件");
            }
            imageUri = inserted;
            // Opens the HTTP stream only after the row exists, and copies in 8192-byte chunks;
            // both streams close even when the copy throws.
            try (InputStream input = new URL(url).openStream()) {
                OutputStream output = activity.getContentResolver().openOutputStream(inserted);
                if (output == null) {
                    throw new IllegalStateException("无法写入相册文件");
                }
                try (OutputStream out = output) {
                    ByteStreamsKt.copyTo(input, out, 8192);
                }
            }
            // Clearing the pending flag is what makes the finished file visible in the gallery; it
            // must come after the copy completes.
            if (sdk >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put("is_pending", 0);
                activity.getContentResolver().update(inserted, values, null, null);
            }
            // Replies with the content URI string of the new gallery item, posted to the main
            // thread where Flutter results must be delivered.
            activity.runOnUiThread(() -> result.success(inserted.toString()));
        } catch (Exception e) {
            // Remove the half-written gallery entry
            if (imageUri != null) {
                // Deletion happens only if the row was created; failures before the insert just
                // report save_failed.
                activity.getContentResolver().delete(imageUri, null, null);
            }
            activity.runOnUiThread(() -> result.error("save_failed", e.getMessage(), null));
        }
    }

    /**
     * The path must name an existing regular file; directories and missing files are rejected
     * before any thread starts.
     */
    private final void extractVideoThumbnail(MethodCall call, final MethodChannel.Result result) {
        String path = (String) call.argument("path");
        if (path == null || StringsKt.isBlank(path) || !new File(path).isFile()) {
            result.error("invalid_args", "视频文件不存在", null);
        } else {
            new Thread(() -> extractThumbnailInBackground(path, this, result)).start();
        }
    }

    /**
     * On success it replies with the absolute path of a JPEG in the cache directory. The retriever
     * is released in every case through finally.
     */
    private static final void extractThumbnailInBackground(String path, MainActivity activity, MethodChannel.Result result) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // Asks for the sync frame closest to time 0, which is usually the first keyframe
                // rather than an exact decoded first frame.
                Bitmap frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    throw new IllegalStateException("无法读取视频首帧");
                }
                // A timestamped name in the cache directory avoids collisions with earlier covers;
                // these files are never deleted here.
                File file = new File(activity.getCacheDir(), "video_cover_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream output = new FileOutputStream(file)) {
                    // JPEG quality 85 on a 0–100 scale; a false return from compress is turned
                    // into an error.
                    if (!frame.compress(Bitmap.CompressFormat.JPEG, 85, output)) {
                        throw new IllegalStateException("视频首帧写入失败");
                    }
                }
                // The bitmap is recycled only after a successful write.
                frame.recycle();
                activity.runOnUiThread(() -> result.success(file.getAbsolutePath()));
            } catch (Exception e) {
                // Any failure from setDataSource, frame grab or writing is reported as
                // thumbnail_failed with the exception message.
                activity.runOnUiThread(() -> result.error("thumbnail_failed", e.getMessage(), null));
            } finally {
                // release runs whether extraction succeeded or failed, so the native retriever is
                // freed.
                retriever.release();
            }
        } catch (Exception e) {
            // release() may declare a checked exception; pass it on unchanged
            throw rethrow(e);
        }
    }

    /**
     * Reads this app's own package info and returns versionCode, versionName and the cache
     * directory path in insertion order.
     */
    private final Map<String, Object> getAppVersion() throws PackageManager.NameNotFoundException {
        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
        // From Android 9 the long version code includes the major version bits; earlier releases
        // only have the int versionCode, widened to long.
        long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("versionCode", code);
        String versionName = info.versionName;
        map.put("versionName", versionName != null ? versionName : "");
        // The cache path is included with the version so the caller can place or find files there.
        map.put("cacheDir", getCacheDir().getAbsolutePath());
        return map;
    }

    /**
     * Checks that the path is non-empty and the file exists, then opens the system installer
     * through a content URI instead of a file path.
     */
    private final void installApk(MethodCall call, MethodChannel.Result result) {
        String path = (String) call.argument("path");
        if (path == null || path.length() == 0) {
            result.error("invalid_args", "缺少安装包路径", null);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            result.error("file_not_found", "安装包不存在", null);
            return;
        }
        try {
            // getUriForFile throws when the file is outside the paths configured for this
            // authority; that exception lands in install_failed.
            String authority = getPackageName() + ".fileprovider";
            Uri uri = FileProvider.getUriForFile(this, authority, file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the installer open the content URI; NEW_TASK keeps the installer
            // in its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            // TRUE means only that the installer activity was launched, not that installation
            // finished.
            result.success(Boolean.TRUE);
        } catch (Exception e) {
            result.error("install_failed", e.getMessage(), null);
        }
    }

    /**
     * Null title or body become empty strings, and a missing or non-positive id is replaced by a
     * time-based id.
     */
    private final void showNotification(MethodCall call, MethodChannel.Result result) {
        String title = (String) call.argument("title");
        if (title == null) {
            title = "";
        }
        String body = (String) call.argument("body");
        if (body == null) {
            body = "";
        }
        Integer id = (Integer) call.argument("id");
        // A missing id becomes 0 so the next check assigns one.
        int notificationId = id != null ? id.intValue() : 0;

        // The current time in milliseconds truncated to int; the same number also serves as the
        // PendingIntent request code, so each notification keeps its own intent.
        if (notificationId <= 0) {
            notificationId = (int) System.currentTimeMillis();
        }

        // On Android 13 and later without permission the dialog is shown and the call reports
        // success without posting; the notification is dropped, not queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
            result.success(null);
            return;
        }

        Object systemService = getSystemService("notification");
        Objects.requireNonNull(systemService);
        NotificationManager manager = (NotificationManager) systemService;

        // Notification channels exist only from Android 8; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelUtils.prepareChannel();
            manager.createNotificationChannel(NotificationChannelUtils.createChannel());
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for targets from Android 12; UPDATE_CURRENT refreshes extras
        // if a PendingIntent with the same request code already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Posting on Android 8 and later depends on a channel with the id "interaction" existing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "interaction");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        Objects.requireNonNull(notification);

        try {
            manager.notify(notificationId, notification);
            result.success(null);
        } catch (Exception e) {
            result.error("notify_failed", e.getMessage(), null);
        }
    }

    /**
     * Replies with the permission state before asking. onRequestPermissionsResult acts only on
     * REQUEST_LOCATION, so the answer to this dialog is not sent back.
     */
    private final void requestNotificationPermission(MethodChannel.Result result) {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
        }
        // Below Android 13 this is always true, because no runtime notification permission exists
        // there.
        result.success(granted);
    }

    /**
     * Looks up the download id saved for this file name and reports its id, status, progress and
     * target path, or null when none is known.
     */
    private final void getExistingDownload(MethodCall call, MethodChannel.Result result) {
        String filename = (String) call.argument("filename");
        if (filename == null || filename.length() == 0) {
            result.success(null);
            return;
        }
        SharedPreferences prefs = getSharedPreferences("app_update", MODE_PRIVATE);
        // -1 is the sentinel for "never started"; startDownload writes this key.
        long id = prefs.getLong("dl_" + filename, -1);
        if (id == -1) {
            result.success(null);
            return;
        }
        // queryDownload returns null only when the query cursor itself is null; a removed download
        // still returns status 0 and progress 0.0.
        Pair status = queryDownload(id);
        if (status == null) {
            result.success(null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("status", status.getFirst());
        data.put("progress", status.getSecond());
        // Builds the same path that startDownload's destination uses: the app-specific external
        // Downloads directory plus the file name.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
        data.put("path", file.getAbsolutePath());
        result.success(data);
    }

    /**
     * Reports status and progress for one download id without any stored-state lookup.
     */
    private final void getDownloadProgress(MethodCall call, MethodChannel.Result result) {
        Integer idArg = (Integer) call.argument("id");
        // The id arrives as an Integer; a missing one becomes -1 and is rejected.
        int id = idArg != null ? idArg.intValue() : -1;

        if (id == -1) {
            result.error("invalid_args", "缺少下载ID", null);
            return;
        }

        Pair downloadInfo = queryDownload(id);
        if (downloadInfo == null) {
            result.success(null);
            return;
        }

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", downloadInfo.getFirst());
        data.put("progress", downloadInfo.getSecond());
        result.success(data);
    }

    /**
     * Starts an update download unless one for the same file name can be reused, and replies with
     * the download id either way.
     */
    private final void startDownload(MethodCall call, MethodChannel.Result result) {
        String url = (String) call.argument("url");
        String filename = (String) call.argument("filename");

        if (url == null || url.length() == 0 || filename == null || filename.length() == 0) {
            result.error("invalid_args", "缺少下载参数", null);
            return;
        }

        try {
            SharedPreferences prefs = getSharedPreferences("app_update", MODE_PRIVATE);
            // Example: "dl_app.apk" may hold 42. If that download is pending, running or
            // successful, 42 is returned; if it failed, was paused or is gone (status 0), a new
            // request is queued.
            long existing = prefs.getLong("dl_" + filename, -1);

            if (existing != -1) {
                Pair status = queryDownload(existing);
                if (status != null) {
                    int s = ((Number) status.getFirst()).intValue();
                    // Reuse a download that is still queued, running or already finished
                    if (s == DownloadManager.STATUS_PENDING || s == DownloadManager.STATUS_RUNNING || s == DownloadManager.STATUS_SUCCESSFUL) {
                        result.success(existing);
                        return;
                    }
                }
            }

            // The notification stays visible during and after the download; metered and roaming
            // networks are both allowed.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle("应用更新");
            request.setDescription("正在下载新版本…");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            // Saves into this app's external files Downloads directory, which is the path
            // getExistingDownload reports.
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, filename);

            Object systemService = getSystemService("download");
            Objects.requireNonNull(systemService);
            DownloadManager manager = (DownloadManager) systemService;
            long newId = manager.enqueue(request);

            // Records the forward mapping (file name to id) and the reverse one (id to file name);
            // apply writes asynchronously.
            prefs.edit().putLong("dl_" + filename, newId).putString("file_" + newId, filename).apply();

            result.success(newId);
        } catch (Exception e) {
            result.error("download_failed", e.getMessage(), null);
        }
    }

    /**
     * Without permission, the reply is parked and the dialog is shown; onRequestPermissionsResult
     * calls this method again with that reply.
     */
    private final void handleGetLocation(MethodChannel.Result result) {
        try {
            if (!hasLocationPermission()) {
                pendingLocationResult = result;
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"}, REQUEST_LOCATION);
                return;
            }
            AMapLocationClient client = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Asks for one high-accuracy fix, without address lookup, and with a 5000 ms network
            // timeout.
            option.setOnceLocation(true);
            option.setHttpTimeOut(5000L);
            option.setNeedAddress(false);
            client.setLocationOption(option);
            // The listener receives this call's own client and reply, so concurrent requests each
            // get their own answer.
            client.setLocationListener(location -> onLocationResult(client, result, this, location));
            client.startLocation();
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Stops and destroys the client on the first callback, so each client serves exactly one fix.
     * On success it stores the fix for the declination correction and replies with latitude,
     * longitude, accuracy and heading.
     */
    private static final void onLocationResult(AMapLocationClient client, MethodChannel.Result result, MainActivity activity,
            AMapLocation location) {
        // Called before anything else so the client is freed on success and failure alike.
        client.stopLocation();
        client.onDestroy();
        if (location != null && location.getErrorCode() == 0) {
            activity.lastLocatedLat = location.getLatitude();
            activity.lastLocatedLng = location.getLongitude();
            activity.lastLocatedAltitude = location.getAltitude();
            Float azimuth = activity.latestAzimuth;
            // Prefer the compass heading over the GPS bearing
            double heading = azimuth != null ? azimuth.floatValue() : location.getBearing();
            result.success(MapsKt.mapOf(
                    new Pair("latitude", location.getLatitude()),
                    new Pair("longitude", location.getLongitude()),
                    new Pair("accuracy", (double) location.getAccuracy()),
                    new Pair("heading", heading)
            ));
            return;
        }
        String errorInfo;
        // Falls back to a fixed message when there is no location object or it carries no error
        // text.
        if (location == null || (errorInfo = location.getErrorInfo()) == null) {
            errorInfo = "高德定位失败";
        }
        // The AMap error code is passed as details so the Dart side can tell failure kinds apart;
        // it is null when no location object came back.
        result.error("location_failed", errorInfo, location != null ? Integer.valueOf(location.getErrorCode()) : null);
    }

    /**
     * Either fine or coarse permission is enough to try a fix.
     */
    private final boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts an asynchronous reverse geocode for the given latitude and longitude; the reply comes
     * later from the search listener.
     */
    private final void reverseGeocode(MethodCall call, MethodChannel.Result result) {
        try {
            Double lat = (Double) call.argument("latitude");
            Double lng = (Double) call.argument("longitude");
            if (lat == null || lng == null) {
                result.error("invalid_args", "缺少经纬度", null);
                return;
            }

            GeocodeSearch search = new GeocodeSearch(this);
            // A new GeocodeSearch and listener are created per call, so each reply goes to the
            // right result.
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    RegeocodeAddress address = regeocodeResult != null ? regeocodeResult.getRegeocodeAddress() : null;
                    if (rCode == AMapException.CODE_AMAP_SUCCESS && address != null) {
                        // Only the first POI is used; with no POIs the name, id and type fields
                        // are empty strings while the address can still be filled.
                        PoiItem firstPoi = address.getPois() != null ? CollectionsKt.firstOrNull(address.getPois()) : null;
                        String poiName = (firstPoi != null && firstPoi.getTitle() != null) ? firstPoi.getTitle() : "";
                        String formattedAddress = address.getFormatAddress() != null ? address.getFormatAddress() : "";
                        String poiId = (firstPoi != null && firstPoi.getPoiId() != null) ? firstPoi.getPoiId() : "";
                        String poiType = (firstPoi != null && firstPoi.getTypeDes() != null) ? firstPoi.getTypeDes() : "";

                        Map<String, Object> data = MapsKt.mapOf(
                                new Pair("name", poiName),
                                new Pair("address", formattedAddress),
                                new Pair("poiId", poiId),
                                new Pair("poiType", poiType)
                        );
                        result.success(data);
                    } else {
                        // A failed or empty search replies with an empty string, not a map, so the
                        // caller must handle both reply types.
                        result.success("");
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                    List<GeocodeAddress> addressList = geocodeResult != null ? geocodeResult.getGeocodeAddressList() : null;
                    GeocodeAddress address = addressList != null ? CollectionsKt.firstOrNull(addressList) : null;
                    String formatted = (address != null && address.getFormatAddress() != null) ? address.getFormatAddress() : "";
                    result.success(formatted);
                }
            });

            // Searches within 200 metres of the point; the second string names the coordinate
            // system of the input point.
            search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lat, lng), 200, "autonavi"));
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sensors start with the activity so a heading may already be cached by the time Dart
        // asks.
        setupOrientationSensor();
    }

    @Override
    public void onDestroy() {
        SensorManager manager = sensorManager;
        if (manager != null) {
            // Unregistering releases both sensors, since one listener was registered for both.
            manager.unregisterListener(sensorListener);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Objects.requireNonNull(permissions);
        Objects.requireNonNull(grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION) {
            // The slot is cleared before anything else so the re-entered handleGetLocation cannot
            // see the old reply.
            MethodChannel.Result pending = pendingLocationResult;
            pendingLocationResult = null;

            // Either entry granted is enough: approximate location alone still gives a fix
            boolean granted = false;
            if (grantResults.length != 0) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        break;
                    }
                }
                if (granted && pending != null) {
                    handleGetLocation(pending);
                    return;
                }
            }

            // Reached when every entry was denied or the result array was empty, for example when
            // the dialog was dismissed.
            if (pending != null) {
                pending.error("permission_denied", "定位权限被拒绝，无法定位到当前位置", null);
            }
        }
    }

    /**
     * Registers the listener only when both an accelerometer and a magnetometer are present;
     * otherwise latestAzimuth stays null and getHeading returns -1.0.
     */
    private final void setupOrientationSensor() {
        Object systemService = getSystemService("sensor");
        SensorManager manager = (systemService instanceof SensorManager) ? (SensorManager) systemService : null;

        if (manager != null) {
            Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer != null && magnetic != null) {
                sensorManager = manager;
                // SENSOR_DELAY_UI gives a moderate event rate suited to on-screen updates.
                manager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
                manager.registerListener(sensorListener, magnetic, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Combines gravity and the magnetic field into a rotation matrix, takes its yaw, and
     * normalizes it into the range 0 to 360.
     */
    private final float computeAzimuth() {
        float[] rotationMatrix = new float[9];
        // getRotationMatrix returns false when the readings give no usable orientation, for
        // example during free fall; the last heading, or -1, is kept.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, lastAccelerometer, lastMagneticField)) {
            Float prev = latestAzimuth;
            return prev != null ? prev : -1.0f;
        }

        float[] orientation = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] is yaw in radians, from -π to π, so deg lies between -180 and 180 before
        // correction.
        float deg = (float) Math.toDegrees(orientation[0]);
        Double lat = lastLocatedLat;
        Double lng = lastLocatedLng;
        // Correct magnetic north to true north once a location is known
        if (lat != null && lng != null) {
            try {
                GeomagneticField geo = new GeomagneticField(
                        (float) lat.doubleValue(),
                        (float) lng.doubleValue(),
                        (float) lastLocatedAltitude,
                        System.currentTimeMillis()
                );
                deg += geo.getDeclination();
            } catch (Exception ignored) {
            }
        }

        // Wraps negative and overflowing angles. Example: -30 gives (-30 + 360) % 360 = 330; 350
        // plus a declination of 15 gives 365, which wraps to 5.
        return (deg % 360.0f + 360.0f) % 360.0f;
    }

    /**
     * Returns a pair of status and progress fraction. When no row matches, the pair is (0, 0.0);
     * null appears only when the query cursor is null.
     */
    private final Pair queryDownload(long id) {
        Object systemService = getSystemService("download");
        Objects.requireNonNull(systemService);
        DownloadManager manager = (DownloadManager) systemService;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = manager.query(query);

        if (cursor == null) {
            return null;
        }

        double progress = 0.0;
        int status = 0;

        if (cursor.moveToFirst()) {
            // The column names match DownloadManager's status, bytes-so-far and total-size
            // columns.
            status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            int downloaded = cursor.getInt(cursor.getColumnIndexOrThrow("bytes_so_far"));
            int total = cursor.getInt(cursor.getColumnIndexOrThrow("total_size"));

            // The total is unknown (-1 or 0) until the size is reported, so progress stays 0.0
            // rather than dividing by zero. Example: 5,000,000 of 20,000,000 bytes gives 0.25.
            if (total > 0) {
                progress = (double) downloaded / (double) total;
            }
        }

        // The cursor is closed before the pair is returned in both the found and not-found cases.
        cursor.close();
        return new Pair(status, progress);
    }

    /**
     * From Android 8 a background-started service must be started as a foreground service; older
     * releases use plain startService.
     */
    private final void startSseForegroundService() {
        Intent intent = new Intent(this, SseForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelUtils.startForegroundService(this, intent);
        } else {
            startService(intent);
        }
    }

    /**
     * stopService is sent even if the service is not running.
     */
    private final void stopSseForegroundService() {
        stopService(new Intent(this, SseForegroundService.class));
    }

    /**
     * Shows a short toast built from the inflated toast_icon layout with the launcher icon and the
     * given text.
     */
    private final void showAppToast(String message) {
        Object systemService = getSystemService("layout_inflater");
        Objects.requireNonNull(systemService);
        View view = ((LayoutInflater) systemService).inflate(R.layout.toast_icon, null);

        ((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(R.mipmap.ic_launcher);
        ((TextView) view.findViewById(R.id.toast_text)).setText(message);

        Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        toast.setView(view);
        // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL; the offset is 110 dp in pixels. At density 3.0
        // that is 330 px above the bottom.
        toast.setGravity(81, 0, (int) (getResources().getDisplayMetrics().density * 110));
        toast.show();
    }

    // Throws any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so the compiler demands no catch.
        // Callers write "throw rethrow(e)" so the statement ends in a throw, though this method
        // never returns.
        throw (T) thrown;
    }
}
