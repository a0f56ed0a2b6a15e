// Stand-in for the media player library's internal utilities.
package l0;

public final class i0_2 {
    private i0_2() {
    }

    /** Milliseconds to microseconds; the unset time stays unset. */
    public static long M(long timeMs) {
        return timeMs == -9223372036854775807L ? timeMs : timeMs * 1000;
    }
}
