package app.files;

/**
 * Callbacks of two callers: the file loader (onProgress with byte counts, onSuccess with the
 * loaded file's metadata, onError, onCancelled) and the compressor (onProgress with an update,
 * onSuccess with the compressed result, onFailure, onCancelled). Each implementer overrides the
 * set its caller uses.
 */
public interface LoadListener {
    default void onProgress(int index, long downloadedBytes, long totalBytes) {
    }

    default void onSuccess(int index, String mimeType, String filePath, int rotation, boolean isAnimated,
            int width, int height) {
    }

    default void onError(int index, String message, ErrorType errorType) {
    }

    default void onCancelled(int index) {
    }

    default void onProgress(int progress, ProgressUpdate update) {
    }

    default void onFailure(int index, String message, FailureType failureType) {
    }

    default void onSuccess(int index, long compressedSize, String filePath, double duration, String usedFormat,
            boolean targetSizeMet, int passesUsed) {
    }
}
