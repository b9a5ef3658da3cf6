/*
 * Parses received frames into SDKPackage objects and builds the request packages that SDKPackage
 * later serialises. fromBytes checks the 0x7E framing, passes the bytes to SDKUtil.restore,
 * verifies the CRC and copies the header fields, decrypting the payload when the version byte is
 * positive. Each build method fills a fixed parameter layout, sets a signal code and sets len to
 * the parameter length plus 2, the same two that fromBytes removes after decryption. Several
 * builders append a four-byte area ID only when the caller passes exactly four bytes.
 * isAreaIDValid judges from a package's version whether that field applies, and handleSignalError
 * turns an error code byte into a message.
 */
package com.sj.hnttsdkbase;

public class SDKProtocol{
    /**
     * Returns null when the frame is shorter than 13 bytes, lacks 0x7E at the start and at both
     * end positions, fails restore or the CRC check, or decrypts to fewer bytes than len implies.
     * Thirteen is the size of a frame with an empty payload: nine header bytes, two CRC bytes and
     * two end bytes.
     */
    public static SDKPackage fromBytes(byte[] byteReceive,byte[] userKey){
        if(byteReceive==null || byteReceive.length<13){
            return null;
        }
        int byteLen=byteReceive.length;
        if(byteReceive[0]!=(byte)0x7E || byteReceive[byteLen-2]!=(byte)0x7E  || byteReceive[byteLen-1]!=(byte)0x7E ){
            return null;           
        } 
        
        byte[] unescape=SDKUtil.restore(byteReceive);
        // The restored array is checked again, because every offset below assumes at least 13
        // bytes.
        if(unescape==null || unescape.length<13){
            return null;
        }
        int unescapeLen=unescape.length;
        
        // 通讯包错误检测
        int crc=((unescape[unescapeLen-4]&0xff)<<8)+(unescape[unescapeLen-3]&0xff);
        // len sits big-endian at bytes 5 and 6. Each byte is masked with 0xff so values from 0x80
        // up do not sign-extend; for example, 0x00 0x12 gives 18.
        int paraLen=((unescape[5] & 0xff)<<8) + (unescape[6] & 0xff);

        // This uses the same arguments as SDKPackage, since the payload ends at 9+n, which equals
        // length-4. The result is compared with the received CRC read from length-4 and length-3,
        // high byte first.
        int crc2=SDKUtil.crc(unescape,1,unescapeLen-4);
        if(crc2!=crc){
            return null;
        }

        SDKPackage sdkPackage=new SDKPackage();
        sdkPackage.setDestAddress(unescape[1]);
        sdkPackage.setSrcAddress(unescape[2]);
        sdkPackage.setProtocolVersion(unescape[3]);
        sdkPackage.setEquipType(unescape[4]);
        sdkPackage.setLen(paraLen);
        int signal=((unescape[7] & 0xff)<<8) + (unescape[8] & 0xff);
        sdkPackage.setSignal(signal);
        sdkPackage.setCrc(crc);
        // The payload is everything between the nine header bytes and the four trailing bytes, so
        // a 29-byte restored frame yields 16 bytes. len plays no part in this size.
        byte[] paraEncrypt=new byte[unescapeLen-13];
        System.arraycopy(unescape, 9, paraEncrypt, 0,paraEncrypt.length);

        // The version is a signed byte, so 0x01 to 0x7F take the decrypt branch, while 0 and 0x80
        // to 0xFF keep the payload as received.
        if(sdkPackage.getProtocolVersion()>0){// 版本号大于0为加密协议，需先解密
            byte[] paraDecrypt=SDKUtil.decrypt(paraEncrypt, SDKUtil.getAESPassWord(userKey));
            // len counts two bytes beyond the parameters, so only the first len-2 decrypted bytes
            // are kept; for example, len 18 keeps 16. A len below 2, or a decrypted array shorter
            // than len-2, rejects the frame.
            if(paraDecrypt==null || paraLen<2 || paraLen-2>paraDecrypt.length){
                return null;
            }
            byte[] paras=new byte[paraLen-2];
            System.arraycopy(paraDecrypt, 0, paras, 0,paraLen-2);
            sdkPackage.setParas(paras);
        }
        else{
            // Here the whole payload is stored, with no trimming to len-2.
            sdkPackage.setParas(paraEncrypt);
        }    
        return sdkPackage;
    }
    
   
    /**
     * 生成开锁第一步请求数据
     * @param userKey 用户密钥（4bytes）
     * @param time 时间（3bytes）
     * @return
     */
    public static SDKPackage buildOpenStepOne(byte[] userKey,byte[] time) {
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setLen(9);
        sdkPack.setSignal(0x90);
        byte[] userEscapeCode=SDKUtil.getUserEscapeCode(userKey,time);
        // The seven bytes are the first four of SDKUtil.getUserEscapeCode(userKey, time) followed
        // by three time bytes, so len 9 is 7 plus 2. time must hold at least three bytes.
        byte[] para=new byte[7];
        para[0]=userEscapeCode[0];  
        para[1]=userEscapeCode[1]; 
        para[2]=userEscapeCode[2]; 
        para[3]=userEscapeCode[3]; 
        para[4]=time[0];
        para[5]=time[1];
        para[6]=time[2];
        sdkPack.setParas(para);
        return sdkPack;
    }
    
