package com.welsalin.community

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates one AmapMapPlatformView per Flutter view id; the map lives in the activity's context.
 */
internal class AmapMapViewFactory(
    private val messenger: BinaryMessenger,
    private val activity: MainActivity,
) : PlatformViewFactory() {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        AmapMapPlatformView(activity, viewId, messenger, args)
}
