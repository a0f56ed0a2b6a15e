package drawable.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/** Tint info: list a applies when flag d is set, mode b when flag c is set. */
public final class d0 {
    public ColorStateList a;
    public PorterDuff.Mode b;
    public boolean c;
    public boolean d;
}
