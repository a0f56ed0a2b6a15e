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
import androidx.lifecycle.z_2;

import a.KotlinUtils;

import a6.ListUtils;

import c7.NotificationChannelUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import io.flutter.embedding.android.h_2;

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

import m5.m_2;
import m5.o_2;

import n3.PermissionCompat;

import q6.StringUtils;

import z5.NamedValue;

public final class MainActivity extends h_2 {
    private static final int REQUEST_LOCATION = 1001;
    public static final Companion Companion = new Companion();

    private SensorManager sensorManager;
    private final float[] lastAccelerometer = new float[3];
    private final float[] lastMagneticField = new float[3];
    private boolean hasAccelerometer;
    private boolean hasMagneticField;
    private Float latestAzimuth;
    private Double lastLocatedLat;
    private Double lastLocatedLng;
    private double lastLocatedAltitude;
    private o_2 pendingLocationResult;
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

            if (hasAccelerometer && hasMagneticField) {
                latestAzimuth = computeAzimuth();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void configureFlutterEngine(c5.c flutterEngine) {
        Objects.requireNonNull(flutterEngine);
        super.configureFlutterEngine(flutterEngine);
        io.flutter.plugin.platform.p_2 platformViews = flutterEngine.s.a;
        d5.b_2 plugins = flutterEngine.c_3;
        AmapMapViewFactory factory = new AmapMapViewFactory(Objects.requireNonNull(plugins.e), this);
        HashMap factories = (HashMap) platformViews.b;
        if (!factories.containsKey("welsalin/amap_map")) {
            factories.put("welsalin/amap_map", factory);
        }

        z_2 messenger = plugins.e;
        new m5.p_2(messenger, "welsalin/toast").b((call, result) -> handleToastCall(this, call, result));
        new m5.p_2(messenger, "welsalin/location").b((call, result) -> handleLocationCall(this, call, result));
        new m5.p_2(messenger, "welsalin/app").b((call, result) -> {
            try {
                handleAppCall(this, call, result);
            } catch (PackageManager.NameNotFoundException e) {
                // Pass the checked exception on unchanged
                throw rethrow(e);
            }
        });
        new m5.p_2(messenger, "welsalin/notification").b((call, result) -> handleNotificationCall(this, call, result));
        new m5.p_2(messenger, "welsalin/background").b((call, result) -> handleBackgroundCall(this, call, result));
        new m5.p_2(messenger, "welsalin/media").b((call, result) -> handleMediaCall(this, call, result));
    }

    private static final void handleToastCall(MainActivity activity, m_2 call, o_2 result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        if (Objects.equals(call.a, "show")) {
            String msg = (String) call.a("message");
            activity.showAppToast(msg != null ? msg : "");
            result.a(null);
            return;
        }
        result.b();
    }

    private static final void handleLocationCall(MainActivity activity, m_2 call, final o_2 result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.a;
        if (Objects.equals(method, "getLocation")) {
            activity.handleGetLocation(result);
            return;
        }
        if (Objects.equals(method, "getHeading")) {
            Float azimuth = activity.latestAzimuth;
            Map<String, Double> data = Collections.singletonMap("heading", azimuth != null ? Double.valueOf(azimuth) : -1);
            result.a(data);
            return;
        }
        if (Objects.equals(method, "reverseGeocode")) {
            activity.reverseGeocode(call, result);
            return;
        }
        result.b();
    }

    private static final void handleAppCall(MainActivity activity, m_2 call, o_2 result)
            throws PackageManager.NameNotFoundException {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.a;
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
            result.a(activity.getAppVersion());
            return;
        }
        if (Objects.equals(method, "startDownload")) {
            activity.startDownload(call, result);
            return;
        }
        result.b();
    }

    private static final void handleNotificationCall(MainActivity activity, m_2 call, o_2 result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.a;
        if (Objects.equals(method, "show")) {
            activity.showNotification(call, result);
            return;
        }
        if (Objects.equals(method, "request")) {
            activity.requestNotificationPermission(result);
            return;
        }
        result.b();
    }

    private static final void handleBackgroundCall(MainActivity activity, m_2 call, o_2 result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.a;
        if (Objects.equals(method, "start")) {
            activity.startSseForegroundService();
            result.a(null);
            return;
        }
        if (Objects.equals(method, "stop")) {
            activity.stopSseForegroundService();
            result.a(null);
            return;
        }
        result.b();
    }

    private static final void handleMediaCall(MainActivity activity, m_2 call, o_2 result) {
        Objects.requireNonNull(call);
        Objects.requireNonNull(result);
        String method = call.a;
        if (Objects.equals(method, "saveImage")) {
            activity.saveImageToGallery(call, result);
            return;
        }
        if (Objects.equals(method, "extractVideoThumbnail")) {
            activity.extractVideoThumbnail(call, result);
            return;
        }
        result.b();
    }

