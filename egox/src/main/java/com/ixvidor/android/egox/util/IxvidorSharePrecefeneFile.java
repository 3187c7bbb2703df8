/*
 * Keeps the list of bound devices as one string under a fixed key in a private SharedPreferences
 * file. The file is named by the constructor argument, or by a default name when that argument is
 * empty.
 */
package com.ixvidor.android.egox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class IxvidorSharePrecefeneFile {

	 private SharedPreferences sharedPreferences ;
	 
	 private SharedPreferences.Editor editor = null;
	 
	 private String defaultFileName = "ixvidor.egoxble.sdk.file";
	 
	 /**
	  * 用于保存已绑定到该手机的设备的key
	  */
	 private String bindDeviceKey = "bind_device_list";
	 
	 public IxvidorSharePrecefeneFile(Context context,String strFileName){
		 // A null or empty file name falls back to defaultFileName.
		 sharedPreferences = context.getSharedPreferences(TextUtils.isEmpty(strFileName)?defaultFileName:strFileName,
					Context.MODE_PRIVATE); 
		 editor = sharedPreferences.edit();
	 }
	
	 /**
	  * 保存跟该手机具有绑定关系的设备列表
	  * @param strDeviceList
	  */
	 public void saveBindDeviceList(String strDeviceList){
		 editor.putString(bindDeviceKey, strDeviceList);
		 // Overwrites any earlier list; commit writes synchronously before returning.
		 editor.commit();
	 }
	 
	 /**
	  * 获取跟该手机具有绑定关系的设备列表
	  */
	 public String getBindDeviceList(){
		 // Returns "" when nothing has been saved yet.
		 return sharedPreferences.getString(bindDeviceKey, "");
	 }
}
