package com.ixvidor.android.egox.util;

/**
 * Codes sent to the target handler. IXVIDOR_MSG_EGOX_LIST is 100, the same number the parser uses
 * for EEG data, but the two go to different handlers.
 */
public class EgoXConfig {

	/**
	 * 数据回调命令类型
	 */
	public static final int IXVIDOR_MSG_EGOX_LIST =100;
	/**
	 * 回调命令类型解析后的EEG数据
	 */
	public static final int IXVIDOR_MSG_EGOX_EEG =101;
	
	public static final int IXVIDOR_MSG_EGOX_BLINK = 102;
	
	/**
	 * Each name gives the byte in hex and each value is the same byte signed, e.g. 0x94 is 148,
	 * stored as 148 - 256 = -108.
	 */
	public static final byte CMD_TYPE_16 = 22;
	public static final byte CMD_TYPE_20 = 32;
	public static final byte CMD_TYPE_94 = -108;
	public static final byte CMD_TYPE_02 = 2;
	public static final byte CMD_TYPE_17 = 23;
	public static final byte CMD_TYPE_04 = 4;
	public static final byte CMD_TYPE_05 = 5;
	public static final byte CMD_TYPE_83 = -125;
	public static final byte CMD_TYPE_91 = -111;
	public static final byte CMD_TYPE_92 = -110;
	public static final byte CMD_TYPE_93 = -109;
	
}
