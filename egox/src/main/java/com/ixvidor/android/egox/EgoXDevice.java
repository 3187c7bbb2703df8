package com.ixvidor.android.egox;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixvidor.android.bledevice.control.BLEDevice;
import com.ixvidor.android.bledevice.model.IxvidorModel;
import com.ixvidor.android.bledevice.util.IxvidorConfig;
import com.ixvidor.android.bledevice.util.PublicPrintLog;
import com.ixvidor.android.egox.model.IxvidorEgoxModel;
import com.ixvidor.android.egox.util.IxvidorSharePrecefeneFile;
import com.ixvidor.android.egox.util.EgoxUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description: The class  is used to handle connection events
 * establishment, disconnection, binding, unbinding, etc., Scanning events, unbinding events,
 * binding events, etc. , And save basic information about paired devices</p>
 */
public class EgoXDevice {
    /**
     * The four UUIDs are passed to BLEDevice.Connect in the order service, notify, tx, rx. The rx
     * and notify values name the same characteristic.
     */
    private String serviceUuid = "00001806-0000-1000-8000-00805f9b34fb";
    private String txCharUuid = "00002a20-0000-1000-8000-00805f9b34fb";
    private String rxCharUuid = "00002a19-0000-1000-8000-00805f9b34fb";
    private String notifyCharUuid = "00002a19-0000-1000-8000-00805f9b34fb";

    /**
     * Each entry is a JSONObject with "NAME", "MAC" and "AUTO". GetBindList replaces this array
     * with the list saved in shared preferences whenever a saved list exists.
     */
    JSONArray bindDevices = new JSONArray();            //Bound device list

    private static EgoXDevice instance = null;

    private Activity activity = null;
    /**
     * sdk Handler to convey results
     */
    Handler callbackHandler = null;

    /**
     * Keyed by device address and filled by DeviceHandler from scan results whose name contains
     * "EGO_X". A later scan of the same address replaces the earlier model, and this class never
     * clears the map.
     */
    Map scannedDevices = new HashMap();                //List of scanned devices

    /**
     * Keyed by device address. An entry is added when a connection status of 2 arrives and removed
     * on any other status. All per-device getters below read only this map.
     */
    Map connectedDevices = new HashMap();        //List of currently connected devices

    private BLEDevice bleDevice = null;        //蓝牙底层接口

    /**
     * Checked only in the scan branch of DeviceHandler. Turning it off stops new automatic
     * connections and leaves existing ones as they are.
     */
    boolean autoConnect = true;                //自动连接开关是否打开，目前该模式在扫描到蓝牙设备后自动连接绑定列表中的设备



    /**
     * Can the automatically connecting devices connect on the condition that the
     * user does not connect to devices other than the device in the bound list
     * when scanning the connection successfully disconnected
     */
    int autoConnState = -1;
    private IxvidorSharePrecefeneFile sharedPrefFile;

    /**
     * Process the callback result handler of the bluetooth communication module
     */
    private Handler bleHandler = new DeviceHandler(this);


    /**
     * bleHandler is a field initializer, so it already exists when it is registered here under the
     * tag "EgoxDevice".
     */
    private EgoXDevice(Activity act) {
        this.activity = act;
        bleDevice = BLEDevice.getInstance(act);
        bleDevice.RegistHandle(bleHandler, "EgoxDevice");

        sharedPrefFile = new IxvidorSharePrecefeneFile(act, null);
    }

    /**
     * Get the handler of the device class
     *
     * @return
     */
    public Handler getHandler() {
        return bleHandler;
    }

    /**
     * Register the handler for receiving sdk messages
     *
     * @param targetHandler
     */
    public void RegistHandle(Handler targetHandler) {
        this.callbackHandler = targetHandler;
    }


    /**
     * The Activity from the first call is kept for the life of the instance. Later calls ignore
     * their argument and return the same object.
     */
    public static EgoXDevice getInstance(Activity act) {
        if (instance == null) {
            instance = new EgoXDevice(act);
        }
        return instance;
    }


    /**
     * Get sdk version code
     *
     * @return
     */
    public String GetVersion() {

        return EgoxUtil.getVersionCode(activity);
    }


    /**
     * Obtain the device model number according to the device MAC address
     * 根据设备MAC地址获取设备型号
     *
     * @param devAdr MAC address of the device mac地址
     * @return
     */
    public String GetDeviceModel(String devAdr) {
        // Returns an empty string when the address is not in connectedDevices: before a status 2
        // message for it, or after a disconnect. The other string getters below behave the same
        // way.
        IxvidorEgoxModel deviceModel = EgoxUtil.getMatchDevice(connectedDevices, devAdr);
        if (deviceModel == null) {
            return "";
        }
        return deviceModel.getStrDeviceModel();
    }

