/*
 * Supplies color state lists and drawable tints for resource ids, reports compression results back
 * through a Flutter MethodChannel result, and matches media items to the player's current
 * position. Which role an instance plays depends on its constructor, since the same six fields
 * hold int arrays, listener collaborators, or lists, maps and items. In the tint role,
 * resolveColorStateList tests certain ids in a fixed order and then checks membership in three of
 * the arrays. In the listener role, each ending callback builds a result map and passes it to
 * Compressor.finish. In the media role, updateTracks rebuilds the map in tertiaryIds and reuses
 * stored timelines for items the new timeline lacks.
 */
package drawable.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.core.graphics.ColorUtils;

import com.amap.api.map3d.R;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import i0.o0_2;
import i0.r0_2;
import i0.t0_2;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.compression.CompressionCall;
import app.compression.Compressor;
import app.compression.ProgressRunnable;
import app.files.FailureType;
import app.files.LoadListener;
import app.files.ProgressUpdate;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Shared holder used as tint resource hooks, as a compression result listener and as
 * a tracker of media period ids.
 */
public final class ResourceTintListProvider implements LoadListener {
    public final Object primaryIds;
    public Object secondaryIds;
    public Object tertiaryIds;
    public Object accentIds;
    public Object checkableIds;
    public Object neutralIds;

    /**
     * Fills the id groups for the tint role; resolveColorStateList reads only secondaryIds,
     * checkableIds and neutralIds among them.
     */
    public ResourceTintListProvider() {
        this.primaryIds = new int[]{2131165267, 2131165265, 2131165184};
        this.secondaryIds = new int[]{2131165208, 2131165249, 2131165215, 2131165210, 2131165211, 2131165214, 2131165213};
        this.tertiaryIds = new int[]{2131165264, 2131165266, 2131165201, 2131165257, 2131165258, 2131165260, 2131165262, 2131165259,
                2131165261, 2131165263};
        this.accentIds = new int[]{2131165239, 2131165199, 2131165238};
        this.checkableIds = new int[]{2131165255, 2131165268};
        this.neutralIds = new int[]{2131165187, 2131165193, 2131165188, 2131165194};
    }

