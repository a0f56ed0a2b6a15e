/*
 * Keeps state for three unrelated jobs, and every method reads the shared fields through casts
 * that assume the types its own constructor stored. For tinting, setBackgroundTintList keeps a
 * TintInfo in spare, and applyBackgroundTint picks which TintInfo to apply to the view's
 * background. For queuing, queueData either forwards data to target at once or copies it into a
 * segment in the priority queue in state. trimTo later forwards whole segments, while spare and
 * support pool emptied segments and byte holders for reuse. postIfAlive and setValue work on the
 * handlers and listener set up by the five-argument constructor.
 */
package drawable.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.PriorityQueue;

/**
 * Shared holder used in three roles, one per constructor: background tinting of a view,
 * a time-ordered queue of data segments, and a value tracked between two handlers.
 */
public final class BackgroundHelper {
    /**
     * Each field changes type by role: target is the view, the forwarding listener or a handler,
     * as each constructor sets it.
     */
    public final Object target;
    public final Object support;
    public Object spare;
    public Object state;
    /**
     * -1 means no segment limit; only the queue role reads this field.
     */
    public int maxSize;
    public Object last;

    /**
     * Also fetches the shared TintManager, creating it on first use. The check and read run under
     * the TintManager.class lock, which ensureInstance also takes as a static synchronized method,
     * so views built at the same time get the same instance.
     */
    public BackgroundHelper(TintedBackgroundView view) {
        maxSize = -1;
        target = view;
        TintManager manager;
        synchronized (TintManager.class) {
            if (TintManager.instance == null) {
                TintManager.ensureInstance();
            }
            manager = TintManager.instance;
        }
        support = manager;
    }

    /**
     * A null list drops the stored TintInfo instead of clearing it, so the next apply uses state
     * or does nothing. A non-null list reuses the existing TintInfo and overwrites only its list
     * and flag.
     */
    public void setBackgroundTintList(ColorStateList tintList) {
        if (tintList != null) {
            if (spare == null) {
                spare = new TintInfo();
            }
            TintInfo tintInfo = (TintInfo) spare;
            tintInfo.tintList = tintList;
            tintInfo.hasTintList = true;
        } else {
            spare = null;
        }
        applyBackgroundTint();
    }

    /**
     * When spare holds a tint, the view's own background tint list or mode wins if either is set.
     * Otherwise state is used, and spare only when state is null. A null background is never
     * tinted.
     */
    public void applyBackgroundTint() {
        final View view = (TintedBackgroundView) target;
        final Drawable background = view.getBackground();
        if (background != null) {
            if (spare != null) {
                // last is reused as scratch, so every field is reset first; without the reset, a
                // mode from an earlier call would stay set after the view's mode became null.
                if (last == null) {
                    last = new TintInfo();
                }
                TintInfo info = (TintInfo) last;
                info.tintList = null;
                info.hasTintList = false;
                info.tintMode = null;
                info.hasTintMode = false;

                final ColorStateList bgTint = view.getBackgroundTintList();
                if (bgTint != null) {
                    info.hasTintList = true;
                    info.tintList = bgTint;
                }
                final PorterDuff.Mode bgTintMode = view.getBackgroundTintMode();
                if (bgTintMode != null) {
                    info.hasTintMode = true;
                    info.tintMode = bgTintMode;
                }

                // Returning here keeps the fallback below from overwriting the filter just set.
                if (info.hasTintList || info.hasTintMode) {
                    TintManager.tintDrawableWithColorFilter(background, info, view.getDrawableState());
                    return;
                }
            }

            TintInfo tintInfo = (TintInfo) state;
            if (tintInfo != null) {
                TintManager.tintDrawableWithColorFilter(background, tintInfo, view.getDrawableState());
            } else {
                TintInfo internalTint = (TintInfo) spare;
                if (internalTint != null) {
                    TintManager.tintDrawableWithColorFilter(background, internalTint, view.getDrawableState());
                }
            }
        }
    }

    /**
     * support pools byte holders, spare pools empty segments and state holds queued segments.
     * maxSize stays -1, with no limit, until setMaxSize is called.
     */
    public BackgroundHelper(b1.w_2 listener) {
        target = listener;
        support = new ArrayDeque<>();
        spare = new ArrayDeque<>();
        state = new PriorityQueue<>();
        maxSize = -1;
    }

    /**
     * Trims right away, so lowering the limit forwards the excess segments at once; a limit of 0
     * forwards every queued segment.
     */
    public void setMaxSize(int maxSize) {
        n3.a_2.s(maxSize >= 0);
        this.maxSize = maxSize;
        trimTo(maxSize);
    }

