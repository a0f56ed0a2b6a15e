// Stand-in for the media player library's internal consumer of timed data.
package b1;

/**
 * Declares one method taking a time and a data buffer, nothing more.
 */
public interface w_2 {
    /** Takes data for timeUs; the buffer may be reused once this returns. */
    void e(long timeUs, l0.t_2 data);
}
