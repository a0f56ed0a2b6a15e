// Stand-in for the media player library's internal builder of an immutable map (z3.d1_2).
package b1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class r_2 {
    private final List<Object[]> entries;
    private final int tableSize;

    /** Room for expectedSize entries; the built map starts with a table of tableSize. */
    public r_2(int expectedSize, int tableSize) {
        entries = new ArrayList<>(expectedSize);
        this.tableSize = tableSize;
    }

    public r_2 f(Object key, Object value) {
        entries.add(new Object[]{key, value});
        return this;
    }

    /** The entries in the order put; a repeated key throws when throwOnDuplicateKey, else the last wins. */
    public z3.d1_2 c(boolean throwOnDuplicateKey) {
        Map<Object, Object> map = new LinkedHashMap<>(tableSize);
        for (Object[] entry : entries) {
            if (throwOnDuplicateKey && map.containsKey(entry[0])) {
                throw new IllegalArgumentException("Duplicate key: " + entry[0]);
            }
            map.put(entry[0], entry[1]);
        }
        return new z3.d1_2<>(map);
    }
}
