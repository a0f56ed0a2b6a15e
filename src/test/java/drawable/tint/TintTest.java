/*
 * Checks the tint lists that TintManager attaches to drawables, read back by reflection on
 * GradientDrawable's private state. It also checks BackgroundHelper's background tinting, which
 * turns the view's current state into a SRC_IN colour filter on the background.
 */
package drawable.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;

import com.amap.api.map3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TintTest {
    private static final int ENABLED = android.R.attr.state_enabled;
    /**
     * The five probes are disabled (no state_enabled), pressed, focused, checked and plain
     * enabled, in the order colours() prints them.
     */
    private static final int[][] STATES = {{}, {ENABLED, android.R.attr.state_pressed},
            {ENABLED, android.R.attr.state_focused}, {ENABLED, android.R.attr.state_checked}, {ENABLED}};
    /**
     * The context is themed so that resources referring to theme attributes resolve.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.welsalin.community.R.style.AppTheme);

    private ColorStateList tintOf(int id) {
        // The static instance is read only after ensureInstance.
        TintManager.ensureInstance();
        // mGradientState and mTint are private fields, so this works only when getDrawable returns
        // a GradientDrawable; a null mTint means the drawable got no list.
        Object state = ReflectionHelpers.getField(TintManager.instance.getDrawable(context, id), "mGradientState");
        return ReflectionHelpers.getField(state, "mTint");
    }

    /** The list's colours when disabled, pressed, focused, checked and plain. */
    private String colours(int id) {
        StringBuilder s = new StringBuilder();
        for (int[] state : STATES) {
            // 1 is the colour returned when no entry matches, and it appears in no expected
            // string, so every probe hit an entry; a 0 is transparent, printed without leading
            // zeros.
            s.append(Integer.toHexString(tintOf(id).getColorForState(state, 1))).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void drawablesGetTheListOfTheirBranch() {
        // Each pair is a drawable id and the colour list it must carry; the lists are compared
        // through their toString.
        int[][] named = {{0x7f070014, R.string.O105492_20}, {0x7f070046, R.string.O105492_23},
                {0x7f070043, R.string.O105492_22}, {0x7f070044, R.string.O105492_22}, {0x7f070040, R.string.O105492_21},
                {0x7f070047, R.string.O105492_19}, {0x7f070054, R.string.O105492_19}, {0x7f070003, R.string.O105492_18}};
        for (int[] pair : named) {
            assertEquals(context.getColorStateList(pair[1]).toString(), tintOf(pair[0]).toString());
        }
        assertEquals("8a000000 8a000000 8a000000 8a000000 8a000000", colours(0x7f070018));
        assertEquals("42f1f1f1 fff1f1f1 fff1f1f1 ff3f51b5 fff1f1f1", colours(0x7f070045));
        assertEquals("42d6d7d7 ffbbbcbc ffbbbcbc ffd6d7d7 ffd6d7d7", colours(0x7f070008));
        assertEquals("42d6d7d7 1f000000 1f000000 0 0", colours(0x7f070002));
        assertEquals("42d6d7d7 ffe03871 ffe03871 ffff4081 ffff4081", colours(0x7f070007));
        assertNull(tintOf(com.welsalin.community.R.drawable.tint_placeholder));
    }

    @Test
    public void backgroundTintFollowsTheViewState() {
        TintedBackgroundView view = new TintedBackgroundView(context);
        GradientDrawable background = new GradientDrawable();
        view.setBackground(background);
        BackgroundHelper helper = new BackgroundHelper(view);
        // Entries are tried in order and the first match wins: disabled gives 111111, otherwise
        // pressed gives 222222, and otherwise the empty set gives 333333.
        helper.setBackgroundTintList(new ColorStateList(new int[][]{{-ENABLED}, {android.R.attr.state_pressed}, {}},
                new int[]{0xff111111, 0xff222222, 0xff333333}));
        // setBackgroundTintList applies the list at once, and since the view is enabled and not
        // pressed the filter is 333333.
        assertEquals(new PorterDuffColorFilter(0xff333333, PorterDuff.Mode.SRC_IN), background.getColorFilter());
        view.setEnabled(false);
        // After each state change the tint is applied again so that the filter follows the new
        // state.
        helper.applyBackgroundTint();
        assertEquals(new PorterDuffColorFilter(0xff111111, PorterDuff.Mode.SRC_IN), background.getColorFilter());
        view.setEnabled(true);
        view.setPressed(true);
        helper.applyBackgroundTint();
        assertEquals(new PorterDuffColorFilter(0xff222222, PorterDuff.Mode.SRC_IN), background.getColorFilter());

        // A null last argument still gives SRC_IN.
        ResourceTintListProvider.tintDrawable(background, 0xff444444, null);
        assertEquals(new PorterDuffColorFilter(0xff444444, PorterDuff.Mode.SRC_IN), background.getColorFilter());
    }
}
