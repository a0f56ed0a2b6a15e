/*
 * Setters for a thirteen-slot record: a long in slot 0, offsets in slots 1 to 3 and 8 to 12, bytes
 * in slots 4 and 5, and shorts in slots 6 and 7. A caller runs startTable, then any of the slot
 * setters, then finishTable, whose int is the record's result. Each setter passes a zero third
 * argument. createIntVector turns an int array into a vector whose int result fits an offset
 * slot's parameter type.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssEpochTable extends hd {

    public static void startTable(gd builder) {
        // The 13 given here must cover the highest slot used, 12; adding a slot would mean raising
        // this count.
        builder.startObject(13);
    }

    public static void addLongAt0(gd builder, long value) {
        builder.addLong(0, value, 0L);
    }

    public static void addOffsetAt1(gd builder, int value) {
        builder.addOffset(1, value, 0);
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

    public static void addByteAt5(gd builder, byte value) {
        builder.addByte(5, value, 0);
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

    public static void addOffsetAt12(gd builder, int value) {
        builder.addOffset(12, value, 0);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createIntVector(gd builder, int[] values) {
        builder.startVector(4, values.length, 4);
        // Starts one past the end and decrements before each test, so {1, 2, 3} is added as 3, 2,
        // 1; for an empty array endVector is called right after startVector.
        int index = values.length;
        while (true) {
            index--;
            if (index < 0) {
                return builder.endVector();
            }
            builder.addInt(values[index]);
        }
    }
}
