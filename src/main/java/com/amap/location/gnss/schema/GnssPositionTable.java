/*
 * Builds a seven-slot record: a long in slot 0, doubles in slots 1 and 2, floats in slots 3 and 4,
 * and offsets in slots 5 and 6. createPositionRecord opens the record itself, sets every slot and
 * returns the int from finishTable; the individual setters each pass a zero default.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssPositionTable extends hd {

    public static void addLongAt0(gd builder, long value) {
        builder.addLong(0, value, 0L);
    }

    public static void addDoubleAt1(gd builder, double value) {
        builder.addDouble(1, value, 0.0d);
    }

    public static void addDoubleAt2(gd builder, double value) {
        builder.addDouble(2, value, 0.0d);
    }

    public static void addFloatAt3(gd builder, float value) {
        builder.addFloat(3, value, 0.0d);
    }

    public static void addFloatAt4(gd builder, float value) {
        builder.addFloat(4, value, 0.0d);
    }

    public static void addOffsetAt5(gd builder, int value) {
        builder.addOffset(5, value, 0);
    }

    public static void addOffsetAt6(gd builder, int value) {
        builder.addOffset(6, value, 0);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createPositionRecord(gd builder, long timestamp, double latitude, double longitude, float accuracy, float altitude, int provider, int status) {
        // Parameter k goes to slot k (timestamp 0, latitude 1, longitude 2, accuracy 3, altitude
        // 4, provider 5, status 6); the calls add the three 8-byte slots first, then the offsets,
        // then the floats.
        builder.startObject(7);
        addDoubleAt2(builder, longitude);
        addDoubleAt1(builder, latitude);
        addLongAt0(builder, timestamp);
        // provider and status are plain ints written with addOffset into slots 5 and 6.
        addOffsetAt6(builder, status);
        addOffsetAt5(builder, provider);
        addFloatAt4(builder, altitude);
        addFloatAt3(builder, accuracy);
        return finishTable(builder);
    }
}
