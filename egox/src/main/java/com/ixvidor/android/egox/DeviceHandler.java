/*
 * Routes messages from the BLE layer to the app's callback handler and keeps the auto-connect
 * state and device maps in EgoXDevice current. Scan results whose device name contains "EGO_X" are
 * forwarded as list messages and cached in scannedDevices. They can also start one automatic
 * connection when their address matches a bound entry. Connection-status messages add or remove
 * entries in connectedDevices and bind a newly connected device before being forwarded, and data
 * messages go byte by byte to that device's parser. Nothing is processed until the app sets a
 * handler with RegistHandle.
 */
package com.ixvidor.android.egox;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixvidor.android.bledevice.model.IxvidorModel;
import com.ixvidor.android.bledevice.util.IxvidorConfig;
import com.ixvidor.android.bledevice.util.PublicPrintLog;
import com.ixvidor.android.egox.model.IxvidorEgoxModel;
import com.ixvidor.android.egox.util.EgoXConfig;
import com.ixvidor.android.egox.util.EgoxUtil;

import org.json.JSONObject;

/**
 * <p>Description: 接收处理设备管理层消息</p>
 */
final class DeviceHandler extends Handler {

    /**
     * The handler keeps no state of its own; every read and write goes to the package-private
     * fields of this EgoXDevice.
     */
    private EgoXDevice device;

