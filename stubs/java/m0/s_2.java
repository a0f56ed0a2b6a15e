// Stand-in for the media player library's internal segment: the buffers a queued at one time b,
// ordered by time.
package m0;

import java.util.ArrayList;

public final class s_2 implements Comparable<s_2> {
    public final ArrayList<l0.t_2> a = new ArrayList<>();
    public long b;

    @Override
    public int compareTo(s_2 other) {
        return Long.compare(b, other.b);
    }
}
