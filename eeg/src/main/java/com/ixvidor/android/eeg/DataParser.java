/*
 * Takes a byte stream one byte at a time and runs it through a five-state machine. The machine
 * finds a double 0xAA sync, reads a length byte, and collects the payload while summing it. It
 * then compares the packet's checksum byte with the inverted low byte of that sum. Each valid
 * payload is walked as a run of code/value rows, and each row's value is decoded into locals or
 * into fields that persist across packets. The code of the last row chooses which Message goes to
 * the Handler given to SetHandle, so that handler must be set before any packet that sends one.
 */
package com.ixvidor.android.eeg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DataParser {

	public static final int MESSAGE_EEG = 100;
	public static final int MESSAGE_EEG_RAW = 101;
	public static final int MESSAGE_EEG_BLINK = 102;
	public static final int MESSAGE_ANGLE = 103;
	public static final int MESSAGE_BATTERY = 105;
	public static final int MESSAGE_MODEL = 106;
	public static final int MESSAGE_SN = 107;
	public static final int MESSAGE_VERSION = 108;
	public static final int MESSAGE_BLE_MAC = 109;

    /**
     * Gives at least four lowercase hex digits, e.g. 0x12AB gives "12ab", and "0000" before any id
     * row has arrived.
     */
    public String GetDeviceID(){
        return String.format("%04x", deviceId);
    }
    public int GetDeviceIDValue() { return deviceId;}

	public DataParser(){
		PacketQueue queue = new PacketQueue();
		dataReady = false;
		deviceId = 0;
		batteryLevel = 0;
		rawDataEnabled = false;
		logEnabled = false;
		// State 1 means the first thing the parser looks for is a sync byte.
		state = 1;
	}

	public void SetHandle(Handler handler){
		this.handler = handler;
	}
	
	public String GetVersion(){
		return "2.0";
	}
	
	public void EnableRawData(boolean enable){
		this.rawDataEnabled = enable;
	}
	
	public void EnableLog(boolean enable){
		this.logEnabled = enable;
	}
	
	/**
	 * Returns 0 while a packet is incomplete, 1 after a packet whose checksum matches, and -2 on a
	 * checksum mismatch or when a row runs past the payload. After each return of 1 or -2, the
	 * next byte starts a fresh sync search.
	 */
	public int ProcessStream(byte buffIN){
		int k,i;
		int result = 0;
		
		// States: 1 wants the first 0xAA, 2 the second, 3 the length, 4 payload bytes, and 5 the
		// checksum byte.
		switch(state){
		case 1:
			// The mask is needed because bytes are signed: (byte)0xAA is -86, and masking turns it
			// back into 170.
			if((buffIN & 0xFF) == 0xAA){
				state = 2;
			}
			break;
		case 2:
			if((buffIN & 0xFF) == 0xAA){
				state = 3;
			}else
				state = 1;
			break;
		case 3:
			// A length byte is at most 255, so the payload always fits the 256-byte buffer. A zero
			// length goes straight to the checksum byte.
			packetLength = buffIN & 0xFF;
			payloadIndex = 0;
			checksum = 0;
			state = packetLength == 0 ? 5 : 4;
			break;
		case 4:
			// The sum uses unsigned bytes and cannot overflow, since it is at most 255*255.
			buffer[payloadIndex++] = buffIN;
			checksum = checksum + (buffIN & 0xFF);
			if(payloadIndex >= packetLength)
				state = 5;
			break;
		case 5:
			receivedChecksum = buffIN & 0xFF;
			state = 1;
			// Example: a payload of 0x04 0x32 sums to 0x36, and ~0x36 & 0xFF is 0xC9, so the
			// checksum byte must be 0xC9.
			if(receivedChecksum == ((~checksum) & 0xFF)){
				result = 1;
			}else{
				return -2;
			}
			
			// These locals are reset for every packet, so a value whose row is absent from this
			// packet goes out as 0.
			k = 0;
			int raw = 0;
			int eegDelta = 0;
			int eegTheta = 0;
			int eegLowAlpha = 0;
			int eegHightAlpha = 0;
			int eegLowBeta = 0;
			int eegHighBeta = 0;
			int eegLowGamma = 0;
			int eegMidGamma = 0;
			int eegAttention = 0;
			int eegMeditation = 0;
			float angx = 0;
			float angy = 0;
			float angz = 0;
			int ch1Attenuation = 0;
			int ch2Attenuation = 0;
			int ch3Attenuation = 0;
			int ch4Attenuation = 0;
			int ch5Attenuation = 0;
			int ch6Attenuation = 0;
			int ch7Attenuation = 0;
			int ch8Attenuation = 0;
			int signalQuality = 0;
			int blinkType = 0;
			int eegExtra = 0;
			int excode = 0;
			String text;
			
			while(k < packetLength){
				int length = 1;
				// Any number of 0x55 bytes may come before a code, and a trailing run of them ends
				// the walk.
				while(k < packetLength && buffer[k] == DATA_EXCODE)
					k++;
				if(k >= packetLength)
					break;
				int code = buffer[k++] & 0xFF;
				// Codes 0x80 and above are followed by their own length byte, e.g. 0x83 0x18 and
				// then 24 value bytes. Lower codes always have a one-byte value.
				if(code > 0x7F){
					if(k >= packetLength)
						return -2;
					length = buffer[k++] & 0xFF;
				}
				// This bound keeps every later buffer[k+...] read inside the current payload.
				if(k + length > packetLength)
					return -2;
				// excode is overwritten on each row, so after the loop it holds the code of the
				// last row, and that code alone picks the message.
				excode = code;
				// The raw value is decoded only when it has exactly two bytes and raw output is
				// enabled; otherwise raw stays 0. The continue skips both the log call and the
				// switch.
				if(excode == DATA_RAW){
					if(length == 2)
						if(rawDataEnabled)
							raw = ByteCombiner.bytesToUnsigned16(buffer[k], buffer[k+1]);
					k = k + length;
					continue;
				}
				if(logEnabled)
					Log.i("CU_EEG","get esense data:"+excode);
				switch(excode){
				case DATA_EEG:
					signalQuality = buffer[k] & 0xFF;
					break;
				case DATA_IMU:
					break;
				case DATA_EEG_ATTENTION:
					eegAttention = buffer[k] & 0xFF;
					break;
				case DATA_EEG_MEDITATION:
					eegMeditation = buffer[k] & 0xFF;
					break;
				case 0x07:
					// single-byte value passed on as the last EEGData argument
					eegExtra = buffer[k] & 0xFF;
					break;
				case 0x17:
					// carries no value, only marks the device as ready
					dataReady = true;
					break;
				case DATA_EEG_BLINK:
					blinkType = buffer[k] & 0xFF;
					break;
				case DATA_BATTERY:
					batteryLevel = buffer[k] & 0xFF;
					break;
				// Only an exact 24-byte value is decoded, as eight 3-byte groups in order from
				// delta to mid gamma.
				case DATA_EEG_POWER:
					if(length != 24)
						break;
					eegDelta = EEGData.bytesToUnsigned24(buffer[k], buffer[k+1], buffer[k+2]);
					eegTheta = EEGData.bytesToUnsigned24(buffer[k+3], buffer[k+4], buffer[k+5]);
					eegLowAlpha = EEGData.bytesToUnsigned24(buffer[k+6], buffer[k+7], buffer[k+8]);
					eegHightAlpha = EEGData.bytesToUnsigned24(buffer[k+9], buffer[k+10], buffer[k+11]);
					eegLowBeta = EEGData.bytesToUnsigned24(buffer[k+12], buffer[k+13], buffer[k+14]);
					eegHighBeta = EEGData.bytesToUnsigned24(buffer[k+15], buffer[k+16], buffer[k+17]);
					eegLowGamma = EEGData.bytesToUnsigned24(buffer[k+18], buffer[k+19], buffer[k+20]);
					eegMidGamma = EEGData.bytesToUnsigned24(buffer[k+21], buffer[k+22], buffer[k+23]);
					// Each attenuation is a*ln(value)+b, truncated toward zero and clamped to
					// 0..38. Example: delta 100000 gives 5.0375*11.513-43.989 = 14.0, so 14. A
					// zero band makes the log -Infinity, which casts to Integer.MIN_VALUE and
					// clamps to 0.
					ch1Attenuation = (int)(5.0375* Math.log(eegDelta)-43.989);
					if(ch1Attenuation<0)
						ch1Attenuation = 0;
					if(ch1Attenuation>38)
						ch1Attenuation = 38;
					ch2Attenuation = (int)(5.0375* Math.log(eegTheta)-43.989);
					if(ch2Attenuation<0)
						ch2Attenuation = 0;
					if(ch2Attenuation>38)
						ch2Attenuation = 38;
					// Channels 3 and 5 to 8 share these coefficients; channel 4 uses its own.
					ch3Attenuation = (int)(5.0383* Math.log(eegLowAlpha)-31.271);
					if(ch3Attenuation<0)
						ch3Attenuation = 0;
					if(ch3Attenuation>38)
						ch3Attenuation = 38;
					ch4Attenuation = (int)(5.0396* Math.log(eegHightAlpha)-29.841);
					if(ch4Attenuation<0)
						ch4Attenuation = 0;
					if(ch4Attenuation>38)
						ch4Attenuation = 38;
					ch5Attenuation = (int)(5.0383* Math.log(eegLowBeta)-31.271);
					if(ch5Attenuation<0)
						ch5Attenuation = 0;
					if(ch5Attenuation>38)
						ch5Attenuation = 38;
					ch6Attenuation = (int)(5.0383* Math.log(eegHighBeta)-31.271);
					if(ch6Attenuation<0)
						ch6Attenuation = 0;
					if(ch6Attenuation>38)
						ch6Attenuation = 38;
					ch7Attenuation = (int)(5.0383* Math.log(eegLowGamma)-31.271);
					if(ch7Attenuation<0)
						ch7Attenuation = 0;
					if(ch7Attenuation>38)
						ch7Attenuation = 38;
					ch8Attenuation = (int)(5.0383* Math.log(eegMidGamma)-31.271);
					if(ch8Attenuation<0)
						ch8Attenuation = 0;
					if(ch8Attenuation>38)
						ch8Attenuation = 38;
					break;
				case DATA_DESIGN_ID:
					if(length < 2)
						break;
					dataReady = true;
					// Big-endian, e.g. 0x12 0x34 gives 0x1234 (4660). Bytes after the first two
					// are ignored.
					deviceId = ((buffer[k]&0xFF)<<8) + (buffer[k+1]&0xFF);
					break;
				// The string rows copy their value bytes and decode them with the platform default
				// charset. The result is kept in a field.
				case DATA_MODEL:
					dataReady = true;
					byte[] rbuff=new byte[length];
					for(i = 0; i < length; i++){
						rbuff[i] = buffer[k+i];
					}
					text = new String(rbuff);
					model = text;
					break;
				case DATA_SN:
					dataReady = true;
					rbuff=new byte[length];
					for(i = 0; i < length; i++){
						rbuff[i] = buffer[k+i];
					}
					text = new String(rbuff);
					serialNumber = text;
					break;
				case DATA_VERIONS:
					dataReady = true;
					rbuff=new byte[length];
					for(i = 0; i < length; i++){
						rbuff[i] = buffer[k+i];
					}
					text = new String(rbuff);
					firmwareVersion = text;
					break;
				case DATA_BLE_MAC:
					dataReady = true;
					rbuff=new byte[length];
					for(i = 0; i < length; i++){
						rbuff[i] = buffer[k+i];
					}
					text = new String(rbuff);
					bleMacAddress = text;
					break;
				// Angle rows carry the number as text. It is parsed here and later truncated to
				// int before it is sent.
				case DATA_ANGLEX:
					dataReady = true;
					rbuff=new byte[length];
					for(i = 0; i < length; i++){
						rbuff[i] = buffer[k+i];
					}
					text = new String(rbuff);
					angx = Float.parseFloat(text);
					break;
				case DATA_ANGLEY:
					dataReady = true;
					rbuff=new byte[length];
					for(i = 0; i < length; i++){
						rbuff[i] = buffer[k+i];
					}
					text = new String(rbuff);
					angy = Float.parseFloat(text);
					break;
				case DATA_ANGLEZ:
					dataReady = true;
					rbuff=new byte[length];
					for(i = 0; i < length; i++){
						rbuff[i] = buffer[k+i];
					}
					text = new String(rbuff);
					angz = Float.parseFloat(text);
					break;
				}
				// Steps over the value whatever the code, so unknown codes are skipped cleanly.
				k = k + length;
			}
			
			if(excode == DATA_RAW){
				// A value with bit 15 set is tagged: its top four bits name channel 8 to 11, and
				// its low 12 bits hold the value. Example: 0x9123 is channel 9, and 0x123 (291)
				// minus 180 gives 111, sent as angle 1. Since raw is 0 when raw output is
				// disabled, no tag can match then.
				short channelValue = (short) raw;
				int channelId = channelValue & 0x8000;
				if(channelId != 0){
					channelId = (channelValue & 0xF000)>>12;
					if(channelId == 8){
						// Centres a 0..4095 reading on zero, giving -2047..2048.
						channelValue = (short) ((channelValue & 0x0FFF) - 2047);
					}else if(channelId == 9){
						dataReady = true;
						channelValue = (short) ((channelValue & 0x0FFF) - 180);
						sendAngle(1, channelValue);
					}else if(channelId == 10){
						dataReady = true;
						channelValue = (short) ((channelValue & 0x0FFF) - 180);
						sendAngle(2, channelValue);
					}else if(channelId == 11){
						dataReady = true;
						channelValue = (short) ((channelValue & 0x0FFF) - 180);
						sendAngle(3, channelValue);
					}
				}
				// An untagged value goes out as the raw word read as a signed short, and tags 12
				// to 15 go out unmasked.
				if(rawDataEnabled){
					Message msg = new Message();
					msg.arg1 = channelValue;
					msg.what = MESSAGE_EEG_RAW;
					handler.sendMessage(msg);
				}
			}else if((excode == DATA_EEG_ATTENTION) || (excode == DATA_EEG_POWER)
					|| (excode == DATA_EEG_MEDITATION) || (excode == DATA_IMU)
					|| (excode == DATA_EEG)){
				if(dataReady){
					EEGData eegData = new EEGData(signalQuality, eegDelta, eegTheta, eegLowAlpha, eegHightAlpha, eegLowBeta, eegHighBeta, eegLowGamma, eegMidGamma, eegAttention, eegMeditation, ch1Attenuation, ch2Attenuation, ch3Attenuation, ch4Attenuation, ch5Attenuation, ch6Attenuation, ch7Attenuation, ch8Attenuation, eegExtra);
					Message msg = new Message();
					msg.what = MESSAGE_EEG;
					msg.arg1 = eegData.getSignal();
					msg.obj = eegData;
					handler.sendMessage(msg);
				}
			}else if(excode == DATA_EEG_BLINK){
				if(dataReady){
					Message msg1 = new Message();
					msg1.what = MESSAGE_EEG_BLINK;
					msg1.arg1 = blinkType;
					handler.sendMessage(msg1);
				}
			}else if(excode == DATA_BATTERY){
				Message mbat = new Message();
				mbat.what = MESSAGE_BATTERY;
				mbat.arg1 = batteryLevel;
				handler.sendMessage(mbat);
			}else if(excode == DATA_MODEL){
				Message msg = new Message();
				msg.what = MESSAGE_MODEL;
				msg.obj = model;
				handler.sendMessage(msg);
			}else if(excode == DATA_SN){
				Message msg = new Message();
				msg.what = MESSAGE_SN;
				msg.obj = serialNumber;
				handler.sendMessage(msg);
			}else if(excode == DATA_VERIONS){
				Message msg = new Message();
				msg.what = MESSAGE_VERSION;
				msg.obj = firmwareVersion;
				handler.sendMessage(msg);
			}else if(excode == DATA_BLE_MAC){
				Message msg = new Message();
				msg.what = MESSAGE_BLE_MAC;
				msg.obj = bleMacAddress;
				handler.sendMessage(msg);
			}else if(excode == DATA_ANGLEX){
				// The angle row itself sets dataReady, so this check passes whenever an angle row
				// is last.
				if(dataReady){
					sendAngle(1, (int) angx);
				}
			}else if(excode == DATA_ANGLEY){
				if(dataReady){
					sendAngle(2, (int) angy);
				}
			}else if(excode == DATA_ANGLEZ){
				if(dataReady){
					sendAngle(3, (int) angz);
				}
			}
			
			state = 1;
			
			break;
		}
		
		return result;
	}

	/**
	 * Packs the axis (1 to 3 for x, y, z) and the angle into text, e.g. sendAngle(2, -15) sends
	 * "2_-15".
	 */
	private void sendAngle(int id, int angle){
		Message msg = new Message();
		msg.what = MESSAGE_ANGLE;
		msg.obj = id + "_" + angle;
		handler.sendMessage(msg);
	}

	private static final int DATA_EEG_POWER = 0x83;
	private static final int DATA_EEG_BLINK = 0x18;
	private static final int DATA_EEG_ATTENTION = 0x04;
	private static final int DATA_EEG_MEDITATION = 0x05;
	private static final int DATA_EEG = 0x02;
	private static final int DATA_MODEL = 0x91;
	private static final int DATA_SN = 0x92;
	private static final int DATA_VERIONS = 0x93;
	private static final int DATA_BLE_MAC = 0x94;
	private static final int DATA_IMU = 0x03;
	private static final int DATA_DESIGN_ID = 0x86;
	private static final int DATA_ANGLEX = 0xBD;
	private static final int DATA_ANGLEY = 0xBE;
	private static final int DATA_ANGLEZ = 0xBF;
	/**
	 * Bytes with this value are skipped wherever a code is expected.
	 */
	private static final int DATA_EXCODE = 0x55;
	private static final int DATA_RAW = 0x80;
	private static final int DATA_BATTERY = 0x20;
	
	/**
	 * Big enough for any payload, since the length byte is at most 255.
	 */
	private byte[] buffer = new byte[256];
	private int packetLength;
	private int checksum;
	private int receivedChecksum;
	private int payloadIndex;
	private Handler handler;
	private boolean rawDataEnabled = false;
	private boolean logEnabled = false;
	/**
	 * Gates the EEG, blink and angle messages. It is set by the 0x17 row, the id and text rows,
	 * and tagged angle values.
	 */
	private boolean dataReady;
	private int deviceId;
	private int batteryLevel;
	private String model;
	private String serialNumber;
	private String firmwareVersion;
	private String bleMacAddress;
	private int state;
	
}