    /**
     * 生成开锁第二步请求数据
     * @param userKey 用户密钥（4bytes）
     * @param userID 用户身份标识（4bytes）
     * @param reduce 2个字节
     * @param cmd 1个字节，开锁命令
     * @param lockSecret 开锁密钥
     * @param timeOffset 时间偏移
     * @return
     */
    public static SDKPackage buildOpenLockStepTwo(byte[] userKey,byte[] userID,byte[] reduce,byte cmd,byte[] lockSecret,byte timeOffset) {
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setLen(18);
        
        sdkPack.setSignal(0x91);
        // Layout: userID in 0-3, reduce in 4-5, cmd in 6, lockSecret in 7-14 and timeOffset in 15.
        // Shorter input arrays throw ArrayIndexOutOfBoundsException.
        byte[] para=new byte[16];
        para[0]=userID[0];
        para[1]=userID[1];
        para[2]=userID[2];
        para[3]=userID[3];
        para[4]=reduce[0];
        para[5]=reduce[1];
        para[6]=cmd;
        para[7]=lockSecret[0];
        para[8]=lockSecret[1];
        para[9]=lockSecret[2];
        para[10]=lockSecret[3];
        para[11]=lockSecret[4];
        para[12]=lockSecret[5];
        para[13]=lockSecret[6];
        para[14]=lockSecret[7];
        para[15]=timeOffset;
        sdkPack.setParas(para);
        return sdkPack;
    }
    

    /**
     * 构建读取事件汇总记录请求
     * @param userKey 用户密钥
     * @param keyID 钥匙ID
     * @return
     */
    public static SDKPackage buildReadEventSummary(byte[] userKey,byte[] keyID, byte[] areaID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setSignal(0x10);
        // The payload is userKey then keyID, four bytes each. It becomes twelve bytes only when
        // areaID has exactly four bytes; a null areaID or one of any other size is left out. len
        // is set after the size is chosen, giving 10 or 14.
        byte[] para=new byte[8];
        if(areaID!=null && areaID.length==4){
            para=new byte[12];
        }
        para[0]=userKey[0];
        para[1]=userKey[1];
        para[2]=userKey[2];
        para[3]=userKey[3];
        para[4]=keyID[0];
        para[5]=keyID[1];
        para[6]=keyID[2];
        para[7]=keyID[3]; 
        // This holds only when the twelve-byte array was chosen, so areaID is never read when it
        // is null or the wrong size.
        if(para.length>=12){
          para[8]=areaID[0];
          para[9]=areaID[1];
          para[10]=areaID[2];
          para[11]=areaID[3];
        }
        sdkPack.setParas(para);
        sdkPack.setLen(para.length+2);
        return sdkPack;
    }
    
