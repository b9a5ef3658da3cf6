/*
 * Holds the fields of one protocol frame and turns them into bytes. The layout is a 0x7E start
 * byte, then destination, source, version and equipment-type bytes, then len and signal as two
 * big-endian bytes each, then the parameter bytes, a two-byte CRC and two 0x7E end bytes. The
 * whole array is then passed to SDKUtil.escape. SDKProtocol.fromBytes reads the same layout back.
 */
package com.sj.hnttsdkbase;

public class SDKPackage{
		private byte header=0x7E;
		private byte destAddress=0x01;
		private byte srcAddress=0x00;
		private byte protocolVersion=0x32;
		private byte equipType=0x00;
		/**
		 * The builders in SDKProtocol set this to the parameter length plus 2. Neither serialiser
		 * derives it from paras; both write it as it is.
		 */
		private int len; 
		private int signal;
		private byte[] paras; 
		private int crc; 
		private int ender=0x7E7E; 
		
		public byte getHeader() {
			return header;
		}
		public void setHeader(byte header) {
			this.header = header;
		}
		public byte getDestAddress() {
			return destAddress;
		}
		public void setDestAddress(byte destAddress) {
			this.destAddress = destAddress;
		}
		public byte getSrcAddress() {
			return srcAddress;
		}
		public void setSrcAddress(byte srcAddress) {
			this.srcAddress = srcAddress;
		}
		public byte getProtocolVersion() {
			return protocolVersion;
		}
		public void setProtocolVersion(byte protocolVersion) {
			this.protocolVersion = protocolVersion;
		}
		public byte getEquipType() {
			return equipType;
		}
		public void setEquipType(byte equipType) {
			this.equipType = equipType;
		}
		public int getLen() {
			return len;
		}
		public void setLen(int len) {
			this.len = len;
		}
		public int getSignal() {
			return signal;
		}
		public void setSignal(int signal) {
			this.signal = signal;
		}
		public byte[] getParas() {
			return paras;
		}
		public void setParas(byte[] paras) {
			this.paras = paras;
		}
		public int getCrc() {
			return crc;
		}
		public void setCrc(int crc) {
			this.crc = crc;
		}
		public int getEnder() {
			return ender;
		}
		public void setEnder(int ender) {
			this.ender = ender;
		}
		public byte[] toBytes(byte[] userPwd){
			// The payload is encrypted with a key from SDKUtil.getAESPassWord(userPwd), so every
			// later offset depends on the encrypted length, not on paras.length.
			byte[] paraEncrypt=SDKUtil.encrypt(paras, SDKUtil.getAESPassWord(userPwd));
			// Thirteen fixed bytes surround the payload: nine before it, and the CRC plus two end
			// bytes after it. For example, a 16-byte encrypted payload gives a 29-byte array.
			byte[] cmd=new byte[13+paraEncrypt.length];
			cmd[0]=0x7E;
			cmd[1]=destAddress;
			cmd[2]=srcAddress;
			cmd[3]=protocolVersion;
			cmd[4]=equipType;
			cmd[5]=(byte)((len>>8)&0xff);
			cmd[6]=(byte)(len&0xff);
			cmd[7]=(byte)((signal>>8)&0xff);
			cmd[8]=(byte)(signal&0xff);
			for(int i=0;i<paraEncrypt.length;i++){
				cmd[9+i]=paraEncrypt[i];
			}
			// The CRC is taken over cmd with arguments 1 and 9+n before its own slots are filled.
			// It is stored high byte first at 9+n and 10+n.
			int crc=SDKUtil.crc(cmd, 1, 9+paraEncrypt.length);
			cmd[9+paraEncrypt.length]=(byte)((crc>>8)&0xff);
			cmd[10+paraEncrypt.length]=(byte)((crc)&0xff);
			cmd[11+paraEncrypt.length]=0x7E;
			cmd[12+paraEncrypt.length]=0x7E;
			return SDKUtil.escape(cmd);
		}
		
		public byte[] toUnEncryptBytes(){
			// Same layout as toBytes with the payload written unencrypted. For 7 parameter bytes
			// the array is 20 long, with the CRC at 16 and 17 and 0x7E at 18 and 19.
			byte[] cmd=new byte[13+paras.length];
			cmd[0]=0x7E;
			cmd[1]=destAddress;
			cmd[2]=srcAddress;
			cmd[3]=protocolVersion;
			cmd[4]=equipType;
			cmd[5]=(byte)((len>>8)&0xff);
			cmd[6]=(byte)(len&0xff);
			cmd[7]=(byte)((signal>>8)&0xff);
			cmd[8]=(byte)(signal&0xff);
			for(int i=0;i<paras.length;i++){
				cmd[9+i]=paras[i];
			}
			int crc=SDKUtil.crc(cmd, 1, 9+paras.length);
			cmd[9+paras.length]=(byte)((crc>>8)&0xff);
			cmd[10+paras.length]=(byte)((crc)&0xff);
			cmd[11+paras.length]=0x7E;
			cmd[12+paras.length]=0x7E;
			return SDKUtil.escape(cmd);
		}
	

}
