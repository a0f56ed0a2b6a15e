// Stand-in for the media player library's internal handler wrapper.
package l0;

import android.os.Handler;

public final class e0_2 {
    public final Handler a;

    public e0_2(Handler handler) {
        a = handler;
    }

    public boolean c(Runnable runnable) {
        return a.post(runnable);
    }
}