    /**
     * 构建清空开锁记录请求包
     * @param userKey 用户密钥
     * @param keyID 钥匙ID
     * @return
     */
    public static SDKPackage buildClearOpenLockRecord(byte[] userKey,byte[] keyID, byte[] areaID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setSignal(0x0c);
        // Same eight- or twelve-byte layout as buildReadEventSummary, sent with signal 0x0c.
        byte[] para=new byte[8];
        if(areaID!=null && areaID.length==4){
            para=new byte[12];
        }
        para[0]=userKey[0];
        para[1]=userKey[1];
        para[2]=userKey[2];
        para[3]=userKey[3];
        para[4]=keyID[0];
        para[5]=keyID[1];
        para[6]=keyID[2];
        para[7]=keyID[3];
        if(para.length>=12){
          para[8]=areaID[0];
          para[9]=areaID[1];
          para[10]=areaID[2];
          para[11]=areaID[3];
        }
        sdkPack.setParas(para);
        sdkPack.setLen(para.length+2);
        return sdkPack;
    }
    
    /**
     *  更新用户授权信息请求包
     * @param userKey 用户密钥
     * @param keyID 钥匙ID
     * @param lockerID 锁ID
     * @param authority 授权 
     * @param startTime  起始时间
     * @param endTime 结束时间
     * @param userID 用户身份标识
     * @param lockerSecret 锁内密钥
     * @return
     */
    public static SDKPackage buildOpenLockBatch(byte[] userKey,byte[] keyID,byte[] lockerID,byte authority,byte[] startTime,byte[] endTime,byte[] userID,byte[] lockerSecret, byte[] areaID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setSignal(0x0d);
        // Base layout of 28 bytes: byte 0 from SDKUtil.getUserTZ(userKey, keyID), lockerID in 1-4,
        // authority in 5, startTime in 6-10, endTime in 11-15, userID in 16-19 and lockerSecret in
        // 20-27. A four-byte areaID adds bytes 28-31 and makes len 34 instead of 30.
        byte[] para=new byte[28];
        if(areaID!=null && areaID.length==4){
            para=new byte[32];
        }
        // i is the running write position. Each loop copies a fixed count, so every input array
        // must be at least that long.
        int i=0;
        para[i++]=SDKUtil.getUserTZ(userKey,keyID);
        for(int j=0;j<4;j++){
          para[i++]=lockerID[j];
        }
        para[i++]=authority;
        for(int j=0;j<5;j++){
          para[i++]=startTime[j];
        }
        for(int j=0;j<5;j++){
          para[i++]=endTime[j];
        }
        for(int j=0;j<4;j++){
          para[i++]=userID[j];
        }
        for(int j=0;j<8;j++){
          para[i++]=lockerSecret[j];
        }
        if(para.length>=32){
            for(int j=0;j<4;j++){
                para[i++]=areaID[j];
            }
        }
        sdkPack.setParas(para);
        sdkPack.setLen(para.length+2);
        return sdkPack;
    }

    /**
     *  构建读开锁记录包
     * @param userKey 用户密钥
     * @param keyID 钥匙ID
     * @return
     */
    public static SDKPackage buildReadOpenLog(byte[] userKey,byte[] keyID, byte[] areaID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setSignal(0x1e);
        // Same layout as buildReadEventSummary, with signal 0x1e.
        byte[] para=new byte[8];
        if(areaID!=null && areaID.length==4){
            para=new byte[12];
        }
        para[0]=userKey[0];
        para[1]=userKey[1];
        para[2]=userKey[2];
        para[3]=userKey[3];
        para[4]=keyID[0];
        para[5]=keyID[1];
        para[6]=keyID[2];
        para[7]=keyID[3]; 
        if(para.length>=12){
          para[8]=areaID[0];
          para[9]=areaID[1];
          para[10]=areaID[2];
          para[11]=areaID[3];
        }
        sdkPack.setParas(para);
        sdkPack.setLen(para.length+2);
        return sdkPack;
    }
    
