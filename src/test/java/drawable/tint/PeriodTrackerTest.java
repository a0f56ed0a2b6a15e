/*
 * Exercises findCurrentItem, which picks from a queue the entry that matches the player's timeline
 * position and ad state. It also exercises updateTracks, which keeps for each known entry the
 * timeline it was last found in.
 */
package drawable.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.google.common.collect.ImmutableList;

import f1.d0;
import i0.r0_2;
import i0.t0_2;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodTrackerTest {
    /**
     * a and b differ in name and last number. adInA carries 0 and 1, the ad group and index set on
     * the player later. unknown names C, which no timeline holds.
     */
    private final d0 a = new d0("A", -1, -1, 0);
    private final d0 b = new d0("B", -1, -1, 1);
    private final d0 adInA = new d0("A", 0, 1, -1);
    private final d0 unknown = new d0("C", -1, -1, 0);

    @Test
    public void findsTheQueuedItemOfThePlayback() {
        p0.c0_2 player = new p0.c0_2(Looper.getMainLooper());
        player.timeline = new t0_2(new r0_2("A", 0, 5_000_000), new r0_2("B", 0));
        player.positionMs = 1000;
        r0_2 period = new r0_2();
        // A non-empty queue is searched and the third argument is not returned; only with an empty
        // queue does the third argument come back.
        assertSame(a, ResourceTintListProvider.findCurrentItem(player, ImmutableList.of(b, a), adInA, period));
        assertNull(ResourceTintListProvider.findCurrentItem(player, ImmutableList.of(b), a, period));
        assertSame(a, ResourceTintListProvider.findCurrentItem(player, ImmutableList.of(), a, period));
        player.positionMs = 6000;
        // Position 6000 no longer matches a, so the same queue gives null.
        assertNull(ResourceTintListProvider.findCurrentItem(player, ImmutableList.of(a), null, period));
        player.playingAd = true;
        player.adGroupIndex = 0;
        player.adIndexInAdGroup = 1;
        // While ad group 0, index 1 is playing, the entry carrying those numbers wins over a.
        assertSame(adInA, ResourceTintListProvider.findCurrentItem(player, ImmutableList.of(a, adInA), null, period));
    }

    @Test
    public void updateTracksMapsKnownIdsToTheirTimeline() {
        ResourceTintListProvider tracker = new ResourceTintListProvider(new r0_2());
        t0_2 first = new t0_2(new r0_2("A", 0), new r0_2("B", 0));
        tracker.checkableIds = a;
        tracker.neutralIds = a;
        tracker.accentIds = b;
        tracker.updateTracks(first);
        assertEquals(Map.of(a, first, b, first), tracker.tertiaryIds);

        t0_2 second = new t0_2(new r0_2("B", 0));
        tracker.secondaryIds = ImmutableList.of(a, b, unknown);
        // a is absent from the second timeline and keeps first, b moves to second, and unknown,
        // found in neither, gets no entry.
        tracker.updateTracks(second);
        assertEquals(Map.of(a, first, b, second), tracker.tertiaryIds);
    }
}
