// Stand-in for a support library's internal class whose one static field holds the SDK level the
// app runs on.
package x;

import android.os.Build;

public final class g_2 {
    public static final int a = Build.VERSION.SDK_INT;

    private g_2() {
    }
}
