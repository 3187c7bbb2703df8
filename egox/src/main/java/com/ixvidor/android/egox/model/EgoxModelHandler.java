package com.ixvidor.android.egox.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixvidor.android.eeg.DataParser;
import com.ixvidor.android.eeg.EEGData;
import com.ixvidor.android.egox.util.EgoXConfig;
import com.ixvidor.android.egox.util.EgoxUtil;

/**
 * Runs on the Looper of the thread that built the IxvidorEgoxModel. It turns parser messages into
 * model updates, or into EgoxModel messages for targetHandler.
 */
final class EgoxModelHandler extends Handler {
	private IxvidorEgoxModel model;
	/**
	 * 接收到处理后的数据 的句柄
	 */
	private Handler targetHandler;

	EgoxModelHandler(IxvidorEgoxModel model, Looper looper, Handler targetHandler) {
		super(looper);
		this.model = model;
		this.targetHandler = targetHandler;

	}

	/**
	 * 数据处理方法
	 * 
	 * @param msg
	 */
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.w("EGOXSDK", msg.what + "接收到的其他消息指令.." + msg.arg1 + "  其他数据:" + msg.obj);
		// These are the parser's codes, not EgoXConfig's. Any other code is only logged.
		switch (msg.what) {
		//解析后的EEG数据
		case DataParser.MESSAGE_EEG: {
			EEGData data = (EEGData) msg.obj;

			
			if (data != null) {
				EgoxModel msgmodel = new EgoxModel();
				msgmodel.setEegData(EgoxUtil.getEegData(data));
				//设置当前的设备的名称和地址
				msgmodel.setStrDeviceName(model.strDeviceName);
				msgmodel.setStrDeviceAddress(model.strDeviceAddress);
				
				
				// Obtained from targetHandler, so the EgoxModel is delivered on that handler's
				// thread.
				Message message = this.targetHandler.obtainMessage();
				message.obj = msgmodel;
				message.what = EgoXConfig.IXVIDOR_MSG_EGOX_EEG;
				message.sendToTarget();
			}
		}
			break;
		case DataParser.MESSAGE_VERSION:// 获得设备软件版本
			// A null obj is stored as "", so model strings never become null on this path. An obj
			// that is not a String throws ClassCastException.
			model.setStrDeviceVer(msg.obj != null ? (String) msg.obj : "");
			break;
		case DataParser.MESSAGE_BATTERY:// 电池电量
			model.setnBatteryInfo(msg.arg1);
			break;
		case DataParser.MESSAGE_BLE_MAC: // 目前是蓝牙地址
			model.setStrDeviceAddress(msg.obj != null ? (String) msg.obj : "");
			// The same string is stored both as the address and as the BLE version.
			model.setStrBleVer(msg.obj != null ? (String) msg.obj : "");
			break;
		case DataParser.MESSAGE_MODEL:
			model.setStrDeviceModel(msg.obj != null ? (String) msg.obj : "");
			break;
		case DataParser.MESSAGE_SN:
			model.setStrDeviceSn(msg.obj != null ? (String) msg.obj : "");
			break;

		}
	}

}
