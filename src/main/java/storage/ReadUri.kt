/*
 * Copies one uri into a local file, then inspects the copy for metadata. The copy loop checks for
 * cancellation before each chunk. Image bounds and mime type come from the copy, and for GIF and
 * WebP, animation is judged from the file's own bytes, with gifFrames walking the GIF block
 * structure. A failure to open and a cancellation both come back as unsuccessful LoadResults.
 */
package storage

import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.provider.OpenableColumns
import app.files.ErrorType
import java.io.File
import java.io.FileOutputStream
import java.net.URLConnection
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import model.LoadRequest
import result.LoadResult

/**
 * Copies uri to dstFilePath, calling onProgress(index, bytes so far, total or -1) after each chunk,
 * then reads the copy's mime type, EXIF rotation in degrees, whether it is animated (a GIF of more
 * than one frame, an animated WebP) and its width and height. A cancelled coroutine stops the copy
 * and gives a cancelled result.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun readUri(
    uri: Uri,
    index: Int,
    appContext: Context,
    loadRequest: LoadRequest,
    dstFilePath: String,
    onProgress: (Int, Long, Long) -> Unit,
): LoadResult {
    val resolver = appContext.contentResolver
    // Non-content uris use the file's length, which is 0 when the file is missing. Content uris
    // ask the provider for SIZE and get -1 when it returns no row or a null size.
    val total = if (uri.scheme != ContentResolver.SCHEME_CONTENT) File(uri.path ?: "").length()
    else resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
        if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null
    } ?: -1L
    val input = resolver.openInputStream(uri)
        ?: return LoadResult(false, errorMessage = "Cannot open $uri", errorType = ErrorType.UNKNOWN)
    input.use {
        FileOutputStream(dstFilePath).use { out ->
            val buffer = ByteArray(8192)
            var done = 0L
            while (true) {
                // The check runs before every read, so a cancel stops the copy within one
                // 8192-byte chunk, and whatever was already written stays at dstFilePath.
                if (!currentCoroutineContext().isActive) return LoadResult(false, cancelled = true)
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                done += n
                onProgress(index, done, total)
            }
        }
    }
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(dstFilePath, bounds)
    // The bounds-only decode reads just the header. Non-images leave outWidth negative, which
    // coerceAtLeast later turns into 0x0.
    val isImage = bounds.outWidth > 0
    val mimeType = bounds.outMimeType ?: resolver.getType(uri)
        ?: URLConnection.guessContentTypeFromName(dstFilePath)
    // Each mirrored orientation maps to the rotation it contains, so TRANSVERSE gives 90.
    val rotation = if (!isImage) 0 else when (ExifInterface(dstFilePath)
        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSVERSE -> 90
        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
        ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSPOSE -> 270
        else -> 0
    }
    // A GIF's frames are counted over the whole file read into memory. For WebP, bytes 12-15 are
    // the first chunk's tag and byte 20 is the VP8X flags byte, whose 0x02 bit marks animation;
    // files under 21 bytes count as still.
    val isAnimated = when (mimeType) {
        "image/gif" -> gifFrames(File(dstFilePath).readBytes()) > 1
        "image/webp" -> File(dstFilePath).inputStream().use { it.readNBytes(21) }.let { b ->
            b.size == 21 && String(b, 12, 4, Charsets.US_ASCII) == "VP8X" && b[20].toInt() and 0x02 != 0
        }
        else -> false
    }
    return LoadResult(
        true, dstFilePath, mimeType, rotation, isAnimated,
        bounds.outWidth.coerceAtLeast(0), bounds.outHeight.coerceAtLeast(0)
    )
}

/** Counts a GIF's image descriptors, stopping at two. */
private fun gifFrames(b: ByteArray): Int {
    // Reads past the end give 0, so a truncated file ends the scan instead of throwing.
    fun u(i: Int) = if (i < b.size) b[i].toInt() and 0xFF else 0
    // A set 0x80 flag means a table of 3 × 2^(n+1) bytes: packed 0x80 gives 6 bytes and 0x87 gives
    // 768.
    fun colorTable(packed: Int) = if (packed and 0x80 != 0) 3 shl ((packed and 7) + 1) else 0
    // This skips the 6-byte signature and the 7-byte screen descriptor, whose packed byte sits at
    // index 10.
    var i = 13 + colorTable(u(10))
    var frames = 0
    while (i < b.size && frames < 2) {
        when (u(i)) {
            0x21 -> i += 2 // extension introducer and label; its data sub-blocks follow
            0x2C -> { // image descriptor, local colour table, LZW code size; image sub-blocks follow
                frames++
                i += 11 + colorTable(u(i + 9))
            }
            else -> break // trailer
        }
        // This is the sub-block skip shared by both block kinds: each length byte n jumps n+1
        // bytes, and the i++ then steps past the zero terminator.
        while (i < b.size && u(i) != 0) i += u(i) + 1
        i++
    }
    return frames
}
