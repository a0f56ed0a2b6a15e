// Stand-in for the collections library's immutable map, with its empty instance g.
package z3;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class d1_2<K, V> extends AbstractMap<K, V> {
    public static final d1_2<Object, Object> g = new d1_2<>(Collections.emptyMap());

    private final Map<K, V> entries;

    public d1_2(Map<K, V> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    @Override
    public V get(Object key) {
        return entries.get(key);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return entries.entrySet();
    }
}
