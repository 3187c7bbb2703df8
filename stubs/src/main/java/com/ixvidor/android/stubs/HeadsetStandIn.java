/*
 * accept() must run before send() or lastWritten(), since both use the gatt and notify fields that
 * only it sets. advertise() works at any time; it copies the callback set first, so a callback
 * that stops or starts a scan while handling the result cannot disturb the loop.
 */
package com.ixvidor.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the EEG headset, which no machine here has: a plain test double, not the device.
 * It plays the headset's side of BLE through Robolectric's Bluetooth shadows: it advertises to
 * the LE scan callbacks, accepts the GATT connection opened to its address (service 1806, notify
 * characteristic 2a20 with descriptor 2902, write characteristic 2a19), notifies packets built
 * the way the EEG parser reads them, and shows what the phone last wrote to it.
 */
public class HeadsetStandIn {
	private static final UUID SERVICE = UUID.fromString("00001806-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("00002a20-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final String address;
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;

	public HeadsetStandIn(String name, String address) {
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
	}

	/**
	 * Delivers one scan result to every scan that is registered with the adapter's LE scanner.
	 */
	public void advertise() {
		ScanResult result = new ScanResult(device, null, -60, 0L);
		List callbacks = new ArrayList(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
		for (Object callback : callbacks) {
			((ScanCallback) callback).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	/**
	 * Accepts the latest GATT connection opened to this address and offers the headset's service.
	 */
	public void accept() {
		List gatts = shadowOf(device).getBluetoothGatts();
		gatt = (BluetoothGatt) gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(notify);
		shadowOf(gatt).notifyConnection(address);
	}

	/**
	 * One row: its code, a length byte for codes over 0x7F, then its value.
	 */
	public static byte[] row(int code, byte... value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(code);
		if (code > 0x7F) {
			out.write(value.length);
		}
		out.write(value, 0, value.length);
		return out.toByteArray();
	}

	/**
	 * AA AA, the payload length, the rows, and the inverted low byte of the payload sum.
	 */
	public static byte[] packet(byte[]... rows) {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		for (byte[] row : rows) {
			payload.write(row, 0, row.length);
		}
		byte[] body = payload.toByteArray();
		int sum = 0;
		for (byte b : body) {
			sum += b & 0xFF;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xAA);
		out.write(0xAA);
		out.write(body.length);
		out.write(body, 0, body.length);
		out.write(~sum & 0xFF);
		return out.toByteArray();
	}

	/**
	 * Notifies one packet of these rows on the notify characteristic.
	 */
	public byte[] send(byte[]... rows) {
		byte[] data = packet(rows);
		notify.setValue(data);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, data);
		return data;
	}

	/**
	 * The bytes that the phone last wrote to a characteristic or descriptor of the headset.
	 */
	public byte[] lastWritten() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}
}
