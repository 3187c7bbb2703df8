/*
 * Tests the SDK object that sits on the BLEDevice singleton. It takes scan results and headset
 * data from the BLE layer, sends them on to the app's handler, keeps per-MAC device information
 * and connects bound headsets by itself. setUp resets both singletons, enables the adapter,
 * registers the recording handler, then runs InitBle and StartScan so that what the headset object
 * advertises flows through. Connections are counted on the Robolectric shadow of the remote
 * device.
 */
package com.ixvidor.android.egox;

import static android.os.Looper.getMainLooper;
import static com.ixvidor.android.stubs.HeadsetStandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;

import com.ixvidor.android.bledevice.control.BLEDevice;
import com.ixvidor.android.bledevice.model.IxvidorModel;
import com.ixvidor.android.egox.model.EgoxModel;
import com.ixvidor.android.egox.model.IxvidorEEG;
import com.ixvidor.android.egox.util.EgoXConfig;
import com.ixvidor.android.stubs.HeadsetStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EgoXDeviceTest {
	private static final String MAC = "00:11:22:33:44:55";

	private EgoXDevice egox;
	private HeadsetStandIn headset;
	private final List<Message> received = new ArrayList<>();

	static EgoXDevice freshSdk(Activity activity) throws Exception {
		// Both static instance fields are cleared, so that neither singleton carries state over
		// from an earlier test.
		for (Class type : new Class[] {BLEDevice.class, EgoXDevice.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		return EgoXDevice.getInstance(activity);
	}

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		egox = freshSdk(activity);
		egox.RegistHandle(new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(Message.obtain(msg));
			}
		});
		BLEDevice.getInstance(activity).InitBle();
		BLEDevice.getInstance(activity).StartScan();
		headset = new HeadsetStandIn("EGO_X01", MAC);
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private Message last() {
		idle();
		return received.get(received.size() - 1);
	}

	private static int gattsOpenedTo(String mac) {
		// Each connection attempt opens one GATT connection on the device's shadow, so 0 means
		// that no connection was tried.
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts().size();
	}

	@Test
	public void scanReportsOnlyHeadsets() {
		// The device named PHONE must not reach the handler or scannedDevices; only the headset
		// does.
		new HeadsetStandIn("PHONE", "66:55:44:33:22:11").advertise();
		headset.advertise();
		idle();

		assertEquals(1, received.size());
		assertEquals(EgoXConfig.IXVIDOR_MSG_EGOX_LIST, received.get(0).what);
		assertEquals(MAC, ((IxvidorModel) received.get(0).obj).getDevice().getAddress());
		assertEquals(1, egox.scannedDevices.size());
		assertTrue(egox.scannedDevices.containsKey(MAC));
	}

	@Test
	public void boundHeadsetIsConnectedByItsScanResultWhileAutoConnIsOn() {
		// Binding sets AUTO, and auto-connection is on without any call, so a scan result for the
		// bound MAC opens a GATT connection with no Connect call.
		egox.BindDevice("EGO_X01", MAC);
		headset.advertise();
		idle();

		assertEquals(1, gattsOpenedTo(MAC));
	}

	@Test
	public void noAutoConnectionWhenSwitchedOffOrNotAuto() {
		egox.BindDevice("EGO_X01", MAC);
		// Either switch is enough to prevent it: SetAutoConn(false), or AUTO false on the entry
		// with the switch back on.
		egox.SetAutoConn(false);
		headset.advertise();
		idle();
		assertEquals(0, gattsOpenedTo(MAC));

		egox.SetAutoConn(true);
		egox.updateBindDeviceInfo("EGO_X01", MAC, false);
		headset.advertise();
		idle();
		assertEquals(0, gattsOpenedTo(MAC));
	}

	@Test
	public void connectKeepsDeviceInfoUntilDisconnect() throws Exception {
		// Connect by MAC must also bind the device with AUTO true and keep the name it was scanned
		// with.
		egox.Connect(MAC);
		headset.accept();
		assertEquals(2, last().what);
		assertEquals(2, ((IxvidorModel) last().obj).getConnCode());
		assertEquals(1, egox.isConnectState(MAC));
		assertEquals("EGO_X01", egox.getDeviceName(MAC));
		assertEquals(MAC, egox.GetBindList().getJSONObject(0).getString("MAC"));
		assertTrue(egox.GetBindList().getJSONObject(0).getBoolean("AUTO"));

		// Each row goes as its own packet. Model, SN, version and battery are stored under the
		// MAC.
		headset.send(row(0x91, "EX-1".getBytes()));
		headset.send(row(0x92, "SN42".getBytes()));
		headset.send(row(0x93, "1.0.7".getBytes()));
		headset.send(row(0x20, (byte) 77));
		idle();
		assertEquals("EX-1", egox.GetDeviceModel(MAC));
		assertEquals("SN42", egox.GetDeviceSN(MAC));
		assertEquals("1.0.7", egox.GetDeviceVersion(MAC));
		assertEquals(77, egox.GetBattery(MAC));

		// DisConnect clears the stored information: the strings become empty and the battery
		// becomes 0.
		egox.DisConnect(MAC);
		assertEquals(2, last().what);
		assertEquals(0, ((IxvidorModel) last().obj).getConnCode());
		assertEquals(0, egox.isConnectState(MAC));
		assertEquals("", egox.GetDeviceModel(MAC));
		assertEquals("", egox.getDeviceName(MAC));
		assertEquals(0, egox.GetBattery(MAC));
	}

	@Test
	public void dataQueuedAfterTheDisconnectIsDropped() {
		egox.Connect(MAC);
		headset.accept();
		idle();

		egox.DisConnect(MAC);
		// A packet notified after DisConnect must add no message, so the newest one is still the
		// disconnect report with code 0.
		headset.send(row(0x20, (byte) 77));
		assertEquals(0, ((IxvidorModel) last().obj).getConnCode());
	}

	@Test
	public void eegPacketsReachTheAppAsEgoxModels() {
		egox.Connect(MAC);
		headset.accept();
		headset.send(row(0x91, "EX-1".getBytes()));
		// bands[2] is the low byte of delta and bands[23] the low byte of midGamma, giving 10 and
		// 80 as big-endian values. The 0x91 row is sent first because EEG packets wait for an info
		// row.
		byte[] bands = new byte[24];
		bands[2] = 10;
		bands[23] = 80;
		headset.send(row(0x02, (byte) 0), row(0x83, bands), row(0x04, (byte) 55), row(0x05, (byte) 66));

		Message msg = last();
		assertEquals(EgoXConfig.IXVIDOR_MSG_EGOX_EEG, msg.what);
		EgoxModel model = (EgoxModel) msg.obj;
		// The message sent on carries the scanned name and the MAC along with the EEG values.
		assertEquals("EGO_X01", model.getStrDeviceName());
		assertEquals(MAC, model.getStrDeviceAddress());
		IxvidorEEG eeg = model.getEegData();
		assertEquals(10, eeg.getDelta());
		assertEquals(80, eeg.getMidGamma());
		assertEquals(55, eeg.getAttention());
		assertEquals(66, eeg.getMeditation());
		assertEquals(0, eeg.getSignal());
	}
}
