/*
 * Holds one lazily created instance that wraps ResourceManagerInternal, with a default
 * ResourceTintListProvider as its hooks, and turns TintInfo values into color filters on
 * drawables.
 */
package drawable.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;

public final class TintManager {

    public static TintManager instance;
    public static final PorterDuff.Mode defaultTintMode = PorterDuff.Mode.SRC_IN;
    public ResourceManagerInternal implementation;

    /**
     * Being static synchronized, it holds the TintManager.class lock that callers also take before
     * reading instance; the hooks are stored under the manager's own lock.
     */
    public static synchronized void ensureInstance() {
        if (instance == null) {
            (instance = new TintManager()).implementation = ResourceManagerInternal.get();
            ResourceManagerInternal manager = instance.implementation;
            ResourceTintListProvider hooks = new ResourceTintListProvider();
            synchronized (manager) {
                manager.hooks = hooks;
            }
        }
    }

    /**
     * If mutating yields a new instance, this logs and leaves the drawable untouched. A missing
     * list flag gives a null filter, and a missing mode flag gives SRC_IN. A list with a null mode
     * also gives a null filter, and a state with no matching color uses 0. With neither flag set,
     * the filter is cleared.
     */
    public static void tintDrawableWithColorFilter(Drawable drawable, TintInfo tintInfo, int[] state) {
        if (DrawableUtils.canSafelyMutateDrawable(drawable) && drawable.mutate() != drawable) {
            Log.d("ResourceManagerInternal", "Mutated drawable is not the same instance as the input.");
            return;
        }
        if (tintInfo.hasTintList || tintInfo.hasTintMode) {
            final ColorStateList tintList = tintInfo.hasTintList ? tintInfo.tintList : null;
            final PorterDuff.Mode tintMode = tintInfo.hasTintMode ? tintInfo.tintMode : defaultTintMode;
            PorterDuffColorFilter colorFilter = null;
            if (tintList != null) {
                if (tintMode == null) {
                    colorFilter = null;
                } else {
                    final int color = tintList.getColorForState(state, 0);
                    colorFilter = ResourceManagerInternal.getPorterDuffColorFilter(color, tintMode);
                }
            }
            drawable.setColorFilter(colorFilter);
        } else {
            drawable.clearColorFilter();
        }
    }

    public synchronized Drawable getDrawable(Context context, int i) {
        return implementation.getDrawable(context, i);
    }
}
