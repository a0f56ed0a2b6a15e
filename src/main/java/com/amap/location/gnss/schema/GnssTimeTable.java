/*
 * Setters for a three-slot record: longs in slots 0 and 1 and an offset in slot 2. A caller runs
 * startTable, the setters, then finishTable for the record's int; createOffsetVector builds a
 * vector whose int result has the offset setter's parameter type.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssTimeTable extends hd {

    public static void startTable(gd builder) {
        builder.startObject(3);
    }

    public static void addLongAt0(gd builder, long value) {
        builder.addLong(0, value, 0L);
    }

    public static void addLongAt1(gd builder, long value) {
        builder.addLong(1, value, 0L);
    }

    public static void addOffsetAt2(gd builder, int value) {
        builder.addOffset(2, value, 0);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createOffsetVector(gd builder, int[] values) {
        builder.startVector(4, values.length, 4);
        // Counts down from the length and adds while the index is non-negative, so {a, b} goes in
        // as b then a, and an empty array reaches endVector on the first pass.
        int index = values.length;
        while (true) {
            index--;
            if (index >= 0) {
                builder.addOffset(values[index]);
            } else {
                return builder.endVector();
            }
        }
    }
}
