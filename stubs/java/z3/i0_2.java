// Stand-in for the collections library's immutable list.
package z3;

public abstract class i0_2<E> extends g0_2<E> {
    i0_2(Object[] elements) {
        super(elements);
    }
}
