package app.files;

/** One compression progress report: which file, and how far (0 to 1). */
public final class ProgressUpdate {
    public final int index;
    public final double progress;

    public ProgressUpdate(int index, double progress) {
        this.index = index;
        this.progress = progress;
    }
}
