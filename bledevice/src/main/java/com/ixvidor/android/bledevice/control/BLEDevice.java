/*
 * Runs Bluetooth LE for the app as a single shared object: it checks platform, location and
 * adapter state, runs timed scan cycles, and opens and tracks BleConnection objects by device
 * address. Results and error codes go to every Handler registered by key, as Message objects whose
 * what field is the event and whose obj is usually an IxvidorModel. The adapter is only assigned
 * in InitBle, so without that call startScanning only reports BLE_ERROR_BLUETOOTH_NOSUPPORT; on
 * API 21 and later InitBle also builds the filters, settings and ScanCallback used by each scan. A
 * cycle runs startScanning, then ScanEndTask stops it after scanDuration, then DelayedScanTask
 * starts the next one after scanDelay, all posted on the shared handler. The constructor registers
 * a location-setting observer and an adapter-state receiver, which OnDestory removes.
 */
package com.ixvidor.android.bledevice.control;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixvidor.android.bledevice.model.IxvidorModel;
import com.ixvidor.android.bledevice.util.IxvidorConfig;
import com.ixvidor.android.bledevice.util.IxvidorUtil;
import com.ixvidor.android.bledevice.util.PublicPrintLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BLEDevice implements BluetoothAdapter.LeScanCallback {
	/**
	 * 系统提供的主从设备监听UUID
	 */
	public final UUID SYSTEM_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * 蓝牙扫描的设备
	 */
	BluetoothAdapter adapter = null;
	private static BLEDevice instance = null;
	private Activity activity = null;
	private String scanKey = "";
	private BluetoothManager bluetoothManager = null;

	private ScanCallback scanCallback = null;

	/**
	 * Timer handler shared by the scan tasks; it is a MainHandler, so the tasks run on the thread
	 * that first called getInstance.
	 */
	Handler handler;
	/**
	 * True from a start call until StopScan or onScanFailed clears it; it stays true during the
	 * pause between cycles, because ScanEndTask does not clear it.
	 */
	boolean scanning = false;
	private BroadcastReceiver bluetoothReceiver;
	private final ContentObserver gpsObserver;
	LocationManager locationManager;
	/**
	 * List handed to each BleConnection.connect; findConnection and IsConnected search it, and
	 * BLEDevice itself never adds to it.
	 */
	private ArrayList connections = null;
	private int scanMode = IxvidorUtil.SCAN_MODE_BALANCED;
	/**
	 * Key to Handler; each notification goes to every value, in HashMap order.
	 */
	private Map handlers = null;
	/**
	 * Address to the latest BleConnection made by Connect; only isBleServiceConnState reads it.
	 */
	private Map connectionMap = new HashMap();

	/**
	 * Only the first call's activity is kept; later calls return the same object and ignore their
	 * argument. The connections list is created here, not in the constructor.
	 */
	public static BLEDevice getInstance(Activity activity) {
		if (instance == null) {
			instance = new BLEDevice(activity);
			instance.connections = new ArrayList();
		}

		return instance;
	}

	/**
	 * The first handler stored under a key is kept; a later call with the same key is ignored
	 * rather than replacing it.
	 */
	public void RegistHandle(Handler actHandler, String key) {
		Set entrySet = handlers.entrySet();
		for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry next = (Map.Entry)iterator.next();
			if (key.equals(next.getKey())) {
				return;
			}
		}
		PublicPrintLog.onPrintlnSystemLn("注册了一个handler..." + key);
		handlers.put(key, actHandler);
	}
	
	/**
	 * 获取当前程序的版本
	 */
	public String GetVersion() {
		return IxvidorUtil.getVersionCode(activity);
	}

	/**
	 * Removes both pending scan timers so an old stop or restart cannot act on a new cycle;
	 * StartScan with timing, StopScan and ScanEndTask call it.
	 */
	final void cancelScanTimers() {
		handler.removeCallbacks(restartScanTask);
		handler.removeCallbacks(stopScanTask);
	}

	/**
	 * 通知该handler数据
	 */
	void notifyHandlers(Object msg, int what) {
		// A null payload is dropped with only a log line, so no handler is told anything.
		if (msg == null) {
			PublicPrintLog.onPrintlnSystemLn("回传的消息是空的..." + what + "  msg = " + msg);
			return;
		}
		Set entrySet = handlers.entrySet();
		for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry)iterator.next();
			PublicPrintLog.onPrintlnLogD("发送的消息内容..." + msg);
			BLEDevice.sendMessage(msg, what, (Handler)entry.getValue());
		}
	}

	/**
	 * Integer payloads are wrapped in a IxvidorModel with type and error code both set to the
	 * value, so 2 becomes nType 2 and nErrorCode 2. Other objects are passed through unchanged.
	 */
	private static void sendMessage(Object obj, int what, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		if (obj instanceof Integer) {
			int intMsg = (Integer)obj;
			IxvidorModel model = new IxvidorModel();
			model.setnType(intMsg);
			model.setnErrorCode(intMsg);
			msg.obj = model;
		} else {
			msg.obj = obj;
		}
		msg.sendToTarget();
	}

	/**
	 * Callback of the startLeScan path below API 21; every advertisement, including repeats from
	 * one device, is forwarded.
	 */
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		notifyDeviceFound(device);

	}

	/**
	 * 重新开始扫描
	 */
	final boolean restartScan() {
		// Resets timing to the defaults (10 s scan, 3 s pause), so custom StartScan timing holds
		// only for its first cycle. Returns false when starting the scan threw.
		try {
			scanDuration = defaultScanDuration;
			scanDelay = defaultScanDelay;
			// The result of startScanning is not checked, so with no adapter this still schedules
			// the stop and returns true after the error notification.
			startScanning(0);
			scheduleStopScan();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Each handler gets its own new IxvidorModel holding only the device, with what set to
	 * IXVIDOR_MSG_BLE_SCAN_RES.
	 */
	void notifyDeviceFound(BluetoothDevice device) {
		Set entrySet = handlers.entrySet();
		for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry next = (Map.Entry)iterator.next();
			Handler value = (Handler)next.getValue();
			Message msg = value.obtainMessage();
			IxvidorModel model = new IxvidorModel();
			model.setDevice(device);
			msg.obj = model;
			msg.what = IxvidorConfig.IXVIDOR_MSG_BLE_SCAN_RES;
			msg.sendToTarget();
		}
	}

	/**
	 * Matches on whichever of name and address is non-empty, or on both when both are given, and
	 * returns the first match in list order. For example an empty name with an address given
	 * compares addresses only; a null device name never equals a non-empty name.
	 */
	private BleConnection findConnection(String name, String address) {
		if (connections == null || connections.size() <= 0) {
			return null;
		}
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(address)) {
			return null;
		}

		for (int i = 0; i < connections.size(); i++) {
			BluetoothDevice device = ((BleConnection)connections.get(i)).getDevice();
			// 2为空
			if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(address)) {
				if (name.equals(device.getName())) {
					return (BleConnection)connections.get(i);
				}
			} else if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
				if (device.getAddress().equals(address)) {
					return (BleConnection)connections.get(i);
				}
			} else {
				if (device.getAddress().equals(address) && name.equals(device.getName())) {
					return (BleConnection)connections.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * True when no stored connection is in STATE_CONNECTING, including when Connect was never
	 * called. Nothing removes entries from connectionMap, so a connection's last state keeps
	 * counting after it disconnects.
	 */
	public boolean isBleServiceConnState() {
		PublicPrintLog.onPrintlnSystemLn("连接状态查询...." + connectionMap.size());
		if (null == connectionMap || connectionMap.size()<=0) {
			return true;
		}
		
		Set entrySet = connectionMap.entrySet();
		for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry)iterator.next();
			BleConnection value = (BleConnection)entry.getValue();
			if (null != value && value.getState() == IxvidorConfig.STATE_CONNECTING) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The handler and both scan tasks are built before anything can post them; then the object
	 * registers for changes to the allowed location providers setting and for adapter on/off
	 * broadcasts on the given activity.
	 */
	private BLEDevice(Activity activity) {
		super();
		handlers = new HashMap();
		handler = new MainHandler(this);
		stopScanTask = new ScanEndTask(this);
		restartScanTask = new DelayedScanTask(this);
		gpsObserver = new GpsStateObserver(this, null);
		bluetoothReceiver = new BluetoothStateReceiver(this);
		this.activity = activity;
		locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		activity.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
			false, gpsObserver);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		activity.registerReceiver(bluetoothReceiver, intentFilter);
	}

	private Runnable stopScanTask;
	Runnable restartScanTask;
	/**
	 * Defaults of 10000 ms scanning and a 3000 ms pause; restartScan copies them back every cycle.
	 */
	private long defaultScanDuration = 10000L;
	private long scanDuration = defaultScanDuration;
	private long defaultScanDelay = 3000L;
	long scanDelay = defaultScanDelay;
	/**
	 * Built once by InitBle on API 21 and later; the single filter comes from an empty builder and
	 * so matches every device.
	 */
	private List scanFilters = null;
	private ScanFilter.Builder filterBuilder = null;
	private ScanFilter scanFilter = null;
	private ScanSettings scanSettings = null;

	/**
	 * The static instance stays set, so a later getInstance returns this object without its
	 * observer or receiver.
	 */
	public void OnDestory() {
		try {
			activity.getContentResolver().unregisterContentObserver(gpsObserver);
			activity.unregisterReceiver(bluetoothReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ResetBLE() {
		IxvidorUtil.releaseBleScanClient();
	}

	/**
	 * Stops at the first failing check and reports one code: no BLE below API 18 or no manager,
	 * raw code 3 when neither GPS nor network location is on, no adapter, or a disabled adapter.
	 * In the last case it asks the adapter to enable and returns; because adapter is already
	 * stored, the next call, such as the one BluetoothStateReceiver makes on STATE_ON, skips the
	 * adapter checks and builds the scan objects.
	 */
	@TargetApi(21)
	public void InitBle() {
		if (Build.VERSION.SDK_INT < 18) {
			notifyHandlers(IxvidorConfig.BLE_ERROR_BLUETOOTH_NOSUPPORT, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
			return;
		}
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager)activity.getSystemService(Context.BLUETOOTH_SERVICE);
		}

		if (bluetoothManager == null) {
			notifyHandlers(IxvidorConfig.BLE_ERROR_BLUETOOTH_NOSUPPORT, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
			return;
		}

		// 判断是否开启了GPS或者网络
		LocationManager locationService = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationService.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean isAvailable = gpsEnabled || networkEnabled;
		if (!isAvailable) {
			notifyHandlers(3, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
			return;
		}
		if (adapter == null) {
			adapter = bluetoothManager.getAdapter();

			if (adapter == null) {
				notifyHandlers(IxvidorConfig.BLE_ERROR_BLUETOOTH_NOSUPPORT, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
				return;
			}

			if (!adapter.isEnabled()) {
				notifyHandlers(IxvidorConfig.BLE_ERROR_BLUETOOTH_INVALID, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
				adapter.enable();
				return;
			}

		}
		if (Build.VERSION.SDK_INT >= 21) {
			// Scan objects are built only once; a later scanMode change reaches scanSettings only
			// through StartScan with timing.
			if (filterBuilder == null) {
				filterBuilder = new ScanFilter.Builder();

				if (scanFilters == null)
					scanFilters = new ArrayList();
				else {
					scanFilters.clear();
				}

				scanFilter = filterBuilder.build();
				scanFilters.add(scanFilter);
				scanSettings = new ScanSettings.Builder()
					.setScanMode(scanMode).build();
				scanCallback = new ScanResultCallback(this);
			}
		}
	}

	/**
	 * Uses the same matching as findConnection but skips null entries and entries without a
	 * device, and returns the first match's connected flag; false when nothing matches.
	 */
	public boolean IsConnected(String name, String address) {
		if (connections == null || connections.size() <= 0) {
			return false;
		}
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(address)) {
			return false;
		}

		for (int i = 0; i < connections.size(); i++) {
			BleConnection bleConnection = (BleConnection)connections.get(i);
			if (null == bleConnection) {
				continue;
			}

			if (null == bleConnection.getDevice()) {
				continue;
			}

			BluetoothDevice device = bleConnection.getDevice();
			// 2为空
			if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(address)) {
				if (name.equals(device.getName())) {
					return bleConnection.isConnected();
				}
			} else if (TextUtils.isEmpty(name)
				&& !TextUtils.isEmpty(address)) {
				if (device.getAddress().equals(address)) {
					return bleConnection.isConnected();
				}
			} else {
				if (device.getAddress().equals(address)
					&& name.equals(device.getName())) {
					return bleConnection.isConnected();
				}
			}
		}

		return false;
	}

	/**
	 * Returns 0 if a scan is already running, otherwise 1 after starting a cycle with default
	 * timing, or -1 when starting it threw.
	 */
	public int StartScan() {
		if (scanning)
			return 0;
		else {
			return restartScan() ? 1 : -1;
		}
	}

	/**
	 * Times are in seconds: StartScan(5, 2, m) gives 5000 ms of scanning, then a 2000 ms pause,
	 * for the first cycle only, since restartScan reverts to the defaults. The values and settings
	 * are stored even when a scan is running and 0 is returned; the pending ScanEndTask then reads
	 * the new pause.
	 */
	public int StartScan(int scanTime, int scanDelay, int model) {
		try {
			scanDuration = scanTime * 1000;
			this.scanDelay = scanDelay * 1000;
			scanMode = model;

			if (Build.VERSION.SDK_INT >= 21) {
				scanSettings = new ScanSettings.Builder()
					.setScanMode(scanMode).build();
			}

			if (scanning) {
				return 0;
			} else {
				cancelScanTimers();

				startScanning(0);

				scheduleStopScan();

				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void StopScan() {
		// With scanDelay at 0, ScanEndTask posts no restart until a StartScan call sets a delay
		// again.
		scanDelay = 0L;

		cancelScanTimers();

		stopScanning();

		scanning = false;
	}

	/**
	 * Disconnects the first connection matching name and/or address and does nothing when none
	 * matches; the connection stays in connections and connectionMap.
	 */
	public void DisConnect(String name, String address) {
		if (connections == null || connections.size() <= 0) {
			return;
		}
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(address)) {
			return;
		}

		BleConnection findConnection = findConnection(name, address);
		if (null != findConnection) {
			findConnection.disconnect();
		}

	}

	/**
	 * Both serviceUUID and address are required; if either is empty, code 6 is sent and -1
	 * returned. The new connection replaces any entry stored under the same address.
	 */
	public int Connect(String address, String serviceUUID, String writeUuid, String characteristicUuid, String readUuid, Handler activityHandler) {
		try {
			if (TextUtils.isEmpty(address) || TextUtils.isEmpty(serviceUUID)) {
				notifyHandlers(IxvidorConfig.BLE_ERROR_CONN_PARAMS, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
				return -1;
			}

			// Only an entry for this address that already has a device blocks a new connection; an
			// entry whose device is still null does not.
			if (connections != null && connections.size() > 0) {
				BleConnection findConnection = findConnection(null, address);
				if (null != findConnection && findConnection.getDevice() != null) {
					PublicPrintLog.onPrintlnSystemLn("该设备已被连接，无需继续连接" + address);
					return -1;
				}
			}

			PublicPrintLog.onPrintlnSystemLn("当前已连接的设备数:" + connections.size() + "  mac = " + address);

			// The new connection reports to activityHandler only, not to the handlers registered
			// with RegistHandle.
			BleConnection bleConnection = new BleConnection(activity, adapter,
					bluetoothManager);

			bleConnection.setHandler(activityHandler);

			connectionMap.put(address, bleConnection);

			// 0 means connectGatt started; an invalid mac makes getRemoteDevice throw, which ends
			// in the catch and returns -1.
			return bleConnection.connect(address, serviceUUID, writeUuid, characteristicUuid, readUuid, connections);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * True means a matching connection was found, not that data was written: writeData does
	 * nothing when no write characteristic is set.
	 */
	public boolean SendDataBin(String name, String address, byte[] sendBuf) {
		BleConnection findConnection = findConnection(name, address);

		if (findConnection != null) {
			findConnection.writeData(sendBuf);
			return true;
		}
		return false;
	}

	public boolean SendDataString(String name, String address, String sendString) {
		// Encodes with the platform default charset.
		byte[] sendBuf = sendString.getBytes();
		return SendDataBin(name, address, sendBuf);
	}

	public boolean IsScaning() {
		return scanning;
	}

	/**
	 * Does nothing unless scanning is true, and never clears the flag itself.
	 */
	final void stopScanning() {
		try {
			if (adapter != null && scanning) {
				if (Build.VERSION.SDK_INT < 21) {
					adapter.stopLeScan(this);
				} else {
					adapter.getBluetoothLeScanner().stopScan(scanCallback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ScanEndTask is posted with scanDuration as it stands at this moment.
	 */
	private void scheduleStopScan() {
		handler.postDelayed(stopScanTask, scanDuration);
	}

	/**
	 * Sends BLE_ERROR_BLUETOOTH_NOSUPPORT and returns false when InitBle has not stored an
	 * adapter. On API 21 and later it passes the filters, settings and callback that InitBle
	 * built.
	 */
	private boolean startScanning(int nFilterType) {
		scanKey = "";
		PublicPrintLog.onPrintlnLog("开始扫描...." + adapter);
		if (adapter == null) {
			notifyHandlers(IxvidorConfig.BLE_ERROR_BLUETOOTH_NOSUPPORT, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
			return false;
		} else {
			if (Build.VERSION.SDK_INT >= 21) {
				BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
				bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
			} else {
				adapter.startLeScan(this);
			}
			// Set after the scan call, so that a call that throws leaves no scan marked active.
			scanning = true;
			return true;
		}
	}
}
