/*
 * Abstract listener whose onStatusChanged does nothing; subclasses override it to receive an event
 * kind and a text result.
 */
package com.sj.hnttsdkbase;

public abstract class SDKStatusCallback {

    // 蓝牙操作时事件类型
    public enum HNTTBleEventType {
        SEND_DATA, //发送数据
        RECEIVE_DATA, //接受数据
        SEND_PACKAGE, //发送命令
        RECEIVED_PACKAGE, //接受命令
        MESSAGE_INFO //消息

    }


    public void onStatusChanged(HNTTBleEventType eventType, String result) {
    }

}
