// Stand-in for the media player library's internal listener that belongs to player a.
package p0;

public final class p_2 {
    public final c0_2 a;

    public p_2(c0_2 player) {
        a = player;
    }
}
