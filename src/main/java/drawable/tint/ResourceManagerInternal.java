package drawable.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/** Drawable manager: loads drawables and tints them with the lists its hooks give. */
public final class ResourceManagerInternal {
    private static final LruCache<Long, PorterDuffColorFilter> FILTERS = new LruCache<>(6);
    private static ResourceManagerInternal instance;

    public ResourceTintListProvider hooks;

    public static synchronized ResourceManagerInternal get() {
        if (instance == null) {
            instance = new ResourceManagerInternal();
        }
        return instance;
    }

    /** One shared filter per colour and mode. */
    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        long key = ((long) mode.ordinal() << 32) | (color & 0xffffffffL);
        PorterDuffColorFilter filter = FILTERS.get(key);
        if (filter == null) {
            filter = new PorterDuffColorFilter(color, mode);
            FILTERS.put(key, filter);
        }
        return filter;
    }

    /** The context's drawable for id, tinted with the hooks' list for id when they give one. */
    public synchronized Drawable getDrawable(Context context, int id) {
        Drawable drawable = context.getDrawable(id);
        ColorStateList tint = drawable == null ? null : hooks.resolveColorStateList(context, id);
        if (tint != null) {
            if (DrawableUtils.canSafelyMutateDrawable(drawable)) {
                drawable = drawable.mutate();
            }
            drawable.setTintList(tint);
        }
        return drawable;
    }
}