    /**
     *  再次构建读开锁记录包
     * @param userKey 用户密钥
     * @param keyID 钥匙ID
     * @return
     */
    public static SDKPackage buildReadOpenLogAgain(byte[] userKey,byte[] keyID, byte[] areaID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setSignal(0x1f);
        // Same layout again, with signal 0x1f.
        byte[] para=new byte[8];
        if(areaID!=null && areaID.length==4){
            para=new byte[12];
        }
        para[0]=userKey[0];
        para[1]=userKey[1];
        para[2]=userKey[2];
        para[3]=userKey[3];
        para[4]=keyID[0];
        para[5]=keyID[1];
        para[6]=keyID[2];
        para[7]=keyID[3];
        if(para.length>=12){
          para[8]=areaID[0];
          para[9]=areaID[1];
          para[10]=areaID[2];
          para[11]=areaID[3];
        }
        sdkPack.setParas(para);
        sdkPack.setLen(para.length+2);
        return sdkPack;
    }
    
    /**
     * 构建读取设备电量请求包
     * @param userKey
     * @param time
     * @return
     */
    public static SDKPackage buildReadKeyPower(byte[] userKey,byte[] time){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setLen(9);
        sdkPack.setSignal(0x09);
        byte[] userEscapeCode=SDKUtil.getUserEscapeCode(userKey,time);
        // Same escape-code-then-time layout as buildOpenStepOne, but with signal 0x09.
        byte[] para=new byte[7];
        para[0]=userEscapeCode[0];  
        para[1]=userEscapeCode[1]; 
        para[2]=userEscapeCode[2]; 
        para[3]=userEscapeCode[3]; 
        para[4]=time[0];
        para[5]=time[1];
        para[6]=time[2];
        sdkPack.setParas(para);
        return sdkPack;
    }

    /**
     * 同步钥匙时间请求包
     * @param userKey
     * @param keyID
     * @param serverTime 服务器标准时间
     * @param setFlg 设置标志
     * @return
     */
    public static SDKPackage buildKeyTime(byte[] userKey,byte[] keyID,byte[] serverTime,boolean setFlg, byte[] areaID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setSignal(0x34);
        // Fifteen bytes: userKey in 0-3, keyID in 4-7, then byte 8, which is 0x01 when setFlg is
        // true and 0x00 otherwise, then six serverTime bytes in 9-14. A four-byte areaID fills
        // 15-18, so len is 17 or 21.
        byte[] para=new byte[15];
        if(areaID!=null && areaID.length==4){
            para=new byte[19];
        }
        para[0]=userKey[0]; 
        para[1]=userKey[1]; 
        para[2]=userKey[2]; 
        para[3]=userKey[3]; 
        para[4]=keyID[0];
        para[5]=keyID[1];
        para[6]=keyID[2];
        para[7]=keyID[3];
        if(setFlg)
          para[8]=0x01;
        else
          para[8]=0x00;
        para[9]=serverTime[0];
        para[10]=serverTime[1];
        para[11]=serverTime[2];
        para[12]=serverTime[3];
        para[13]=serverTime[4];
        para[14]=serverTime[5];
        if(para.length>=19){
          para[15]=areaID[0];
          para[16]=areaID[1];
          para[17]=areaID[2];
          para[18]=areaID[3];
        }
        sdkPack.setParas(para);
        sdkPack.setLen(para.length+2);
        return sdkPack;
    }
    
    /**
     * 获取设备信息请求
     * @return
     */
    public static SDKPackage buildReadKeyInfo(byte[] userKey){
    	SDKPackage sdkPack=new SDKPackage();
    	sdkPack.setLen(6);
    	sdkPack.setSignal(0x31);
    	// Only the four userKey bytes are sent, so len 6 is 4 plus 2.
    	byte[] para=new byte[4];
    	para[0]=userKey[0];
    	para[1]=userKey[1];
    	para[2]=userKey[2];
    	para[3]=userKey[3];
    	sdkPack.setParas(para);
		return sdkPack;	
    }
    
