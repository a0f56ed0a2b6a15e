package drawable.tint;

import android.content.Context;
import android.view.View;

/** A view whose background BackgroundHelper tints. */
public class a_2 extends View {
    public a_2(Context context) {
        super(context);
    }
}
