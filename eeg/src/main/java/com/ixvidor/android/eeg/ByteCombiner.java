/*
 * Combines a big-endian byte pair into one unsigned 16-bit int.
 */
package com.ixvidor.android.eeg;

import java.io.Serializable;

public final class ByteCombiner implements Serializable{
	public static int bytesToUnsigned16(byte one, byte two){
		return ((one << 8 | (two & 0xFF)) & 0xFFFF);
	}
}
