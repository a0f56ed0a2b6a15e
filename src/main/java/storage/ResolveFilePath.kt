/*
 * Turns a uri into a path on local storage, doing the blocking query and copy on the IO
 * dispatcher. File uris and uris with no scheme are used as they stand. Content uris are first
 * queried for a readable DATA path and a display name, and are copied only when no usable path
 * comes back.
 */
package storage

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The local path of uris[index]: a file uri's path, a content uri's file when its provider names a
 * readable one, and otherwise a copy of its content made in the cache dir (the caller removes it).
 */
@Suppress("DEPRECATION")
suspend fun resolveFilePath(appContext: Context, uris: List<Uri>, index: Int): String =
    withContext(Dispatchers.IO) {
        val uri = uris[index]
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return@withContext uri.path ?: throw FileNotFoundException("No path in $uri")
        }
        val resolver = appContext.contentResolver
        var name: String? = null
        resolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val data = c.getColumnIndex(MediaStore.MediaColumns.DATA)
                val path = if (data >= 0) c.getString(data) else null
                // A DATA column that is absent, null or unreadable falls through to the copy.
                if (path != null && File(path).canRead()) return@withContext path
                val col = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (col >= 0) name = c.getString(col)
            }
        }
        // File(...).name drops any directory part, so "a/b.jpg" is copied as cacheDir/b.jpg, and a
        // later uri with the same name overwrites that copy. With no name at all, index 2 becomes
        // file2.
        val copy = File(appContext.cacheDir, File(name ?: uri.lastPathSegment ?: "file$index").name)
        val input = resolver.openInputStream(uri) ?: throw FileNotFoundException("Cannot open $uri")
        input.use { copy.outputStream().use { out -> it.copyTo(out) } }
        copy.path
    }
