// Stand-in for the media player library's internal clock, which makes the player's handlers.
package l0;

import android.os.Handler;
import android.os.Looper;

public class c0_2 {
    public e0_2 a(Looper looper, Handler.Callback callback) {
        return new e0_2(new Handler(looper, callback));
    }
}
