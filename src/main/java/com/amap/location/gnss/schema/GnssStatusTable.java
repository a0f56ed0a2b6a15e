/*
 * Builds a twenty-slot record of ints, doubles, a float, longs and one offset. Every setter passes
 * a zero default, and createStatusRecord opens the record with startObject(20), sets each of slots
 * 0 to 19 exactly once and returns the int from finishTable. No separate startTable is given, so
 * this method is the only shown way to open the record.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssStatusTable extends hd {

    public static void addIntAt0(gd builder, int value) {
        builder.addInt(0, value, 0);
    }

    public static void addDoubleAt1(gd builder, double value) {
        builder.addDouble(1, value, 0.0d);
    }

    public static void addDoubleAt2(gd builder, double value) {
        builder.addDouble(2, value, 0.0d);
    }

    public static void addDoubleAt3(gd builder, double value) {
        builder.addDouble(3, value, 0.0d);
    }

    public static void addFloatAt4(gd builder, float value) {
        builder.addFloat(4, value, 0.0d);
    }

    public static void addLongAt5(gd builder, long value) {
        builder.addLong(5, value, 0L);
    }

    public static void addDoubleAt6(gd builder, double value) {
        builder.addDouble(6, value, 0.0d);
    }

    public static void addDoubleAt7(gd builder, double value) {
        builder.addDouble(7, value, 0.0d);
    }

    public static void addDoubleAt8(gd builder, double value) {
        builder.addDouble(8, value, 0.0d);
    }

    public static void addOffsetAt9(gd builder, int value) {
        builder.addOffset(9, value, 0);
    }

    public static void addIntAt10(gd builder, int value) {
        builder.addInt(10, value, 0);
    }

    public static void addIntAt11(gd builder, int value) {
        builder.addInt(11, value, 0);
    }

    public static void addDoubleAt12(gd builder, double value) {
        builder.addDouble(12, value, 0.0d);
    }

    public static void addDoubleAt13(gd builder, double value) {
        builder.addDouble(13, value, 0.0d);
    }

    public static void addLongAt14(gd builder, long value) {
        builder.addLong(14, value, 0L);
    }

    public static void addLongAt15(gd builder, long value) {
        builder.addLong(15, value, 0L);
    }

    public static void addDoubleAt16(gd builder, double value) {
        builder.addDouble(16, value, 0.0d);
    }

    public static void addIntAt17(gd builder, int value) {
        builder.addInt(17, value, 0);
    }

    public static void addIntAt18(gd builder, int value) {
        builder.addInt(18, value, 0);
    }

    public static void addDoubleAt19(gd builder, double value) {
        builder.addDouble(19, value, 0.0d);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createStatusRecord(gd builder, int timestamp, double latitude, double longitude, double altitude, float accuracy, long hnorError, double veVelocity, double vnNorth, double upVvel, int clockBias, int pseudoradius, int clockJitter, double ephemerisVel, double ephemerisCorr, long residualRange, long carrierPhase, double ionoDelay, int status, int orbitIod, double tropoDelay) {
        // Parameter k goes to slot k, from timestamp in slot 0 through tropoDelay in slot 19; the
        // call order below differs from the parameter order.
        builder.startObject(20);
        // The thirteen 8-byte slots (doubles and longs) are added first, each group running from
        // the highest slot number down to slot 1.
        addDoubleAt19(builder, tropoDelay);
        addDoubleAt16(builder, ionoDelay);
        addLongAt15(builder, carrierPhase);
        addLongAt14(builder, residualRange);
        addDoubleAt13(builder, ephemerisCorr);
        addDoubleAt12(builder, ephemerisVel);
        addDoubleAt8(builder, upVvel);
        addDoubleAt7(builder, vnNorth);
        addDoubleAt6(builder, veVelocity);
        addLongAt5(builder, hnorError);
        addDoubleAt3(builder, altitude);
        addDoubleAt2(builder, longitude);
        addDoubleAt1(builder, latitude);
        // The 4-byte slots come after all 8-byte ones, again from the highest slot number, 18,
        // down to 0.
        addIntAt18(builder, orbitIod);
        addIntAt17(builder, status);
        addIntAt11(builder, clockJitter);
        addIntAt10(builder, pseudoradius);
        // clockBias is an int parameter written with addOffset into slot 9, the only offset slot
        // in this record.
        addOffsetAt9(builder, clockBias);
        addFloatAt4(builder, accuracy);
        addIntAt0(builder, timestamp);
        return finishTable(builder);
    }
}
