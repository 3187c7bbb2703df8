package com.ixvidor.android.bledevice.util;

/**
 * ixvidor 配置类 用于区分类型；
 * 
 */
public class IxvidorConfig {

    /** 消息请求管理器 发送给订阅者 的自定义消息类型：蓝牙状态 */
    public static final int IXVIDOR_MSG_BLE_CODE = 0;
    /** 消息请求管理器 发送给订阅者 的自定义消息类型：蓝牙扫描结果 */
    public static final int IXVIDOR_MSG_BLE_SCAN_RES = IXVIDOR_MSG_BLE_CODE + 1;
    /** 消息请求管理器 发送给订阅者 的自定义消息类型：蓝牙连接状态；<br>
     * arg1 扫描结果状态 */
    public static final int IXVIDOR_MSG_BLE_CONN_STATUS = IXVIDOR_MSG_BLE_SCAN_RES +1;

    /**
     * 蓝牙不可用
     */
    public static final int BLE_ERROR_BLUETOOTH_INVALID = 1;
    /**
     * 不支持蓝牙
     */
    public static final int BLE_ERROR_BLUETOOTH_NOSUPPORT = 2;
    /**
     * 不支持自动打开蓝牙
     */
    public static final int BLE_ERROR_BLUETOOTH_NOAutoOpenSUPPORT = 3;
    /**
     * 扫描蓝牙失败
     */
    public static final int BLE_ERROR_SCAN_FAIL = 4;
    /**
     * 连接蓝牙失败
     */
    public static final int BLE_ERROR_CONN_FAIL = 5;
    /**
     * 连接参数错误
     */
    public static final int BLE_ERROR_CONN_PARAMS = 6;
    /**
     * GPS已关闭
     */
    public static final int BLE_ERROR_GPS_CLOSE = 7;
    /**
     * 蓝牙已关闭
     */
    public static final int BLE_ERROR_BLUETOOTH_CLOSE = 8;
    /**
     * 蓝牙已打开
     */
    public static final int BLE_ERROR_BLUETOOTH_OPEN = 9;

    /** 消息请求管理器 发送给订阅者 的自定义消息类型：蓝牙接收数据 */
    public static final int IXVIDOR_MSG_BLE_DATA = IXVIDOR_MSG_BLE_CONN_STATUS +1;

    /**
     * 连接状态: 断开
     */
    public static final int STATE_DISCONNECTED = 0;

    /**
     * 连接状态: 连接中
     */
    public static final int STATE_CONNECTING = 1;

    /**
     * 连接状态: 成功连接
     */
    public static final int STATE_CONNECTED = 2;

    /**
     * 连接状态: 断开连接中
     */
    public static final int STATE_DISCONNECTING = 3;

    /**
     * 扫描状态:扫描失败
     */
    public static final int STATE_SCAN_BLE_FAIL = -1;
    /**
     * 扫描状态:扫描中
     */
    public static final int STATE_SCAN_BLE_SCANING = 0;
    /**
     * 扫描状态:扫描成功
     */
    public static final int STATE_SCAN_BLE_SUCCESS = 1;
}