    /**
     * Linear scan; an empty array yields false and a null array throws NullPointerException.
     */
    public static boolean containsId(int id, int[] ids) {
        for (int j : ids) {
            if (j == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds four state specs in the order disabled, pressed, focused, default. ColorStateList
     * takes the first spec that matches, so a view that is disabled and pressed gets the disabled
     * color, and the empty set at the end catches every other state. Pressed and focused share the
     * highlight color composited over base; with base 0, a fully transparent color, the result is
     * the highlight itself.
     */
    public static ColorStateList createColorStateList(Context context, int base) {
        int[] color = new int[4];
        final int accented = ThemeUtils.getThemeAttrColor(context, R.attr.tintHighlight);
        color[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.tintButtonBase);
        final int[][] state = new int[4][];

        state[0] = ThemeUtils.DISABLED_STATE_SET;
        state[1] = ThemeUtils.PRESSED_STATE_SET;
        color[1] = ColorUtils.compositeColors(accented, base);

        state[2] = ThemeUtils.FOCUSED_STATE_SET;
        color[2] = ColorUtils.compositeColors(accented, base);

        state[3] = ThemeUtils.EMPTY_STATE_SET;
        color[3] = base;

        return new ColorStateList(state, color);
    }

    /**
     * Returns the first entry of currentItems that matchesPlayback accepts for the player's
     * current state. addedMediaItem is tested only when currentItems is empty, so a non-empty list
     * with no match gives null. An empty timeline sets the uid to match to null and the period
     * index to -1, and impl.r() being true also gives -1. player must be a p0.c0_2, because it is
     * cast.
     */
    public static f1.d0 findCurrentItem(o0_2 player, ImmutableList currentItems, f1.d0 addedMediaItem, r0_2 window) {
        final p0.c0_2 impl = (p0.c0_2) player;
        final t0_2 timeline = impl.j();
        final int currentWindowIndex = impl.g();
        Object object;
        if (timeline.p()) {
            object = null;
        } else {
            object = timeline.l(currentWindowIndex);
        }

        int currentPeriodIndex;
        if (!impl.r() && !timeline.p()) {
            currentPeriodIndex = timeline.f(currentWindowIndex, window, false).b(l0.i0_2.M(impl.h()) - window.e);
        } else {
            currentPeriodIndex = -1;
        }

        int i = 0;
        while (i < currentItems.size()) {
            f1.d0 mediaItem = (f1.d0) currentItems.get(i);
            if (matchesPlayback(mediaItem, object, impl.r(), impl.d(), impl.e(), currentPeriodIndex)) {
                return mediaItem;
            }
            i++;
        }

        if (!currentItems.isEmpty() || addedMediaItem == null) {
            return null;
        }

        if (matchesPlayback(addedMediaItem, object, impl.r(), impl.d(), impl.e(), currentPeriodIndex)) {
            return addedMediaItem;
        }

        return null;
    }

    /**
     * Matches when the uids are equal and either of two cases holds. In the first, the player is
     * in an ad and the item's b and c equal the ad group and the index within it. In the second,
     * the player is not in an ad, b is -1 and e equals currentPeriodIndex. Example: not in an ad,
     * b -1, e 3, current index 3 and equal uids gives true; the same item while in an ad with
     * group 0 gives false.
     */
    public static boolean matchesPlayback(f1.d0 mediaItem, Object optionalPeriodUid, boolean isPlayingAd, int adGroupIndex, int adIndexInAdGroup, int currentPeriodIndex) {
        Object periodUid = mediaItem.a;
        final int itemAdGroupIndex = mediaItem.b;
        if (!periodUid.equals(optionalPeriodUid)) {
            return false;
        }

        boolean matches = true;
        if ((!isPlayingAd || itemAdGroupIndex != adGroupIndex || mediaItem.c != adIndexInAdGroup) && (isPlayingAd || itemAdGroupIndex != -1 || mediaItem.e != currentPeriodIndex)) {
            matches = false;
        }

        return matches;
    }

    /**
     * Mutates first when DrawableUtils allows it, so the filter does not go onto a shared drawable
     * state. A null mode falls back to TintManager's SRC_IN default, and the filter is fetched
     * under the TintManager.class lock.
     */
    public static void tintDrawable(Drawable drawable, int tintColor, PorterDuff.Mode tintMode) {
        if (DrawableUtils.canSafelyMutateDrawable(drawable)) {
            drawable = drawable.mutate();
        }
        if (tintMode == null) {
            tintMode = TintManager.defaultTintMode;
        }
        PorterDuffColorFilter synchronizedColorFilter;
        synchronized (TintManager.class) {
            synchronizedColorFilter = ResourceManagerInternal.getPorterDuffColorFilter(tintColor, tintMode);
        }
        drawable.setColorFilter(synchronizedColorFilter);
    }

    /**
     * Reports cancellation as the single entry onCancelled mapped to true; the index is not
     * included.
     */
    @Override
    public void onCancelled(int index) {
        final AtomicBoolean atomicBoolean = (AtomicBoolean) this.checkableIds;
        final CompressionCall call = (CompressionCall) this.secondaryIds;
        final Compressor compressor = (Compressor) this.primaryIds;
        final MethodChannel.Result result = (MethodChannel.Result) this.neutralIds;

        Map map = Collections.singletonMap("onCancelled", Boolean.TRUE);
        Compressor.finish(atomicBoolean, call, compressor, result, map);
    }

    /**
     * Each report posts a new ProgressRunnable to the main thread's Looper. It carries the update
     * with the compressor, the call and the string kept in tertiaryIds; the progress int itself is
     * not passed on.
     */
    @Override
    public void onProgress(int progress, ProgressUpdate update) {
        final Handler bHandler = new Handler(Looper.getMainLooper());
        bHandler.post(new ProgressRunnable((Compressor) this.primaryIds, update, (CompressionCall) this.secondaryIds, (String) this.tertiaryIds));
    }

    /**
     * Passes the same four fields as onCancelled and onSuccess to Compressor.finish, so all three
     * ending callbacks share one completion path and one AtomicBoolean.
     */
    @Override
    public void onFailure(int index, String message, FailureType failureType) {
        final AtomicBoolean atomicBoolean = (AtomicBoolean) this.checkableIds;
        final CompressionCall call = (CompressionCall) this.secondaryIds;
        final Compressor compressor = (Compressor) this.primaryIds;
        final MethodChannel.Result result = (MethodChannel.Result) this.neutralIds;

        Compressor.finish(atomicBoolean, call, compressor, result, MapsKt.mapOf(new Pair[]{new Pair("onFailure", message),
                new Pair("index", String.valueOf(index)), new Pair("failureType", failureType.getValue())}));
    }

    /**
     * The original size is the length of the file at the path in accentIds; any exception there,
     * such as from a null path, gives 0. A null filePath is sent as an empty string. The index is
     * sent as a string, while the other values keep their types.
     */
    @Override
    public void onSuccess(int index, long compressedSize, String filePath, double duration, String usedFormat, boolean targetSizeMet, int passesUsed) {
        long fileSize;
        try {
            fileSize = new File((String) this.accentIds).length();
        } catch (Exception ignored) {
            fileSize = 0;
        }

        final AtomicBoolean atomicBoolean = (AtomicBoolean) this.checkableIds;
        final CompressionCall call = (CompressionCall) this.secondaryIds;
        final Compressor compressor = (Compressor) this.primaryIds;
        final MethodChannel.Result result = (MethodChannel.Result) this.neutralIds;

        String path = "";
        if (filePath != null) {
            path = filePath;
        }

        Compressor.finish(atomicBoolean, call, compressor, result, MapsKt.mapOf(new Pair[]{new Pair("onSuccess", path),
                new Pair("index", String.valueOf(index)), new Pair("duration", duration), new Pair("originalSize", fileSize),
                new Pair("compressedSize", compressedSize), new Pair("usedFormat", usedFormat),
                new Pair("targetSizeMet", targetSizeMet), new Pair("passesUsed", passesUsed)}));
    }

    /**
     * Puts the track with the new timeline when timeline.b(track.a) is not -1. Otherwise it reuses
     * the timeline stored for the track in the current tertiaryIds map, and leaves the track out
     * when none is stored. A null track is skipped.
     */
    public void maybeAddTrack(ImmutableMap.Builder builder, f1.d0 track, t0_2 timeline) {
        if (track == null) {
            return;
        }
        if (timeline.b(track.a) != -1) {
            builder.put(track, timeline);
            return;
        }
        t0_2 storedTimeline = (t0_2) ((ImmutableMap) tertiaryIds).get(track);
        if (storedTimeline != null) {
            builder.put(track, storedTimeline);
        }
    }

    /**
     * Checks certain ids first; 2131165251 and 2131165252 share one resource. It then checks
     * membership in secondaryIds, checkableIds and neutralIds in that order, and finally id
     * 2131165248. Any other id yields null.
     */
    public ColorStateList resolveColorStateList(Context context, int resourceId) {
        if (resourceId == 2131165204) {
            return context.getColorStateList(R.string.O105492_20);
        }

        if (resourceId == 2131165254) {
            return context.getColorStateList(R.string.O105492_23);
        }

        if (resourceId == 2131165253) {
            int[][] states = new int[3][];
            int[] textColorEnabledPrimaryColorArray = new int[3];
            final ColorStateList list = ThemeUtils.getThemeAttrColorStateList(context, R.attr.tintThumb);
            // A stateful theme list supplies its own disabled and default colors. Otherwise the
            // disabled color is the disabled form of tintThumb and the default is its plain color.
            // The checked color always comes from tintChecked.
            if (list != null && list.isStateful()) {
                // states[0] is assigned inside the call, so it is set before being used as the
                // lookup state. If the list has no color for the disabled state, 0 is used.
                textColorEnabledPrimaryColorArray[0] = list.getColorForState(states[0] = ThemeUtils.DISABLED_STATE_SET, 0);

                states[1] = ThemeUtils.CHECKED_STATE_SET;
                textColorEnabledPrimaryColorArray[1] = ThemeUtils.getThemeAttrColor(context, R.attr.tintChecked);

                states[2] = ThemeUtils.EMPTY_STATE_SET;
                textColorEnabledPrimaryColorArray[2] = list.getDefaultColor();
            } else {
                states[0] = ThemeUtils.DISABLED_STATE_SET;
                textColorEnabledPrimaryColorArray[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.tintThumb);

                states[1] = ThemeUtils.CHECKED_STATE_SET;
                textColorEnabledPrimaryColorArray[1] = ThemeUtils.getThemeAttrColor(context, R.attr.tintChecked);

                states[2] = ThemeUtils.EMPTY_STATE_SET;
                textColorEnabledPrimaryColorArray[2] = ThemeUtils.getThemeAttrColor(context, R.attr.tintThumb);
            }

            return new ColorStateList(states, textColorEnabledPrimaryColorArray);
        }

        if (resourceId == 2131165192) {
            return createColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.tintButtonBase));
        }

        if (resourceId == 2131165186) {
            return createColorStateList(context, 0);
        }

        if (resourceId == 2131165191) {
            return createColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.tintAccent));
        }

