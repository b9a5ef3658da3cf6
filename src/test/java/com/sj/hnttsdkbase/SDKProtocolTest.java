/*
 * Checks SDKProtocol's request builders byte by byte, the round trip from a framed package back
 * through fromBytes, null results for malformed frames, error-code messages and the area-ID
 * version check. Builders are checked through assertPackage, and in every case asserted here the
 * expected len is the paras length plus two.
 */
package com.sj.hnttsdkbase;

import static com.sj.hnttsdkbase.SDKUtil.hexToBytes;
import static org.junit.Assert.*;

import org.junit.Test;

public class SDKProtocolTest {
    private static final byte[] USER_KEY = hexToBytes("11223344");
    private static final byte[] KEY_ID = hexToBytes("55667788");
    private static final byte[] AREA = hexToBytes("a1a2a3a4");

    /**
     * Compares paras as hex with no separator, so the expected strings are written as one unbroken
     * run of hex digits.
     */
    private static void assertPackage(SDKPackage pack, int signal, int len, String parasHex) {
        assertEquals(signal, pack.getSignal());
        assertEquals(len, pack.getLen());
        assertEquals(parasHex, SDKUtil.bytesToHex(pack.getParas(), ""));
    }

    @Test
    public void framedRequestParsesBackEncryptedAndInClear() {
        SDKPackage request = SDKProtocol.buildSetKeySecret(USER_KEY, KEY_ID, hexToBytes("99aabbcc"), AREA);
        SDKPackage parsed = SDKProtocol.fromBytes(request.toBytes(USER_KEY), USER_KEY);
        // Paras are user key, key ID, secret and area, 4 bytes each, so 16 bytes give len 18.
        assertPackage(parsed, 0x82, 18, SDKUtil.bytesToHex(request.getParas(), ""));

        SDKPackage clear = new SDKPackage();
        clear.setProtocolVersion((byte) 0x80);
        clear.setSignal(0x31);
        clear.setParas(hexToBytes("7e7d01"));
        clear.setLen(5);
        byte[] frame = clear.toUnEncryptBytes();
        // The clear frame escapes 0x7e as 7d 5e and 0x7d as 7d 5d, and parsing must undo both so
        // the paras come back as 7e 7d 01.
        assertTrue(SDKUtil.bytesToHex(frame, "").contains("7d5e7d5d01"));
        assertPackage(SDKProtocol.fromBytes(frame, USER_KEY), 0x31, 5, "7e7d01");
    }

    @Test
    public void malformedFramesGiveNull() {
        byte[] frame = SDKProtocol.buildReadKeyInfo(USER_KEY).toBytes(USER_KEY);
        assertNull(SDKProtocol.fromBytes(null, USER_KEY));
        // A hand-written byte string, not built by toBytes, must also be rejected.
        assertNull(SDKProtocol.fromBytes(hexToBytes("7e0100320000060031007e7e"), USER_KEY));
        byte[] bad = frame.clone();
        bad[0] = 0x00;
        assertNull(SDKProtocol.fromBytes(bad, USER_KEY));
        bad = frame.clone();
        bad[bad.length - 1] = 0x00;
        assertNull(SDKProtocol.fromBytes(bad, USER_KEY));
        bad = frame.clone();
        // Flipping a single bit inside an otherwise valid frame must make parsing fail.
        bad[10] ^= 0x01;
        assertNull(SDKProtocol.fromBytes(bad, USER_KEY));

        SDKPackage tooLong = SDKProtocol.buildReadKeyInfo(USER_KEY);
        tooLong.setLen(19); // 17 bytes of paras, but one AES block holds 16
        assertNull(SDKProtocol.fromBytes(tooLong.toBytes(USER_KEY), USER_KEY));
    }

    @Test
    public void openLockRequests() {
        byte[] time = hexToBytes("123456");
        // 0x11^0x55, 0x22^0x12, 0x33^0x34, 0x44^0x56, then the time
        assertPackage(SDKProtocol.buildOpenStepOne(USER_KEY, time), 0x90, 9, "44300712123456");
        SDKPackage two = SDKProtocol.buildOpenLockStepTwo(USER_KEY, hexToBytes("01020304"), hexToBytes("0506"),
                (byte) 0x07, hexToBytes("08090a0b0c0d0e0f"), (byte) 0x10);
        // Step two passes its arguments through unchanged and in order, 16 bytes giving len 18.
        assertPackage(two, 0x91, 18, "0102030405060708090a0b0c0d0e0f10");
    }

