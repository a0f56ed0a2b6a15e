// Stand-in for the collections library's array-backed immutable list, with its empty instance e.
package z3;

public final class y0_2<E> extends i0_2<E> {
    public static final y0_2<Object> e = new y0_2<>();

    @SafeVarargs
    public y0_2(E... elements) {
        super(elements);
    }
}
