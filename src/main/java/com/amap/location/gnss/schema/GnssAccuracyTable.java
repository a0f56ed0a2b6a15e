/*
 * Builds one record of three slots on the builder: an int in slot 0, a long in slot 1 and an
 * offset in slot 2, each setter passing its slot index and a zero third argument.
 * createAccuracyRecord opens the record with startObject(3), fills all three slots and returns the
 * int from finishTable. createFloatVector writes a float array as a vector and returns the int
 * from endVector.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssAccuracyTable extends hd {

    public static void addIntAt0(gd builder, int value) {
        builder.addInt(0, value, 0);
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

    public static int createAccuracyRecord(gd builder, int accuracy, long timestamp, int updateType) {
        // Parameter k goes to slot k (accuracy to 0, timestamp to 1, updateType to 2), but the
        // calls run long first, then the two 4-byte values.
        builder.startObject(3);
        addLongAt1(builder, timestamp);
        addOffsetAt2(builder, updateType);
        addIntAt0(builder, accuracy);
        return finishTable(builder);
    }

    public static int createFloatVector(gd builder, float[] values) {
        builder.startVector(4, values.length, 4);
        // The index is decremented before the test, so {a, b, c} is added as c, b, a; an empty
        // array goes straight to endVector, and a null array throws NullPointerException on
        // values.length.
        int index = values.length;
        while (true) {
            index--;
            if (index < 0) {
                return builder.endVector();
            }
            builder.addFloat(values[index]);
        }
    }
}