    /**
     * Example with limit 2 and queued segments at times 10 and 20, where 10 is the head and 20 is
     * last: data at time 5 is forwarded at once; data at time 20 is appended to the last segment;
     * data at time 30 opens a third segment, and the trim that follows forwards the head's
     * buffers.
     */
    public void queueData(long time, l0.t_2 data) {
        final ArrayDeque segmentPool = (ArrayDeque) spare;
        final PriorityQueue segmentsByTimeAscending = (PriorityQueue) state;

        // Unset times and a zero limit pass the data straight through.
        if (time == -9223372036854775807L || maxSize == 0) {
            ((b1.w_2) target).e(time, data);
            return;
        }

        final int maxSegmentCount = maxSize;

        if (maxSegmentCount != -1 && segmentsByTimeAscending.size() >= maxSize) {
            final m0.s_2 firstSegment = (m0.s_2) segmentsByTimeAscending.peek();
            if (time < firstSegment.b) {
                ((b1.w_2) target).e(time, data);
                return;
            }
        }

        final ArrayDeque bufferPool = (ArrayDeque) support;
        // A holder returned to the pool by trimTo is reused when one is available, and the bytes
        // are copied into it rather than keeping data itself.
        final l0.t_2 dataCopy = bufferPool.isEmpty() ? new l0.t_2() : (l0.t_2) bufferPool.pop();

        dataCopy.J(data.a());
        byte[] source = data.a_4;
        int offset = data.b;
        byte[] dataArray = dataCopy.a_4;
        int length = dataCopy.a();

        System.arraycopy(source, offset, dataArray, 0, length);

        final m0.s_2 currentSegment = (m0.s_2) this.last;

        // Only the most recently opened segment can take more data. Data whose time matches an
        // older queued segment still opens a new segment.
        if (currentSegment == null || time != currentSegment.b) {
            m0.s_2 segment;
            if (segmentPool.isEmpty()) {
                segment = new m0.s_2();
            } else {
                segment = (m0.s_2) segmentPool.pop();
            }

            final ArrayList bufferList = segment.a;
            boolean timeSet;
            if (time != -9223372036854775807L) {
                timeSet = true;
            } else {
                timeSet = false;
            }

            n3.a_2.g(timeSet);
            n3.a_2.s(bufferList.isEmpty());

            segment.b = time;
            bufferList.add(dataCopy);
            segmentsByTimeAscending.add(segment);
            last = segment;

            // Adding may push the count past the limit, so the trim forwards the excess straight
            // away.
            int maxSegmentCountVar = this.maxSize;
            if (maxSegmentCountVar != -1) {
                this.trimTo(maxSegmentCountVar);
            }
        } else {
            currentSegment.a.add(dataCopy);
        }
    }

    /**
     * Forwards each polled segment's buffers to target in list order, with the segment's time, and
     * returns each buffer to the holder pool. The cleared segment goes back to the segment pool.
     * If the polled segment's time equals last's, last is cleared so later data cannot append to a
     * pooled segment.
     */
    public void trimTo(int maxSegmentCount) {
        final PriorityQueue segmentsByTimeAscending = (PriorityQueue) state;

        while (segmentsByTimeAscending.size() > maxSegmentCount) {
            final m0.s_2 removed = (m0.s_2) segmentsByTimeAscending.poll();

            final ArrayList buffers = removed.a;
            for (int j = 0; j < buffers.size(); ++j) {
                ((b1.w_2) target).e(removed.b, (l0.t_2) buffers.get(j));
                ((ArrayDeque) support).push((l0.t_2) buffers.get(j));
            }

            buffers.clear();
            final m0.s_2 currentSegment = (m0.s_2) last;
            if (currentSegment != null && currentSegment.b == removed.b) {
                last = null;
            }

            ((ArrayDeque) spare).push(removed);
        }
    }

    /**
     * Drops the runnable without error when the thread of the Looper behind handler.a has ended;
     * otherwise it is handed to handler.c.
     */
    public void postIfAlive(Runnable runnable) {
        l0.e0_2 handler = (l0.e0_2) target;
        if (!handler.a.getLooper().getThread().isAlive()) {
            return;
        }
        handler.c(runnable);
    }

    /**
     * The player calls run only when the new value differs by equals from the previous one. The
     * value must then be an Integer, because it is cast and unboxed.
     */
    public void setValue(Object value) {
        Object previous = this.state;
        this.state = value;
        if (!previous.equals(value)) {
            p0.c0_2 player = ((p0.p_2) spare).a;
            Integer integer = (Integer) value;
            int intValue = integer;
            player.G();
            player.y(1, 10, integer);
            player.y(2, 10, integer);
            player.n.e(21, new p0.r_2(intValue, 1));
        }
    }

    /**
     * Each of the two handlers comes from clock.a for its own Looper. state and last both start as
     * the initial value, and setValue later replaces only state.
     */
    public BackgroundHelper(Object value, Looper looper, Looper secondLooper, l0.c0_2 clock, p0.p_2 listener) {
        target = clock.a(looper, null);
        support = clock.a(secondLooper, null);
        this.state = value;
        last = value;
        spare = listener;
    }
}
