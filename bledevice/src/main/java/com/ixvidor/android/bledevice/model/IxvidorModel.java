/*
 * Holds one message that the library passes to subscribers: the device, a connection code, a
 * message type, an error code, an eye value, a scan list and raw data. setDevice is the only
 * member that touches more than one field, because it copies the device's name and MAC address
 * into their own fields. Two accessor pairs, getnConnCode/setnConnCode and
 * getConnCode/setConnCode, read and write the same connCode field. toString shows only the four
 * int fields.
 */
package com.ixvidor.android.bledevice.model;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 消息模型;
 * 
 */
public class IxvidorModel {
    /**
     * 蓝牙ble返回的连接码状态
     */
    private int connCode;
    /**
     * 消息类型
     */
    private int type = 0;
    /**
     * 错误码
     */
    private int errorCode = 0;
    /**
     * 获取眼睛返回的值
     */
    private int eyeValue = 0;
    /**
     * 扫描到的蓝牙集合
     */
    @SuppressWarnings("rawtypes")
    private List scanList = null;
    /**
     * 蓝牙名称
     */
    private String deviceName = null;
    /**
     * 蓝牙MAC地址
     */
    private String deviceAddress = null;
    /**
     * 蓝牙对象
     */
    private BluetoothDevice device = null;
    /**
     * 返回的数据
     */
    private byte[] data;

    /**
     * 获取连接状态码
     * 
     * @return 连接码状态
     */
    public int getnConnCode() {
        // Returns the same field as getConnCode, so a value set through either setter is seen by
        // both getters.
        return this.connCode;
    }

    /**
     * 设置连接状态码
     * 
     * @param nConnCode 连接码状态
     */
    public void setnConnCode(int nConnCode) {
        connCode = nConnCode;
    }

    /**
     * 获取蓝牙名称
     * 
     * @return 蓝牙名称
     */
    public String getStrDeviceName() {
        return this.deviceName;
    }

    /**
     * 设置蓝牙名称
     * 
     * @param strDeviceName 蓝牙名称
     */
    public void setStrDeviceName(String strDeviceName) {
        deviceName = strDeviceName;
    }

    /**
     * 获取蓝牙MAC地址
     * 
     * @return 蓝牙MAC地址
     */
    public String getStrDeviceAddress() {
        return this.deviceAddress;
    }

    /**
     * 设置蓝牙MAC地址
     * 
     * @param strDeviceAddress 蓝牙MAC地址
     */
    public void setStrDeviceAddress(String strDeviceAddress) {
        deviceAddress = strDeviceAddress;
    }

    /**
     * 获取蓝牙对象
     * 
     * @return 蓝牙
     */
    public BluetoothDevice getDevice() {
        return this.device;
    }

    /**
     * 设置蓝牙对象,不为空时同时填充名称与MAC地址
     * 
     * @param device 蓝牙
     */
    public void setDevice(BluetoothDevice device) {
        // A null device clears only this field; deviceName and deviceAddress keep whatever values
        // were set earlier.
        this.device = device;
        if (device != null) {
            // The name and address are copied once, here, so later changes to the device object do
            // not reach these two fields.
            setStrDeviceName(device.getName());
            setStrDeviceAddress(device.getAddress());
        }
    }

    /**
     * 获取连接码状态
     * 
     * @return 连接码状态
     */
    public int getConnCode() {
        return this.connCode;
    }

    /**
     * 设置连接码状态
     * 
     * @param connCode 连接码状态
     */
    public void setConnCode(int connCode) {
        this.connCode = connCode;
    }

    /**
     * type starts at 0, which is the same number as IxvidorConfig.IXVIDOR_MSG_BLE_CODE.
     */
    public int getnType() {
        return this.type;
    }

    /**
     * Returns the array that was stored, not a copy; BleGattCallback stores the value of
     * characteristic.getValue here.
     */
    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setnType(int nType) {
        type = nType;
    }

    public int getnErrorCode() {
        return this.errorCode;
    }

    public void setnErrorCode(int nErrorCode) {
        errorCode = nErrorCode;
    }

    public int getnEyeValue() {
        return this.eyeValue;
    }

    public void setnEyeValue(int nEyeValue) {
        eyeValue = nEyeValue;
    }

    /**
     * The list is raw, so its element type is not checked when it is set or read.
     */
    @SuppressWarnings("rawtypes")
    public List getArrScan() {
        return this.scanList;
    }

    @SuppressWarnings("rawtypes")
    public void setArrScan(List arrScan) {
        scanList = arrScan;
    }

    public String toString() {
        // Fields are separated by commas. For example, connCode 2 and all others 0 give
        // {"nConnCode":2,"nType":0,"nErrorCode":0,"nEyeValue":0}. Device, data and scan list are
        // left out.
        StringBuffer buf = new StringBuffer();
        buf.append("{\"nConnCode\":").append(connCode);
        buf.append(",\"nType\":").append(type);
        buf.append(",\"nErrorCode\":").append(errorCode);
        buf.append(",\"nEyeValue\":").append(eyeValue);
        buf.append("}");
        return buf.toString();
    }
}
