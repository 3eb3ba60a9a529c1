/* Stand-in for the RFID3 Java API of Motorola readers (see RFIDReader): the inventory action. */
package com.mot.rfid.api3;

import java.io.IOException;

public class Inventory {
	private final RFIDReader reader;
	private final Actions actions;
	private volatile Thread thread;

	Inventory(RFIDReader reader, Actions actions) {
		this.reader = reader;
		this.actions = actions;
	}

	/**
	 * Reads the field on its own thread, again and again until stop: every EPC is queued for
	 * getReadTags, then the read listeners are told.
	 */
	public synchronized void perform() throws IOException {
		if (!reader.connected)
			throw new IOException("Not connected");
		if (thread != null)
			return;
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (thread == Thread.currentThread()) {
						for (String epc : reader.readField())
							actions.addReadTag(epc);
						reader.Events.notifyRead(reader);
						Thread.sleep(100);
					}
				} catch (InterruptedException ex) {
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, "RFID3 inventory");
		thread.start();
	}

	public void stop() throws InterruptedException {
		Thread running;
		synchronized (this) {
			running = thread;
			thread = null;
		}
		if (running != null && running != Thread.currentThread()) {
			running.interrupt();
			running.join();
		}
	}
}
