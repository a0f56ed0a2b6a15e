package app.files;

/** One compression progress report. */
public final class ProgressUpdate {
}
