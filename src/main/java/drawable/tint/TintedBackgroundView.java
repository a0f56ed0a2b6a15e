/*
 * A plain View with only the context constructor, so code can create it but layout inflation
 * cannot.
 */
package drawable.tint;

import android.content.Context;
import android.view.View;

/** A view whose background BackgroundHelper tints. */
public class TintedBackgroundView extends View {
    public TintedBackgroundView(Context context) {
        super(context);
    }
}
