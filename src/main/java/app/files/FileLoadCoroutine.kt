/*
 * Loads one entry of a batch of URIs, using a semaphore permit to limit how many run at once. It
 * resolves a source path for uris[index], prepares an output file, and fetches the URI into it
 * with fetchUri. It then reports success, cancellation or error to the listener. Failed, cancelled
 * or thrown loads delete the partial output file. The finally block returns the permit and removes
 * a source copy left in the cache directory.
 */
package app.files

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import model.LoadOptions
import model.LoadRequest
import storage.resolveFilePath

internal suspend fun CoroutineScope.loadFile(
    semaphore: Semaphore,
    appContext: Context,
    options: LoadOptions,
    loadRequest: LoadRequest,
    index: Int,
    listener: LoadListener,
    uris: List<Uri>,
) {
    var outputFile: File? = null
    var defaultErrorMsg = "An error has occurred!"
    // Set only after acquire returns, so a cancellation while waiting for a permit never releases
    // one that was not held.
    var permit = false
    var tempFile: File? = null

    try {
        semaphore.acquire()
        permit = true
        // Awaited at once, so resolution runs as a child of this scope and not in parallel with
        // the later steps.
        val srcFilePath = async {
            resolveFilePath(appContext, uris, index)
        }.await()
        val cacheDir = appContext.cacheDir.path
        // A source inside the cache directory is a temporary copy and is removed afterwards
        if (srcFilePath.startsWith(cacheDir)) {
            tempFile = File(srcFilePath)
        }
        outputFile = FileUtils.prepareFile(
            appContext,
            srcFilePath,
            options,
            loadRequest.fileNames[index],
            false
        )
        // A null output ends the load with no listener callback, though finally still releases the
        // permit and the temp source.
        if (outputFile == null) return

        val uri = uris[index]
        val dstFilePath = outputFile.path
        val response = fetchUri(index, appContext, uri, dstFilePath, loadRequest, listener)

        if (response.success) {
            val imageFile = FileUtils.prepareFile(
                appContext,
                response.filePath,
                options,
                loadRequest.fileNames[index],
                true
            )
            // imageFile may be null, in which case the listener receives a null path.
            listener.onSuccess(
                index,
                response.mimeType,
                imageFile?.path,
                response.rotation,
                response.isAnimated,
                response.width,
                response.height
            )
        } else {
            try {
                val file = outputFile
                if (file != null && file.exists()) file.delete()
            } catch (ignored: Exception) {
            }

            if (response.cancelled) {
                listener.onCancelled(index)
            } else {
                val errorMessage = response.errorMessage ?: defaultErrorMsg
                listener.onError(index, errorMessage, response.errorType)
            }
        }
    } catch (e: CancellationException) {
        // On the JVM, coroutine cancellation is this same exception type, so a cancelled await or
        // fetch lands here.
        try {
            val file = outputFile
            if (file != null && file.exists()) file.delete()
        } catch (ignored: Exception) {
        }
        listener.onCancelled(index)
    } catch (e: Throwable) {
        try {
            val file = outputFile
            if (file != null && file.exists()) file.delete()
        } catch (ignored: Exception) {
        }
        defaultErrorMsg = e.message ?: defaultErrorMsg
        // For example, a SecurityException with a null message reports the default message with
        // ErrorType.PERMISSION.
        listener.onError(
            index,
            defaultErrorMsg,
            when (e) {
                is SecurityException -> ErrorType.PERMISSION
                is FileNotFoundException -> ErrorType.NOT_FOUND
                else -> ErrorType.UNKNOWN
            }
        )
    } finally {
        if (permit) semaphore.release()
        try {
            if (tempFile != null && tempFile.exists()) tempFile.delete()
        } catch (ignored: Exception) {
        }
    }
}
