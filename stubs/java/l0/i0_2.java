// Stand-in for the media player library's internal utilities.
package l0;

import android.os.Build;

public final class i0_2 {
    /** The device name. */
    public static final String a_4 = Build.DEVICE;

    private i0_2() {
    }

    /** Milliseconds to microseconds; the unset time stays unset. */
    public static long M(long timeMs) {
        return timeMs == -9223372036854775807L ? timeMs : timeMs * 1000;
    }
}
