// Stand-in for the media player library's internal event for the player's listeners: value a of
// kind b (1: the audio session id).
package p0;

public final class r_2 {
    public final int a;
    public final int b;

    public r_2(int value, int kind) {
        a = value;
        b = kind;
    }
}
