/*
 * Plain JUnit tests of RowBuffer's idle pool and its column storage. The pool is a static map
 * keyed by column count that outlives each test, so the @Before method clears it, under the map's
 * own lock, to give every test an empty start. copy records each column that copyTo hands to a
 * RowWriter as a "code type value" string in order, so one list assertion checks values, types and
 * skipped columns together.
 */
package app.cursor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import app.db.RowWriter;

public class RowBufferTest {
    @Before
    public void emptyPool() {
        synchronized (RowBuffer.pool) {
            RowBuffer.pool.clear();
        }
    }

    private static List<String> copy(RowBuffer row) {
        List<String> out = new ArrayList<>();
        row.copyTo(new RowWriter() {
            public void putDouble(int code, double value) { out.add(code + " double " + value); }
            public void putLong(int code, long value) { out.add(code + " long " + value); }
            public void putNull(int code) { out.add(code + " null"); }
            public void putString(int code, String value) { out.add(code + " string " + value); }
            public void putBlob(int code, byte[] value) { out.add(code + " blob " + Arrays.toString(value)); }
        });
        return out;
    }

    @Test
    public void obtainTakesTheSmallestIdleBufferWithEnoughColumns() {
        RowBuffer three = RowBuffer.obtain("three", 3);
        RowBuffer eight = RowBuffer.obtain("eight", 8);
        RowBuffer.obtain("twelve", 12).release();
        eight.release();
        three.release();
        RowBuffer row = RowBuffer.obtain("row", 5);
        assertSame(eight, row);
        assertEquals("row", row.getName());
        // The ascending key order shows the pool is kept sorted by column count.
        assertEquals(asList(3, 12), new ArrayList<>(RowBuffer.pool.keySet()));
        RowBuffer wide = RowBuffer.obtain("wide", 20);
        assertEquals(20, wide.key);
        assertEquals(asList(3, 12), new ArrayList<>(RowBuffer.pool.keySet()));
    }

    @Test
    public void aboveFifteenIdleBuffersTheLargestGoUntilTenRemain() {
        // Releasing buffers keyed 1 to 15 fills the pool to exactly fifteen without any trimming.
        for (int key = 1; key <= 15; key++) {
            RowBuffer.obtain("row", key).release();
        }
        assertEquals(15, RowBuffer.pool.size());
        RowBuffer.obtain("row", 16).release();
        // The sixteenth release goes over fifteen, so 16 down to 11 are dropped, largest first,
        // leaving keys 1 to 10.
        assertEquals(asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), new ArrayList<>(RowBuffer.pool.keySet()));
    }

    @Test
    public void copyToHandsOnEachSetColumnWithItsType() {
        RowBuffer row = RowBuffer.obtain("row", 6);
        row.putLong(1, 7);
        row.putDouble(2, 1.5);
        row.putNull(3);
        row.putString(4, "s");
        row.putBlob(6, new byte[] {1, 2});
        // Writing column 1 again replaces its long with a string. Column 5, never set, is not
        // handed on.
        row.putString(1, "replaced");
        assertEquals(asList("1 string replaced", "2 double 1.5", "3 null", "4 string s", "6 blob [1, 2]"), copy(row));
    }

    @Test
    public void aReusedBufferHandsOnOnlyItsNewUsersColumns() {
        RowBuffer first = RowBuffer.obtain("first", 3);
        first.putLong(1, 1);
        first.putLong(2, 2);
        first.putLong(3, 3);
        first.release();
        RowBuffer second = RowBuffer.obtain("second", 2);
        assertSame(first, second);
        second.putString(1, "x");
        // The reused buffer held longs in columns 1 to 3, but only the column its new user set
        // comes out, so obtain clears the earlier user's columns.
        assertEquals(asList("1 string x"), copy(second));
    }
}
