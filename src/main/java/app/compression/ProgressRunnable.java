package app.compression;

import app.files.ProgressUpdate;

import java.util.HashMap;
import java.util.Map;

/** Sends one progress update of a call to Dart on the compressor's channel. */
public final class ProgressRunnable implements Runnable {
    private final Compressor compressor;
    private final ProgressUpdate update;
    private final CompressionCall call;
    private final String tag;

    public ProgressRunnable(Compressor compressor, ProgressUpdate update, CompressionCall call, String tag) {
        this.compressor = compressor;
        this.update = update;
        this.call = call;
        this.tag = tag;
    }

    @Override
    public void run() {
        Map<String, Object> progress = new HashMap<>();
        progress.put("id", call.id);
        progress.put("index", update.index);
        progress.put("progress", update.progress);
        compressor.channel.invokeMethod(tag, progress);
    }
}
