/*
 * Setters for a sixteen-slot record: longs in slots 0 and 14, bytes in slots 1, 4 and 12, shorts
 * in slots 5 to 7, and offsets in slots 2, 3, 8 to 11, 13 and 15. The required order is
 * startTable, slot setters, then finishTable, whose int is the result. Every setter hands the
 * builder a zero third argument. Two vector helpers build from int arrays: one adds elements with
 * addInt, the other with addOffset.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssMeasurementTable extends hd {

    public static void startTable(gd builder) {
        // The count 16 matches the sixteen setters, slots 0 to 15; a new slot needs this number
        // raised.
        builder.startObject(16);
    }

    public static void addLongAt0(gd builder, long value) {
        builder.addLong(0, value, 0L);
    }

    public static void addByteAt1(gd builder, byte value) {
        builder.addByte(1, value, 0);
    }

    public static void addOffsetAt2(gd builder, int value) {
        builder.addOffset(2, value, 0);
    }

    public static void addOffsetAt3(gd builder, int value) {
        builder.addOffset(3, value, 0);
    }

    public static void addByteAt4(gd builder, byte value) {
        builder.addByte(4, value, 0);
    }

    public static void addShortAt5(gd builder, short value) {
        builder.addShort(5, value, 0);
    }

    public static void addShortAt6(gd builder, short value) {
        builder.addShort(6, value, 0);
    }

    public static void addShortAt7(gd builder, short value) {
        builder.addShort(7, value, 0);
    }

    public static void addOffsetAt8(gd builder, int value) {
        builder.addOffset(8, value, 0);
    }

    public static void addOffsetAt9(gd builder, int value) {
        builder.addOffset(9, value, 0);
    }

    public static void addOffsetAt10(gd builder, int value) {
        builder.addOffset(10, value, 0);
    }

    public static void addOffsetAt11(gd builder, int value) {
        builder.addOffset(11, value, 0);
    }

    public static void addByteAt12(gd builder, byte value) {
        builder.addByte(12, value, 0);
    }

    public static void addOffsetAt13(gd builder, int value) {
        builder.addOffset(13, value, 0);
    }

    public static void addLongAt14(gd builder, long value) {
        builder.addLong(14, value, 0L);
    }

    public static void addOffsetAt15(gd builder, int value) {
        builder.addOffset(15, value, 0);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createIntVector(gd builder, int[] values) {
        // Passes 4, the array length and 4 to startVector, then adds elements with addInt from the
        // last index down to 0; a null array throws NullPointerException before the builder is
        // touched.
        builder.startVector(4, values.length, 4);
        int index = values.length;
        while (true) {
            index--;
            if (index < 0) {
                return builder.endVector();
            }
            builder.addInt(values[index]);
        }
    }

    public static int createOffsetVector(gd builder, int[] values) {
        // Same loop as createIntVector but each element goes through addOffset, so {p, q, r} is
        // added as r, q, p before endVector returns the vector's int.
        builder.startVector(4, values.length, 4);
        int index = values.length;
        while (true) {
            index--;
            if (index < 0) {
                return builder.endVector();
            }
            builder.addOffset(values[index]);
        }
    }
}
