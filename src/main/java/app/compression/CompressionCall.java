package app.compression;

/** One compression that Dart asked for, named by the id that Dart's progress listener knows. */
public final class CompressionCall {
    public final String id;

    public CompressionCall(String id) {
        this.id = id;
    }
}
