/*
 * Checks ByteUtils' int and long conversions to and from little-endian byte arrays, both for whole
 * arrays and at an offset in a larger buffer.
 */
package com.talritro.zf.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Little-endian conversions used by the emulator side. */
public class ByteUtilsTest {

    @Test
    public void intsAreLittleEndianAndRoundTripAtAnOffset() {
        // 513 is 0x0201, so the low byte 0x01 comes first and then 0x02.
        assertArrayEquals(new byte[]{0x01, 0x02, 0x00, 0x00}, ByteUtils.intToByteArray(513));
        assertEquals(513, ByteUtils.byteArrayToInt(new byte[]{0x01, 0x02, 0x00, 0x00}));

        byte[] buf = new byte[10];
        // An int written at offset 3 fills bytes 3 to 6 only, so the neighbours at 2 and 7 stay
        // zero.
        ByteUtils.intToByteArray(buf, 3, -123456789);
        assertEquals(-123456789, ByteUtils.byteArrayToInt(buf, 3));
        assertEquals(0, buf[2]);
        assertEquals(0, buf[7]);
        // 0xFFFFFFFF is the int -1, so this checks the sign survives a round trip.
        assertEquals(0xFFFFFFFF, ByteUtils.byteArrayToInt(ByteUtils.intToByteArray(-1)));
    }

    @Test
    public void longsUseAllEightBytesAtAnOffset() {
        byte[] buf = new byte[12];
        long value = 0x1122334455667788L;
        ByteUtils.longToByteArray(buf, 2, value);
        // The low byte 0x88 goes to offset 2, and the high byte 0x11 goes to 2 + 7 = 9.
        assertEquals((byte) 0x88, buf[2]);
        assertEquals((byte) 0x11, buf[9]);
        assertEquals(value, ByteUtils.byteArrayToLong(buf, 2));

        ByteUtils.longToByteArray(buf, 4, -2L);
        assertEquals(-2L, ByteUtils.byteArrayToLong(buf, 4));
    }
}
