package com.sj.hnttsdkbase;

public enum WorkStatus {

    STATE_IDLE, //空闲状态
    STATE_CONNECT, //连接成功状态
    STATE_DISCONNECT, //断开连接
    STATE_GET_LOCK_CODE, //获取锁码(连接后获取)
    STATE_GET_KEY_CODE, //获取密钥码（连接后第一个指令）
    STATE_GET_BLE_INFO, //获取蓝牙版本信息
    STATE_GET_LOCK_STATE, //获取门锁信息
    STATE_SET_BLE_CLOCK, //同步时间
    STATE_INIT_KEY, //初始化门锁
    STATE_INIT_LOCK_CODE, //初始化锁码
    STATE_OPEN_LOCK_ONE, //开锁步骤一
    STATE_OPEN_LOCK_TWO, //开锁步骤二
    STATE_OPEN_LOCK_BATCH, //设置离线时间
    STATE_READ_LOG, //读日志
    STATE_REMOVE_LOG, //删除日志
    STATE_SET_OFFLINE_TIME, //设置离线时间
    STATE_GET_LOCKE_CODE_2, //再获取一次锁码
    STATE_CLEAR_TASK //用于将Action中的队列清除


}
