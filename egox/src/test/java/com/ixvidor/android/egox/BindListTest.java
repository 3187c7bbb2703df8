/*
 * Tests the list of bound headsets kept by the SDK singleton: NAME, MAC and AUTO entries held in a
 * JSONArray and stored as a JSON string under bind_device_list in the private preferences that
 * saved() opens. Reading the list through a freshly reset singleton shows that a change was
 * written to storage and not only held in memory. updateBindDevices is checked for the opposite, a
 * change in memory only. The last test covers the version getters.
 */
package com.ixvidor.android.egox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixvidor.android.bledevice.control.BLEDevice;
import com.ixvidor.android.eeg.DataParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindListTest {
	private Activity activity;
	private EgoXDevice egox;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Resets both singletons so that the bind list is read anew from preferences.
		egox = EgoXDeviceTest.freshSdk(activity);
	}

	private SharedPreferences saved() {
		return activity.getSharedPreferences("ixvidor.egoxble.sdk.file", Context.MODE_PRIVATE);
	}

	/**
	 * Returns null for a MAC that is not listed; the tests dereference the result, so a missing
	 * entry fails with an exception rather than an assertion.
	 */
	private static JSONObject entry(JSONArray list, String mac) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (mac.equals(list.getJSONObject(i).getString("MAC"))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void bindListIsSavedAndOutlivesTheInstance() throws Exception {
		// Binding two and unbinding the second leaves one entry, which a new instance still reads
		// with AUTO true.
		egox.BindDevice("EGO_X01", "00:00:00:00:00:01");
		egox.BindDevice("EGO_X02", "00:00:00:00:00:02");
		egox.UnbindDevice("EGO_X02", "00:00:00:00:00:02");

		JSONArray list = EgoXDeviceTest.freshSdk(activity).GetBindList();
		assertEquals(1, list.length());
		assertEquals("EGO_X01", list.getJSONObject(0).getString("NAME"));
		assertTrue(list.getJSONObject(0).getBoolean("AUTO"));
		assertTrue(saved().getString("bind_device_list", "").contains("00:00:00:00:00:01"));
	}

	@Test
	public void rebindingKeepsTheNameAndTurnsAutoBackOn() throws Exception {
		// On an unbound MAC, updateBindDeviceInfo adds the entry, here with AUTO false.
		egox.updateBindDeviceInfo("EGO_X01", "00:00:00:00:00:01", false);
		assertFalse(entry(egox.GetBindList(), "00:00:00:00:00:01").getBoolean("AUTO"));

		// BindDevice on a bound MAC keeps the stored name, ignores the new one, adds no second
		// entry and turns AUTO back on.
		egox.BindDevice("RENAMED", "00:00:00:00:00:01");
		JSONArray list = egox.GetBindList();
		assertEquals(1, list.length());
		assertEquals("EGO_X01", list.getJSONObject(0).getString("NAME"));
		assertTrue(list.getJSONObject(0).getBoolean("AUTO"));
	}

	@Test
	public void entriesWithoutAutoReadAsAuto() throws Exception {
		// Written by hand without AUTO; commit() stores it synchronously before the read. A
		// missing AUTO is expected to read as true.
		saved().edit().putString("bind_device_list", "[{\"NAME\":\"EGO_X01\",\"MAC\":\"00:00:00:00:00:01\"}]").commit();

		assertTrue(egox.GetBindList().getJSONObject(0).getBoolean("AUTO"));
	}

	@Test
	public void updateReplacesTheEntryWithThatMac() throws Exception {
		egox.BindDevice("EGO_X01", "00:00:00:00:00:01");
		egox.BindDevice("EGO_X02", "00:00:00:00:00:02");

		// Unlike BindDevice, this overwrites the name as well as AUTO, and only on the entry with
		// the matching MAC.
		egox.updateBindDeviceInfo("NEW", "00:00:00:00:00:02", false);
		JSONArray list = EgoXDeviceTest.freshSdk(activity).GetBindList();
		assertEquals(2, list.length());
		assertEquals("NEW", entry(list, "00:00:00:00:00:02").getString("NAME"));
		assertFalse(entry(list, "00:00:00:00:00:02").getBoolean("AUTO"));
		assertTrue(entry(list, "00:00:00:00:00:01").getBoolean("AUTO"));
	}

	@Test
	public void resumeAutoConnTurnsOnTheNamedMacsOrAll() throws Exception {
		egox.updateBindDeviceInfo("A", "00:00:00:00:00:01", false);
		egox.BindDevice("B", "00:00:00:00:00:02");
		egox.updateBindDeviceInfo("B", "00:00:00:00:00:02", false);
		egox.BindDevice("C", "00:00:00:00:00:03");
		egox.updateBindDeviceInfo("C", "00:00:00:00:00:03", false);

		// A comma-separated MAC list turns AUTO on for those entries only, so 02 stays false; an
		// empty string then turns it on for every entry.
		egox.resumeAutoConn("00:00:00:00:00:01,00:00:00:00:00:03");
		JSONArray list = EgoXDeviceTest.freshSdk(activity).GetBindList();
		assertTrue(entry(list, "00:00:00:00:00:01").getBoolean("AUTO"));
		assertFalse(entry(list, "00:00:00:00:00:02").getBoolean("AUTO"));
		assertTrue(entry(list, "00:00:00:00:00:03").getBoolean("AUTO"));

		egox.resumeAutoConn("");
		assertTrue(entry(EgoXDeviceTest.freshSdk(activity).GetBindList(), "00:00:00:00:00:02").getBoolean("AUTO"));
	}

	@Test
	public void updateBindDevicesReplacesTheListInMemoryOnly() throws Exception {
		egox.BindDevice("EGO_X01", "00:00:00:00:00:01");
		String before = saved().getString("bind_device_list", "");

		// An empty string and an empty array must both leave the one bound entry in place.
		egox.updateBindDevices("");
		egox.updateBindDevices("[]");
		assertEquals(1, egox.bindDevices.length());

		// A non-empty array replaces bindDevices in its given order, while the saved string stays
		// as it was.
		egox.updateBindDevices("[{\"NAME\":\"EGO_X09\",\"MAC\":\"00:00:00:00:00:09\",\"AUTO\":true},{\"NAME\":\"EGO_X08\",\"MAC\":\"00:00:00:00:00:08\",\"AUTO\":true}]");
		assertEquals(2, egox.bindDevices.length());
		assertEquals("00:00:00:00:00:09", egox.bindDevices.getJSONObject(0).getString("MAC"));
		assertEquals(before, saved().getString("bind_device_list", ""));
	}

	@Test
	public void versionsAreTheAppsVersionNameAndTheParsers() {
		// The versionName is set through the shadow package manager. Both GetVersion calls are
		// expected to return it, while DataParser returns its own 2.0.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "3.1.4";

		assertEquals("3.1.4", BLEDevice.getInstance(activity).GetVersion());
		assertEquals("3.1.4", egox.GetVersion());
		assertEquals("2.0", new DataParser().GetVersion());
	}
}
