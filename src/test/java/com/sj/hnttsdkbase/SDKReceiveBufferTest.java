/*
 * Feeds framed bytes into SDKReceiveBuffer in pieces and checks that GetPackageData returns whole
 * frames one at a time, in order.
 */
package com.sj.hnttsdkbase;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SDKReceiveBufferTest {
    private static final byte[] KEY = SDKUtil.hexToBytes("11223344");
    private static final byte[] FRAME1 = SDKProtocol.buildReadKeyInfo(KEY).toBytes(KEY);
    private static final byte[] FRAME2 = SDKProtocol.buildReadOpenLog(KEY, KEY, null).toBytes(KEY);

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] ret = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }

    @Test
    public void cutsReceivedBytesIntoFrames() {
        SDKReceiveBuffer buffer = new SDKReceiveBuffer();
        // The two leading junk bytes are dropped, so only the 10 bytes of the partial frame are
        // kept and no frame is returned yet.
        buffer.AddData(concat(new byte[]{0x01, 0x02}, Arrays.copyOf(FRAME1, 10)), 1024);
        assertNull(buffer.GetPackageData());
        assertEquals(10, buffer.Length());
        buffer.AddData(Arrays.copyOfRange(FRAME1, 10, FRAME1.length), 1024);
        assertArrayEquals(FRAME1, buffer.GetPackageData());

        // Two frames in one chunk come out one per call, then null.
        buffer.AddData(concat(FRAME1, FRAME2), 1024);
        assertArrayEquals(FRAME1, buffer.GetPackageData());
        assertArrayEquals(FRAME2, buffer.GetPackageData());
        assertNull(buffer.GetPackageData());
    }

    @Test
    public void maxLenKeepsTheEndOfAChunk() {
        SDKReceiveBuffer buffer = new SDKReceiveBuffer();
        // With maxLen equal to FRAME2's length, only the last FRAME2.length bytes are kept, so
        // FRAME1 is lost.
        buffer.AddData(concat(FRAME1, FRAME2), FRAME2.length);
        assertEquals(FRAME2.length, buffer.Length());
        assertArrayEquals(FRAME2, buffer.GetPackageData());
    }
}
