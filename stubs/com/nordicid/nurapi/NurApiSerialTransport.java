/* Stand-in for the NurApi SDK of Nordic ID readers (see NurApi): a serial link, whose port names the field file. */
package com.nordicid.nurapi;

public class NurApiSerialTransport implements NurApiTransport {
	private final String port;

	public NurApiSerialTransport(String port, int baudrate) {
		this.port = port;
	}

	public String getPort() {
		return port;
	}
}
