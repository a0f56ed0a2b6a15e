// Stand-in for the media player library's internal byte buffer: data a_4, read position b and a
// limit.
package l0;

public final class t_2 {
    public byte[] a_4 = new byte[0];
    public int b;
    private int limit;

    /** Bytes left between the position and the limit. */
    public int a() {
        return limit - b;
    }

    /** Position 0 and the given limit, growing the data to hold it. */
    public void J(int limit) {
        if (a_4.length < limit) {
            a_4 = new byte[limit];
        }
        b = 0;
        this.limit = limit;
    }
}
