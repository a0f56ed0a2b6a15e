/*
 * A plain mutable holder with public fields and no behaviour of its own.
 */
package drawable.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/** Tint info: tintList applies when hasTintList is set, tintMode when hasTintMode is set. */
public final class TintInfo {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
    public boolean hasTintList;
}
