/*
 * Checks how a listener bound to one running compression call reports to Dart. Progress goes out
 * as an onProgress invocation on the welsalin/compress channel, and the outcome goes back once, as
 * a map, through the call's Result. Both are posted to the main looper, so nothing shows until it
 * idles. After the first outcome the call leaves the compressor's running set and later outcomes
 * are dropped.
 */
package drawable.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.compression.CompressionCall;
import app.compression.Compressor;
import app.files.FailureType;
import app.files.ProgressUpdate;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressionResultTest {
    /**
     * Each invocation toward Dart, recorded by the executor's dartSide as [channel, method, args].
     */
    private final List<Object> dart = new ArrayList<>();
    private final List<Object> replies = new ArrayList<>();
    private final DartExecutor engine = new DartExecutor();
    private final Compressor compressor = new Compressor(new MethodChannel(engine.binaryMessenger, "welsalin/compress"));
    private final CompressionCall call = new CompressionCall("c1");
    /**
     * Errors are recorded as "error " plus the code, so they appear in the same list as the
     * success maps.
     */
    private final MethodChannel.Result result = new MethodChannel.Result() {
        public void success(Object r) { replies.add(r); }
        public void error(String c, String m, Object d) { replies.add("error " + c); }
        public void notImplemented() { replies.add("notImplemented"); }
    };

    private ResourceTintListProvider listener(String source) {
        // The call is marked running first, so its removal on success can be checked. Each
        // listener gets its own AtomicBoolean, and in the second test three listeners on call c1
        // each reply once.
        compressor.running.add(call);
        return new ResourceTintListProvider(compressor, call, "onProgress", source, new AtomicBoolean(), result);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressAndOneOutcomeReachDart() throws Exception {
        engine.dartSide = (channel, method, args) -> dart.add(List.of(channel, method, args));
        File source = File.createTempFile("src", ".jpg");
        // 1234 zero bytes, so originalSize in the success map reads 1234 from the source file's
        // length.
        Files.write(source.toPath(), new byte[1234]);
        ResourceTintListProvider l = listener(source.getPath());
        l.onProgress(0, new ProgressUpdate(2, 0.5));
        assertTrue(dart.isEmpty());
        idle();
        assertEquals(List.of(List.of("welsalin/compress", "onProgress", Map.of("id", "c1", "index", 2, "progress", 0.5))), dart);

        // The index comes back as the string "2", the output path sits under the onSuccess key,
        // and 500 becomes compressedSize.
        l.onSuccess(2, 500L, "/out.webp", 1.5, "webp", true, 2);
        assertTrue(replies.isEmpty());
        idle();
        assertEquals(List.of(Map.of("onSuccess", "/out.webp", "index", "2", "duration", 1.5, "originalSize", 1234L,
                "compressedSize", 500L, "usedFormat", "webp", "targetSizeMet", true, "passesUsed", 2)), replies);
        assertFalse(compressor.running.contains(call));
        // A cancel after a success adds no reply.
        l.onCancelled(2);
        idle();
        assertEquals(1, replies.size());
    }

    @Test
    public void onlyTheFirstOutcomeOfEachCallCounts() {
        ResourceTintListProvider failed = listener(null);
        failed.onFailure(1, "bad", FailureType.NOT_FOUND);
        // This success is ignored, because the failure already answered for this listener.
        failed.onSuccess(1, 1L, "/x", 0, "jpg", false, 1);
        listener(null).onCancelled(3);
        // A source file that does not exist gives originalSize 0, and the null output path becomes
        // an empty string.
        listener("/missing").onSuccess(4, 9L, null, 0.0, "png", false, 1);
        idle();
        assertEquals(List.of(Map.of("onFailure", "bad", "index", "1", "failureType", "not_found"),
                Map.of("onCancelled", true),
                Map.of("onSuccess", "", "index", "4", "duration", 0.0, "originalSize", 0L, "compressedSize", 9L,
                        "usedFormat", "png", "targetSizeMet", false, "passesUsed", 1)), replies);
    }
}
