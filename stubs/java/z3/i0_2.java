// Stand-in for the collections library's immutable list, with its empty instance b.
package z3;

public abstract class i0_2<E> extends g0_2<E> {
    public static final i0_2<Object> b = new y0_2<>();

    i0_2(Object[] elements) {
        super(elements);
    }
}
