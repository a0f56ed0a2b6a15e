/*
 * Copies the content at one URI to a destination path off the main thread, reporting byte progress
 * for that index to the listener.
 */
package app.files

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.LoadRequest
import result.LoadResult
import storage.readUri

internal suspend fun fetchUri(
    index: Int,
    appContext: Context,
    uri: Uri,
    dstFilePath: String,
    loadRequest: LoadRequest,
    listener: LoadListener,
): LoadResult {
    // readUri runs on Dispatchers.IO, and its LoadResult is returned unchanged.
    return withContext(Dispatchers.IO) {
        // Adapts the listener to the plain function type that readUri takes for progress
        // callbacks.
        val onProgress = { index: Int, downloadedBytes: Long, totalBytes: Long ->
            listener.onProgress(index, downloadedBytes, totalBytes)
        }
        readUri(uri, index, appContext, loadRequest, dstFilePath, onProgress)
    }
}