    DeviceHandler(EgoXDevice device) {
        this.device = device;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        /**如果用户没有设置接收消息的Handler，则SDK不处理接收到的消息*/
        if (device.callbackHandler == null) {
            // Returning here also skips scan caching and auto-connect, because those steps sit
            // below this check.
            PublicPrintLog.onPrintlnSystemLn("APP没有设置消息接收的handler，sdk不处理收到的消息...");
            return;
        }

        IxvidorModel returnModel = null;
        // Any other obj leaves returnModel null. The status and data cases below expect a
        // IxvidorModel.
        if (msg.obj != null && msg.obj instanceof IxvidorModel) {
            returnModel = (IxvidorModel) msg.obj;
        }

        switch (msg.what) {
            case IxvidorConfig.IXVIDOR_MSG_BLE_CODE: { //状态变化

                // Status-change messages are swallowed here and never forwarded to the app.
                return;
            }
            case IxvidorConfig.IXVIDOR_MSG_BLE_SCAN_RES: { //蓝牙设备扫描通知

                if (returnModel != null && returnModel.getDevice() != null
                        && !TextUtils.isEmpty(returnModel.getDevice().getName())
                        && returnModel.getDevice().getName().contains("EGO_X")) {
                    // The app is told first, then the model is cached under its MAC address, so a
                    // repeated scan of the same device replaces the earlier model.
                    device.sendMessage(returnModel, EgoXConfig.IXVIDOR_MSG_EGOX_LIST);
                    //把扫描到的设备信息存入缓存，连接上以后根据扫描的设备列表扫给service连接需要的参数
                    device.scannedDevices.put(returnModel.getDevice().getAddress(), returnModel);

                    //如果设置了自动连接，则自动连接绑定列表中的设备
                    if (device.autoConnect) {
                        // autoConnState is set to 1 just before the automatic Connect below and
                        // replaced by the code of the next status message. While it stays 1, later
                        // scan results start no second connection.
                        if (device.autoConnState == 1) { //已经连接上一台则不再连接
                            return;
                        }

                        // With no bound devices, nothing is connected automatically; the scan
                        // result has already been forwarded and cached.
                        if (device.bindDevices == null || device.bindDevices.length() <= 0) {
                            return;
                        }
                        boolean bConnect = false;
                        try {
                            // The loop does not stop on a match and never resets bConnect. If an
                            // address is listed twice, one entry that allows auto-connect is
                            // enough.
                            for (int i = 0; i < device.bindDevices.length(); i++) {
                                JSONObject jsonObject = (JSONObject) device.bindDevices.get(i);
                                PublicPrintLog.onPrintlnLog("绑定设备..." + jsonObject.toString() + "  jsonObject.has(\"MAC\") = " + jsonObject.has("MAC"));
                                String strMAC = "";
                                // When an entry has both keys, MAC wins over address.
                                if (jsonObject.has("MAC")) {
                                    strMAC = jsonObject.getString("MAC");
                                } else if (jsonObject.has("address")) {
                                    strMAC = jsonObject.getString("address");//兼容以address为键的记录
                                }
                                //如果设备已在绑定列表且未设置自动连网，则不能自动连网
                                if (strMAC.equals(returnModel.getDevice().getAddress())) {
                                    // bConnect becomes true when the scanned address is bound and its
                                    // AUTO flag is true or absent. An entry with AUTO false never
                                    // triggers a connection.
                                    if ((jsonObject.has("AUTO") && (Boolean) jsonObject.get("AUTO")) || !jsonObject.has("AUTO")) {
                                        bConnect = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure on any entry ends the loop, keeping whatever bConnect had
                            // reached.
                            e.printStackTrace();
                        }
                        if (bConnect) {
                            device.autoConnState = 1;
                            // Connect first checks the BLE service state. If the first attempt
                            // fails, it retries with bound devices that were also scanned.
                            device.Connect(returnModel.getDevice().getAddress());
                            return;
                        }
                    }
                }
                return;
            }
            case IxvidorConfig.IXVIDOR_MSG_BLE_CONN_STATUS: {//设备连接状态
                // Storing the connection code here replaces the value 1 set by the scan case, so
                // auto-connect can run again after any status other than 1.
                device.autoConnState = returnModel.getConnCode();
                //如果连接上设备，则保存连接设备信息到本地
                if (device.autoConnState == IxvidorConfig.STATE_CONNECTED) {

                    // A new model is built on each connect, and putting it into the HashMap
                    // replaces any earlier entry for the same address.
                    IxvidorEgoxModel deviceModel = new IxvidorEgoxModel(device.callbackHandler);
                    deviceModel.setStrDeviceAddress(returnModel.getDevice().getAddress());
                    deviceModel.setStrDeviceName(returnModel.getDevice().getName());
                    PublicPrintLog.onPrintlnSystemLn("添加连接得设备:" + deviceModel.getStrDeviceAddress());
                    // BindDevice reloads the list from preferences, adds this address or sets its
                    // AUTO back to true, then saves it. A manually connected device therefore
                    // becomes eligible for auto-connect.
                    device.connectedDevices.put(deviceModel.getStrDeviceAddress(), deviceModel);
                    //连接上后保存此设备
                    device.BindDevice(deviceModel.getStrDeviceName(), deviceModel.getStrDeviceAddress());
                } else {
                    //如果是断开连接则在connectedDevices中该设备移除杜绝已连接再按连接按钮无反应的现象
                    String macAddress = returnModel.getDevice().getAddress();
                    // Every status other than connected is treated as a disconnect and removes the
                    // device.
                    if (device.connectedDevices == null || TextUtils.isEmpty(macAddress)) {
                        PublicPrintLog.onPrintlnSystemLn("EgoXDevice=>removeConnDeviceForList() 移除连接列表中的设备失败");
                    } else {
                        PublicPrintLog.onPrintlnSystemLn("移除设备..." + macAddress);
                        if (device.connectedDevices.get(macAddress) != null) {
                            device.connectedDevices.remove(macAddress);
                        }
                    }
                }
                // Forwarding comes after the map update, so the Get* lookups and isConnectState
                // already reflect the new state when the app handles the message.
                device.sendMessage(msg.obj, msg.what);
                return;
            }
            case IxvidorConfig.IXVIDOR_MSG_BLE_DATA: { //蓝牙数据接收
                byte[] byteData = returnModel.getData();
                // The sender is looked up in connectedDevices, where an earlier status 2 message
                // added it; data from a device that is not there, e.g. queued after its disconnect,
                // is dropped. The bytes are fed to that device's parser one at a time in arrival
                // order.
                IxvidorEgoxModel deviceObj = EgoxUtil.getMatchDevice(device.connectedDevices, returnModel.getDevice().getAddress());
                if (deviceObj == null) {
                    return;
                }
                /**对接受到的数据，加入到缓存并对数据进行拆包*/
                for (int j = 0; j < byteData.length; j++) {
                    deviceObj.getParser().ProcessStream(byteData[j]);
                }
                return;
            }
            // Any other message code is ignored and not forwarded.
            default:
                break;
        }


    }
}
