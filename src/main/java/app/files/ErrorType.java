package app.files;

/** Why a file could not be loaded. */
public enum ErrorType {
    PERMISSION,
    NOT_FOUND,
    UNKNOWN
}
