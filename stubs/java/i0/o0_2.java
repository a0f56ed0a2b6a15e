// Stand-in for the media player library's player interface: what its current playback is.
package i0;

public interface o0_2 {
    /** The current timeline. */
    t0_2 j();

    /** The index of the current period in the timeline. */
    int g();

    /** Whether an ad is playing. */
    boolean r();

    /** The position in the current period, in milliseconds. */
    long h();

    /** The playing ad's group, -1 outside an ad. */
    int d();

    /** The playing ad's index in its group, -1 outside an ad. */
    int e();
}
