// Stand-in for the media player library's internal player: its thread check, messages to its
// renderers, its listener set, and its current timeline, period, ad and position.
package p0;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class c0_2 implements i0.o0_2 {
    public interface Renderer {
        /** 1 audio, 2 video. */
        int getTrackType();

        void handleMessage(int messageType, Object payload);
    }

    public interface Listener {
        void onEvent(int event, r_2 payload);
    }

    public static final class Listeners extends CopyOnWriteArraySet<Listener> {
        public void e(int event, r_2 payload) {
            for (Listener listener : this) {
                listener.onEvent(event, payload);
            }
        }
    }

    public final Looper looper;
    public final List<Renderer> renderers = new ArrayList<>();
    public final Listeners n = new Listeners();
    public i0.t0_2 timeline = new i0.t0_2();
    public int periodIndex;
    public boolean playingAd;
    public int adGroupIndex = -1;
    public int adIndexInAdGroup = -1;
    public long positionMs;

    public c0_2(Looper looper) {
        this.looper = looper;
    }

    /** Throws unless called on the player's thread. */
    public void G() {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    /** Sends the message to every renderer of that track type. */
    public void y(int trackType, int messageType, Object payload) {
        for (Renderer renderer : renderers) {
            if (renderer.getTrackType() == trackType) {
                renderer.handleMessage(messageType, payload);
            }
        }
    }

    @Override
    public i0.t0_2 j() {
        return timeline;
    }

    @Override
    public int g() {
        return periodIndex;
    }

    @Override
    public boolean r() {
        return playingAd;
    }

    @Override
    public long h() {
        return positionMs;
    }

    @Override
    public int d() {
        return adGroupIndex;
    }

    @Override
    public int e() {
        return adIndexInAdGroup;
    }
}
