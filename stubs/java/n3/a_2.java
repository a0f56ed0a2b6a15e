// Stand-in for the media player library's internal checks.
package n3;

public final class a_2 {
    private a_2() {
    }

    /** Throws IllegalStateException unless the state holds. */
    public static void s(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Throws IllegalArgumentException unless the argument is valid. */
    public static void g(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
