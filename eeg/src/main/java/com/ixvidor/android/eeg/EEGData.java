/*
 * Holds one packet's values in private fields that only the constructor sets, with getters and no
 * setters, so a receiver can keep the object after its message is handled.
 */
package com.ixvidor.android.eeg;

/**
 * One decoded EEG packet, sent by DataParser as the obj of MESSAGE_EEG. The S values are the
 * bands scaled to 0..38 by DataParser, in the same order as the bands.
 */
public final class EEGData {
	private int signal;
	private int delta;
	private int theta;
	private int lowAlpha;
	private int highAlpha;
	private int lowBeta;
	private int highBeta;
	private int lowGamma;
	private int midGamma;
	/**
	 * Attention and meditation come from their own rows, not from the band bytes (rows 0x04 and
	 * 0x05 in DataParserTest).
	 */
	private int attention;
	private int meditation;
	private int deltaS;
	private int thetaS;
	private int lowAlphaS;
	private int highAlphaS;
	private int lowBetaS;
	private int highBetaS;
	private int lowGammaS;
	private int midGammaS;
	/**
	 * The value of the 0x07 row, the packet number.
	 */
	private int tableID;

	/**
	 * Twenty int parameters in field order: signal, the eight raw bands, attention, meditation,
	 * the eight scaled bands, then tableID. All are int, so a swapped pair still compiles and
	 * callers must keep this order.
	 */
	public EEGData(int signal, int delta, int theta, int lowAlpha, int highAlpha, int lowBeta, int highBeta, int lowGamma, int midGamma, int attention, int meditation, int deltaS, int thetaS, int lowAlphaS, int highAlphaS, int lowBetaS, int highBetaS, int lowGammaS, int midGammaS, int tableID){
		this.signal = signal;
		this.delta = delta;
		this.theta = theta;
		this.lowAlpha = lowAlpha;
		this.highAlpha = highAlpha;
		this.lowBeta = lowBeta;
		this.highBeta = highBeta;
		this.lowGamma = lowGamma;
		this.midGamma = midGamma;
		this.attention = attention;
		this.meditation = meditation;
		this.deltaS = deltaS;
		this.thetaS = thetaS;
		this.lowAlphaS = lowAlphaS;
		this.highAlphaS = highAlphaS;
		this.lowBetaS = lowBetaS;
		this.highBetaS = highBetaS;
		this.lowGammaS = lowGammaS;
		this.midGammaS = midGammaS;
		this.tableID = tableID;
	}

	/**
	 * Big-endian and unsigned, like ByteCombiner.bytesToUnsigned16, e.g. 0x01, 0x86, 0xA0 gives 100000.
	 */
	public static int bytesToUnsigned24(byte one, byte two, byte three){
		// Each byte is masked with 0xFF before shifting, so a negative byte does not sign-extend
		// into the upper bits. The result lies in 0 to 0xFFFFFF; for example FF FF FF gives
		// 16777215, which DataParserTest expects as midGamma.
		return ((one & 0xFF) << 16) | ((two & 0xFF) << 8) | (three & 0xFF);
	}

	public int getSignal(){ return signal;}
	public int getDelta(){ return delta;}
	public int getTheta(){ return theta;}
	public int getLowAlpha(){ return lowAlpha;}
	public int getHighAlpha(){ return highAlpha;}
	public int getLowBeta(){ return lowBeta;}
	public int getHighBeta(){ return highBeta;}
	public int getLowGamma(){ return lowGamma;}
	public int getMidGamma(){ return midGamma;}
	public int getAttention(){ return attention;}
	public int getMeditation(){ return meditation;}
	public int getDeltaS(){ return deltaS;}
	public int getThetaS(){ return thetaS;}
	public int getLowAlphaS(){ return lowAlphaS;}
	public int getHighAlphaS(){ return highAlphaS;}
	public int getLowBetaS(){ return lowBetaS;}
	public int getHighBetaS(){ return highBetaS;}
	public int getLowGammaS(){ return lowGammaS;}
	public int getMidGammaS(){ return midGammaS;}
	public int getTableID(){ return tableID;}
}
