import com.sj.hnttsdkbase.*;

import java.util.Arrays;

/**
 * The caller's part, with no Bluetooth: build and frame a key-info request, queue it, then take
 * the key's reply from received bytes and parse it.
 * Run after the build: java -cp target/classes example/Example.java 1a2b3c4d
 */
public class Example {
    public static void main(String[] args) {
        byte[] userKey = SDKUtil.hexToBytes(args[0]);

        // 请求：读取钥匙信息，加密成帧后由调用方写给钥匙
        SDKPackage request = SDKProtocol.buildReadKeyInfo(userKey);
        byte[] frame = request.toBytes(userKey);
        System.out.println("request frame: " + SDKUtil.bytesToHex(frame, " ").trim());
        SendPackageBuffer sendBuffer = new SendPackageBuffer();
        sendBuffer.Add(request, 1);

        // 钥匙的应答：同一用户密钥下成帧，分两次通知到达
        SDKPackage reply = new SDKPackage();
        reply.setSignal(0x31);
        reply.setParas(SDKUtil.hexToBytes("0000a1b2"));
        reply.setLen(reply.getParas().length + 2);
        byte[] received = reply.toBytes(userKey);

        SDKReceiveBuffer receiveBuffer = new SDKReceiveBuffer();
        int half = received.length / 2;
        receiveBuffer.AddData(Arrays.copyOfRange(received, 0, half), 1024);
        System.out.println("after first chunk: " + receiveBuffer.GetPackageData());
        receiveBuffer.AddData(Arrays.copyOfRange(received, half, received.length), 1024);

        SDKPackage parsed = SDKProtocol.fromBytes(receiveBuffer.GetPackageData(), userKey);
        System.out.println("reply signal: 0x" + Integer.toHexString(parsed.getSignal())
                + ", paras: " + SDKUtil.bytesToHex(parsed.getParas(), " ").trim());

        SendPackage answered = sendBuffer.getFirstPackage();
        if (answered != null && answered.sdkPack.getSignal() == parsed.getSignal()) {
            sendBuffer.RemoveFirstPackage();
        }
        System.out.println("packages still waiting: " + sendBuffer.Size());
    }
}
