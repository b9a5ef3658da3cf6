/*
 * One queued outgoing package with its send status and queue time.
 */
package com.sj.hnttsdkbase;

import java.util.Date;

/**
 * 发送队列中的一个包（由SendPackageBuffer创建）
 */
public class SendPackage {
    public SDKPackage sdkPack; //发送的数据包
    public int sendStatus; //发送状态
    public Date sendDate; //加入队列的时间
}
