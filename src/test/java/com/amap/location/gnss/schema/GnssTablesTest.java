/*
 * Builds records with each schema class's create and add methods, then reads every field back from
 * the finished bytes through the inherited members bb, bb_pos, __offset, __string and __vector.
 * read() locates the root table and its vtable. at() turns a field slot into an absolute position,
 * and str() and vec() follow a slot's reference to a string or to a vector's first element. Each
 * read() puts a new gd in b, so every record starts from empty bytes.
 */
package com.amap.location.gnss.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.amap.api.col._3sl.gd;
import com.amap.api.col._3sl.hd;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

// The test is the Table reader: read() opens b's finished bytes at the root and renews b.
public class GnssTablesTest extends hd {
    private gd b = new gd();

    private void read(int root) {
        b.finish(root);
        bb = ByteBuffer.wrap(b.sizedByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        b = new gd();
        // The first int of the bytes gives the root table's position.
        bb_pos = bb.getInt(0);
        // The table's first int is taken as a signed distance back to its vtable, whose first
        // short is the vtable size.
        vtable_start = bb_pos - bb.getInt(bb_pos);
        vtable_size = bb.getShort(vtable_start);
    }

    private int at(int slot) {
        // Slot entries are 2-byte offsets starting 4 bytes into the vtable, so slot 0 reads at 4
        // and slot 6 at 16. An entry of 0 means the field is absent, which the assert rejects.
        int o = __offset(4 + 2 * slot);
        assertNotEquals(0, o);
        return bb_pos + o;
    }

    private String str(int slot) {
        return __string(at(slot));
    }

    private int vec(int slot) {
        // __vector takes the offset relative to bb_pos, hence the subtraction, and returns where
        // the elements begin.
        return __vector(at(slot) - bb_pos);
    }

    @Test
    public void positionRecordReadsBackFieldByField() {
        int gps = b.createString("gps"), fix = b.createString("fix");
        read(GnssPositionTable.createPositionRecord(b, 1700000000123L, 39.9, 116.4, 5.5f, 43.25f, gps, fix));
        assertEquals(1700000000123L, bb.getLong(at(0)));
        assertEquals(39.9, bb.getDouble(at(1)), 0);
        assertEquals(116.4, bb.getDouble(at(2)), 0);
        assertEquals(5.5f, bb.getFloat(at(3)), 0);
        assertEquals(43.25f, bb.getFloat(at(4)), 0);
        assertEquals("gps", str(5));
        assertEquals("fix", str(6));
    }

    @Test
    public void statusOrbitAndAccuracyRecordsFillEachSlot() {
        int s = b.createString("s");
        // Each argument's value encodes its slot, so slot 1 holds 1.5 and slot 14 holds 14. Any
        // mix-up in argument order therefore shows up below as a wrong value.
        read(GnssStatusTable.createStatusRecord(b, 100, 1.5, 2.5, 3.5, 4.5f, 5, 6.5, 7.5, 8.5, s, 10, 11, 12.5, 13.5, 14, 15, 16.5, 17, 18, 19.5));
        assertEquals(100, bb.getInt(at(0)));
        assertEquals(4.5f, bb.getFloat(at(4)), 0);
        assertEquals("s", str(9));
        for (int n : new int[] {1, 2, 3, 6, 7, 8, 12, 13, 16, 19}) assertEquals(n + .5, bb.getDouble(at(n)), 0);
        for (int n : new int[] {5, 14, 15}) assertEquals(n, bb.getLong(at(n)));
        for (int n : new int[] {10, 11, 17, 18}) assertEquals(n, bb.getInt(at(n)));

        read(GnssOrbitTable.createOrbitRecord(b, 0.5, 1.5, 2.5, 3.5, 4, 5, 6, 7, 8.5, 9, 10.5));
        for (int n : new int[] {0, 1, 2, 3, 8, 10}) assertEquals(n + .5, bb.getDouble(at(n)), 0);
        for (int n : new int[] {4, 7, 9}) assertEquals(n, bb.getLong(at(n)));
        for (int n : new int[] {5, 6}) assertEquals(n, bb.getInt(at(n)));

        s = b.createString("u");
        read(GnssAccuracyTable.createAccuracyRecord(b, 30, 9L, s));
        assertEquals(30, bb.getInt(at(0)));
        assertEquals(9L, bb.getLong(at(1)));
        assertEquals("u", str(2));
    }

    @Test
    public void tablesReadBackTheFourVectorKindsAndLeaveDefaultsOut() {
        int v = GnssEpochTable.createIntVector(b, new int[] {3, -1});
        GnssEpochTable.startTable(b);
        // A zero short is expected to be left out of the table, so slot 6's vtable entry reads 0.
        GnssEpochTable.addShortAt6(b, (short) 0);
        GnssEpochTable.addOffsetAt12(b, v);
        read(GnssEpochTable.finishTable(b));
        assertEquals(0, __offset(4 + 2 * 6));
        // Elements sit back to back from vec's position: 4 bytes apart for ints and floats, and 8
        // bytes apart for doubles.
        assertEquals("3 -1", bb.getInt(vec(12)) + " " + bb.getInt(vec(12) + 4));

        v = GnssAccuracyTable.createFloatVector(b, new float[] {1.5f, 2.5f});
        GnssSatelliteTable.startTable(b);
        GnssSatelliteTable.addOffsetAt8(b, v);
        read(GnssSatelliteTable.finishTable(b));
        assertEquals("1.5 2.5", bb.getFloat(vec(8)) + " " + bb.getFloat(vec(8) + 4));

        v = GnssNavigationTable.createDoubleVector(b, new double[] {.25, -8});
        GnssNavigationTable.startTable(b);
        GnssNavigationTable.addOffsetAt22(b, v);
        read(GnssNavigationTable.finishTable(b));
        assertEquals("0.25 -8.0", bb.getDouble(vec(22)) + " " + bb.getDouble(vec(22) + 8));

        // The strings are made first and the vector stores their offsets. __string follows each
        // element from its own position, and the elements are 4 bytes apart.
        v = GnssClockTable.createOffsetVector(b, new int[] {b.createString("a"), b.createString("b")});
        GnssClockTable.startTable(b);
        GnssClockTable.addOffsetAt3(b, v);
        read(GnssClockTable.finishTable(b));
        assertEquals("ab", __string(vec(3)) + __string(vec(3) + 4));

        v = GnssTimeTable.createOffsetVector(b, new int[0]);
        GnssTimeTable.startTable(b);
        GnssTimeTable.addOffsetAt2(b, v);
        read(GnssTimeTable.finishTable(b));
        // An empty vector still gets a present slot, so at() passes and the length reads 0.
        assertEquals(0, __vector_len(at(2) - bb_pos));

        v = b.createString("m");
        GnssMeasurementTable.startTable(b);
        GnssMeasurementTable.addOffsetAt15(b, v);
        read(GnssMeasurementTable.finishTable(b));
        assertEquals("m", str(15));
    }
}
