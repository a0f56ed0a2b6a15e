/*
 * Hosts a native AMap map inside a Flutter screen and connects it to Dart over a method channel
 * that belongs to one view. Calls from Dart pass through onMethodCall to the camera, marker,
 * polyline, location, POI search, reverse geocode and driving route handlers. Map taps, marker
 * taps and finished camera moves go back to Dart as channel invocations. Each asynchronous search
 * keeps its Dart result in a pending field and its SDK object in an active field, so a newer
 * request can fail the old one and detach its listener. POI search is a state machine spread over
 * many fields: a bounded search, then an unbounded one, up to three pages, stripped fallback
 * keywords, and last an address geocode. dispose sets a flag that the handler and most callbacks
 * check, fails pending calls and tears the map down.
 */
package com.welsalin.community

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * The view id is used only in the channel name, and creationParams is read once in init for the
 * starting camera.
 */
internal class AmapMapPlatformView(
    context: Context,
    id: Int,
    messenger: BinaryMessenger,
    creationParams: Any?
) : PlatformView, MethodChannel.MethodCallHandler,
    AMap.OnMarkerClickListener,
    AMap.OnCameraChangeListener,
    PoiSearch.OnPoiSearchListener,
    GeocodeSearch.OnGeocodeSearchListener,
    RouteSearch.OnRouteSearchListener {
    private val mapView = TextureMapView(context)
    private val map: AMap = mapView.map
    /**
     * Including the id gives each map instance its own channel, so Dart must open
     * "welsalin/amap_map_<id>" with the same id.
     */
    private val channel = MethodChannel(messenger, "welsalin/amap_map_$id")
    /**
     * Holds only the markers from the latest setMarkers call; each marker's object field carries
     * its Dart id string, which markerTap reports and updateMarkerRotation looks up.
     */
    private val markers = mutableListOf<Marker>()
    /**
     * Keyed by marker id, with at most one animator per id; a finished animator stays here until
     * it is replaced or the markers are reset.
     */
    private val rotationAnimators = mutableMapOf<String, ValueAnimator>()
    private var polyline: Polyline? = null
    /**
     * Active SDK objects are kept so their listeners can be detached when a newer request
     * supersedes them or the view is disposed.
     */
    private var activePoiSearch: PoiSearch? = null
    private var activeGeocoder: GeocodeSearch? = null
    /**
     * Separate from activeGeocoder: this geocoder serves the POI address fallback and answers
     * through onGeocodeSearched, while activeGeocoder serves reverseGeocode through
     * onRegeocodeSearched.
     */
    private var activePoiGeocoder: GeocodeSearch? = null
    private var activeRouteSearch: RouteSearch? = null
    /**
     * pendingPoi is shared by the whole POI chain, including the address geocode stage. Each
     * callback takes it and nulls it, then restores it only when it continues the chain.
     */
    private var pendingPoi: MethodChannel.Result? = null
    private var pendingReverse: MethodChannel.Result? = null
    private var pendingRoute: MethodChannel.Result? = null
    /**
     * poiKeyword is the keyword actually sent and may be a fallback; poiOriginalKeyword keeps the
     * user's trimmed text for geocoding and for naming geocode results.
     */
    private var poiKeyword: String = ""
    private var pendingSearchCity: String = ""
    private var poiOriginalKeyword: String = ""
    private var pendingSearchCenter: LatLonPoint? = null
    /**
     * Radius in meters; searchPoi clamps the requested value to 500..50000 and uses 10000 when
     * none is given.
     */
    private var pendingSearchRadius: Int = 10000
    /**
     * Zero-based page of the current chain; onPoiSearched asks for more pages only while this is
     * below 2, so pages 0 to 2 at most.
     */
    private var poiPageNum: Int = 0
    private var poiCollected = mutableListOf<Any?>()
    /**
     * Remembers whether the running chain is bounded, so next-page requests keep the same bound
     * mode.
     */
    private var poiWithBound: Boolean = true
    private var poiRetryAttempted = false
    private var poiAddressFallbackAttempted = false
    private var poiFallbackKeywords: List<String> = emptyList()
    private var poiFallbackIndex = 0
    private var disposed = false

    init {
        // The view is created and resumed at once because nothing else here forwards lifecycle
        // events to it; dispose later pauses and destroys it.
        mapView.onCreate(null)
        mapView.onResume()
        mapView.setBackgroundColor(Color.rgb(233, 240, 235))
        map.setOnMarkerClickListener(this)
        map.setOnMapClickListener { channel.invokeMethod("mapTap", null) }
        map.setOnCameraChangeListener(this)
        channel.setMethodCallHandler(this)

        // Missing or non-numeric params fall back to fixed coordinates and zoom 12, so the map
        // always starts at some position.
        val params = creationParams as? Map<*, *>
        val latitude = (params?.get("latitude") as? Number)?.toDouble() ?: 30.2741
        val longitude = (params?.get("longitude") as? Number)?.toDouble() ?: 120.1551
        val zoom = (params?.get("zoom") as? Number)?.toFloat() ?: 12f
        // moveCamera places the first view without animation, with bearing and tilt at 0.
        map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(LatLng(latitude, longitude), zoom, 0f, 0f)
            )
        )
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isCompassEnabled = false
    }

    override fun getView(): View = mapView

    override fun onFlutterViewAttached(view: View) = Unit

    override fun onFlutterViewDetached() = Unit

    override fun onInputConnectionLocked() = Unit

    override fun onInputConnectionUnlocked() = Unit

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The handler is removed in dispose, and this check still turns away any call that arrives
        // afterwards with an error instead of touching a destroyed map.
        if (disposed) {
            result.error("disposed", "地图页面已关闭", null)
            return
        }

        when (call.method) {
            "setCenter" -> {
                val latitude = call.argument<Double>("latitude") ?: run {
                    result.error("invalid_args", "缺少纬度", null)
                    return
                }
                val longitude = call.argument<Double>("longitude") ?: run {
                    result.error("invalid_args", "缺少经度", null)
                    return
                }
                // Without a zoom the current zoom is kept, but bearing and tilt are always reset
                // to 0.
                val zoom = call.argument<Double>("zoom")?.toFloat() ?: map.cameraPosition.zoom
                val update = CameraUpdateFactory.newCameraPosition(
                    CameraPosition(LatLng(latitude, longitude), zoom, 0f, 0f)
                )
                // Only an explicit false moves the camera instantly; a missing flag animates.
                val animated = call.argument<Boolean>("animated") != false
                if (animated) {
                    map.animateCamera(update)
                } else {
                    map.moveCamera(update)
                }
                result.success(null)
            }

            "setMarkers" -> setMarkers(call.arguments, result)
            "updateMarkerRotation" -> updateMarkerRotation(call, result)
            "setPolyline" -> setPolyline(call.arguments, result)
            "showUserLocation" -> {
                // Only an explicit true turns the location layer on; a missing value turns it off.
                val enabled = call.argument<Boolean>("enabled") == true
                if (enabled) {
                    map.myLocationStyle = MyLocationStyle()
                        .myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
                    map.isMyLocationEnabled = true
                } else {
                    map.isMyLocationEnabled = false
                }
                result.success(null)
            }

            "setMapType" -> {
                val satellite = call.argument<Boolean>("satellite") == true
                map.mapType = if (satellite) AMap.MAP_TYPE_SATELLITE else AMap.MAP_TYPE_NORMAL
                result.success(null)
            }

            "searchPoi" -> searchPoi(call, result)
            "reverseGeocode" -> reverseGeocode(call, result)
            "planRoute" -> planRoute(call, result)
            "getCameraState" -> result.success(cameraState())
            "getCenter" -> {
                val target = map.cameraPosition.target
                result.success(
                    mapOf(
                        "latitude" to target.latitude,
                        "longitude" to target.longitude,
                    )
                )
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Sends the id stored by setMarkers, or an empty string if none. Returning true marks the
     * click as handled by this listener.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (disposed) return false
        channel.invokeMethod("markerTap", mapOf("id" to (marker.`object`?.toString() ?: "")))
        return true
    }

    override fun onCameraChange(position: CameraPosition?) = Unit

    /**
     * Reports the same shape as getCameraState once the camera stops, so Dart can reload data for
     * the visible bounds.
     */
    override fun onCameraChangeFinish(position: CameraPosition?) {
        if (disposed || position == null) return
        channel.invokeMethod("cameraIdle", cameraState())
    }

    @Suppress("DEPRECATION")
    override fun onPoiSearched(result: PoiResult?, code: Int) {
        if (disposed) return
        val pending = pendingPoi ?: return
        pendingPoi = null
        clearActivePoiSearch()
        val poiList = result?.pois.orEmpty()

        // 出错但已有收集结果：返回已收集的部分结果
        if (code != AMapException.CODE_AMAP_SUCCESS && poiCollected.isNotEmpty()) {
            // distinctBy keeps the first entry for each id across pages.
            val deduped = poiCollected.distinctBy { (it as Map<*, *>)["id"] }
            pending.success(deduped)
            return
        }

        // 空结果且尚未重试：去掉范围限制重试
        if (code == AMapException.CODE_AMAP_SUCCESS && poiList.isEmpty() && poiCollected.isEmpty() && !poiRetryAttempted) {
            // An empty page with nothing collected, while the one unbounded retry is unused,
            // restarts from page 0 without the radius bound.
            poiRetryAttempted = true
            // Must be restored before startPoiSearch, which returns without searching while
            // pendingPoi is null.
            pendingPoi = pending
            poiCollected = mutableListOf()
            startPoiSearch(withBound = false)
            return
        }

        // 出错：先去掉范围限制重试，再尝试降级关键词，最后走地址解析
        if (code != AMapException.CODE_AMAP_SUCCESS) {
            // This flag is shared with the empty-result branch above, so an error after that retry
            // goes straight to the fallback keywords.
            if (!poiRetryAttempted) {
                poiRetryAttempted = true
                pendingPoi = pending
                poiCollected = mutableListOf()
                startPoiSearch(withBound = false)
                return
            }
            val fallback = nextPoiFallbackKeyword()
            // A fallback equal to the current keyword is consumed without searching, and control
            // moves on to the address geocode.
            if (fallback != null && fallback != poiKeyword) {
                poiKeyword = fallback
                pendingPoi = pending
                poiCollected = mutableListOf()
                startPoiSearch(withBound = false)
                return
            }
            searchAddressFallback(pending)
            return
        }

        // 代码走到这，code == 1000

        // 空结果：尝试降级关键词重试
        if (poiList.isEmpty() && poiCollected.isEmpty()) {
            // Also reached after the unbounded retry has run. If no fallback remains, the code
            // falls through: the page adds nothing, no next page is asked for, and the empty
            // result leads to the address geocode.
            val fallback = nextPoiFallbackKeyword()
            if (fallback != null && fallback != poiKeyword) {
                poiKeyword = fallback
                pendingPoi = pending
                poiCollected = mutableListOf()
                startPoiSearch(withBound = false)
                return
            }
        }

        val mapped = poiList.map { poiMap(it) }
        poiCollected.addAll(mapped)

        // 本页有结果且页码小于 2：继续请求下一页
        if (poiList.isNotEmpty() && poiPageNum < 2) {
            pendingPoi = pending
            startPoiSearch(withBound = poiWithBound, pageNum = poiPageNum + 1)
            return
        }

        poiRetryAttempted = false

        val deduped = poiCollected.distinctBy { (it as Map<*, *>)["id"] }

        // Empty only when every page was empty, after the fallback keywords have been used up.
        if (deduped.isEmpty()) {
            searchAddressFallback(pending)
            return
        }

        pending.success(deduped)
    }

    override fun onPoiItemSearched(item: PoiItem?, code: Int) = Unit

    /**
     * A failed lookup answers with an empty map rather than an error, so Dart always gets a value.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
        if (disposed) return
        val pending = pendingReverse ?: return
        pendingReverse = null
        activeGeocoder = null

        val address = result?.regeocodeAddress
        // The first nearby POI supplies the name, id and type; with no POIs these are empty
        // strings while the formatted address is still returned.
        val poi = address?.pois?.firstOrNull()

        val reply = if (code == AMapException.CODE_AMAP_SUCCESS && address != null) {
            mapOf(
                "name" to (poi?.title ?: ""),
                "address" to (address.formatAddress ?: ""),
                "poiId" to (poi?.poiId ?: ""),
                "poiType" to (poi?.typeDes ?: ""),
            )
        } else {
            emptyMap<String, Any>()
        }
        pending.success(reply)
    }

    /**
     * Answers only the POI address fallback, through the shared pendingPoi. An error yields an
     * empty list, and any address without a point is dropped.
     */
    override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {
        if (disposed) return
        val pending = pendingPoi ?: return
        pendingPoi = null
        activePoiGeocoder = null

        if (code != AMapException.CODE_AMAP_SUCCESS) {
            pending.success(emptyList<Any?>())
            return
        }
        val addresses = result?.geocodeAddressList.orEmpty()
        val mapped = addresses.mapNotNull { geo ->
            val point = geo.latLonPoint ?: return@mapNotNull null
            // The id is built from the coordinates so geocode entries carry an id like POI
            // entries; the name is the user's original keyword, not a fallback.
            mapOf(
                "id" to "geocode:${point.latitude},${point.longitude}",
                "name" to poiOriginalKeyword,
                "address" to (geo.formatAddress ?: ""),
                "latitude" to point.latitude,
                "longitude" to point.longitude,
                "type" to "地址",
                "city" to (geo.city ?: ""),
            )
        }
        pending.success(mapped)
    }

    override fun onBusRouteSearched(result: BusRouteResult?, code: Int) = Unit
    override fun onRideRouteSearched(result: RideRouteResult?, code: Int) = Unit
    override fun onWalkRouteSearched(result: WalkRouteResult?, code: Int) = Unit

    /**
     * There is no disposed check, but dispose nulls pendingRoute and detaches the listener, so a
     * late callback returns here.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, code: Int) {
        val pending = pendingRoute ?: return
        pendingRoute = null
        activeRouteSearch?.setRouteSearchListener(null)
        activeRouteSearch = null

        // Same keys as a success reply, so Dart reads one shape whether or not the search worked.
        val emptyReply = mapOf<String, Any>(
            "distanceMeters" to 0,
            "durationSeconds" to 0,
            "points" to emptyList<Any>(),
        )

        if (code != AMapException.CODE_AMAP_SUCCESS) {
            pending.success(emptyReply)
            return
        }

        val path = result?.paths?.firstOrNull()
        val steps = path?.steps.orEmpty()
        // Only the first path is used. The step polylines are joined in order, and distinctBy
        // keeps the first occurrence of each coordinate pair anywhere in the path, which drops the
        // shared endpoints of adjacent steps.
        val rawPoints = steps.flatMap { it.polyline.orEmpty() }
            .map { mapOf("latitude" to it.latitude, "longitude" to it.longitude) }
            .distinctBy { "${it["latitude"]},${it["longitude"]}" }

        pending.success(
            mapOf(
                "distanceMeters" to (path?.distance ?: 0f).toInt(),
                "durationSeconds" to (path?.duration ?: 0f).toInt(),
                "points" to rawPoints,
            )
        )
    }

    /**
     * Returns early on a second call. Pending Dart calls are failed with "cancelled" so their
     * futures complete, and SDK listeners are detached before the map is destroyed.
     */
    override fun dispose() {
        if (disposed) return
        disposed = true
        channel.setMethodCallHandler(null)

        pendingPoi?.error("cancelled", "地图页面已关闭", null)
        pendingPoi = null
        pendingReverse?.error("cancelled", "地图页面已关闭", null)
        pendingReverse = null
        pendingRoute?.error("cancelled", "地图页面已关闭", null)
        pendingRoute = null

        activePoiSearch?.setOnPoiSearchListener(null)
        activePoiSearch = null

        activeGeocoder?.setOnGeocodeSearchListener(null)
        activeGeocoder = null
        activePoiGeocoder?.setOnGeocodeSearchListener(null)
        activePoiGeocoder = null

        activeRouteSearch?.setRouteSearchListener(null)
        activeRouteSearch = null

        map.setOnMarkerClickListener(null)
        map.setOnMapClickListener(null)
        map.setOnCameraChangeListener(null)

        cancelRotationAnimations()
        markers.forEach { it.remove() }
        markers.clear()
        polyline?.remove()
        polyline = null
        mapView.onPause()
        mapView.onDestroy()
    }

    /**
     * Replaces every marker: running rotations are cancelled and old markers removed first.
     * Entries without numeric coordinates are skipped, and a non-list argument just clears the
     * map.
     */
    private fun setMarkers(arguments: Any?, result: MethodChannel.Result) {
        cancelRotationAnimations()
        markers.forEach { it.remove() }
        markers.clear()
        val markerList = arguments as? List<*>
        markerList?.forEach { raw ->
            val data = raw as? Map<*, *> ?: return@forEach
            val latitude = (data["latitude"] as? Number)?.toDouble() ?: return@forEach
            val longitude = (data["longitude"] as? Number)?.toDouble() ?: return@forEach
            val options = MarkerOptions()
                .position(LatLng(latitude, longitude))
                .title(data["title"]?.toString().orEmpty())
                .snippet(data["snippet"]?.toString().orEmpty())
            // iconData takes precedence over markerHue. If the bytes fail to decode, the marker
            // keeps the default icon and the anchor and rotation are not applied. The default
            // anchor 0.5, 1.0 is bottom center.
            val iconBytes = data["iconData"] as? ByteArray
            if (iconBytes != null) {
                val anchorX = (data["anchorX"] as? Number)?.toFloat() ?: 0.5f
                val anchorY = (data["anchorY"] as? Number)?.toFloat() ?: 1.0f
                BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.size)?.let { bitmap ->
                    val rotation = (data["rotation"] as? Number)?.toFloat() ?: 0f
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .anchor(anchorX, anchorY)
                        .rotateAngle(rotation)
                }
            } else {
                (data["markerHue"] as? Number)?.let { hue ->
                    options.icon(BitmapDescriptorFactory.defaultMarker(hue.toFloat()))
                }
            }
            val marker = map.addMarker(options)
            if (marker != null) {
                // The id string is what markerTap sends and what updateMarkerRotation matches;
                // with duplicate ids, find returns the first marker.
                marker.`object` = data["id"]?.toString().orEmpty()
                markers.add(marker)
                if (data["showInfoWindow"] == true) marker.showInfoWindow()
            }
        }
        result.success(null)
    }

    /**
     * An unknown id succeeds silently. The new animation starts from the marker's current angle,
     * even if that angle is mid-animation, so it does not jump.
     */
    private fun updateMarkerRotation(call: MethodCall, result: MethodChannel.Result) {
        val id = call.argument<String>("id") ?: run {
            result.error("invalid_args", "缺少标点ID", null); return
        }
        val rotation = call.argument<Double>("rotation") ?: run {
            result.error("invalid_args", "缺少旋转角度", null); return
        }

        val angle = rotation.toFloat()

        val marker = markers.find { it.`object` == id } ?: run {
            result.success(null); return
        }

        rotationAnimators[id]?.cancel()

        val from = marker.rotateAngle
        val to = angle
        val delta = shortestAngleDelta(from, to)

        // Turns under half a degree are set directly without an animator.
        if (kotlin.math.abs(delta) < 0.5f) {
            marker.rotateAngle = to
            result.success(null)
            return
        }

        // Animates the offset from 0 to delta and adds it to the start angle. Example: from 350 to
        // 10 gives delta 20, and the last frame is (350 + 20 + 360) % 360 = 10.
        val animator = ValueAnimator.ofFloat(0f, delta).apply {
            this.duration = 260
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                // Stops once setMarkers has replaced the list, so an old animator never rotates a
                // removed marker.
                if (!markers.contains(marker)) {
                    cancel()
                    return@addUpdateListener
                }
                val value = (from + (it.animatedValue as Float) + 360f) % 360f
                marker.rotateAngle = value
            }
        }
        rotationAnimators[id] = animator
        animator.start()
        result.success(null)
    }

    /**
     * Kotlin's % keeps the sign of the dividend, so the raw value lies in (-360, 360) and the two
     * checks bring it into [-180, 180]. Example: from 10 to 350 gives 340, then -20.
     */
    private fun shortestAngleDelta(from: Float, to: Float): Float {
        var delta = (to - from) % 360f
        if (delta > 180f) delta -= 360f
        if (delta < -180f) delta += 360f
        return delta
    }

    private fun cancelRotationAnimations() {
        rotationAnimators.values.forEach { it.cancel() }
        rotationAnimators.clear()
    }

    /**
     * The old line is removed first. With fewer than two valid points no new line is drawn. The
     * color is read as an ARGB int, with an opaque default.
     */
    private fun setPolyline(arguments: Any?, result: MethodChannel.Result) {
        polyline?.remove()
        val data = arguments as? Map<*, *>
        val points = mutableListOf<LatLng>()
        val rawPoints = data?.get("points") as? List<*>
        rawPoints?.forEach { raw ->
            val item = raw as? Map<*, *> ?: return@forEach
            val latitude = (item["latitude"] as? Number)?.toDouble() ?: return@forEach
            val longitude = (item["longitude"] as? Number)?.toDouble() ?: return@forEach
            points.add(LatLng(latitude, longitude))
        }
        if (points.size > 1) {
            polyline = map.addPolyline(
                PolylineOptions()
                    .addAll(points)
                    .color((data?.get("color") as? Number)?.toInt() ?: 0xFF2C7A7B.toInt())
                    .width(8f)
                    .geodesic(true)
            )
        }
        result.success(null)
    }

    /**
     * Always plans a driving route. The first point is the origin, the last is the destination and
     * any points between are waypoints, so 4 points give 2 waypoints.
     */
    private fun planRoute(call: MethodCall, result: MethodChannel.Result) {
        val rawPoints = call.argument<List<Map<String, Any?>>>("points").orEmpty()
        // With fewer than two raw points it answers at once, and any earlier pending route keeps
        // running.
        if (rawPoints.size < 2) {
            result.success(
                mapOf(
                    "distanceMeters" to 0,
                    "durationSeconds" to 0,
                    "points" to emptyList<Any>(),
                )
            )
            return
        }

        // A newer request fails the previous pending one and detaches its listener, so the old
        // answer cannot complete this call.
        pendingRoute?.error("cancelled", "新的路线规划已覆盖当前请求", null)
        pendingRoute = null
        activeRouteSearch?.setRouteSearchListener(null)

        val points = rawPoints.mapNotNull { item ->
            val lat = (item["latitude"] as? Number)?.toDouble()
            val lng = (item["longitude"] as? Number)?.toDouble()
            if (lat != null && lng != null) LatLonPoint(lat, lng) else null
        }

        // Entries without numeric coordinates were dropped, so this check can fail after the
        // earlier request was already cancelled.
        if (points.size < 2) {
            result.success(
                mapOf(
                    "distanceMeters" to 0,
                    "durationSeconds" to 0,
                    "points" to emptyList<Any>(),
                )
            )
            return
        }

        val origin = points.first()
        val destination = points.last()
        val fromAndTo = RouteSearch.FromAndTo(origin, destination)
        val waypoints = if (points.size > 2) {
            points.subList(1, points.size - 1)
        } else {
            null
        }

        val travelMode = call.argument<String>("travelMode")
        val avoidHighway = call.argument<Boolean>("avoidHighway") ?: false
        val avoidTolls = call.argument<Boolean>("avoidTolls") ?: false
        val avoidFerry = call.argument<Boolean>("avoidFerry") ?: false

        // 驾车策略编号
        val strategy = when {
            avoidHighway && avoidTolls -> 7
            avoidHighway -> 6
            avoidTolls -> 1
            else -> 0
        }

        val search = RouteSearch(mapView.context)
        search.setRouteSearchListener(this)
        activeRouteSearch = search
        pendingRoute = result

        val query = RouteSearch.DriveRouteQuery(
            fromAndTo,
            strategy,
            waypoints,
            null,
            "",
        )
        search.calculateDriveRouteAsyn(query)
    }

    /**
     * An empty keyword returns an empty list without cancelling a running search. Otherwise all
     * chain state is reset before the first, bounded request.
     */
    private fun searchPoi(call: MethodCall, result: MethodChannel.Result) {
        val keyword = (call.argument<String>("keyword") ?: "").trim()
        if (keyword.isEmpty()) {
            result.success(emptyList<Any>())
            return
        }
        if (disposed) {
            result.error("disposed", "地图页面已关闭", null)
            return
        }
        // A new search fails the previous pending one and detaches its listeners so its late answer
        // cannot reach this one.
        pendingPoi?.error("cancelled", "新的搜索已覆盖当前搜索", null)
        activePoiSearch?.setOnPoiSearchListener(null)
        activePoiSearch = null
        activePoiGeocoder?.setOnGeocodeSearchListener(null)
        activePoiGeocoder = null
        pendingPoi = result
        poiKeyword = keyword
        poiOriginalKeyword = keyword
        poiRetryAttempted = false
        poiAddressFallbackAttempted = false
        poiFallbackKeywords = buildPoiFallbackKeywords(keyword)
        poiFallbackIndex = 0
        poiPageNum = 0
        poiCollected = mutableListOf()
        poiWithBound = true

        pendingSearchCity = call.argument<String>("city")?.trim() ?: ""

        val searchLat = call.argument<Double>("latitude")
        val searchLng = call.argument<Double>("longitude")
        pendingSearchCenter = if (searchLat != null && searchLng != null) {
            LatLonPoint(searchLat, searchLng)
        } else {
            null
        }
        // Example: radius 100 becomes 500, 80000 becomes 50000, and an absent radius gives 10000.
        pendingSearchRadius = call.argument<Number>("radius")?.toInt()?.coerceIn(500, 50000) ?: 10000

        startPoiSearch(withBound = true)
    }

    /**
     * Runs each stage of the POI chain. It does nothing after dispose or when no Dart call is
     * waiting.
     */
    private fun startPoiSearch(withBound: Boolean, pageNum: Int = 0) {
        if (disposed || pendingPoi == null) return

        poiWithBound = withBound
        poiPageNum = pageNum

        val query = PoiSearch.Query(
            poiKeyword,
            "",
            pendingSearchCity,
        )
        // The city guides the search without restricting it; an empty city is passed through as an
        // empty string.
        query.setCityLimit(false)
        query.requireSubPois(true)
        query.pageSize = 30
        query.pageNum = pageNum

        val search = PoiSearch(mapView.context, query)
        search.setOnPoiSearchListener(this)
        activePoiSearch = search

        // Without a requested center, the bound is centered on the camera target read at this
        // call, so each page uses wherever the map is at that moment.
        if (withBound) {
            val center = pendingSearchCenter
            if (center != null) {
                search.setBound(PoiSearch.SearchBound(center, pendingSearchRadius))
            } else {
                val mapCenter = map.cameraPosition.target
                search.setBound(
                    PoiSearch.SearchBound(
                        LatLonPoint(mapCenter.latitude, mapCenter.longitude),
                        pendingSearchRadius,
                    )
                )
            }
        }

        search.searchPOIAsyn()
    }

    /**
     * A newer request fails the earlier one and detaches its geocoder. The query uses a 200 m
     * radius in AMap coordinates.
     */
    private fun reverseGeocode(call: MethodCall, result: MethodChannel.Result) {
        val latitude = call.argument<Double>("latitude")
        val longitude = call.argument<Double>("longitude")
        if (latitude == null || longitude == null) {
            result.error("invalid_args", "缺少经纬度", null)
            return
        }

        pendingReverse?.error("cancelled", "新的逆地理请求已覆盖当前请求", null)
        pendingReverse = result

        activeGeocoder?.setOnGeocodeSearchListener(null)
        val geocoder = GeocodeSearch(mapView.context)
        geocoder.setOnGeocodeSearchListener(this)
        activeGeocoder = geocoder

        val query = RegeocodeQuery(
            LatLonPoint(latitude, longitude),
            200f,
            GeocodeSearch.AMAP,
        )
        geocoder.getFromLocationAsyn(query)
    }

    private fun clearActivePoiSearch() {
        activePoiSearch?.setOnPoiSearchListener(null)
        activePoiSearch = null
    }

    /**
     * The corners of the visible bounds are sent as west/south/east/north next to the center and
     * zoom, all as doubles.
     */
    private fun cameraState(): Map<String, Double> {
        val cameraPosition = map.cameraPosition
        val visibleRegion = map.projection.visibleRegion.latLngBounds
        return mapOf(
            "latitude" to cameraPosition.target.latitude,
            "longitude" to cameraPosition.target.longitude,
            "zoom" to cameraPosition.zoom.toDouble(),
            "west" to visibleRegion.southwest.longitude,
            "south" to visibleRegion.southwest.latitude,
            "east" to visibleRegion.northeast.longitude,
            "north" to visibleRegion.northeast.latitude,
        )
    }

    /**
     * A POI without a location gets 0.0 coordinates; POIs whose ids are both null count as the
     * same id during deduplication.
     */
    private fun poiMap(item: PoiItem): Map<String, Any?> = mapOf(
        "id" to item.poiId,
        "name" to item.title,
        "address" to item.snippet,
        "latitude" to (item.latLonPoint?.latitude ?: 0.0),
        "longitude" to (item.latLonPoint?.longitude ?: 0.0),
        "type" to item.typeDes,
        "city" to item.cityName,
    )

    /**
     * If nothing is stripped (or everything is), only the tail pieces of a keyword longer than 4
     * are returned: "Starbucks" gives ["ks", "s"] and "Cafe" gives []. Otherwise the stripped text
     * comes first: "Coffee Shop" gives ["CoffeeShop", "op", "p"], and "Ho tel" gives ["Hotel",
     * "el"], because the one-character tail needs more than 5.
     */
    private fun buildPoiFallbackKeywords(keyword: String): List<String> {
        val strippedKeyword = keyword.replace(Regex("[\\s,，。.!！？、()（）-]"), "")
        if (strippedKeyword.isEmpty() || strippedKeyword == keyword) {
            return if (strippedKeyword.length > 4) {
                listOf(strippedKeyword.takeLast(2), strippedKeyword.takeLast(1))
                    .distinct()
            } else {
                emptyList()
            }
        }

        return mutableListOf<String>().apply {
            add(strippedKeyword)
            if (strippedKeyword.length > 4) add(strippedKeyword.takeLast(2))
            if (strippedKeyword.length > 5) add(strippedKeyword.takeLast(1))
        }.distinct()
    }

    /**
     * Advances the cursor, so each fallback is tried at most once per search; null means the list
     * is used up.
     */
    private fun nextPoiFallbackKeyword(): String? {
        if (poiFallbackIndex >= poiFallbackKeywords.size) return null
        return poiFallbackKeywords[poiFallbackIndex++]
    }

    /**
     * Runs at most once per search, and a repeat call or a disposed view answers with an empty
     * list. It geocodes the original keyword within the requested city, and onGeocodeSearched
     * answers the same pendingPoi.
     */
    private fun searchAddressFallback(pending: MethodChannel.Result) {
        if (disposed || poiAddressFallbackAttempted) {
            pending.success(emptyList<Any>())
            return
        }
        poiAddressFallbackAttempted = true
        pendingPoi = pending
        activePoiGeocoder?.setOnGeocodeSearchListener(null)
        val geocodeSearch = GeocodeSearch(mapView.context)
        geocodeSearch.setOnGeocodeSearchListener(this)
        activePoiGeocoder = geocodeSearch
        val query = GeocodeQuery(
            poiOriginalKeyword,
            pendingSearchCity,
        )
        geocodeSearch.getFromLocationNameAsyn(query)
    }
}