        if (resourceId != 2131165251 && resourceId != 2131165252) {
            if (containsId(resourceId, (int[]) secondaryIds)) {
                return ThemeUtils.getThemeAttrColorStateList(context, R.attr.tintControl);
            }
            if (containsId(resourceId, (int[]) checkableIds)) {
                return context.getColorStateList(R.string.O105492_19);
            }
            if (containsId(resourceId, (int[]) neutralIds)) {
                return context.getColorStateList(R.string.O105492_18);
            }
            if (resourceId == 2131165248) {
                return context.getColorStateList(R.string.O105492_21);
            }
            return null;
        }

        return context.getColorStateList(R.string.O105492_22);
    }

    /**
     * The new map is built while tertiaryIds still holds the old one, which maybeAddTrack reads as
     * its fallback, and it replaces the old map only at the end. With a non-empty list in
     * secondaryIds, each entry is added, plus accentIds if it is not already listed. Otherwise
     * checkableIds, neutralIds and accentIds are added, skipping any that equal one already added,
     * since buildOrThrow throws IllegalArgumentException on duplicate keys. Example: three equal
     * non-null items add one entry.
     */
    public void updateTracks(t0_2 timeline) {
        final ImmutableMap.Builder builder = ImmutableMap.builder();
        if (!((ImmutableList) secondaryIds).isEmpty()) {
            for (int i = 0; i < ((ImmutableList) secondaryIds).size(); i++) {
                maybeAddTrack(builder, (f1.d0) ((ImmutableList) secondaryIds).get(i), timeline);
            }

            if (!((ImmutableList) secondaryIds).contains(accentIds)) {
                maybeAddTrack(builder, (f1.d0) accentIds, timeline);
            }
        } else {
            maybeAddTrack(builder, (f1.d0) checkableIds, timeline);

            if (!Objects.equals(neutralIds, checkableIds)) {
                maybeAddTrack(builder, (f1.d0) neutralIds, timeline);
            }

            if (!Objects.equals(accentIds, checkableIds) && !Objects.equals(accentIds, neutralIds)) {
                maybeAddTrack(builder, (f1.d0) accentIds, timeline);
            }
        }

        this.tertiaryIds = builder.buildOrThrow();
    }

    /**
     * Plain field assignment; the listener callbacks cast these in order to Compressor,
     * CompressionCall, String, path String, AtomicBoolean and MethodChannel.Result.
     */
    public ResourceTintListProvider(Object primaryIds, Object secondaryIds, Object tertiaryIds, Object accentIds, Object checkableIds, Object neutralIds) {
        this.primaryIds = primaryIds;
        this.secondaryIds = secondaryIds;
        this.tertiaryIds = tertiaryIds;
        this.accentIds = accentIds;
        this.checkableIds = checkableIds;
        this.neutralIds = neutralIds;
    }

    /**
     * Starts the media role with an empty list and an empty map, leaving the other three fields
     * null. updateTracks then yields an empty map, because each null item is either skipped or
     * equal to another null.
     */
    public ResourceTintListProvider(r0_2 window) {
        this.primaryIds = window;
        this.secondaryIds = ImmutableList.of();
        this.tertiaryIds = ImmutableMap.of();
    }
}
