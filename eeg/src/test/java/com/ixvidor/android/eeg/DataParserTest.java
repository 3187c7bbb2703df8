/*
 * Feeds DataParser one byte at a time, as a notification stream arrives, then idles the main
 * looper so that the messages it posted reach a recording Handler. Packets are built with the row
 * and packet helpers, so each test controls the row codes and the checksum byte for byte. feed
 * returns only the result of the last ProcessStream call: the assertions expect 1 after a complete
 * packet and -2 after a bad checksum.
 */
package com.ixvidor.android.eeg;

import static android.os.Looper.getMainLooper;
import static com.ixvidor.android.stubs.HeadsetStandIn.packet;
import static com.ixvidor.android.stubs.HeadsetStandIn.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {
	private final List<Message> received = new ArrayList<>();
	private final DataParser parser = new DataParser();

	@Before
	public void setUp() {
		parser.SetHandle(new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(Message.obtain(msg));
			}
		});
	}

	private int feed(byte[]... packets) {
		int result = 0;
		for (byte[] packet : packets) {
			for (byte b : packet) {
				result = parser.ProcessStream(b);
			}
		}
		shadowOf(getMainLooper()).idle();
		return result;
	}

	/**
	 * Rows: 0x07 packet number 9, 0x02 signal 26, 0x83 with 24 bytes read as eight 3-byte
	 * big-endian bands, 0x04 attention 61, 0x05 meditation 42. The bands are 100000, 2, 3, 4, 5,
	 * 6, 0 and 0xFFFFFF, so both zero and the maximum are covered.
	 */
	private static byte[] eegPacket() {
		byte[] bands = {
				0x01, (byte) 0x86, (byte) 0xA0, 0x00, 0x00, 0x02, 0x00, 0x00, 0x03, 0x00, 0x00, 0x04,
				0x00, 0x00, 0x05, 0x00, 0x00, 0x06, 0x00, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
		return packet(row(0x07, (byte) 9), row(0x02, (byte) 26), row(0x83, bands), row(0x04, (byte) 61),
				row(0x05, (byte) 42));
	}

	@Test
	public void eegPacketAfterAnInfoRowReachesTheHandler() {
		// The 0x91 info row must come first, since an EEG packet before any info row is not sent;
		// two messages arrive, the model string and then the EEG data.
		assertEquals(1, feed(packet(row(0x91, "EGO_X".getBytes())), eegPacket()));

		assertEquals(2, received.size());
		Message msg = received.get(1);
		assertEquals(DataParser.MESSAGE_EEG, msg.what);
		// Signal is sent both as arg1 and inside the data object.
		assertEquals(26, msg.arg1);
		EEGData data = (EEGData) msg.obj;
		assertEquals(26, data.getSignal());
		assertEquals(100000, data.getDelta());
		// Scaled values traced: 100000 gives 14, 0 gives 0 and 0xFFFFFF gives 38, the top of the
		// range.
		assertEquals(14, data.getDeltaS());
		assertEquals(2, data.getTheta());
		assertEquals(3, data.getLowAlpha());
		assertEquals(4, data.getHighAlpha());
		assertEquals(5, data.getLowBeta());
		assertEquals(6, data.getHighBeta());
		assertEquals(0, data.getLowGamma());
		assertEquals(0, data.getLowGammaS());
		assertEquals(0xFFFFFF, data.getMidGamma());
		assertEquals(38, data.getMidGammaS());
		assertEquals(61, data.getAttention());
		assertEquals(42, data.getMeditation());
		assertEquals(9, data.getTableID());
	}

	@Test
	public void badChecksumIsRefusedAndSendsNothing() {
		byte[] bad = packet(row(0x20, (byte) 80));
		// Raising the last byte, the checksum, makes it disagree with the payload sum.
		bad[bad.length - 1]++;

		assertEquals(-2, feed(bad));
		assertTrue(received.isEmpty());
	}

	@Test
	public void eegWaitsForAnInfoRowButBatteryIsAlwaysSent() {
		// The EEG packet comes before any info row and is dropped, while the 0x20 row still
		// arrives as battery 80 in arg1.
		feed(eegPacket(), packet(row(0x20, (byte) 80)));

		assertEquals(1, received.size());
		assertEquals(DataParser.MESSAGE_BATTERY, received.get(0).what);
		assertEquals(80, received.get(0).arg1);
	}

	@Test
	public void stringRowsArriveAsTheirMessages() {
		// Codes 0x91 to 0x94 carry strings after a length byte, and each is sent as obj under its
		// own what.
		feed(packet(row(0x91, "M1".getBytes())), packet(row(0x92, "SN7".getBytes())),
				packet(row(0x93, "V2".getBytes())), packet(row(0x94, "AB:CD".getBytes())));

		int[] whats = {DataParser.MESSAGE_MODEL, DataParser.MESSAGE_SN, DataParser.MESSAGE_VERSION, DataParser.MESSAGE_BLE_MAC};
		String[] texts = {"M1", "SN7", "V2", "AB:CD"};
		assertEquals(4, received.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(whats[i], received.get(i).what);
			assertEquals(texts[i], received.get(i).obj);
		}
	}

	@Test
	public void rawRowsAreSentOnlyWhenEnabled() {
		// 0x80 rows are sent only after EnableRawData(true). Their two bytes form a big-endian
		// arg1: 0x01, 0x02 gives 0x0102 = 258.
		byte[] raw = packet(row(0x80, (byte) 0x01, (byte) 0x02));
		feed(raw);
		assertTrue(received.isEmpty());

		parser.EnableRawData(true);
		feed(raw);
		assertEquals(1, received.size());
		assertEquals(DataParser.MESSAGE_EEG_RAW, received.get(0).what);
		assertEquals(0x0102, received.get(0).arg1);
	}

	@Test
	public void deviceIdComesFromTheDesignIdRow() {
		// The two 0x86 bytes give the ID both as lower-case hex text and as a big-endian int,
		// 0x01A2 = 418.
		feed(packet(row(0x86, (byte) 0x01, (byte) 0xA2)));

		assertEquals("01a2", parser.GetDeviceID());
		assertEquals(0x01A2, parser.GetDeviceIDValue());
	}
}
