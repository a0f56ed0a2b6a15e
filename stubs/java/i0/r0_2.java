// Stand-in for the media player library's period of a timeline: its uid, its position in its
// window (e, microseconds) and the times of its ad groups.
package i0;

public final class r0_2 {
    public Object uid;
    public long e;
    public long[] adGroupTimesUs = new long[0];

    public r0_2() {
    }

    public r0_2(Object uid, long positionInWindowUs, long... adGroupTimesUs) {
        this.uid = uid;
        this.e = positionInWindowUs;
        this.adGroupTimesUs = adGroupTimesUs;
    }

    /** The first ad group after positionUs, -1 when none is. */
    public int b(long positionUs) {
        for (int i = 0; i < adGroupTimesUs.length; i++) {
            if (adGroupTimesUs[i] > positionUs) {
                return i;
            }
        }
        return -1;
    }
}
