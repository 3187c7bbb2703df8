package com.ixvidor.android.egox.model;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 发送到平台的消息实体类
 * 
 */
public class EgoxModel {

	/** 当前连接的蓝牙设备对象 */
	private BluetoothDevice device;
	/**当前连接的状态*/
	private int connCode;
	/** 当前消息的类型标示 */
	private int nType = 0;
	/** 当前的错误代码 */
	private int nErrorCode = 0;
	/** 发送到平台的眨眼次数 */
	private int nEyeValue = 0;
	/** 扫描得到的数据列表 */
	private List arrScan = null;
	/**当前的数据对象*/
	private byte[] data;
	/**设备的名称*/
	private String strDeviceName = null;
	/**当前设备的硬件地址*/
	private String strDeviceAddress = null;
	/** egx处理后的用户的EEG数据集合 */
	private IxvidorEEG eegData;

	
	/**
	 * 获取连接状态
	 * @return
	 */
	public int getnConnCode() {
		// getnConnCode and getConnCode, and both setters, share the one connCode field.
		return connCode;
	}

	/**
	 * 设置连接的状态
	 * @param connCode
	 */
	public void setnConnCode(int connCode){
		this.connCode=connCode;
	}
	
	/**
	 * @return the strDeviceName
	 */
	public String getStrDeviceName() {
		return strDeviceName;
	}

	/**
	 * @param strDeviceName the strDeviceName to set
	 */
	public void setStrDeviceName(String strDeviceName) {
		this.strDeviceName = strDeviceName;
	}

	/**
	 * @return the strDeviceAddress
	 */
	public String getStrDeviceAddress() {
		return strDeviceAddress;
	}

	/**
	 * @param strDeviceAddress the strDeviceAddress to set
	 */
	public void setStrDeviceAddress(String strDeviceAddress) {
		this.strDeviceAddress = strDeviceAddress;
	}

	/**
	 * @return the device
	 */
	public BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * @param device the device to set
	 */
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	
	
	/**
	 * @return the connCode
	 */
	public int getConnCode() {
		return connCode;
	}

	/**
	 * @param connCode the connCode to set
	 */
	public void setConnCode(int connCode) {
		this.connCode = connCode;
	}

	/**
	 * @return the nType
	 */
	public int getnType() {
		return nType;
	}
	
	/**
	 * 当前获取的数据
	 * @return the data
	 */
	public byte[] getData() {
		// Returns the stored array itself, not a copy. setData likewise keeps the caller's array,
		// so changes on either side are seen by both.
		return data;
	}

	/**
	 * 设置当前的数据
	 * @param data the data to set
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * set the type of message
	 * @param nType the nType to set
	 */
	public void setnType(int nType) {
		this.nType = nType;
	}

	/**
	 * @return the nErrorCode
	 */
	public int getnErrorCode() {
		return nErrorCode;
	}

	/**
	 * @param nErrorCode
	 *            the nErrorCode to set
	 */
	public void setnErrorCode(int nErrorCode) {
		this.nErrorCode = nErrorCode;
	}

	/**
	 * @return the nEyeValue
	 */
	public int getnEyeValue() {
		return nEyeValue;
	}

	/**
	 * @param nEyeValue
	 *            the nEyeValue to set
	 */
	public void setnEyeValue(int nEyeValue) {
		this.nEyeValue = nEyeValue;
	}

	/**
	 * @return the arrScan
	 */
	public List getArrScan() {
		// Raw List whose element type is not fixed here. It stays null until set.
		return arrScan;
	}

	/**
	 * @param arrScan
	 *            the arrScan to set
	 */
	public void setArrScan(List arrScan) {
		this.arrScan = arrScan;
	}

	/**
	 * @return the eegData
	 */
	public IxvidorEEG getEegData() {
		// Stays null until set. EgoxModelHandler sets it only for parsed EEG messages.
		return eegData;
	}

	/**
	 * @param eegData
	 *            the eegData to set
	 */
	public void setEegData(IxvidorEEG eegData) {
		this.eegData = eegData;
	}

	@Override
	public String toString() {
		// Only the four int fields are included, separated by commas, e.g. connCode 2, nType 101
		// and the rest 0 give {"nConnCode":2,"nType":101,"nErrorCode":0,"nEyeValue":0}.
		return "{" + "\"nConnCode\":" + connCode +

		",\"nType\":" + nType + ",\"nErrorCode\":" + nErrorCode +

		",\"nEyeValue\":" + nEyeValue +

		"}";
	}
}
