package app.compression;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs compressions for Dart: its channel carries their progress, and running holds the unfinished calls. */
public final class Compressor {
    public final MethodChannel channel;
    public final Set<CompressionCall> running = ConcurrentHashMap.newKeySet();

    public Compressor(MethodChannel channel) {
        this.channel = channel;
    }

    /** Only the first outcome of a call counts: it ends the call and goes to the result on the main looper. */
    public static void finish(AtomicBoolean finished, CompressionCall call, Compressor compressor,
            MethodChannel.Result result, Map<?, ?> outcome) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        compressor.running.remove(call);
        new Handler(Looper.getMainLooper()).post(() -> result.success(outcome));
    }
}
