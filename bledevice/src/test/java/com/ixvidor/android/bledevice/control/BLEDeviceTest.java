/*
 * Robolectric tests of the BLEDevice singleton and of the log helper. Each test resets the
 * singleton by reflection and registers a main-looper Handler that keeps a copy of every message.
 * It then drives adapter broadcasts, location-setting changes and scans, and reads the copies
 * after idling the looper. Scan timing is checked by advancing the paused looper's clock, so the
 * delays asserted are the ones the singleton schedules. The log test swaps System.out and a
 * private static filter and restores both, since static state would leak into later tests.
 */
package com.ixvidor.android.bledevice.control;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.ixvidor.android.bledevice.model.IxvidorModel;
import com.ixvidor.android.bledevice.util.PublicPrintLog;
import com.ixvidor.android.stubs.HeadsetStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BLEDeviceTest {
	private Activity activity;
	private BLEDevice ble;
	/**
	 * Copies of every message sent to the handler registered as "app", in arrival order; last()
	 * reads the newest.
	 */
	private final List<Message> received = new ArrayList<>();

	/**
	 * The singleton outlives a test: each test starts from a fresh one.
	 */
	static BLEDevice freshBle(Activity activity) throws Exception {
		// With the static field cleared, getInstance builds a new object for this activity instead
		// of returning the one an earlier test configured.
		Field instance = BLEDevice.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return BLEDevice.getInstance(activity);
	}

	/**
	 * Shared with BleConnectionTest. Messages arrive only when the test idles the main looper, so
	 * every assertion on them must follow idle() or advance().
	 */
	static Handler recorder(final List<Message> into) {
		return new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the Looper recycles a Message after handleMessage
				// returns, which would clear the fields of msg itself.
				into.add(Message.obtain(msg));
			}
		};
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ble = freshBle(activity);
		ble.RegistHandle(recorder(received), "app");
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private static void advance(int seconds) {
		// Unlike idle(), this also moves the paused clock forward, so delayed posts such as scan
		// stops and restarts run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private Message last() {
		return received.get(received.size() - 1);
	}

	private static ShadowBluetoothLeScanner scanner() {
		// The shadow's set of scan callbacks shows whether a scan is registered right now.
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
	}

	private void startWithBluetoothOn() {
		// The adapter is marked enabled before InitBle, so the tests below can scan without a
		// STATE_ON broadcast first.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ble.InitBle();
	}

	private void reportBluetooth(int state) {
		// Sends the system adapter-state broadcast and idles so the receiver that InitBle
		// registered handles it.
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		idle();
	}

	@Test
	public void setupFollowsBluetoothAndLocationEvents() {
		List<Message> second = new ArrayList<>();
		// The second handler uses the same name "app" and is expected to get nothing, so the first
		// registration of a name stays in effect.
		ble.RegistHandle(recorder(second), "app");

		ble.InitBle();
		idle();
		// With the adapter off, InitBle is expected to send what 0 with error code 1 and to switch
		// the adapter on.
		assertEquals(1, received.size());
		assertEquals(0, last().what);
		assertEquals(1, ((IxvidorModel) last().obj).getnErrorCode());
		assertTrue(second.isEmpty());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		// STATE_ON arrives as what 9 with "open", after which StartScan registers exactly one
		// callback; STATE_OFF arrives as what 8 with "close".
		reportBluetooth(BluetoothAdapter.STATE_ON);
		assertEquals(9, last().what);
		assertEquals("open", last().obj);
		assertEquals(1, ble.StartScan());
		assertEquals(1, scanner().getScanCallbacks().size());

		reportBluetooth(BluetoothAdapter.STATE_OFF);
		assertEquals(8, last().what);
		assertEquals("close", last().obj);

		// Only notifyChange on the location-providers setting fires the observer here; it is
		// expected as what 7 with error code -1.
		activity.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null);
		idle();
		assertEquals(7, last().what);
		assertEquals(-1, ((IxvidorModel) last().obj).getnErrorCode());

		// After OnDestory neither listener may add a message, which shows that both were
		// unregistered.
		int count = received.size();
		ble.OnDestory();
		reportBluetooth(BluetoothAdapter.STATE_OFF);
		activity.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null);
		idle();
		assertEquals(count, received.size());
	}

	@Test
	public void setupStopsWithCode3WhenLocationIsOff() {
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With both GPS and network off, setup stops at error code 3 before the adapter is
		// switched on.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		ble.InitBle();
		idle();
		assertEquals(0, last().what);
		assertEquals(3, ((IxvidorModel) last().obj).getnErrorCode());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void scanCycleReportsDevicesStopsAndRestarts() {
		startWithBluetoothOn();
		List<Message> other = new ArrayList<>();
		// A handler under another name also gets scan results, so results go to every registered
		// name.
		ble.RegistHandle(recorder(other), "other");

		assertEquals(1, ble.StartScan());
		assertTrue(ble.IsScaning());
		// A second StartScan while a scan runs returns 0.
		assertEquals(0, ble.StartScan());
		new HeadsetStandIn("EGO_X01", "00:11:22:33:44:55").advertise();
		idle();
		assertEquals(1, last().what);
		assertEquals("00:11:22:33:44:55", ((IxvidorModel) last().obj).getDevice().getAddress());
		assertEquals(1, other.size());
		assertEquals(1, other.get(0).what);

		// Default timing traced: the scan still runs at 9 s and is gone at 10 s, and a new one is
		// registered by 13 s, so the scans repeat in a cycle.
		advance(9);
		assertEquals(1, scanner().getScanCallbacks().size());
		advance(1);
		assertTrue(scanner().getScanCallbacks().isEmpty());
		advance(3);
		assertEquals(1, scanner().getScanCallbacks().size());

		// StopScan must also cancel the pending restart: 60 s later there is still no callback.
		ble.StopScan();
		assertFalse(ble.IsScaning());
		advance(60);
		assertTrue(scanner().getScanCallbacks().isEmpty());
	}

	@Test
	public void customScanTimeDelayAndMode() {
		startWithBluetoothOn();

		// StartScan(5, 2, mode) traced: the scan uses that mode, has stopped at 5 s and is back at
		// 7 s, so the first two arguments are the scan and pause lengths in seconds.
		assertEquals(1, ble.StartScan(5, 2, ScanSettings.SCAN_MODE_LOW_LATENCY));
		assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scanner().getActiveScans().get(0).scanSettings().getScanMode());
		advance(5);
		assertTrue(scanner().getScanCallbacks().isEmpty());
		advance(2);
		assertEquals(1, scanner().getScanCallbacks().size());
	}

	@Test
	public void scanThatThrowsBeforeSetupCanStartOnceBluetoothIsOn() {
		// Before the adapter is on, StartScan must return normally and leave IsScaning false; once
		// STATE_ON arrives, the same object scans.
		ble.InitBle();
		ble.StartScan();
		assertFalse(ble.IsScaning());

		reportBluetooth(BluetoothAdapter.STATE_ON);
		assertEquals(1, ble.StartScan());
		assertEquals(1, scanner().getScanCallbacks().size());
	}

	@Test
	public void failedScanIsReportedAndEndsScanning() {
		startWithBluetoothOn();
		ble.StartScan();
		// The only registered callback is failed directly, as a scanner would fail it; the
		// singleton must clear IsScaning and report what 0 with error code -1.
		Set callbacks = scanner().getScanCallbacks();

		((ScanCallback) callbacks.iterator().next()).onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
		idle();
		assertFalse(ble.IsScaning());
		assertEquals(0, last().what);
		assertEquals(-1, ((IxvidorModel) last().obj).getnErrorCode());
	}

	@Test
	public void logSwitchAndTagFilter() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// filterTags is private static, so it is reached by reflection. System.out goes to a
		// buffer so that the output of onPrintlnSystemLn can be read.
		Field filterTags = PublicPrintLog.class.getDeclaredField("filterTags");
		filterTags.setAccessible(true);
		System.setOut(new PrintStream(out, true));
		try {
			// With ISSTOP true, neither the console path nor the Logcat path prints.
			PublicPrintLog.setISSTOP(true);
			PublicPrintLog.onPrintlnSystemLn("silenced");
			PublicPrintLog.onPrintlnLog("T1", "silenced");
			assertEquals("", out.toString());
			assertTrue(ShadowLog.getLogsForTag("T1").isEmpty());

			PublicPrintLog.setISSTOP(false);
			PublicPrintLog.onPrintlnSystemLn("shown");
			PublicPrintLog.onPrintlnLog("T1", "shown");
			assertTrue(out.toString().contains("shown"));
			assertEquals(1, ShadowLog.getLogsForTag("T1").size());

			// A tag listed in filterTags is dropped even while printing is on.
			filterTags.set(null, new String[] {"T2"});
			PublicPrintLog.onPrintlnLog("T2", "filtered");
			assertTrue(ShadowLog.getLogsForTag("T2").isEmpty());
		} finally {
			// Reset in finally, so that a failed assertion cannot leave printing off, a tag
			// filtered or System.out captured for later tests.
			filterTags.set(null, new String[] {});
			PublicPrintLog.setISSTOP(false);
			System.setOut(console);
		}
	}
}