    /**
     * 设置用户密钥请求包
     * @param userKey
     * @param keyID
     * @param newKey 新用户密钥
     * @param areaID
     * @return
     */
    public static SDKPackage buildSetKeySecret(byte[] userKey,byte[] keyID,byte[] newKey, byte[] areaID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setSignal(0x82);
        // userKey, keyID and newKey go in consecutive four-byte blocks, then areaID in 12-15 when
        // it has four bytes, so len is 14 or 18.
        byte[] para=new byte[12];
        if(areaID!=null && areaID.length==4){
            para=new byte[16];
        }
        para[0]=userKey[0]; 
        para[1]=userKey[1]; 
        para[2]=userKey[2]; 
        para[3]=userKey[3]; 
        para[4]=keyID[0];
        para[5]=keyID[1];
        para[6]=keyID[2];
        para[7]=keyID[3];
        para[8]=newKey[0];
        para[9]=newKey[1];
        para[10]=newKey[2];
        para[11]=newKey[3];
        if(para.length>=16){
          para[12]=areaID[0];
          para[13]=areaID[1];
          para[14]=areaID[2];
          para[15]=areaID[3];
        }
        sdkPack.setParas(para);
        sdkPack.setLen(para.length+2);
        return sdkPack;
    }
    
    /**
     * 构建设置锁密钥请求包
     * @param lockerSecret 原锁密钥
     * @param newLockerSecret 新锁密钥
     * @return
     */
    public static SDKPackage buildSetLockerSecret(byte[] lockerSecret,byte[] newLockerSecret){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setLen(18);
        sdkPack.setSignal(0x83);
        // The old secret fills bytes 0-7 and the new secret 8-15, so both arrays need at least
        // eight bytes.
        byte[] para=new byte[16];
        int  i=0;
        for(int j=0;j<8;j++)
          para[i++]=lockerSecret[j];
        for(int j=0;j<8;j++)
          para[i++]=newLockerSecret[j];
        sdkPack.setParas(para);
        return sdkPack;
    }
    
    /**
     * 构建设置锁ID请求包
     * @param lockerID 原锁ID
     * @param newLockerID 新锁ID
     * @param lockerSecret 锁密钥
     * @param areaID 原区域ID，无效时填0
     * @param newAreaID 新区域ID，无效时填0
     * @return
     */
    public static SDKPackage buildSetLockerID(byte[] lockerID,byte[] newLockerID,byte[] lockerSecret, byte[] areaID, byte[] newAreaID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setLen(26);
        sdkPack.setSignal(0x85);
        // Twenty-four bytes: old area in 0-3, lockerID in 4-7, new area in 8-11, newLockerID in
        // 12-15 and lockerSecret in 16-23. An area ID that is null or not four bytes is written as
        // four zeros, so the later fields keep their offsets.
        byte[] para=new byte[24];
        int  i=0;
        
        if(areaID!= null && areaID.length ==4){
            for(int j=0;j<4 && j< areaID.length;j++)
                para[i++]=areaID[j];
        }else{
            for(int j=0;j<4; j++){
                para[i++]=0x00;
            }
        }
        // This loop and the two like it below stop at the array's length. A shorter lockerID,
        // newLockerID or lockerSecret therefore writes fewer bytes, starts each later field
        // earlier and leaves the tail of para as zeros.
        for(int j=0;j<4 && j< lockerID.length;j++){
            para[i++]=lockerID[j];
        }
        if(newAreaID!= null && newAreaID.length ==4){
            for(int j=0;j<4 && j< newAreaID.length;j++)
                para[i++]=newAreaID[j];
        }else{
            for(int j=0;j<4; j++){
                para[i++]=0x00;
            }
        }
        for(int j=0;j<4 && j< newLockerID.length;j++){
            para[i++]=newLockerID[j];
        }
        for(int j=0;j<8 && j<lockerSecret.length;j++)
          para[i++]=lockerSecret[j];
        
        sdkPack.setParas(para);
        return sdkPack;
    }
    
