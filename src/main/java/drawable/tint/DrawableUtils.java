package drawable.tint;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.DrawableWrapper;

/** Whether mutating a drawable keeps it the same instance for the caller. */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** A container or wrapper is safe only when every drawable it holds is. */
    public static boolean canSafelyMutateDrawable(Drawable drawable) {
        if (drawable instanceof DrawableContainer
                && drawable.getConstantState() instanceof DrawableContainer.DrawableContainerState) {
            for (Drawable child : ((DrawableContainer.DrawableContainerState) drawable.getConstantState()).getChildren()) {
                if (child != null && !canSafelyMutateDrawable(child)) {
                    return false;
                }
            }
        } else if (drawable instanceof DrawableWrapper) {
            Drawable inner = ((DrawableWrapper) drawable).getDrawable();
            return inner == null || canSafelyMutateDrawable(inner);
        }
        return true;
    }
}
