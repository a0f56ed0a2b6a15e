/*
 * Checks a value holder that, on a real change, sends the value to the player's renderers of
 * matching track types and to its event listeners. It also checks postIfAlive, which queues work
 * only on a looper whose thread is still alive.
 */
package drawable.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedValueTest {
    private final List<String> seen = new ArrayList<>();
    private final Looper main = Looper.getMainLooper();

    @Test
    public void changedValueReachesRenderersAndListenersOnce() {
        p0.c0_2 player = new p0.c0_2(main);
        for (int type = 1; type <= 3; type++) {
            final int trackType = type;
            player.renderers.add(new p0.c0_2.Renderer() {
                public int getTrackType() { return trackType; }
                public void handleMessage(int message, Object payload) { seen.add(trackType + ":" + message + ":" + payload); }
            });
        }
        player.n.add((event, payload) -> seen.add("event " + event + ":" + payload.a));
        BackgroundHelper value = new BackgroundHelper(0, main, main, new l0.c0_2(), new p0.p_2(player));
        value.setValue(7);
        value.setValue(7);
        // Only the renderers of types 1 and 2 get message 10, the listener gets event 21 with
        // payload 7, and the repeated 7 adds nothing.
        assertEquals(List.of("1:10:7", "2:10:7", "event 21:7"), seen);
    }

    @Test
    public void postsOnlyWhileTheLooperThreadLives() throws Exception {
        // Work posted to the live main looper runs only once the looper idles.
        new BackgroundHelper(0, main, main, new l0.c0_2(), null).postIfAlive(() -> seen.add("ran"));
        shadowOf(main).idle();
        assertEquals(List.of("ran"), seen);

        // The thread prepares a looper and ends without looping it, so after join that looper's
        // thread is dead.
        Looper[] ended = new Looper[1];
        Thread thread = new Thread(() -> {
            Looper.prepare();
            ended[0] = Looper.myLooper();
        });
        thread.start();
        thread.join();
        BackgroundHelper gone = new BackgroundHelper(0, ended[0], main, new l0.c0_2(), null);
        Runnable runnable = () -> seen.add("late");
        gone.postIfAlive(runnable);
        // Nothing was queued for that runnable on the target's handler.
        assertFalse(((l0.e0_2) gone.target).a.hasCallbacks(runnable));
    }
}
