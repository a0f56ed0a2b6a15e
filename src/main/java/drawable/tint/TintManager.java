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
    public m_2 implementation;

    /**
     * Lazily creates the singleton under the class lock. Hooks are installed under the inner
     * manager's own lock.
     */
    public static synchronized void ensureInstance() {
        if (instance == null) {
            (instance = new TintManager()).implementation = m_2.c();
            m_2 manager = instance.implementation;
            ResourceTintListProvider hooks = new ResourceTintListProvider();
            synchronized (manager) {
                manager.e = hooks;
            }
        }
    }

    public static void tintDrawableWithColorFilter(Drawable drawable, d0 tintInfo, int[] state) {
        PorterDuff.Mode mode = m_2.f;
        // If mutate returns a different instance, the filter would land on an object the caller
        // does not hold, so nothing is changed.
        if (i_2.a(drawable) && drawable.mutate() != drawable) {
            Log.d("ResourceManagerInternal", "Mutated drawable is not the same instance as the input.");
            return;
        }
        // With neither flag set, the filter is cleared. A flagged but null list, or a null mode,
        // also sets a null filter. Unmatched states resolve to color 0.
        if (tintInfo.d || tintInfo.c) {
            final ColorStateList tintList = tintInfo.d ? tintInfo.a : null;
            final PorterDuff.Mode mode1 = tintInfo.c ? tintInfo.b : m_2.f;
            PorterDuffColorFilter colorFilter = null;
            if (tintList != null) {
                if (mode1 == null) {
                    colorFilter = null;
                } else {
                    final int color = tintList.getColorForState(state, 0);
                    colorFilter = m_2.f(color, mode1);
                }
            }
            drawable.setColorFilter(colorFilter);
        } else {
            drawable.clearColorFilter();
        }
    }

    public synchronized Drawable getDrawable(Context context, int i) {
        return implementation.d(context, i);
    }
}