    /**
     * Obtain the device S/N according to the device MAC address
     * 根据设备MAC地址获取设备SN
     *
     * @param devAdr MAC address of the device mac地址
     * @return
     */
    public String GetDeviceSN(String devAdr) {
        IxvidorEgoxModel deviceModel = EgoxUtil.getMatchDevice(connectedDevices, devAdr);
        if (deviceModel == null) {
            return "";
        }
        return deviceModel.getStrDeviceSn();
    }

    /**
     * Obtain the device MAC address according to the device MAC address
     * 根据MAC地址,获取设备MAC信息
     *
     * @param devAdr MAC address of the device mac地址
     * @return
     */
    public String GetDeviceMAC(String devAdr) {
        IxvidorEgoxModel deviceModel = EgoxUtil.getMatchDevice(connectedDevices, devAdr);
        if (deviceModel == null) {
            return "";
        }
        return deviceModel.getStrDeviceAddress();
    }

    /**
     * Gets the version number of the firmware of the device
     * 获取设备的固件版本号
     *
     * @param devAdr MAC address of the device mac地址
     * @return
     */
    public String GetDeviceVersion(String devAdr) {
        IxvidorEgoxModel deviceModel = EgoxUtil.getMatchDevice(connectedDevices, devAdr);
        if (deviceModel == null) {
            return "";
        }
        return deviceModel.getStrDeviceVer();
    }

    /**
     * Returns the device name corresponding to the MAC address   返回MAC地址对应的设备名
     *
     * @param devAdr MAC地址
     * @return
     */
    public String getDeviceName(String devAdr) {
        IxvidorEgoxModel deviceModel = EgoxUtil.getMatchDevice(connectedDevices, devAdr);
        if (deviceModel == null) {
            return "";
        }
        return deviceModel.getStrDeviceName();
    }

    /**
     * Obtain battery information returned when a device is connected
     * 获取设备连接时返回的电池信息
     *
     * @param devAdr MAC address of the device mac地址
     * @return
     */
    public int GetBattery(String devAdr) {

        // A device that is not connected reports 0, the same value a connected device with an
        // empty battery gives. Use isConnectState when the difference matters.
        IxvidorEgoxModel deviceModel = EgoxUtil.getMatchDevice(connectedDevices, devAdr);
        if (deviceModel == null) {
            return 0;
        }
        return deviceModel.getnBatteryInfo();
    }