    @Test
    public void keyRequests() {
        byte[] time = hexToBytes("240305130709");
        assertPackage(SDKProtocol.buildReadKeyInfo(USER_KEY), 0x31, 6, "11223344");
        assertPackage(SDKProtocol.buildReadKeyPower(USER_KEY, hexToBytes("123456")), 0x09, 9, "44300712123456");
        // Paras are user key, key ID, a flag byte (01 here), the six-byte time and the area, 19
        // bytes and len 21; the second case has flag 00 and no area, so 15 bytes and len 17.
        assertPackage(SDKProtocol.buildKeyTime(USER_KEY, KEY_ID, time, true, AREA), 0x34, 21,
                "112233445566778801240305130709a1a2a3a4");
        assertPackage(SDKProtocol.buildKeyTime(USER_KEY, KEY_ID, time, false, null), 0x34, 17,
                "112233445566778800240305130709");
        assertPackage(SDKProtocol.buildSetKeySecret(USER_KEY, KEY_ID, hexToBytes("99aabbcc"), null), 0x82, 14,
                "112233445566778899aabbcc");
        assertPackage(SDKProtocol.buildSetOffline(USER_KEY, hexToBytes("2403051307")), 0x87, 11,
                "112233442403051307");
    }

    @Test
    public void logRequestsAppendOnlyAFourByteArea() {
        assertEquals(0x10, SDKProtocol.buildReadEventSummary(USER_KEY, KEY_ID, null).getSignal());
        assertEquals(0x1e, SDKProtocol.buildReadOpenLog(USER_KEY, KEY_ID, null).getSignal());
        assertEquals(0x1f, SDKProtocol.buildReadOpenLogAgain(USER_KEY, KEY_ID, null).getSignal());
        assertEquals(0x0c, SDKProtocol.buildClearOpenLockRecord(USER_KEY, KEY_ID, null).getSignal());

        SDKPackage withArea = SDKProtocol.buildReadOpenLog(USER_KEY, KEY_ID, AREA);
        // A four-byte area is appended to user key plus key ID, giving 12 bytes and len 14.
        assertPackage(withArea, 0x1e, 14, "1122334455667788a1a2a3a4");
        SDKPackage shortArea = SDKProtocol.buildReadOpenLog(USER_KEY, KEY_ID, hexToBytes("a1a2a3"));
        // A three-byte area is dropped entirely, leaving 8 bytes and len 10.
        assertPackage(shortArea, 0x1e, 10, "1122334455667788");
    }

    @Test
    public void lockSetUpRequests() {
        byte[] lockerID = hexToBytes("b1b2b3b4");
        byte[] secret = hexToBytes("c14ec6e7ee2f9d4b");
        // first byte: XOR of the user key and key ID bytes
        String batch = "88b1b2b3b4032403050000240306000001020304c14ec6e7ee2f9d4b";
        // The batch paras are 28 bytes (len 30); adding the area gives 32 bytes (len 34).
        assertPackage(SDKProtocol.buildOpenLockBatch(USER_KEY, KEY_ID, lockerID, (byte) 0x03, hexToBytes("2403050000"),
                hexToBytes("2403060000"), hexToBytes("01020304"), secret, null), 0x0d, 30, batch);
        assertPackage(SDKProtocol.buildOpenLockBatch(USER_KEY, KEY_ID, lockerID, (byte) 0x03, hexToBytes("2403050000"),
                hexToBytes("2403060000"), hexToBytes("01020304"), secret, AREA), 0x0d, 34, batch + "a1a2a3a4");
        assertPackage(SDKProtocol.buildSetLockerSecret(secret, hexToBytes("d1e048657abc9090")), 0x83, 18,
                "c14ec6e7ee2f9d4bd1e048657abc9090");
        // Here the area leads the paras instead of trailing them; 24 bytes give len 26.
        assertPackage(SDKProtocol.buildSetLockerID(hexToBytes("e1e2e3"), lockerID, secret, AREA, hexToBytes("f1f2f3")),
                0x85, 26, "a1a2a3a4e1e2e300000000b1b2b3b4c14ec6e7ee2f9d4b00");
        assertPackage(SDKProtocol.buildSetPadLockerID(hexToBytes("e1e2e3e4"), lockerID), 0x85, 18,
                "00000000e1e2e3e400000000b1b2b3b4");
    }

    @Test
    public void errorCodesGiveMessages() {
        assertEquals("钥匙有效期已过", SDKProtocol.handleSignalError(new byte[]{0x06}));
        assertEquals("密钥错误", SDKProtocol.handleSignalError(new byte[]{(byte) 0xf4}));
        // A code with no listed message falls back to the generic one.
        assertEquals("未知异常", SDKProtocol.handleSignalError(new byte[]{0x01}));
    }

    @Test
    public void areaIDNeedsVersion38() {
        SDKPackage pack = new SDKPackage();
        // A new package's default version does not qualify, and null is rejected rather than
        // thrown on.
        assertFalse(SDKProtocol.isAreaIDValid(pack));
        pack.setProtocolVersion((byte) 0x38);
        assertTrue(SDKProtocol.isAreaIDValid(pack));
        assertFalse(SDKProtocol.isAreaIDValid(null));
    }
}
