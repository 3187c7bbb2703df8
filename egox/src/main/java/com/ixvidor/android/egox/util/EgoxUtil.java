/*
 * Static helpers used by the egox model code: emptiness checks on strings, reading this app's
 * version through PackageManager, copying a parser EEGData into an IxvidorEEG, and looking up a
 * IxvidorEgoxModel in a map by key. EgoxModelHandler calls getEegData for every parsed EEG packet
 * and sends the result on to its target handler inside an EgoxModel.
 */
package com.ixvidor.android.egox.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.ixvidor.android.bledevice.util.PublicPrintLog;
import com.ixvidor.android.eeg.EEGData;
import com.ixvidor.android.egox.model.IxvidorEEG;
import com.ixvidor.android.egox.model.IxvidorEgoxModel;

import java.util.Map;

public class EgoxUtil {

	public static byte[] isValidData(byte[] data) {
		return null;
	}

	/**
	 * Turns a null or empty string into "" so callers always get a non-null value; any other
	 * string comes back unchanged, e.g. "abc" stays "abc".
	 */
	public static String getFormatString(String str) {
		if (IsEmpty(str)) {
			return "";
		}

		return str;
	}

	public static boolean IsEmpty(String str) {
		// TextUtils.isEmpty counts null and zero length as empty, so a string of only spaces such
		// as " " is not empty here.
		if (str == null || str == "" || TextUtils.isEmpty(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * * 获取应用程序版本（bCode 为 true 时为 versionCode，否则为 versionName）
	 * 
	 * @param context
	 * @param bCode
	 * @return 当前应用的版本
	 */
	public static String getVersionCode(Context context, boolean bCode) {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String version = "";
			// With bCode true the int versionCode becomes decimal text, e.g. 12 gives "12";
			// otherwise versionName is returned as the package reports it.
			if (bCode) {
				version = info.versionCode + "";
			} else {
				version = info.versionName;
			}

			return version;
		} catch (NameNotFoundException e) {
			// When the package is not found, the stack trace is printed and the method falls
			// through to return "".
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * * 获取应用程序版本（versionName）
	 * 
	 * @param context
	 * @return 当前应用的版本名称
	 */
	public static String getVersionCode(Context context) {
		// The one-argument form always asks for the versionName.
		return getVersionCode(context, false);
	}

	/**
	 * 数据转换，将Native 发送过来的EEG数据转换为项目内部实体类数据
	 * 
	 * @param data
	 * @return
	 */
	public static IxvidorEEG getEegData(EEGData data) {
		// EgoxModelHandler checks for null before calling, but other callers get null back for
		// null input.
		if (data == null) {
			return null;
		}
		IxvidorEEG eegData = new IxvidorEEG();
		eegData.setDelta(data.getDelta());
		eegData.setHighAlpha(data.getHighAlpha());
		eegData.setHighBeta(data.getHighBeta());
		eegData.setLowAlpha(data.getLowAlpha());
		eegData.setLowBeta(data.getLowBeta());
		eegData.setLowGamma(data.getLowGamma());
		eegData.setMidGamma(data.getMidGamma());
		eegData.setTheta(data.getTheta());
		eegData.setMeditation(data.getMeditation());
		eegData.setAttention(data.getAttention());
		eegData.setSignal(data.getSignal());
		
		//包序号
		eegData.setTabid(data.getTableID());
		//eegData 数据
		eegData.setThetaS(data.getThetaS());
		eegData.setMidGammaS(data.getMidGammaS());
		eegData.setLowGammaS(data.getLowGammaS());
		eegData.setLowBetaS(data.getLowBetaS());
		eegData.setLowAlphaS(data.getLowAlphaS());
		eegData.setHighBetaS(data.getHighBetaS());
		eegData.setHighAlphaS(data.getHighAlphaS());
		eegData.setDeltaS(data.getDeltaS());
		// Logs the packet's table id on every conversion.
		PublicPrintLog.onPrintlnLog("接收到的蓝牙数据，查看tabid = "+data.getTableID());
		return eegData;
	}

	/**
	 * 获取匹配关系的绑定设备
	 * @return
	 */
	public static IxvidorEgoxModel getMatchDevice(Map map,String strKey){
		// A null map or an empty key returns null without a lookup.
		if(map == null || TextUtils.isEmpty(strKey)){
			return null;
		}
		
		// Null when the key is absent. A value that is not a IxvidorEgoxModel throws
		// ClassCastException.
		return (IxvidorEgoxModel) map.get(strKey);
	}
}
