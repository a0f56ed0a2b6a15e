package app.files

import android.content.Context
import java.io.File
import model.LoadOptions

object FileUtils {
    /**
     * Before the load (isLoaded false): the output file for srcFilePath, in the options' folder
     * under the app's files dir, named fileName or else after the source; null when that folder
     * cannot be made. Once loaded (isLoaded true): the file at srcFilePath, or null when it is not
     * there.
     */
    fun prepareFile(
        appContext: Context,
        srcFilePath: String?,
        options: LoadOptions,
        fileName: String?,
        isLoaded: Boolean,
    ): File? {
        if (srcFilePath == null) return null
        if (isLoaded) return File(srcFilePath).takeIf { it.isFile }
        val dir = File(appContext.filesDir, options.folder)
        if (!dir.isDirectory && !dir.mkdirs()) return null
        return File(dir, File(fileName?.takeIf { it.isNotBlank() } ?: srcFilePath).name)
    }
}
