// Stand-in for the collections library's immutable collection: elements fixed when made.
package z3;

import java.util.AbstractList;
import java.util.RandomAccess;

public abstract class g0_2<E> extends AbstractList<E> implements RandomAccess {
    private final Object[] elements;

    g0_2(Object[] elements) {
        this.elements = elements.clone();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }
}
