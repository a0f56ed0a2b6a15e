package app.files;

/** Why a compression failed, with the text sent to the Dart side. */
public enum FailureType {
    NOT_FOUND("not_found"),
    UNKNOWN("unknown");

    private final String value;

    FailureType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
