package result

import app.files.ErrorType

/** What reading one uri gave: the loaded file and its metadata, or that it was cancelled or failed. */
data class LoadResult(
    val success: Boolean,
    val filePath: String? = null,
    val mimeType: String? = null,
    val rotation: Int = 0,
    val isAnimated: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
    val cancelled: Boolean = false,
    val errorMessage: String? = null,
    val errorType: ErrorType? = null,
)
