package com.bririren.epbrfid.common;

/**
 * A transmit power step: txLevel is the value setTxLevel takes, name is only a label.
 */
public class TxLevelInfo {
	public int txLevel;
	public String name;

	public TxLevelInfo(int txLevel, String name) {
		this.txLevel = txLevel;
		this.name = name;
	}
}
