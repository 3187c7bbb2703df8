/*
 * Robolectric tests of connecting, notifying, writing and disconnecting through the BLEDevice
 * singleton, with the headset object playing the device's side. setUp enables the adapter before
 * InitBle, so Connect can open a GATT connection at once. Each connection still needs
 * headset.accept() to offer the service and report the connected state, and last() idles the main
 * looper before reading the newest message. The UUID constants must match the ones the headset
 * object serves; otherwise Connect finds no characteristic.
 */
package com.ixvidor.android.bledevice.control;

import static android.os.Looper.getMainLooper;
import static com.ixvidor.android.stubs.HeadsetStandIn.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Message;

import com.ixvidor.android.bledevice.model.IxvidorModel;
import com.ixvidor.android.stubs.HeadsetStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {
	private static final String MAC = "00:11:22:33:44:55";
	private static final String SERVICE = "00001806-0000-1000-8000-00805f9b34fb";
	private static final String CHAR_2A19 = "00002a19-0000-1000-8000-00805f9b34fb";
	private static final String CHAR_2A20 = "00002a20-0000-1000-8000-00805f9b34fb";

	private Activity activity;
	private BLEDevice ble;
	private HeadsetStandIn headset;
	private final List<Message> received = new ArrayList<>();
	private final Handler app = BLEDeviceTest.recorder(received);

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ble = BLEDeviceTest.freshBle(activity);
		ble.RegistHandle(app, "app");
		ble.InitBle();
		headset = new HeadsetStandIn("EGO_X01", MAC);
	}

	private Message last() {
		// Idles first so that reports posted by accept(), send() or DisConnect are delivered
		// before reading.
		shadowOf(getMainLooper()).idle();
		return received.get(received.size() - 1);
	}

	private void connect() {
		// 0 only means that Connect took the request; the link comes up in headset.accept().
		assertEquals(0, ble.Connect(MAC, SERVICE, CHAR_2A19, CHAR_2A20, CHAR_2A19, app));
		headset.accept();
	}

	@Test
	public void connectEnablesNotificationsAndDisconnectEndsIt() {
		assertEquals(0, ble.Connect(MAC, SERVICE, CHAR_2A19, CHAR_2A20, CHAR_2A19, app));
		// Before accept() the service state is still false, so Connect returns before the link is
		// up.
		assertFalse(ble.isBleServiceConnState());

		headset.accept();
		// what 2 with connection code 2 is the connected report. The last write being
		// ENABLE_NOTIFICATION_VALUE shows that notifications were switched on after service
		// discovery.
		assertEquals(2, last().what);
		assertEquals(2, ((IxvidorModel) last().obj).getConnCode());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, headset.lastWritten());
		// With a null name, the MAC alone finds the connection.
		assertTrue(ble.IsConnected(null, MAC));
		assertTrue(ble.isBleServiceConnState());

		ble.DisConnect(null, MAC);
		// Disconnecting reports what 2 again, now with connection code 0.
		assertEquals(2, last().what);
		assertEquals(0, ((IxvidorModel) last().obj).getConnCode());
		assertFalse(ble.IsConnected(null, MAC));
	}

	@Test
	public void connectWithEmptyArgumentsIsRefused() {
		// An empty MAC is refused at once with -1 and a what 0 report carrying error code 6.
		assertEquals(-1, ble.Connect("", SERVICE, CHAR_2A19, CHAR_2A20, CHAR_2A19, app));
		assertEquals(0, last().what);
		assertEquals(6, ((IxvidorModel) last().obj).getnErrorCode());
	}

	@Test
	public void notificationReachesTheHandlerAsData() {
		connect();

		// The packet arrives as what 3 carrying exactly the notified bytes, so this layer passes
		// them on unparsed.
		byte[] sent = headset.send(row(0x04, (byte) 0x32));
		assertEquals(3, last().what);
		assertArrayEquals(sent, ((IxvidorModel) last().obj).getData());
	}

	@Test
	public void dataIsWrittenToTheWriteCharacteristic() {
		connect();

		assertTrue(ble.SendDataBin(null, MAC, new byte[] {1, 2, 3}));
		assertArrayEquals(new byte[] {1, 2, 3}, headset.lastWritten());
		assertTrue(ble.SendDataString(null, MAC, "go"));
		assertArrayEquals("go".getBytes(), headset.lastWritten());
		// A MAC with no connection makes the send return false.
		assertFalse(ble.SendDataBin(null, "66:55:44:33:22:11", new byte[] {4}));
	}

	@Test
	public void missingNotifyCharacteristicOrDescriptorLeavesWritesWorking() {
		// The first pass uses a notify UUID that the service lacks; the second uses the write
		// characteristic, which has no descriptor. In both, writes must still reach 2a19, and each
		// pass disconnects so the next Connect starts fresh.
		for (String notify : new String[] {"00002a21-0000-1000-8000-00805f9b34fb", CHAR_2A19}) {
			assertEquals(0, ble.Connect(MAC, SERVICE, CHAR_2A19, notify, CHAR_2A19, app));
			headset.accept();
			assertTrue(ble.SendDataBin(null, MAC, new byte[] {7}));
			assertArrayEquals(new byte[] {7}, headset.lastWritten());
			ble.DisConnect(null, MAC);
		}
	}

	@Test
	public void writeAfterDisconnectIsSkipped() {
		// Built directly with a null third argument and an empty list. The test only requires that
		// writeData after disconnect returns without throwing.
		BleConnection connection = new BleConnection(activity, BluetoothAdapter.getDefaultAdapter(), null);
		connection.connect(MAC, SERVICE, CHAR_2A19, CHAR_2A20, CHAR_2A19, new ArrayList());
		headset.accept();

		connection.disconnect();
		connection.writeData(new byte[] {1});
	}

	@Test
	public void lookupByNameSkipsADeviceWithoutOne() {
		// The device has a null name, so a lookup by name must neither match it nor throw, and
		// DisConnect by name must leave the MAC's connection up.
		headset = new HeadsetStandIn(null, MAC);
		connect();

		assertFalse(ble.SendDataBin("EGO_X01", null, new byte[] {1}));
		assertFalse(ble.IsConnected("EGO_X01", MAC));
		ble.DisConnect("EGO_X01", null);
		assertTrue(ble.IsConnected(null, MAC));
	}
}
