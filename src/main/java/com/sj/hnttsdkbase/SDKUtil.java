/*
 * Static helpers for a byte-level protocol: hex and packed-BCD conversion, a 16-bit table-driven
 * checksum, AES/ECB without padding, a key built from a four-byte user password, time encoding,
 * and framing with 0x7e delimiters. Outgoing times are packed by ConvertBCD and read back through
 * BCD2String and GetDateByBCD, and restore undoes escape. No method keeps state, and the crypto,
 * date and batch-time helpers return a fixed default instead of throwing.
 */
package com.sj.hnttsdkbase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SDKUtil {

    /**
     * Frame delimiter and escape byte: inside a frame body 0x7e goes out as 0x7d 0x5e and 0x7d as
     * 0x7d 0x5d, so the delimiter only marks frame edges.
     */
    private static final byte FRAME_FLAG = 0x7e;
    private static final byte FRAME_FLAG_5E = 0x5e;
    private static final byte ESCAPE_MARK = 0x7d;
    private static final byte ESCAPE_MARK_5D = 0x5d;


    /**
     * Reads two hex characters per byte and ignores a trailing odd character; a non-hex pair
     * throws NumberFormatException. Example: "0aff" gives {0x0a, (byte)0xff}, because the 255 from
     * parseInt wraps to -1 in the cast.
     */
    public static byte[] hexToBytes(String strHex) {
        int m = 0, n = 0;
        int byteLen = strHex.length() / 2; // 每两个字符描述一个字节
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            m = i * 2 + 1;
            n = m + 1;
            String tempStr = strHex.substring(i * 2, m) + strHex.substring(m, n);
            ret[i] = (byte) Integer.parseInt(tempStr, 16);
        }
        return ret;
    }

    /**
     * Writes lowercase digits, zero-padded to two per byte, with splitFlg after every byte
     * including the last: {0x0a, (byte)0xff} with ":" gives "0a:ff:". Masking with 0xff keeps a
     * negative byte to two digits.
     */
    public static String bytesToHex(byte[] bs, String splitFlg) {
        if (bs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bs.length; i++) {
            int tempI = bs[i] & 0xff;
            String str = Integer.toHexString(tempI);
            if (str.length() < 2) {
                sb.append(0).append(str + splitFlg);
            } else {
                sb.append(str + splitFlg);
            }

        }
        return sb.toString();
    }

    /**
     * Computes a 16-bit checksum over pucData[begin, end), starting from 0, so an empty range
     * returns 0. Each byte is folded in as two nibble steps, high nibble first: the running
     * value's top nibble is shifted out and XORed with the data nibble, and that 0..15 index picks
     * the table entry XORed into the value.
     */
    public static int crc(byte[] pucData, int begin, int end) {
        int wValue;
        wValue = 0;
        int[] crc_tbl = {0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 0x8108,
                0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef};
        for (int i = begin; i < end; i++) {
            byte ucTemp;
            ucTemp = (byte) (wValue >> 12);
            ucTemp &= 0xff;
            wValue <<= 4;
            wValue &= 0xffff;
            // The byte sign-extends here, but the shift and the 0x0f mask keep only its high
            // nibble.
            int crc_tbl_i = pucData[i];
            crc_tbl_i >>= 0x04;
            crc_tbl_i &= 0x0f;
            crc_tbl_i ^= ucTemp;
            crc_tbl_i &= 0xff;
            wValue ^= crc_tbl[crc_tbl_i];
            wValue &= 0xffff;

            ucTemp = (byte) (wValue >> 12);
            ucTemp &= 0xff;
            wValue <<= 4;
            wValue &= 0xffff;
            crc_tbl_i = pucData[i];
            crc_tbl_i &= 0x0f;
            crc_tbl_i &= 0xff;
            crc_tbl_i ^= ucTemp;
            crc_tbl_i &= 0xff;
            wValue ^= crc_tbl[crc_tbl_i];
            wValue &= 0xffff;
        }
        return wValue;
    }


    /**
     * If the key length is not a multiple of 16, 16 zero bytes come back without encrypting; the
     * same zero block is returned if the cipher throws.
     */
    public static byte[] encrypt(byte[] inBytes, byte[] key) {
        if (key.length % 16 != 0) {
            return new byte[16];
        }

        byte[] encBytes = new byte[16];
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            if (inBytes.length % 16 != 0) {
                // NoPadding needs whole blocks, so the input is zero-padded to the next multiple
                // of 16: 20 bytes give 20 + 16 - 4 = 32.
                byte[] dataBytes = new byte[inBytes.length + 16 - (inBytes.length % 16)];
                System.arraycopy(inBytes, 0, dataBytes, 0, inBytes.length);
                encBytes = cipher.doFinal(dataBytes);
            } else {
                encBytes = cipher.doFinal(inBytes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encBytes;
    }


    /**
     * Works like encrypt but has no key-length check: a key the cipher rejects, or any other
     * failure, yields 16 zero bytes, and input is zero-padded to a multiple of 16 first.
     */
    public static byte[] decrypt(byte[] outBytes, byte[] key) {
        byte[] decBytes = new byte[16];
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            if (outBytes.length % 16 != 0) {
                byte[] dataBytes = new byte[outBytes.length + 16 - (outBytes.length % 16)];
                System.arraycopy(outBytes, 0, dataBytes, 0, outBytes.length);
                decBytes = cipher.doFinal(dataBytes);
            } else {
                decBytes = cipher.doFinal(outBytes);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return decBytes;
    }


    /**
     * Builds a 16-byte key from the first four bytes of userPwd: fixed bytes at 0..3 and 8..11,
     * the password bytes at 4..7 and their bitwise complements at 12..15. The result passes
     * encrypt's length check.
     */
    public static byte[] getAESPassWord(byte[] userPwd) {
        byte[] aesPwd = new byte[16];
        aesPwd[0] = 65;
        aesPwd[1] = (byte) 144;
        aesPwd[2] = 48;
        aesPwd[3] = 53;

        aesPwd[4] = userPwd[0];
        aesPwd[5] = userPwd[1];
        aesPwd[6] = userPwd[2];
        aesPwd[7] = userPwd[3];
        aesPwd[8] = (byte) 131;
        aesPwd[9] = 116;
        aesPwd[10] = 124;
        aesPwd[11] = (byte) 139;
        aesPwd[12] = (byte) (~userPwd[0]);
        aesPwd[13] = (byte) (~userPwd[1]);
        aesPwd[14] = (byte) (~userPwd[2]);
        aesPwd[15] = (byte) (~userPwd[3]);
        return aesPwd;
    }

    /**
     * Returns hour (24-hour clock), minute and second as three packed-BCD bytes, in the default
     * time zone.
     */
    public static byte[] getCurrentSortTime() {
        Calendar c = Calendar.getInstance();
        byte[] time = new byte[3];
        time[0] = ConvertBCD((byte) c.get(Calendar.HOUR_OF_DAY));
        time[1] = ConvertBCD((byte) c.get(Calendar.MINUTE));
        time[2] = ConvertBCD((byte) c.get(Calendar.SECOND));
        return time;
    }

    /**
     * Returns year past 2000, month, day, hour, minute and second as six packed-BCD bytes.
     */
    public static byte[] getCurrentFullTime() {
        Calendar c = Calendar.getInstance();
        byte[] time = new byte[6];
        time[0] = ConvertBCD((byte) (c.get(Calendar.YEAR) - 2000));
        // Calendar.MONTH counts from 0, so index 11 becomes 12, encoded 0x12.
        time[1] = ConvertBCD((byte) (c.get(Calendar.MONTH) + 1));
        time[2] = ConvertBCD((byte) c.get(Calendar.DAY_OF_MONTH));

        time[3] = ConvertBCD((byte) c.get(Calendar.HOUR_OF_DAY));
        time[4] = ConvertBCD((byte) c.get(Calendar.MINUTE));
        time[5] = ConvertBCD((byte) c.get(Calendar.SECOND));
        return time;
    }


    public static byte[] getDate2Bytes(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        byte[] time = new byte[6];
        time[0] = ConvertBCD((byte) (c.get(Calendar.YEAR) - 2000));
        time[1] = ConvertBCD((byte) (c.get(Calendar.MONTH) + 1));
        time[2] = ConvertBCD((byte) c.get(Calendar.DAY_OF_MONTH));

        time[3] = ConvertBCD((byte) c.get(Calendar.HOUR_OF_DAY));
        time[4] = ConvertBCD((byte) c.get(Calendar.MINUTE));
        time[5] = ConvertBCD((byte) c.get(Calendar.SECOND));
        return time;
    }

    /**
     * XORs userPwd[0] with 0x55 and userPwd[1..3] with time[0..2]; a three-byte time such as
     * getCurrentSortTime returns fits, and shorter arrays throw on indexing.
     */
    public static byte[] getUserEscapeCode(byte[] userPwd, byte[] time) {
        byte[] userCode = new byte[4];
        userCode[0] = (byte) (userPwd[0] ^ 0x55);
        userCode[1] = (byte) (userPwd[1] ^ time[0]);
        userCode[2] = (byte) (userPwd[2] ^ time[1]);
        userCode[3] = (byte) (userPwd[3] ^ time[2]);
        return userCode;
    }

    /**
     * Copies the body, bytes 1 to length-3, escaping 0x7e and 0x7d, and writes 0x7e at the start
     * and in the last two places whatever the input held there. The counting pass sizes the output
     * exactly. Example: {7e, 01, 7e, 02, x, y} becomes {7e, 01, 7d, 5e, 02, 7e, 7e}.
     */
    public static byte[] escape(byte[] _data) {
        int count7E = 0;
        int count7D = 0;
        for (int i = 1; i < _data.length - 2; i++) {
            if (_data[i] == FRAME_FLAG) {
                count7E++;
            }
            if (_data[i] == ESCAPE_MARK) {
                count7D++;
            }
        }
        byte[] ret = new byte[_data.length + count7E + count7D];
        int j = 1;
        ret[0] = FRAME_FLAG;
        ret[ret.length - 2] = FRAME_FLAG;
        ret[ret.length - 1] = FRAME_FLAG;
        for (int i = 1; i < _data.length - 2; i++) {
            if (_data[i] == FRAME_FLAG) {
                ret[j++] = ESCAPE_MARK;
                ret[j++] = FRAME_FLAG_5E;
            } else if (_data[i] == ESCAPE_MARK) {
                ret[j++] = ESCAPE_MARK;
                ret[j++] = ESCAPE_MARK_5D;
            } else {
                ret[j++] = _data[i];
            }
        }
        return ret;
    }

    /**
     * In bytes 1 to length-3, each 7d 5e pair becomes 7e and each 7d 5d pair becomes 7d, and a
     * lone 7d is copied unchanged. Two 7e bytes then close the frame, and the j used bytes are
     * trimmed. Example: {7e, 01, 7d, 5e, 02, 7e, 7e} becomes {7e, 01, 7e, 02, 7e, 7e}.
     */
    public static byte[] restore(byte[] _data) {
        byte[] ret = new byte[_data.length];
        int j = 1;
        ret[0] = FRAME_FLAG;
        for (int i = 1; i < _data.length - 2; i++) {
            if (_data[i] == ESCAPE_MARK && _data[i + 1] == FRAME_FLAG_5E) {
                ret[j++] = FRAME_FLAG;
                i++;
            } else if (_data[i] == ESCAPE_MARK && _data[i + 1] == ESCAPE_MARK_5D) {
                ret[j++] = ESCAPE_MARK;
                i++;
            } else {
                ret[j++] = _data[i];
            }
        }
        ret[j++] = FRAME_FLAG;
        ret[j++] = FRAME_FLAG;
        byte[] result = new byte[j];
        System.arraycopy(ret, 0, result, 0, j);
        return result;
    }


    /**
     * Packs 0..99 into two decimal nibbles with the tens nibble high, so 45 becomes 0x45; 123
     * gives tens 12 and becomes 0xC3.
     */
    public static byte ConvertBCD(byte b) {
        byte b1 = (byte) (b / 10);
        byte b2 = (byte) (b % 10);
        return (byte) (b1 << 4 | b2);
    }

    /**
     * XORs the first four bytes of both arrays: userKey 01 02 03 04 with keyID 00 00 00 00 gives
     * 04.
     */
    public static byte getUserTZ(byte[] userKey, byte[] keyID) {
        byte ret = userKey[0];
        ret ^= userKey[1];
        ret ^= userKey[2];
        ret ^= userKey[3];
        ret ^= keyID[0];
        ret ^= keyID[1];
        ret ^= keyID[2];
        ret ^= keyID[3];
        return ret;
    }

    /**
     * Returns year past 2000, month, day, hour and minute as five packed-BCD bytes, with no
     * seconds; any exception is printed and yields null.
     */
    public static byte[] getOpenLockerBatchTime(Date time) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(time);
            byte[] ret = new byte[5];
            ret[0] = ConvertBCD((byte) (c.get(Calendar.YEAR) - 2000));
            ret[1] = ConvertBCD((byte) (c.get(Calendar.MONTH) + 1));
            ret[2] = ConvertBCD((byte) c.get(Calendar.DAY_OF_MONTH));
            ret[3] = ConvertBCD((byte) c.get(Calendar.HOUR_OF_DAY));
            ret[4] = ConvertBCD((byte) c.get(Calendar.MINUTE));
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 比较两个数组中的部分内容是否相等
     *
     * @param a          数组A
     * @param aStartPost 数组A的起始坐标
     * @param b          数组B
     * @param bStartPost 数组B的起始坐标
     * @param count      比较的数量
     * @return true 数组中的数量相等，否则false
     */
    public static boolean compareTwoArray(byte[] a, int aStartPost, byte[] b, int bStartPost, int count) {
        // An out-of-range window returns false instead of throwing; a count of 0 within range
        // returns true.
        if (a.length < aStartPost + count || b.length < bStartPost + count) {
            return false;
        }
        int aPost = aStartPost;
        for (int i = bStartPost; i < bStartPost + count; i++, aPost++) {
            if (a[aPost] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes two digits per byte, high nibble first, with endPost exclusive: 0x45 gives "45". A
     * nibble above 9 is appended as its decimal number, so 0x3A gives "310".
     */
    public static String BCD2String(byte[] bytes, int startPost, int endPost) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);

        for (int i = startPost; i < endPost; i++) {
            temp.append((bytes[i] & 0xf0) >>> 4);
            temp.append(bytes[i] & 0x0f);
        }
        return temp.toString();
    }

    /**
     * 根据BCD的字节数组获取日期字符串
     *
     * @param bDate      BCD存储的日期字节数组
     * @param startIndex 从数组中开始的索引
     * @param endIndex   到数组的结束索引
     * @return 日期字符串
     */
    public static String GetDateStringByBCD(byte[] bDate, int startIndex, int endIndex) {

        return BCD2String(bDate, startIndex, endIndex);
    }

    /**
     * 根据BCD的字节数组获取日期
     *
     * @param bDate      BCD存储的日期字节数组
     * @param startIndex 从数组中开始的索引
     * @param endIndex   到数组的结束索引
     * @return 日期,如果解析失败，则返回 “2000-01-01 00:00:00”
     */
    public static Date GetDateByBCD(byte[] bDate, int startIndex, int endIndex) {

        try {
            String dateStr = BCD2String(bDate, startIndex, endIndex);
            // The byte count picks the pattern: five bytes carry no seconds, and six or any other
            // count are read with seconds. The "20" prefix places two-digit years in 2000-2099.
            if (endIndex - startIndex == 5) {
                return new SimpleDateFormat("yyyyMMddHHmm").parse("20" + dateStr);
            }
            if (endIndex - startIndex == 6) {
                return new SimpleDateFormat("yyyyMMddHHmmss").parse("20" + dateStr);
            }
            return new SimpleDateFormat("yyyyMMddHHmmss").parse("20" + dateStr);
        } catch (Exception ex) {
            return new Date(100, 0, 1);
        }

    }

    /**
     * 根据BCD的字节数组获取日期完整字符串
     *
     * @param bDate      BCD存储的日期字节数组
     * @param startIndex 从数组中开始的索引
     * @param endIndex   到数组的结束索引
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String GetDateFullByBCD(byte[] bDate, int startIndex, int endIndex) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(GetDateByBCD(bDate, startIndex, endIndex));
    }

    /**
     * 左靠齐，不足部分用填充字符补齐
     *
     * @param oriStr 字符串
     * @param len    长度
     * @param padStr 需要填充的字符
     * @return 字符串
     */
    public static String padRight(String oriStr, int len, String padStr) {
        // Builds the padding by repeating padStr (len minus length) times and appends it, so "7",
        // 3, "0" gives "700". A longer padStr overshoots len, and a string already len long or
        // longer comes back unchanged.
        String str = "";
        int strlen = oriStr.length();
        if (strlen < len) {
            for (int i = 0; i < len - strlen; i++) {
                str = padStr + str;
            }
        }
        str = oriStr + str;
        return str;
    }

    /**
     * 向左补齐
     *
     * @param oriStr 字符串
     * @param len    长度
     * @param padStr 需要填充的字符
     * @return 字符串
     */
    public static String padLeft(String oriStr, int len, String padStr) {
        // Pads as padRight does but puts the padding before oriStr: "7", 3, "0" gives "007".
        String str = "";
        int strlen = oriStr.length();
        if (strlen < len) {
            for (int i = 0; i < len - strlen; i++) {
                str = padStr + str;
            }
        }
        str = str + oriStr;
        return str;
    }


    public static String getVersion(byte version, boolean addHeadFlg) {
        // The high nibble is the major number and the low nibble the minor: 0x12 gives "1.2", or
        // "V1.2" with addHeadFlg. %1d only sets a minimum width, so 0xAB gives "10.11".
        String ver = String.format("%1d.%1d", (version & 0xf0) >> 4, version & 0xf);
        if (addHeadFlg) {
            ver = "V" + ver;
        }
        return ver;

    }
}
