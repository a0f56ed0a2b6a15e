// Stand-in for the media player library's media period id: a period uid a, an ad (group b, index
// c; -1 outside an ad) and the next ad group e, equal by value.
package f1;

import java.util.Objects;

public final class d0 {
    public final Object a;
    public final int b;
    public final int c;
    public final int e;

    public d0(Object periodUid, int adGroupIndex, int adIndexInAdGroup, int nextAdGroupIndex) {
        a = periodUid;
        b = adGroupIndex;
        c = adIndexInAdGroup;
        e = nextAdGroupIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d0 && a.equals(((d0) o).a) && b == ((d0) o).b && c == ((d0) o).c && e == ((d0) o).e;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b, c, e);
    }
}
