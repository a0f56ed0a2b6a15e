/*
 * Reads colours and colour state lists for theme attributes from the context's theme, and derives
 * a disabled colour from them. getDisabledThemeAttrColor prefers the attribute's state list and
 * falls back to the plain colour scaled by the theme's disabledAlpha. Tint lists are queried with
 * the shared state-set arrays.
 */
package drawable.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

/** Theme colour helpers and the state sets the tint lists use. */
public final class ThemeUtils {
    /**
     * A negated attribute matches only when that state is absent, so this set selects a list's
     * not-enabled entry.
     */
    public static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    public static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public static final int[] EMPTY_STATE_SET = new int[0];

    private ThemeUtils() {
    }

    /** The attribute's disabled colour: its list's disabled entry, else its colour at the theme's disabledAlpha. */
    public static int getDisabledThemeAttrColor(Context context, int attr) {
        ColorStateList list = getThemeAttrColorStateList(context, attr);
        if (list != null && list.isStateful()) {
            // A stateful list with no entry matching the disabled set yields its default colour.
            return list.getColorForState(DISABLED_STATE_SET, list.getDefaultColor());
        }
        TypedValue alpha = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, alpha, true);
        int color = getThemeAttrColor(context, attr);
        // The existing alpha is scaled: an opaque colour with disabledAlpha 0.5 gives round(127.5)
        // = 128.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha.getFloat()));
    }

    /** The theme's colour for attr, 0 when unset. */
    public static int getThemeAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            // The array is recycled even when the read throws.
            array.recycle();
        }
    }

    /** The theme's colour state list for attr, null when unset. */
    public static ColorStateList getThemeAttrColorStateList(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColorStateList(0);
        } finally {
            array.recycle();
        }
    }
}
