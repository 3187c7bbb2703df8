package com.ixvidor.android.bledevice.control;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.ixvidor.android.bledevice.model.IxvidorModel;
import com.ixvidor.android.bledevice.util.IxvidorConfig;
import com.ixvidor.android.bledevice.util.PublicPrintLog;

import java.util.UUID;

/**
 * 实现 {@link BluetoothGattCallback}; <br>
 * 蓝牙服务回调;
 * 
 */
final class BleGattCallback extends BluetoothGattCallback {

    /**
     * 蓝牙连接
     */
    private BleConnection connection;

    /**
     * 构造
     * 
     * @param connection 蓝牙连接
     */
    BleGattCallback(BleConnection connection) {
        // The callbacks below read and write the connection's fields directly, so the connection
        // holds all connection state shared with the rest of the library.
        super();
        this.connection = connection;
    }

    /**
     * 实现蓝牙连接成功后的回调状态应答:<br>
     * {@inheritDoc} <br>
     * 新增步骤:<br>
     * (1)、蓝牙连接成功后,首先调用BluetoothGatt的discoverServices()方法,发现连接蓝牙的服务; <br>
     * (2)、然后调用 onServicesDiscovered()回调方法;
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // 定义发送通知的实体对象
        IxvidorModel model = new IxvidorModel();
        model.setDevice(gatt.getDevice());
        // The raw platform state is stored before any branch, so the intermediate connecting and
        // disconnecting states are recorded too.
        this.connection.state = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            model.setConnCode(IxvidorConfig.STATE_CONNECTED);
            // device is set before subscribers are notified, so they see the device when
            // the message arrives. Service discovery is started on the connection's gatt, and
            // onServicesDiscovered runs afterwards.
            this.connection.device = gatt.getDevice();
            // 扫描蓝牙连接的服务
            this.connection.gatt.discoverServices();
            // 打印日志
            PublicPrintLog.onPrintlnSystemLn("蓝牙连接成功:" + gatt.getDevice().getAddress());
            if (this.connection.connectedList != null) {
                // This adds the connection itself, not the device reported by this callback.
                this.connection.connectedList.add(this.connection);
            }
            // 发送通知
            this.connection.sendMessage(model, IxvidorConfig.IXVIDOR_MSG_BLE_CONN_STATUS);
        } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
            model.setConnCode(IxvidorConfig.STATE_DISCONNECTED);
            this.connection.device = null;
            // 打印日志
            PublicPrintLog.onPrintlnSystemLn("蓝牙连接断开:" + gatt.getDevice().getAddress());
            // The gatt is closed only after subscribers have been notified. After a disconnect it
            // must not be reused, and a new connection needs a new gatt.
            if (this.connection.connectedList != null) {
                this.connection.connectedList.remove(this.connection);
            }
            // 发送通知
            this.connection.sendMessage(model, IxvidorConfig.IXVIDOR_MSG_BLE_CONN_STATUS);
            // 关闭连接
            gatt.close();
        } else {
            // The other states pass through as platform values. The STATE_* constants in
            // IxvidorConfig use the same numbers, 0 to 3.
            model.setConnCode(newState);
            // 发送通知
            this.connection.sendMessage(model, IxvidorConfig.IXVIDOR_MSG_BLE_CONN_STATUS);
        }
        // This is recomputed on every callback, so connecting or disconnecting reads as false.
        this.connection.connected = newState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 实现蓝牙连接服务的回调应答:<br>
     * {@inheritDoc} <br>
     * 新增步骤:<br>
     * (1)、蓝牙连接成功后,首先调用BluetoothGatt的discoverServices()方法,发现连接蓝牙的服务; <br>
     * (2)、然后调用 onServicesDiscovered()回调方法; <br>
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // When discovery fails, nothing is assigned, and the service and characteristics keep
        // their earlier values.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // 获取连接的服务
            if (!TextUtils.isEmpty(this.connection.serviceUuid)) {
                // UUID.fromString throws IllegalArgumentException on a malformed string. An empty
                // serviceUuid leaves the earlier service in place.
                this.connection.service = gatt.getService(UUID.fromString(this.connection.serviceUuid));
            }
            // 服务连接的通道中,需要把 characteristic 连接的 Descriptor 通知
            // 配置信息载入,才能收到接收服务端的数据
            if (this.connection.service != null && !TextUtils.isEmpty(this.connection.characteristicUuid)) {
                // Notifications are skipped when the service lacks characteristicUuid or the
                // characteristic carries no descriptorUuid; the write channel is still looked up.
                this.connection.notifyCharacteristic = this.connection.service
                    .getCharacteristic(UUID.fromString(this.connection.characteristicUuid));
                if (this.connection.notifyCharacteristic != null) {
                    // This only enables delivery on the local side. The descriptor write below is
                    // what asks the peripheral to send notifications.
                    this.connection.gatt.setCharacteristicNotification(this.connection.notifyCharacteristic, true);
                    BluetoothGattDescriptor descriptor = this.connection.notifyCharacteristic
                        .getDescriptor(this.connection.descriptorUuid);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // The write is asynchronous. Its result arrives in onDescriptorWrite.
                        this.connection.gatt.writeDescriptor(descriptor);
                    }
                }
            }
            // 获取可写的通道
            if (this.connection.service != null) {
                if (!TextUtils.isEmpty(this.connection.writeUuid)) {
                    // This stays unchanged when writeUuid is empty, and becomes null when the
                    // service has no such characteristic.
                    this.connection.writeCharacteristic = this.connection.service
                        .getCharacteristic(UUID.fromString(this.connection.writeUuid));
                }
                // 查找可读的通道
                if (!TextUtils.isEmpty(this.connection.readUuid)) {
                    this.connection.service.getCharacteristic(UUID.fromString(this.connection.readUuid));
                }
            }
        }
    }

    /**
     * 实现蓝牙连接后,读取数据的回调应答
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // 打印日志
        PublicPrintLog.onPrintlnSystemLn("ble服务中读取数据成功");
    }

    /**
     * 实现蓝牙连接后,写入数据的回调应答
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // 打印日志
        PublicPrintLog.onPrintlnSystemLn("ble服务中写数据成功");
    }

    /**
     * 实现蓝牙连接成功后,服务持续异步通信,实现这个回调,来获取服务端返回的数据<br>
     * 解析数据,转换成实体传递
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Every notification is sent on as message type IXVIDOR_MSG_BLE_DATA (0+1+1+1 = 3). The
        // array from getValue is passed on as returned.
        super.onCharacteristicChanged(gatt, characteristic);
        // 读取资源数据
        byte[] data = characteristic.getValue();
        // 填充到实体类
        IxvidorModel model = new IxvidorModel();
        model.setDevice(gatt.getDevice());
        // 设置返回的数据
        model.setData(data);
        // 传递给管理类分发
        this.connection.sendMessage(model, IxvidorConfig.IXVIDOR_MSG_BLE_DATA);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
    }
}
