/*
 * Holds one GATT client link to a single remote device, created by BLEDevice.Connect. connect
 * stores the UUIDs and the shared connections list, marks the state as connecting and starts
 * connectGatt with a BleGattCallback bound to this object; later progress arrives through that
 * callback. writeData and disconnect act on the stored gatt and write characteristic, and every
 * message goes to the one Handler set with setHandler.
 */
package com.ixvidor.android.bledevice.control;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixvidor.android.bledevice.model.IxvidorModel;
import com.ixvidor.android.bledevice.util.IxvidorConfig;
import com.ixvidor.android.bledevice.util.PublicPrintLog;

import java.util.ArrayList;
import java.util.UUID;

final class BleConnection {
	/**
	 * Default UUIDs, replaced by every connect call that gets past its parameter and adapter
	 * checks.
	 */
	String serviceUuid = "00001806-0000-1000-8000-00805f9b34fb";
	String characteristicUuid = "00002a20-0000-1000-8000-00805f9b34fb";
	String readUuid = "00002a19-0000-1000-8000-00805f9b34fb";
	String writeUuid = "00002a19-0000-1000-8000-00805f9b34fb";
	/**
	 * 系统提供的主从设备监听UUID
	 */
	public final UUID descriptorUuid = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private Context context = null;
	private BluetoothAdapter adapter = null;
	private BluetoothManager manager = null;
	/**
	 * Replaced by each connect and cleared by disconnect; writeData also needs writeCharacteristic
	 * to be set before it does anything.
	 */
	BluetoothGatt gatt = null;
	BluetoothGattService service;
	BluetoothGattCharacteristic writeCharacteristic;
	BluetoothGattCharacteristic notifyCharacteristic;

	private Handler handler = null;

	BluetoothDevice device;

	boolean connected = false;
	/**
	 * Set to STATE_CONNECTING by connect; BLEDevice.isBleServiceConnState reads it.
	 */
	int state = 0;
	/**
	 * The BLEDevice connections list, passed in by connect.
	 */
	ArrayList connectedList = null;

	private BluetoothGattCallback gattCallback = new BleGattCallback(this);

	void sendMessage(Object obj, int what) {
		// Dropped when obj or handler is null. Integer payloads become a IxvidorModel with type and
		// error code set to the same value.
		if ((obj == null) || (handler == null)) {
			PublicPrintLog.onPrintlnSystemLn("蓝牙消息传出失败");
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		if (obj instanceof Integer) {
			IxvidorModel cModel = new IxvidorModel();
			int code = (Integer) obj;
			cModel.setnType(code);
			cModel.setnErrorCode(code);
			msg.obj = cModel;
		} else
			msg.obj = obj;
		msg.sendToTarget();
	}

	public BleConnection(Activity activity,
			BluetoothAdapter mBluetoothAdapter,
			BluetoothManager mBluetoothManager) {
		this.context = activity;
		this.adapter = mBluetoothAdapter;
		this.manager = mBluetoothManager;

		// The handler is always null while the constructor runs, because setHandler can only be
		// called afterwards, so sendMessage drops this message.
		if (manager == null || adapter == null) {
			sendMessage(IxvidorConfig.BLE_ERROR_BLUETOOTH_INVALID, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
		}
	}

	public final void setHandler(Handler aHandler) {
		this.handler = aHandler;
	}

	public final boolean isConnected() {
		return connected;
	}

	public final BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * Returns 5 for an empty mac or service or an unknown device, -2 when there is no adapter, and
	 * 0 once connectGatt has started. The outcome arrives through BleGattCallback. Any earlier gatt
	 * is disconnected first.
	 */
	public final int connect(String mac, String serviceUUID,
			String writeUUID, String characteristicUUID, String readUUID,
			ArrayList deviceList) {
		if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(serviceUUID)) {
			return IxvidorConfig.BLE_ERROR_CONN_FAIL;
		}
		if (adapter == null) {
			sendMessage(IxvidorConfig.BLE_ERROR_BLUETOOTH_INVALID, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
			return -2;
		}

		this.connectedList = deviceList;

		this.serviceUuid = serviceUUID;
		this.characteristicUuid = characteristicUUID;
		this.writeUuid = writeUUID;
		this.readUuid = readUUID;

		// This local variable shadows the device field, which connect leaves unchanged.
		BluetoothDevice device = adapter.getRemoteDevice(mac);

		if (device != null) {
			// An earlier link is disconnected before its gatt reference is overwritten.
			if (gatt != null) {
				gatt.disconnect();
			}
			state = IxvidorConfig.STATE_CONNECTING;

			// autoConnect false asks for a direct connection attempt; the returned gatt is kept
			// before the callback reports any result.
			gatt = device.connectGatt(context, false, gattCallback);

			return 0;
		}

		return IxvidorConfig.BLE_ERROR_CONN_FAIL;
	}

	public final int getState() {
		return state;
	}

	/**
	 * With null data or no write characteristic the call does nothing, and the result of
	 * writeCharacteristic is not checked.
	 */
	public final void writeData(byte[] data) {
		if ((data != null) && (writeCharacteristic != null)) {
			writeCharacteristic.setValue(data);

			gatt.writeCharacteristic(writeCharacteristic);
		}
	}

	public final void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
			// Cleared so that a repeated call or a later write does nothing. The connected flag is
			// not changed here.
			gatt = null;
			writeCharacteristic = null;
		}
	}
}
