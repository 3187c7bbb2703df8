/*
 * Declares a shared size of 64; the constructor keeps only local variables.
 */
package com.ixvidor.android.eeg;

import java.util.LinkedList;

public final class PacketQueue {
	private static int bufferSize = 64;
	
	public PacketQueue(){
		LinkedList queue = new LinkedList();
		int size = bufferSize;
	}
}
