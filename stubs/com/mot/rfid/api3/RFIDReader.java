/*
 * Stand-in for the RFID3 Java API of Motorola readers, which no registry here serves; the reader
 * is a device. The host name names a text file that lists the EPCs (hex) of the tags in the
 * reader's field, one a line.
 */
package com.mot.rfid.api3;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class RFIDReader {
	public final Actions Actions;
	public final Events Events;
	private final String hostName;
	boolean connected;

	public RFIDReader(String hostName, int port, int timeoutMilliseconds) {
		this.hostName = hostName;
		this.Events = new Events();
		this.Actions = new Actions(this);
	}

	/** Fails, as for a reader that cannot be reached, when the host's file cannot be opened. */
	public void connect() throws IOException {
		readField();
		connected = true;
	}

	public void disconnect() throws InterruptedException {
		Actions.Inventory.stop();
		connected = false;
	}

	List<String> readField() throws IOException {
		List<String> field = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(hostName), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty())
				field.add(line.trim().toUpperCase());
		}
		return field;
	}
}
