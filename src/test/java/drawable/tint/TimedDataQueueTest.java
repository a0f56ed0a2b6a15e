/*
 * Feeds a time-ordered holding queue whose consumer records each entry it hands over as time=text.
 * The tests check which entries are kept under a maximum size and in what order the rest come out.
 */
package drawable.tint;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedDataQueueTest {
    private final List<String> out = new ArrayList<>();
    private final BackgroundHelper queue = new BackgroundHelper(
            (time, data) -> out.add(time + "=" + new String(data.a_4, data.b, data.a())));
    private final l0.t_2 buffer = new l0.t_2();

    /** Queues text through the one reused buffer. */
    private void queue(long time, String text) {
        // Every call overwrites the same buffer, so 10=a coming out after d was written shows that
        // the queue keeps its own copy.
        buffer.J(text.length());
        System.arraycopy(text.getBytes(), 0, buffer.a_4, 0, text.length());
        queue.queueData(time, buffer);
    }

    @Test
    public void holdsTheNewestSegmentsAndHandsOverTheOldest() {
        queue.setMaxSize(2);
        queue(30, "c");
        queue(10, "a");
        queue(40, "d");
        queue(20, "b");
        // Adding d makes three entries and 10=a, the oldest, comes out; adding b then makes 20 the
        // oldest, and it comes out too.
        assertEquals(List.of("10=a", "20=b"), out);
    }

    @Test
    public void evictionAndPassThroughRules() {
        queue.setMaxSize(2);
        queue(10, "a");
        queue(20, "b");
        queue(20, "c");
        queue(-9223372036854775807L, "unset");
        queue(5, "older");
        // Neither the unset time nor 5, which is older than everything held, is kept, and the
        // second entry at 20 stays held beside the first.
        assertEquals(List.of("-9223372036854775807=unset", "5=older"), out);
        queue.setMaxSize(1);
        queue.setMaxSize(0);
        queue(50, "z");
        // After the maximum shrinks to 1 and then to 0, every held entry has come out oldest
        // first, followed by 50=z, which is not held.
        assertEquals(List.of("-9223372036854775807=unset", "5=older", "10=a", "20=b", "20=c", "50=z"), out);
    }
}
