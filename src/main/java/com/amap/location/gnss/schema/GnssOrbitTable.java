/*
 * Builds an eleven-slot record of doubles, longs and ints on the builder. The slot setters each
 * pass a zero default; createOrbitRecord opens the record with startObject(11), sets every slot
 * once and returns the int from finishTable. No separate startTable exists here, so
 * createOrbitRecord is the only shown path that opens this record.
 */
package com.amap.location.gnss.schema;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;

public final class GnssOrbitTable extends hd {

    public static void addDoubleAt0(gd builder, double value) {
        builder.addDouble(0, value, 0.0d);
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

    public static void addLongAt4(gd builder, long value) {
        builder.addLong(4, value, 0L);
    }

    public static void addIntAt5(gd builder, int value) {
        builder.addInt(5, value, 0);
    }

    public static void addIntAt6(gd builder, int value) {
        builder.addInt(6, value, 0);
    }

    public static void addLongAt7(gd builder, long value) {
        builder.addLong(7, value, 0L);
    }

    public static void addDoubleAt8(gd builder, double value) {
        builder.addDouble(8, value, 0.0d);
    }

    public static void addLongAt9(gd builder, long value) {
        builder.addLong(9, value, 0L);
    }

    public static void addDoubleAt10(gd builder, double value) {
        builder.addDouble(10, value, 0.0d);
    }

    public static int finishTable(gd builder) {
        return builder.endObject();
    }

    public static int createOrbitRecord(gd builder, double asqrt, double deltaN, double eccentricity, double i0, long idot, int iode, int iodc, long l0, double omega0, long omegaDot, double w) {
        // Parameter k goes to slot k: asqrt to 0 through w to 10, with idot, l0 and omegaDot as
        // longs and iode, iodc as ints.
        builder.startObject(11);
        // The nine 8-byte slots are added first, from slot 10 down to slot 0, skipping 5 and 6.
        addDoubleAt10(builder, w);
        addLongAt9(builder, omegaDot);
        addDoubleAt8(builder, omega0);
        addLongAt7(builder, l0);
        addLongAt4(builder, idot);
        addDoubleAt3(builder, i0);
        addDoubleAt2(builder, eccentricity);
        addDoubleAt1(builder, deltaN);
        addDoubleAt0(builder, asqrt);
        // The two int slots come last, iodc into slot 6 and then iode into slot 5; every slot 0 to
        // 10 has been set once by finishTable.
        addIntAt6(builder, iodc);
        addIntAt5(builder, iode);
        return finishTable(builder);
    }
}