    /**
     * Builds the 0x85 request with the same first sixteen bytes as buildSetLockerID, with both
     * area blocks forced to zero and no secret, giving a 16-byte payload and len 18.
     */
    public static SDKPackage buildSetPadLockerID(byte[] lockerID,byte[] newLockerID){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setLen(18);
        sdkPack.setSignal(0x85);
        byte[] para=new byte[16];
        int  i=0;
        for(int j=0;j<4;j++){
            para[i++]=0x00;
        }
       
        for(int j=0;j<4;j++){
            para[i++]=lockerID[j];
        }
        for(int j=0;j<4; j++){
            para[i++]=0x00;
        }
        for(int j=0;j<4;j++){
            para[i++]=newLockerID[j];
        }
        
        sdkPack.setParas(para);
        return sdkPack;
    }
    /**
     * 挂失/解挂/注销钥匙请求包
     * @param userKey 用户密钥
     * @param endTime 结束日期
     * @return
     */
    public static SDKPackage buildSetOffline(byte[] userKey,byte[] endTime){
        SDKPackage sdkPack=new SDKPackage();
        sdkPack.setLen(11);
        sdkPack.setSignal(0x87);
        // userKey fills bytes 0-3 and five endTime bytes fill 4-8, so len 11 is 9 plus 2.
        byte[] para=new byte[9];
        int  i=0;
        for(int j=0;j<4;j++){
            para[i++]=userKey[j];
        }
        for(int j=0;j<5;j++){
            para[i++]=endTime[j];
        }
        sdkPack.setParas(para);
        return sdkPack;
    }

    /**
     * 返回错误信息字符串
     * 
     * @param para 参数，首字节为错误码
     * @return 错误信息
     */
    public static String handleSignalError(byte[] para) {
        String _message = "";
        // Only para[0] is read. It is masked to 0-255 so the cases from 0xf0 up can match. An
        // empty array throws, and any code not listed falls to the default message.
        int code = para[0]&0xff;
        switch (code) {
        case 0x06:
            _message = "钥匙有效期已过";
            break;
        case 0x14:
            _message = "授权已满";
            break;
        case 0x15:
            _message = "授权已存在";
            break;
        case 0x16:
            _message = "无事件";
            break;
        case 0x17:
            _message = "存储地址有误";
            break;
        case 0x18:
            _message = "事件采集完毕";
            break;
        case 0x24:
            _message = "无授权";
            break;
        case 0x34:
            _message = "蓝牙设备号不符";
            break;
        case 0x35:
            _message = "数据有误";
            break;
        case 0x36:
            _message = "数据效验有误";
            break;
        case 0x37:
            _message = "存储内容有误";
            break;
        case 0x38:
            _message = "时间设置读取有误";
            break;
        case 0x39:
            _message = "有效期错";
            break;
        case 0x40:
            _message = "无此命令";
            break;
        case 0x41:
            _message = "没收到锁回复";
            break;
        case 0x44:
            _message = "用户密钥不符";
            break;
        case 0xf0:
            _message = "校验1错误";
            break;
        case 0xf1:
            _message = "版本1错误";
            break;
        case 0xf2:
            _message = "校验2错误";
            break;
        case 0xf3:
            _message = "版本2错误";
            break;
        case 0xf4:
            _message = "密钥错误";
            break;
        case 0xf5:
            _message = "命令错误";
            break;
        case 0xf6:
            _message = "锁号错误";
            break;
        case 0xf7:
            _message = "随机数错误";
            break;
        case 0xff:
            _message = "锁发回的不明错误";
            break;
        default:_message="未知异常";
            break;
        }
        return _message;
    }
    
    /**
     * Returns true only when SDKUtil.getVersion(version, false) yields text that parses as a float
     * of at least 3.8. A null package gives false, and any exception from getVersion or parseFloat
     * is caught and also gives false.
     */
    public static boolean isAreaIDValid(SDKPackage sdkPack){
        if(sdkPack==null)
            return false;
        try{
            String verStr=SDKUtil.getVersion(sdkPack.getProtocolVersion(), false);
            float verVal=Float.parseFloat(verStr);
            if(verVal>=3.8f){
                return true;
            }
            else{
                return false;
            }
            
        }catch(Exception ex){
            return false;
        }
    }

}
