/*
 * Robolectric tests for loadFile, run by the coroutines that load() launches, one per file over a
 * shared uri list. A single-permit semaphore shared by every load serialises them. The Recorder
 * listener turns each callback into a comparable string or a packed progress number. The tests
 * check output names, metadata, byte-exact copies, error reporting, cancellation both before and
 * during a copy, and that the permit is back afterwards.
 */
package app.files

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.yield
import model.LoadOptions
import model.LoadRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileLoadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val src = File(app.filesDir, "src").apply { mkdirs() }
    /**
     * This folder and LoadOptions("in") in load() must agree, because results are checked relative
     * to this dir.
     */
    private val out = File(app.filesDir, "in")
    private val sem = Semaphore(1)

    private open inner class Recorder : LoadListener {
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val progress = LongArray(2)

        override fun onProgress(index: Int, downloadedBytes: Long, totalBytes: Long) {
            // Progress may only be reported while a load holds the one permit.
            assertEquals(0, sem.availablePermits)
            // Both numbers are packed into one long per index. A 500-byte file reported at 500 of
            // 500 gives 500 × 1000 + 500 = 501000, which is length × 1001.
            progress[index] = downloadedBytes * 1000 + totalBytes
        }

        override fun onSuccess(i: Int, mime: String?, path: String?, rot: Int, anim: Boolean, w: Int, h: Int) {
            events += "$i $mime $rot $anim ${w}x$h ${File(path!!).relativeTo(out)}"
        }

        override fun onError(index: Int, message: String?, errorType: ErrorType?) {
            events += "$index $errorType $message"
        }

        override fun onCancelled(index: Int) {
            events += "$index cancelled"
        }
    }

    /**
     * Every coroutine gets the whole uri list and the whole names list, and index i picks its own
     * entry from each.
     */
    private fun CoroutineScope.load(r: LoadListener, names: List<String?>, vararg files: File) =
        files.indices.map { i ->
            launch { loadFile(sem, app, LoadOptions("in"), LoadRequest(names), i, r, files.map(Uri::fromFile)) }
        }

    private fun image(name: String, format: CompressFormat, w: Int, h: Int) = File(src, name).apply {
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
    }

    @Test
    fun loadsImagesOneAtATimeWithMetadata() = runBlocking {
        val png = image("a.png", CompressFormat.PNG, 30, 20)
        val jpg = image("b.jpg", CompressFormat.JPEG, 40, 10)
        ExifInterface(jpg.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val r = Recorder()
        // Index 1 has a null name, so its copy keeps the source name b.jpg, while index 0 is
        // renamed one.png.
        load(r, listOf("one.png", null), png, jpg).joinAll()
        assertEquals(
            listOf("0 image/png 0 false 30x20 one.png", "1 image/jpeg 90 false 40x10 b.jpg"), r.events
        )
        // length × 1001 holds only if the last progress call reported every byte copied against
        // that same total.
        assertEquals(png.length() * 1001, r.progress[0])
        assertEquals(jpg.length() * 1001, r.progress[1])
        assertArrayEquals(png.readBytes(), File(out, "one.png").readBytes())
        assertArrayEquals(jpg.readBytes(), File(out, "b.jpg").readBytes())
        assertEquals(1, sem.availablePermits)
    }

    @Test
    fun twoFrameGifIsAnimatedAndMissingFileIsNotFound() = runBlocking {
        // 1x1 GIF89a, 2-colour global table, two image frames
        val frame = byteArrayOf(0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0)
        val gif = File(src, "g.gif")
        gif.writeBytes("GIF89a".toByteArray() + byteArrayOf(1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1)
            + frame + frame + byteArrayOf(0x3B))
        val missing = File(src, "none.png")
        val r = Recorder()
        load(r, listOf(null, null), gif, missing).joinAll()
        assertEquals("0 image/gif 0 true 1x1 g.gif", r.events[0])
        // This file is never written, so loading it reports NOT_FOUND with a message starting at
        // its path, and no output file appears.
        assertTrue(r.events[1], r.events[1].startsWith("1 NOT_FOUND ${missing.path}"))
        assertFalse(File(out, "none.png").exists())
        assertEquals(1, sem.availablePermits)
    }

    @Test
    fun cancelWhileWaitingOrCopyingLeavesNothing() = runBlocking {
        val big = File(src, "big.bin").apply { writeBytes(ByteArray(100_000)) }
        lateinit var copying: Job
        val r = object : Recorder() {
            // This cancels the running load from inside its first progress call. copying is
            // already assigned by then, because the launched coroutine only runs once join
            // suspends the test.
            override fun onProgress(index: Int, downloadedBytes: Long, totalBytes: Long) = copying.cancel()
        }
        sem.acquire()
        val waiting = load(r, listOf(null), big)[0]
        // This lets the first load start and suspend on the semaphore the test holds.
        yield()
        waiting.cancel()
        waiting.join()
        // Cancelling a waiting load must neither take nor return a permit, so the test's own
        // permit is still out.
        assertEquals(0, sem.availablePermits)
        sem.release()
        // 100000 bytes need several 8192-byte reads, so the cancel made in the first progress call
        // is caught at readUri's next check.
        copying = load(r, listOf(null), big)[0]
        copying.join()
        assertEquals(listOf("0 cancelled", "0 cancelled"), r.events)
        assertFalse(File(out, "big.bin").exists())
        assertEquals(1, sem.availablePermits)
    }
}
