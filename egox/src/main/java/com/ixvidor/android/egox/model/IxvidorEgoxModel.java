package com.ixvidor.android.egox.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvidor.android.eeg.DataParser;

/**
 * Per-device state built up from parser messages by EgoxModelHandler, plus the DataParser that
 * feeds it.
 */
public class IxvidorEgoxModel {
	/**
	 * 电池电量
	 */
	private int nBatteryInfo = 0;
	/**
	 * 设备型号
	 */
	private String strDeviceModel = "";
	/**
	 * 设备的SN
	 */
	private String strDeviceSn = "";
	/**
	 * 设备软件版本
	 */
	private String strDeviceVer = "";
	/**
	 * 蓝牙版本号
	 */
	private String strBleVer = "";
	/**
	 * These two fields are package-private because EgoxModelHandler reads them directly. That read
	 * skips the colon formatting done in getStrDeviceAddress.
	 */
	String strDeviceName="";
	String strDeviceAddress = "";
	
	private DataParser parser = new DataParser();

	public IxvidorEgoxModel(Handler mHandle) {
		super();
		// Must be built on a thread that has a Looper. Looper.myLooper() returns null otherwise
		// and the handler cannot be created. Parser results are then handled on that thread.
		parser.SetHandle(new EgoxModelHandler(this, Looper.myLooper(), mHandle));
	}

	/**
	 * 获取对应的解析EEG蓝牙数据的解析类
	 * @return
	 */
	public DataParser getParser() {
		return parser;
	}

	/**
	 * 获取设备的名称 
	 * @return
	 */
	public String getStrDeviceName() {
		return strDeviceName;
	}

	/**
	 * 设置设备的名称
	 * @param strDeviceName
	 */
	public void setStrDeviceName(String strDeviceName) {
		this.strDeviceName = strDeviceName;
	}

	/**
	 * 获取设备的蓝牙地址(格式 00:00:00:00:00:00)
	 * @return the strDeviceAddress
	 */
	public String getStrDeviceAddress() {
		// A bare 12-character address gets colons, e.g. "0011AABBCCDD" becomes
		// "00:11:AA:BB:CC:DD". The result is written back, so later calls return it as is. Fewer
		// than 12 characters throws StringIndexOutOfBoundsException, and characters past the
		// twelfth are dropped.
		if (!TextUtils.isEmpty(strDeviceAddress) && strDeviceAddress.contains(":") == false) {
			String result = "";
			for (int i = 0; i < 6; i++) {
				String strValue = strDeviceAddress.substring(i * 2, (i + 1) * 2);
				result += strValue + ((i == 5) ? "" : ":");
			}
			strDeviceAddress = result;
		}
		return strDeviceAddress;
	}

	/**
	 * 设置设备的蓝牙地址
	 * @param strDeviceAddress the strDeviceAddress to set
	 */
	public void setStrDeviceAddress(String strDeviceAddress) {
		this.strDeviceAddress = strDeviceAddress;
	}

	/**
	 * 获取电池电量
	 * @return the nBatteryInfo
	 */
	public int getnBatteryInfo() {
		return nBatteryInfo;
	}

	/**
	 * 设置电池电量
	 * @param nBatteryInfo the nBatteryInfo to set
	 */
	public void setnBatteryInfo(int nBatteryInfo) {
		this.nBatteryInfo = nBatteryInfo;
	}

	/**
	 * 获取设备的型号
	 * @return the strDeviceModel
	 */
	public String getStrDeviceModel() {
		return strDeviceModel;
	}

	/**
	 * 设置设备的型号
	 * @param strDeviceModel the strDeviceModel to set
	 */
	public void setStrDeviceModel(String strDeviceModel) {
		this.strDeviceModel = strDeviceModel;
	}

	/**
	 * 获取设备的SN号
	 * @return the strDeviceSn
	 */
	public String getStrDeviceSn() {
		return strDeviceSn;
	}

	/**
	 * 设置设备的SN号
	 * @param strDeviceSn the strDeviceSn to set
	 */
	public void setStrDeviceSn(String strDeviceSn) {
		this.strDeviceSn = strDeviceSn;
	}

	/**
	 * 获取设备固件版本
	 * @return the strDeviceVer
	 */
	public String getStrDeviceVer() {
		return strDeviceVer;
	}

	/**
	 * 设置设备固件版本
	 * @param strDeviceVer the strDeviceVer to set
	 */
	public void setStrDeviceVer(String strDeviceVer) {
		this.strDeviceVer = strDeviceVer;
	}

	/**
	 * 获取设备的蓝牙软件版本
	 * @return the strBleVer
	 */
	public String getStrBleVer() {
		return strBleVer;
	}

	/**
	 * 设置设备的蓝牙版本
	 * @param strBleVer the strBleVer to set
	 */
	public void setStrBleVer(String strBleVer) {
		this.strBleVer = strBleVer;
	}

	
}
