// Stand-in for the media player library's timeline: a list of periods.
package i0;

public final class t0_2 {
    private final r0_2[] periods;

    public t0_2(r0_2... periods) {
        this.periods = periods;
    }

    public boolean p() {
        return periods.length == 0;
    }

    /** The uid of the period at periodIndex. */
    public Object l(int periodIndex) {
        return periods[periodIndex].uid;
    }

    /** Fills period with the one at periodIndex (its uid only when setIds) and returns it. */
    public r0_2 f(int periodIndex, r0_2 period, boolean setIds) {
        r0_2 source = periods[periodIndex];
        period.uid = setIds ? source.uid : null;
        period.e = source.e;
        period.adGroupTimesUs = source.adGroupTimesUs;
        return period;
    }

    /** The index of the period with that uid, -1 when none has it. */
    public int b(Object uid) {
        for (int i = 0; i < periods.length; i++) {
            if (periods[i].uid.equals(uid)) {
                return i;
            }
        }
        return -1;
    }
}