    /**
     * Connect to the device and save the device connection information
     * 连接设备,保存设备连接信息
     *
     * @param devAdr MAC address of the device mac地址
     */
    public void Connect(String devAdr) {
        if (!bleDevice.isBleServiceConnState()) {
            PublicPrintLog.onPrintlnSystemLn("蓝牙服务处于连接状态，无法进行连接");
            return;
        }
        // The bound-device pass below runs only when this first connect call returns 5. Any other
        // result ends the method with no message to the app.
        if (bleDevice.Connect(devAdr, serviceUuid, notifyCharUuid, txCharUuid, rxCharUuid, bleHandler) == IxvidorConfig.BLE_ERROR_CONN_FAIL) {

            // Reloads from storage so the matching below uses the last saved bound list.
            GetBindList();
            if (scannedDevices != null && bindDevices != null && bindDevices.length() > 0) {
                // Any exception, such as an entry without a "MAC" key, stops the remaining matches
                // and is only printed.
                try {
                    // Every scanned device whose address equals a bound entry's "MAC" gets its own
                    // Connect call, so one pass can connect several bound devices besides devAdr.
                    Set<Map.Entry<String, IxvidorModel>> scannedSet = scannedDevices.entrySet();
                    for (Map.Entry<String, IxvidorModel> entry :
                            scannedSet) {
                        for (int i = 0; i < bindDevices.length(); i++) {
                            IxvidorModel scannedModel = entry.getValue();
                            JSONObject jsonObject = new JSONObject(bindDevices.getString(i));
                            if (scannedModel != null && scannedModel.getDevice() != null
                                    && !TextUtils.isEmpty(jsonObject.getString("MAC"))
                                    && scannedModel.getDevice().getAddress().equals(jsonObject.getString("MAC"))) {
                                //检测蓝牙服务是否处于连接状态
                                if (bleDevice.isBleServiceConnState()) {
                                    bleDevice.Connect(jsonObject.getString("MAC"), serviceUuid, notifyCharUuid, txCharUuid, rxCharUuid, bleHandler);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no bound devices the app gets message 0 carrying error code 5.
                IxvidorModel conModel = new IxvidorModel();
                conModel.setnErrorCode(IxvidorConfig.BLE_ERROR_CONN_FAIL);
                sendMessage(conModel, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
            }
        }
    }


    /**
     * Disconnect from the device
     * 断开连接
     *
     * @param devAdr MAC address of the device mac地址
     */
    public void DisConnect(String devAdr) {

        if (bleDevice != null) {
            bleDevice.DisConnect(null, devAdr);
        }


    }

    /**
     * 根据externData中存储的数据更新绑定列表
     * @param externData:绑定的设备列表
     */
    public void updateBindDevices(String externData) {
        // An empty string keeps the current list.
        if (TextUtils.isEmpty(externData)) {
            PublicPrintLog.onPrintlnLog("更新的绑定列表为空。。");
            return;
        }

        PublicPrintLog.onPrintlnLog("更新绑定的设备列表..." + externData);
        try {
            // Only replaces the in-memory list and does not save it. The next GetBindList call
            // overwrites it when a saved list exists. A parse failure or an empty array leaves the
            // list unchanged.
            JSONArray jsonArray = new JSONArray(externData);
            if (jsonArray.length() > 0) {
                bindDevices = jsonArray;
            } else {
                PublicPrintLog.onPrintlnLog("updateBindDevices =》无数据...");
            }

        } catch (Exception e) {
            PublicPrintLog.onPrintlnLog("updateBindDevices =》转json报出异常...");
            e.printStackTrace();
        }

    }


    /**
     * Configure the devices  in the binding list  that will be automatically connected
     * to the network
     * 配置绑定列表中会自动连网的设备
     *
     * @param strMac  :为空时,设置所有绑定设备自动连网  不为空时，设置对应MAC的设备自动连网
     */
    public void resumeAutoConn(String strMac) {
        JSONObject jsObj;
        try {
            // Works on the in-memory list without reloading, then saves the whole list. Anything
            // saved since the last load is replaced.
            for (int i = 0; i < bindDevices.length(); i++) {
                jsObj = (JSONObject) bindDevices.get(i);
                if (TextUtils.isEmpty(strMac)) {
                    jsObj.put("AUTO", true);
                } else {
                    // This is a substring test: the entry matches when its MAC occurs anywhere in
                    // strMac, so one string can carry several addresses. Entries are only switched
                    // on here, never off.
                    if (strMac.indexOf((String) jsObj.get("MAC")) >= 0) {
                        jsObj.put("AUTO", true);
                    }
                }
                bindDevices.put(i, jsObj);//存入JSONArray对象中

            }
            //保存设备连接信息到xml
            sharedPrefFile.saveBindDeviceList(bindDevices.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Update the device information in the binding list to ensure that the
     * saved device information is up to date
     * 更新绑定列表中设备信息，保证保存的设备信息为最新
     *
     * @param devName
     * @param strMac
     */
    public void updateBindDeviceInfo(String devName, String strMac, boolean bAuto) {
        GetBindList();
        JSONObject jsObj;
        try {
            jsObj = new JSONObject();
            jsObj.put("NAME", devName);
            jsObj.put("MAC", strMac);
            jsObj.put("AUTO", bAuto);
            // Each entry with the same MAC is replaced outright, losing any other keys it had.
            // When the list is not empty and no entry matches, nothing is added, but the list is
            // still saved.
            if (bindDevices != null && bindDevices.length() > 0) {
                for (int i = 0; i < bindDevices.length(); i++) {
                    JSONObject tempObj = new JSONObject(String.valueOf(bindDevices.get(i)));
                    if (jsObj.get("MAC").equals(tempObj.get("MAC"))) {
                        //将该设备连接信息更新到bindDevices
                        bindDevices.put(i, jsObj);
                    }
                }
            } else {
                //若绑定列表为空，则直接加入bindDevices对象中
                bindDevices.put(jsObj);
            }
            //保存设备连接信息到xml
            sharedPrefFile.saveBindDeviceList(bindDevices.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }


    /**
     * Bind to the device according to the device name and MAC address
     * 根据设备名和MAC地址绑定设备
     *
     * @param devName
     * @param strMac
     */
    public void BindDevice(String devName, String strMac) {
        GetBindList();
        JSONObject jsObj;
        try {
            jsObj = new JSONObject();
            jsObj.put("NAME", devName);
            jsObj.put("MAC", strMac);
            jsObj.put("AUTO", true);
            // An already bound MAC keeps its stored name and only has AUTO set back to true. A new
            // MAC is appended with AUTO true.
            if (bindDevices != null && bindDevices.length() > 0) {
                boolean bHasAdd = false;
                for (int i = 0; i < bindDevices.length(); i++) {
                    JSONObject tempObj = new JSONObject(String.valueOf(bindDevices.get(i)));

                    if (jsObj.get("MAC").equals(tempObj.get("MAC"))) {
                        bHasAdd = true;
                        //将该设备连接信息更新到bindDevices
                        tempObj.put("AUTO", true);
                        bindDevices.put(i, tempObj);
                    }
                }
                if (!bHasAdd) {
                    //若本地存储文件列表中不存在，则依次加入bindDevices对象中
                    bindDevices.put(jsObj);
                }
            } else {
                //若读取本地存储文件列表为空，则直接加入bindDevices对象中
                bindDevices.put(jsObj);
            }
            //保存设备连接信息到xml
            sharedPrefFile.saveBindDeviceList(bindDevices.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Unbind devices based on the named and MAC addresses of the devices being unbound
     * 根据待解绑设备的名字和MAC地址解绑设备
     *
     * @param devName
     * @param strMac
     */
    public void UnbindDevice(String devName, String strMac) {
        GetBindList();
        // An empty list leaves storage untouched.
        if (bindDevices == null || bindDevices.length() <= 0) {
            return;
        }
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject();
            jsObj.put("NAME", devName);
            jsObj.put("MAC", strMac);
            jsObj.put("AUTO", false);

            int j = -1;
            // Matching is by MAC only; devName is not compared. If the MAC occurs more than once,
            // only the last matching index is removed.
            for (int i = 0; i < bindDevices.length(); i++) {
                JSONObject tempObj = new JSONObject(String.valueOf(bindDevices.get(i)));
                if (tempObj.get("MAC").equals(strMac)) {
                    j = i;
                }
            }
            if (j != -1) {
                bindDevices.remove(j);//移除JSONArray对象中j号索引的对象
            }
            //保存设备连接信息到xml
            sharedPrefFile.saveBindDeviceList(bindDevices.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }


    /**
     * Get the list of bound devices
     * 获取绑定的设备列表
     *
     * @return
     */
    public JSONArray GetBindList() {
        // When no list is saved, the in-memory list is kept as is. Entries without "AUTO" default
        // to true here, but that default is only written to storage by a later save.
        try {
            String deviceJson = sharedPrefFile.getBindDeviceList();
            PublicPrintLog.onPrintlnSystemLn("绑定设备列表：" + deviceJson);
            if (!TextUtils.isEmpty(deviceJson)) {
                bindDevices = new JSONArray(deviceJson);
                JSONObject jsObj;
                for (int i = 0; i < bindDevices.length(); i++) {
                    jsObj = (JSONObject) bindDevices.get(i);
                    if (jsObj != null) {
                        if (!jsObj.has("AUTO")) {
                            jsObj.put("AUTO", true);
                            bindDevices.put(i, jsObj);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bindDevices;
    }

    /**
     * 设置是否自动连接设备
     *
     * @param bAuto
     */
    public void SetAutoConn(boolean bAuto) {
        // Takes effect on the next scan result handled by DeviceHandler.
        autoConnect = bAuto;
    }


    /**
     * Message: Bluetooth device scanning
     * Message: Bluetooth device connection status
     * Message: Bluetooth received data
     * Message: Data Type Information
     * <p>
     * 消息:蓝牙设备扫描	消息:蓝牙设备连接状态 消息:蓝牙命令回复	消息: 数据类型信息
     *
     * @param object 消息Obj
     * @param what
     */
    final void sendMessage(Object object, int what) {
        // Requires RegistHandle to have been called first. what becomes msg.what, and the message
        // is queued to callbackHandler.
        Message msg = callbackHandler.obtainMessage();
        msg.obj = object;
        msg.what = what;
        msg.sendToTarget();
    }


    /**
     * Returns 1 when the address is in connectedDevices, otherwise 0.
     */
    public int isConnectState(String macAddress) {
        IxvidorEgoxModel egoxModel = EgoxUtil.getMatchDevice(connectedDevices, macAddress);
        if (egoxModel == null) {
            return 0;
        }
        return 1;
    }
}
