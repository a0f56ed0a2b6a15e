/*
 * Setters for a twenty-three-slot record: ints in slots 0, 2 to 4, 6 and 8 to 12, a long in slot
 * 1, and offsets in slots 5, 7 and 13 to 22. A caller runs startTable, the setters it needs, then
 * finishTable, whose int is the result. Every setter passes a zero default argument. Five vector
 * helpers turn int or double arrays into vectors: one adds ints, two add offsets and two add
 * doubles, each returning the int from endVector.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssNavigationTable extends hd {

    public static void startTable(gd builder) {
        // 23 covers slots 0 through 22, one for each setter below; adding slot 23 would need this
        // count raised.
        builder.startObject(23);
    }

    public static void addIntAt0(gd builder, int value) {
        builder.addInt(0, value, 0);
    }

    public static void addLongAt1(gd builder, long value) {
        builder.addLong(1, value, 0L);
    }

    public static void addIntAt2(gd builder, int value) {
        builder.addInt(2, value, 0);
    }

    public static void addIntAt3(gd builder, int value) {
        builder.addInt(3, value, 0);
    }

    public static void addIntAt4(gd builder, int value) {
        builder.addInt(4, value, 0);
    }

    public static void addOffsetAt5(gd builder, int value) {
        builder.addOffset(5, value, 0);
    }

    public static void addIntAt6(gd builder, int value) {
        builder.addInt(6, value, 0);
    }

    public static void addOffsetAt7(gd builder, int value) {
        builder.addOffset(7, value, 0);
    }

    public static void addIntAt8(gd builder, int value) {
        builder.addInt(8, value, 0);
    }

    public static void addIntAt9(gd builder, int value) {
        builder.addInt(9, value, 0);
    }

    public static void addIntAt10(gd builder, int value) {
        builder.addInt(10, value, 0);
    }

    public static void addIntAt11(gd builder, int value) {
        builder.addInt(11, value, 0);
    }

    public static void addIntAt12(gd builder, int value) {
        builder.addInt(12, value, 0);
    }

    public static void addOffsetAt13(gd builder, int value) {
        builder.addOffset(13, value, 0);
    }

    public static void addOffsetAt14(gd builder, int value) {
        builder.addOffset(14, value, 0);
    }

    public static void addOffsetAt15(gd builder, int value) {
        builder.addOffset(15, value, 0);
    }

    public static void addOffsetAt16(gd builder, int value) {
        builder.addOffset(16, value, 0);
    }

    public static void addOffsetAt17(gd builder, int value) {
        builder.addOffset(17, value, 0);
    }

    public static void addOffsetAt18(gd builder, int value) {
        builder.addOffset(18, value, 0);
    }

    public static void addOffsetAt19(gd builder, int value) {
        builder.addOffset(19, value, 0);
    }

    public static void addOffsetAt20(gd builder, int value) {
        builder.addOffset(20, value, 0);
    }

    public static void addOffsetAt21(gd builder, int value) {
        builder.addOffset(21, value, 0);
    }

    public static void addOffsetAt22(gd builder, int value) {
        builder.addOffset(22, value, 0);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createIntVector(gd builder, int[] values) {
        // Walks the array from its last element to its first with addInt, so {7, 8} is added as 8
        // then 7; an empty array gives an empty vector.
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
        // Walks the array backwards with addOffset, so the first element is added last; for a null
        // array values.length throws NullPointerException.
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

    public static int createDoubleVector(gd builder, double[] values) {
        // Double vectors pass 8, the length and 8 to startVector instead of the 4s used for int
        // vectors; elements are added from the last index down with addDouble.
        builder.startVector(8, values.length, 8);
        int index = values.length;
        while (true) {
            index--;
            if (index < 0) {
                return builder.endVector();
            }
            builder.addDouble(values[index]);
        }
    }

    public static int createDoubleVectorAlt(gd builder, double[] values) {
        // Makes exactly the same builder calls as createDoubleVector: startVector(8, length, 8),
        // addDouble from last to first, then endVector.
        builder.startVector(8, values.length, 8);
        int index = values.length;
        while (true) {
            index--;
            if (index < 0) {
                return builder.endVector();
            }
            builder.addDouble(values[index]);
        }
    }

    public static int createOffsetVectorAlt(gd builder, int[] values) {
        // Makes the same builder calls as createOffsetVector: startVector(4, length, 4), addOffset
        // for each element from last to first, then endVector.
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
