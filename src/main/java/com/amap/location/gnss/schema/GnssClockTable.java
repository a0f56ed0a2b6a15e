/*
 * Setters for a four-slot record: longs in slots 0 and 1, offsets in slots 2 and 3. A caller opens
 * it with startTable, calls the setters it needs, then takes the int from finishTable.
 * createOffsetVector returns an int vector result, the same type the offset setters accept.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssClockTable extends hd {

    public static void startTable(gd builder) {
        builder.startObject(4);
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

    public static void addOffsetAt3(gd builder, int value) {
        builder.addOffset(3, value, 0);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createOffsetVector(gd builder, int[] values) {
        builder.startVector(4, values.length, 4);
        // Elements are added from last to first, so {x, y} goes in as y then x; with an empty
        // array the loop ends at once and only endVector runs.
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