    private final void saveImageToGallery(m_2 call, final o_2 result) {
        String url = (String) call.a("url");
        if (url == null || StringUtils.isBlank(url)) {
            result.c("invalid_args", null, "缺少图片地址");
        } else {
            new Thread(() -> saveImageInBackground(url, this, result)).start();
        }
    }

    private static final void saveImageInBackground(String url, MainActivity activity, o_2 result) {
        Uri imageUri = null;
        try {
            int queryStart = url.indexOf('?');
            String extension = StringUtils.substringAfterLast(queryStart == -1 ? url : url.substring(0, queryStart), '.', "jpg")
                    .toLowerCase(Locale.ROOT);
            if (!KotlinUtils.listOf(new String[]{"jpg", "jpeg", "png", "gif", "webp", "bmp"}).contains(extension)) {
                extension = "jpg";
            }
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) {
                mimeType = "image/jpeg";
            }
            String displayName = "SampleHub_" + System.currentTimeMillis() + "." + extension;
            ContentValues values = new ContentValues();
            values.put("_display_name", displayName);
            values.put("mime_type", mimeType);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 29) {
                values.put("relative_path", Environment.DIRECTORY_PICTURES + "/SampleHub");
                values.put("is_pending", 1);
            }
            Uri collection = sdk >= 29 ? MediaStore.Images.Media.getContentUri("external_primary")
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri inserted = activity.getContentResolver().insert(collection, values);
            if (inserted == null) {
                throw new IllegalStateException("无法创建相册文件");
            }
            imageUri = inserted;
            try (InputStream input = new URL(url).openStream()) {
                OutputStream output = activity.getContentResolver().openOutputStream(inserted);
                if (output == null) {
                    throw new IllegalStateException("无法写入相册文件");
                }
                try (OutputStream out = output) {
                    KotlinUtils.copyTo(input, out);
                }
            }
            if (sdk >= 29) {
                values.clear();
                values.put("is_pending", 0);
                activity.getContentResolver().update(inserted, values, null, null);
            }
            activity.runOnUiThread(() -> result.a(inserted.toString()));
        } catch (Exception e) {
            // Remove the half-written gallery entry
            if (imageUri != null) {
                activity.getContentResolver().delete(imageUri, null, null);
            }
            activity.runOnUiThread(() -> result.c("save_failed", null, e.getMessage()));
        }
    }

    private final void extractVideoThumbnail(m_2 call, final o_2 result) {
        String path = (String) call.a("path");
        if (path == null || StringUtils.isBlank(path) || !new File(path).isFile()) {
            result.c("invalid_args", null, "视频文件不存在");
        } else {
            new Thread(() -> extractThumbnailInBackground(path, this, result)).start();
        }
    }

    private static final void extractThumbnailInBackground(String path, MainActivity activity, o_2 result) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    throw new IllegalStateException("无法读取视频首帧");
                }
                File file = new File(activity.getCacheDir(), "video_cover_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream output = new FileOutputStream(file)) {
                    if (!frame.compress(Bitmap.CompressFormat.JPEG, 85, output)) {
                        throw new IllegalStateException("视频首帧写入失败");
                    }
                }
                frame.recycle();
                activity.runOnUiThread(() -> result.a(file.getAbsolutePath()));
            } catch (Exception e) {
                activity.runOnUiThread(() -> result.c("thumbnail_failed", null, e.getMessage()));
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            // release() may declare a checked exception; pass it on unchanged
            throw rethrow(e);
        }
    }

    private final Map<String, Object> getAppVersion() throws PackageManager.NameNotFoundException {
        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
        long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("versionCode", code);
        String versionName = info.versionName;
        map.put("versionName", versionName != null ? versionName : "");
        map.put("cacheDir", getCacheDir().getAbsolutePath());
        return map;
    }

    private final void installApk(m_2 call, o_2 result) {
        String path = (String) call.a("path");
        if (path == null || path.length() == 0) {
            result.c("invalid_args", null, "缺少安装包路径");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            result.c("file_not_found", null, "安装包不存在");
            return;
        }
        try {
            String authority = getPackageName() + ".fileprovider";
            Uri uri = FileProvider.getUriForFile(this, authority, file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            result.a(Boolean.TRUE);
        } catch (Exception e) {
            result.c("install_failed", null, e.getMessage());
        }
    }

    private final void showNotification(m_2 call, o_2 result) {
        String title = (String) call.a("title");
        if (title == null) {
            title = "";
        }
        String body = (String) call.a("body");
        if (body == null) {
            body = "";
        }
        Integer id = (Integer) call.a("id");
        int notificationId = id != null ? id.intValue() : 0;

        if (notificationId <= 0) {
            notificationId = (int) System.currentTimeMillis();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                PermissionCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            PermissionCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
            result.a(null);
            return;
        }

        Object systemService = getSystemService("notification");
        Objects.requireNonNull(systemService);
        NotificationManager manager = (NotificationManager) systemService;

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannelUtils.prepareChannel();
            manager.createNotificationChannel(NotificationChannelUtils.createChannel());
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        p.b_2 builder = new p.b_2(this, "interaction");
        builder.s.icon = R.drawable.ic_notification;
        builder.e = p.b_2.b(title);
        builder.f = p.b_2.b(body);
        builder.c(16);
        builder.h = 1;
        builder.o = "msg";
        builder.g = pendingIntent;
        Notification notification = builder.a();
        Objects.requireNonNull(notification);

        try {
            manager.notify(notificationId, notification);
            result.a(null);
        } catch (Exception e) {
            result.c("notify_failed", null, e.getMessage());
        }
    }

    private final void requestNotificationPermission(o_2 result) {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                PermissionCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0;
        if (!granted) {
            PermissionCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
        }
        result.a(granted);
    }

    private final void getExistingDownload(m_2 call, o_2 result) {
        String filename = (String) call.a("filename");
        if (filename == null || filename.length() == 0) {
            result.a(null);
            return;
        }
        SharedPreferences prefs = getSharedPreferences("app_update", MODE_PRIVATE);
        long id = prefs.getLong("dl_" + filename, -1);
        if (id == -1) {
            result.a(null);
            return;
        }
        NamedValue status = queryDownload(id);
        if (status == null) {
            result.a(null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("status", status.first);
        data.put("progress", status.second);
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
        data.put("path", file.getAbsolutePath());
        result.a(data);
    }

    private final void getDownloadProgress(m_2 call, o_2 result) {
        Integer idArg = (Integer) call.a("id");
        int id = idArg != null ? idArg.intValue() : -1;

        if (id == -1) {
            result.c("invalid_args", null, "缺少下载ID");
            return;
        }

        NamedValue downloadInfo = queryDownload(id);
        if (downloadInfo == null) {
            result.a(null);
            return;
        }

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", downloadInfo.first);
        data.put("progress", downloadInfo.second);
        result.a(data);
    }

    private final void startDownload(m_2 call, o_2 result) {
        String url = (String) call.a("url");
        String filename = (String) call.a("filename");

        if (url == null || url.length() == 0 || filename == null || filename.length() == 0) {
            result.c("invalid_args", null, "缺少下载参数");
            return;
        }

        try {
            SharedPreferences prefs = getSharedPreferences("app_update", MODE_PRIVATE);
            long existing = prefs.getLong("dl_" + filename, -1);

            if (existing != -1) {
                NamedValue status = queryDownload(existing);
                if (status != null) {
                    int s = ((Number) status.first).intValue();
                    // Reuse a download that is still queued, running or already finished
                    if (s == DownloadManager.STATUS_PENDING || s == DownloadManager.STATUS_RUNNING || s == DownloadManager.STATUS_SUCCESSFUL) {
                        result.a(existing);
                        return;
                    }
                }
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle("应用更新");
            request.setDescription("正在下载新版本…");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, filename);

            Object systemService = getSystemService("download");
            Objects.requireNonNull(systemService);
            DownloadManager manager = (DownloadManager) systemService;
            long newId = manager.enqueue(request);

            prefs.edit().putLong("dl_" + filename, newId).putString("file_" + newId, filename).apply();

            result.a(newId);
        } catch (Exception e) {
            result.c("download_failed", null, e.getMessage());
        }
    }

    private final void handleGetLocation(o_2 result) {
        try {
            if (!hasLocationPermission()) {
                pendingLocationResult = result;
                PermissionCompat.requestPermissions(this,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"}, REQUEST_LOCATION);
                return;
            }
            AMapLocationClient client = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(true);
            option.setHttpTimeOut(5000L);
            option.setNeedAddress(false);
            client.setLocationOption(option);
            client.setLocationListener(location -> onLocationResult(client, result, this, location));
            client.startLocation();
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    private static final void onLocationResult(AMapLocationClient client, o_2 result, MainActivity activity,
            AMapLocation location) {
        client.stopLocation();
        client.onDestroy();
        if (location != null && location.getErrorCode() == 0) {
            activity.lastLocatedLat = location.getLatitude();
            activity.lastLocatedLng = location.getLongitude();
            activity.lastLocatedAltitude = location.getAltitude();
            Float azimuth = activity.latestAzimuth;
            // Prefer the compass heading over the GPS bearing
            double heading = azimuth != null ? azimuth.floatValue() : location.getBearing();
            result.a(a6.p_2.T(
                    new NamedValue("latitude", location.getLatitude()),
                    new NamedValue("longitude", location.getLongitude()),
                    new NamedValue("accuracy", (double) location.getAccuracy()),
                    new NamedValue("heading", heading)
            ));
            return;
        }
        String errorInfo;
        if (location == null || (errorInfo = location.getErrorInfo()) == null) {
            errorInfo = "高德定位失败";
        }
        result.c("location_failed", location != null ? Integer.valueOf(location.getErrorCode()) : null, errorInfo);
    }

    private final boolean hasLocationPermission() {
        return PermissionCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
                || PermissionCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    private final void reverseGeocode(m_2 call, o_2 result) {
        try {
            Double lat = (Double) call.a("latitude");
            Double lng = (Double) call.a("longitude");
            if (lat == null || lng == null) {
                result.c("invalid_args", null, "缺少经纬度");
                return;
            }

            GeocodeSearch search = new GeocodeSearch(this);
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    RegeocodeAddress address = regeocodeResult != null ? regeocodeResult.getRegeocodeAddress() : null;
                    if (rCode == 1000 && address != null) {
                        PoiItem firstPoi = address.getPois() != null ? ListUtils.firstOrNull(address.getPois()) : null;
                        String poiName = (firstPoi != null && firstPoi.getTitle() != null) ? firstPoi.getTitle() : "";
                        String formattedAddress = address.getFormatAddress() != null ? address.getFormatAddress() : "";
                        String poiId = (firstPoi != null && firstPoi.getPoiId() != null) ? firstPoi.getPoiId() : "";
                        String poiType = (firstPoi != null && firstPoi.getTypeDes() != null) ? firstPoi.getTypeDes() : "";

                        Map<String, Object> data = a6.p_2.T(
                                new NamedValue("name", poiName),
                                new NamedValue("address", formattedAddress),
                                new NamedValue("poiId", poiId),
                                new NamedValue("poiType", poiType)
                        );
                        result.a(data);
                    } else {
                        result.a("");
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                    List<GeocodeAddress> addressList = geocodeResult != null ? geocodeResult.getGeocodeAddressList() : null;
                    GeocodeAddress address = addressList != null ? ListUtils.firstOrNull(addressList) : null;
                    String formatted = (address != null && address.getFormatAddress() != null) ? address.getFormatAddress() : "";
                    result.a(formatted);
                }
            });

            search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lat, lng), 200, "autonavi"));
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupOrientationSensor();
    }

    @Override
    public void onDestroy() {
        SensorManager manager = sensorManager;
        if (manager != null) {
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
            o_2 pending = pendingLocationResult;
            pendingLocationResult = null;

            boolean granted = grantResults.length != 0;
            if (granted) {
                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        granted = false;
                        break;
                    }
                }
                if (granted && pending != null) {
                    handleGetLocation(pending);
                    return;
                }
            }

            if (pending != null) {
                pending.c("permission_denied", null, "定位权限被拒绝，无法定位到当前位置");
            }
        }
    }

    private final void setupOrientationSensor() {
        Object systemService = getSystemService("sensor");
        SensorManager manager = (systemService instanceof SensorManager) ? (SensorManager) systemService : null;

        if (manager != null) {
            Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer != null && magnetic != null) {
                sensorManager = manager;
                manager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
                manager.registerListener(sensorListener, magnetic, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    private final float computeAzimuth() {
        float[] rotationMatrix = new float[9];
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, lastAccelerometer, lastMagneticField)) {
            Float prev = latestAzimuth;
            return prev != null ? prev : -1.0f;
        }

        float[] orientation = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientation);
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

        return (deg % 360.0f + 360.0f) % 360.0f;
    }

    private final NamedValue queryDownload(long id) {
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
            status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            int downloaded = cursor.getInt(cursor.getColumnIndexOrThrow("bytes_so_far"));
            int total = cursor.getInt(cursor.getColumnIndexOrThrow("total_size"));

            if (total > 0) {
                progress = (double) downloaded / (double) total;
            }
        }

        cursor.close();
        return new NamedValue(status, progress);
    }

    private final void startSseForegroundService() {
        Intent intent = new Intent(this, SseForegroundService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannelUtils.startForegroundService(this, intent);
        } else {
            startService(intent);
        }
    }

    private final void stopSseForegroundService() {
        stopService(new Intent(this, SseForegroundService.class));
    }

    private final void showAppToast(String message) {
        Object systemService = getSystemService("layout_inflater");
        Objects.requireNonNull(systemService);
        View view = ((LayoutInflater) systemService).inflate(R.layout.toast_icon, null);

        ((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(R.mipmap.ic_launcher);
        ((TextView) view.findViewById(R.id.toast_text)).setText(message);

        Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(81, 0, (int) (getResources().getDisplayMetrics().density * 110));
        toast.show();
    }

    // Throws any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
