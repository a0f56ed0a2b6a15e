/*
 * Setters for a nine-slot record: a long in slot 0, a byte in slot 1, offsets in slots 2 to 6 and
 * 8, and a double in slot 7. The order is startTable, the needed setters, then finishTable for the
 * record's int. Each setter passes a zero default. Two helpers build vectors from int arrays, one
 * with addInt and one with addOffset, both returning the int from endVector.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssSatelliteTable extends hd {

    public static void startTable(gd builder) {
        // Nine slots, 0 to 8, match the setters; a new slot needs this count raised.
        builder.startObject(9);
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

    public static void addOffsetAt4(gd builder, int value) {
        builder.addOffset(4, value, 0);
    }

    public static void addOffsetAt5(gd builder, int value) {
        builder.addOffset(5, value, 0);
    }

    public static void addOffsetAt6(gd builder, int value) {
        builder.addOffset(6, value, 0);
    }

    public static void addDoubleAt7(gd builder, double value) {
        builder.addDouble(7, value, 0.0d);
    }

    public static void addOffsetAt8(gd builder, int value) {
        builder.addOffset(8, value, 0);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createIntVector(gd builder, int[] values) {
        builder.startVector(4, values.length, 4);
        // Adds elements from the last index to the first, so {4, 5, 6} goes in as 6, 5, 4; an
        // empty array yields startVector followed at once by endVector.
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
        builder.startVector(4, values.length, 4);
        // Same backward walk as createIntVector but through addOffset; a null array throws
        // NullPointerException when values.length is read.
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
