/*
 * Checks SDKUtil's CRC, hex conversion, BCD date encoding and decoding, padding, version strings
 * and range-checked array comparison against fixed values.
 */
package com.sj.hnttsdkbase;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class SDKUtilTest {
    @Test
    public void crcIsXmodem() {
        // 0x31C3 is the standard CRC-16/XMODEM check value for the ASCII string 123456789.
        assertEquals(0x31C3, SDKUtil.crc("123456789".getBytes(), 0, 9));
    }

    @Test
    public void hexBothWays() {
        assertArrayEquals(new byte[]{0x7e, 0x00, (byte) 0xff}, SDKUtil.hexToBytes("7e00ff"));
        // A separator follows every byte, including the last, which is why callers trim the
        // result.
        assertEquals("7e 00 ff ", SDKUtil.bytesToHex(new byte[]{0x7e, 0x00, (byte) 0xff}, " "));
    }

    @Test
    public void datesToBcdAndBack() {
        // Calendar months start at 0, so 2 is March; the date encodes as BCD 24 03 05 13 07 09.
        Date date = new GregorianCalendar(2024, 2, 5, 13, 7, 9).getTime();
        byte[] full = SDKUtil.getDate2Bytes(date);
        assertEquals("240305130709", SDKUtil.bytesToHex(full, ""));
        assertEquals("2024-03-05 13:07:09", SDKUtil.GetDateFullByBCD(full, 0, 6));
        byte[] batch = SDKUtil.getOpenLockerBatchTime(date);
        assertEquals("2403051307", SDKUtil.bytesToHex(batch, ""));
        // The five-byte batch time has no seconds, so they read back as 00.
        assertEquals("2024-03-05 13:07:00", SDKUtil.GetDateFullByBCD(batch, 0, 5));
        // Too few bytes for a date decodes to 2000-01-01 00:00:00 rather than failing.
        assertEquals("2000-01-01 00:00:00", SDKUtil.GetDateFullByBCD(SDKUtil.hexToBytes("2403"), 0, 2));

        long now = System.currentTimeMillis();
        long read = SDKUtil.GetDateByBCD(SDKUtil.getCurrentFullTime(), 0, 6).getTime();
        // Five seconds of slack allows for the clock moving on between the two readings.
        assertTrue(Math.abs(read - now) < 5000);
    }

    @Test
    public void stringHelpers() {
        assertEquals("007", SDKUtil.padLeft("7", 3, "0"));
        assertEquals("700", SDKUtil.padRight("7", 3, "0"));
        assertEquals("3.8", SDKUtil.getVersion((byte) 0x38, false));
        assertEquals("V3.2", SDKUtil.getVersion((byte) 0x32, true));
    }

    @Test
    public void compareTwoArrayChecksRangeAndContent() {
        byte[] a = SDKUtil.hexToBytes("01020304");
        byte[] b = SDKUtil.hexToBytes("0203");
        assertTrue(SDKUtil.compareTwoArray(a, 1, b, 0, 2));
        assertFalse(SDKUtil.compareTwoArray(a, 0, b, 0, 2));
        // Offset 3 plus length 2 runs past a's four bytes, and the result is false rather than an
        // exception.
        assertFalse(SDKUtil.compareTwoArray(a, 3, b, 0, 2));
    }
}
