/*
 * Collects bytes that arrive in pieces and hands back whole frames. AddData appends input, first
 * dropping the buffer if more than five seconds have passed since the last add. GetPackageData
 * discards bytes before the first 0x7E, then removes and returns everything up to the first 0x7E
 * 0x7E pair after it.
 */
package com.sj.hnttsdkbase;

import java.util.ArrayList;
import java.util.Date;

public class SDKReceiveBuffer { 
    private ArrayList<Byte> gbBuff = new ArrayList<Byte>();  
    private Date lastDT = new Date();
    
    public Date GetLastAddDate(){
        return lastDT;
    }
    /**
     * 添加收到的数据
     * 
     * @param data
     * @param maxLen 最大长度
     * @return
     */
    public boolean AddData(byte[] data, int maxLen) {
        Date currDate=new Date();
        long t=currDate.getTime()-lastDT.getTime();
        if(t>5000){ //当前时间与上次接收数据时间间隔超过5秒后，清空缓存
            gbBuff.clear();
        }
        if (data != null) {
            int startIndex = 0;
            // Only the last maxLen bytes of data are kept; for example, 30 bytes with maxLen 20
            // appends bytes 10 to 29. The limit applies to each call, not to the buffer's total
            // size.
            if (data.length > maxLen) {
                startIndex = data.length - maxLen;  
            }

            for (int i = startIndex; i < data.length; i++) {
                gbBuff.add(data[i]);
            }
        }      
        // The timestamp is refreshed even when data is null, which restarts the five-second
        // window.
        lastDT=new Date();
        return true;
    }

 
    /**
     * 当前接收缓冲区中数据长度
     */
    public int Length() {
        if (gbBuff != null) {
            return gbBuff.size();
        } else { // == null
            return 0;
        }
    }

    public void Clear() {
        gbBuff.clear();
    }
    
    /**
     * 从缓存中获取一个以0x7E 0x7E结尾的数据包
     * 
     * @return
     */
    public byte[] GetPackageData() {
        if (gbBuff == null) {
            return null;
        }
        RemoveNo7EStartBytes();
        byte val1, val2;
        int dataLen = 0;  
        // The scan starts at index 1, so the pair is searched from the second byte on, and dataLen
        // is the index just past the pair; for example, a pair at 18 and 19 gives 20.
        for (int i = 1; i < gbBuff.size() - 1; i++) {
            val1 = gbBuff.get(i);
            val2 = gbBuff.get(i + 1);
            if (val1 == 0x7E && val2 == 0x7E) {
                dataLen = i + 1 + 1;  
                break;
            }
        } 

        // With no pair found dataLen stays 0, so this branch is still taken, but GetBytes(0)
        // returns null.
        if (gbBuff.size() >= dataLen) { // 缓冲区中数据可以组成一个数据包
            byte[] dataBytes = this.GetBytes(dataLen);
            return dataBytes;
        } else { // 尚不能组成一个数据包
            return null; // 没有可用数据包
        }
    }

    /**
     * 从收接缓冲区中取出固定长度的字节序列
     * 
     * @param len 长度值
     * @return
     */
    private byte[] GetBytes(int len) {
        byte[] retBytes;
        if (len <= 0 || len > gbBuff.size()) {
            return null;
        } else {
            retBytes = new byte[len];
            for (int i = 0; i < len; i++) {
                retBytes[i] = gbBuff.get(i);
            }

            // Removing from the highest index down keeps each remaining index valid while the
            // first len bytes are dropped.
            for (int i = len - 1; i >= 0; i--) {
                gbBuff.remove(i);
            }

        }
        return retBytes;
    }

    /**
     * 删除收接缓冲区中第一个0x7E之前的所有字节序列
     */
    private void RemoveNo7EStartBytes()
    { 
        byte val;
        int len = gbBuff.size();
        if (len > 0) {
            int index = -1;  
            for (int i = 0; i < len; i++) {
                val = gbBuff.get(i); 
                if (val == 0x7E) {
                    break;
                } else {
                    index = i;
                }
            }
            // index is the last position before the first 0x7E. If there is no 0x7E at all, it is
            // the final index and the whole buffer is emptied.
            if (index >= 0) {
                for (int i = index; i >= 0; i--) {
                    gbBuff.remove(i);
                }
            } 
        }
    }
}
