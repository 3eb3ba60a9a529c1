/*
 * Stand-in for the NurApi SDK of Nordic ID readers, which no registry here serves; the reader
 * module is a device. The transport's port names a text file that lists the EPCs (hex) of the
 * tags in the reader's field, one a line.
 */
package com.nordicid.nurapi;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NurApi {
	private NurApiListener listener;
	private NurApiTransport transport;
	private boolean logToStdout;
	private boolean connected;
	private final NurTagStorage storage = new NurTagStorage();
	private final Map<String, byte[]> tagMemory = new HashMap<String, byte[]>();
	private volatile Thread inventoryThread;

	public void setLogToStdout(boolean logToStdout) {
		this.logToStdout = logToStdout;
	}

	public void setListener(NurApiListener listener) {
		this.listener = listener;
	}

	public void setTransport(NurApiTransport transport) {
		this.transport = transport;
	}

	public NurTagStorage getStorage() {
		return storage;
	}

	/** Fails, as for a missing serial port, when the port's file cannot be opened. */
	public void connect() throws Exception {
		log("connect " + transport.getPort());
		readField();
		connected = true;
	}

	public void disconnect() throws Exception {
		log("disconnect");
		stopInventoryStream();
		connected = false;
	}

	public void dispose() throws Exception {
		log("dispose");
		disconnect();
		listener = null;
	}

	public void setSetupTxLevel(int txLevel) throws Exception {
		log("setSetupTxLevel " + txLevel);
		checkConnected();
		if (txLevel < 0 || txLevel > 19)
			throw new Exception("Invalid TX level " + txLevel);
	}

	public void clearIdBuffer(boolean clearTags) throws Exception {
		log("clearIdBuffer");
		checkConnected();
		synchronized (storage) {
			storage.clear();
		}
	}

	/**
	 * Reads the field on its own thread, again and again until stopInventoryStream: every EPC
	 * goes into the tag storage, then the listener's inventoryStreamEvent is called.
	 */
	public synchronized void startInventoryStream() throws Exception {
		log("startInventoryStream");
		checkConnected();
		if (inventoryThread != null)
			return;
		inventoryThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (inventoryThread == Thread.currentThread()) {
						List<String> field = readField();
						synchronized (storage) {
							for (String epc : field)
								storage.add(epc);
						}
						if (listener != null)
							listener.inventoryStreamEvent(new NurEventInventory());
						Thread.sleep(100);
					}
				} catch (InterruptedException ex) {
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, "NurApi inventory stream");
		inventoryThread.start();
	}

	public void stopInventoryStream() throws Exception {
		log("stopInventoryStream");
		Thread thread;
		synchronized (this) {
			thread = inventoryThread;
			inventoryThread = null;
		}
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			thread.join();
		}
	}

	/** Rewrites the line of the tag with that EPC in the field file. */
	public void writeEpcByEpc(byte[] epc, int epcLength, int newEpcLength, byte[] newEpc) throws Exception {
		String target = byteArrayToHexString(epc, epcLength);
		log("writeEpcByEpc " + target);
		checkConnected();
		List<String> lines = new ArrayList<String>(Files.readAllLines(fieldPath(), StandardCharsets.UTF_8));
		lines.set(findTag(lines, target), byteArrayToHexString(newEpc, newEpcLength));
		Files.write(fieldPath(), lines, StandardCharsets.UTF_8);
	}

	/** Keeps the data written to a memory bank of the tag with that EPC. */
	public void writeTagByEpc(byte[] epc, int bank, int address, int byteCount, byte[] data) throws Exception {
		String target = byteArrayToHexString(epc, epc.length);
		log("writeTagByEpc " + target + " bank=" + bank + " address=" + address);
		checkConnected();
		findTag(readField(), target);
		tagMemory.put(target + "/" + bank + "/" + address, Arrays.copyOf(data, byteCount));
	}

	public static byte[] hexStringToByteArray(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	private static String byteArrayToHexString(byte[] data, int length) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < length; i++)
			hex.append(String.format("%02X", data[i]));
		return hex.toString();
	}

	private static int findTag(List<String> lines, String epc) throws Exception {
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).trim().equalsIgnoreCase(epc))
				return i;
		}
		throw new Exception("No tag in the field with EPC " + epc);
	}

	private List<String> readField() throws Exception {
		List<String> field = new ArrayList<String>();
		for (String line : Files.readAllLines(fieldPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty())
				field.add(line.trim().toUpperCase());
		}
		return field;
	}

	private Path fieldPath() {
		return Paths.get(transport.getPort());
	}

	private void checkConnected() throws Exception {
		if (!connected)
			throw new Exception("Not connected");
	}

	private void log(String command) {
		if (logToStdout)
			System.out.println("NurApi: " + command);
	}
}
