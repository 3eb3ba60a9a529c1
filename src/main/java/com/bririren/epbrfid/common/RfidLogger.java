package com.bririren.epbrfid.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug output to the console while debug is on, and time-stamped log files, one per type, in a
 * log folder.
 */
public class RfidLogger {
	public static boolean debug = false;

	public static void logDebug(String message) {
		if (debug) {
			System.out.println(message);
		}
	}

	/**
	 * Appends the message to logPath/type.log, making the folder when it is missing. A failure is
	 * printed, not thrown, so logging never stops the caller's work.
	 */
	public static synchronized void logToFile(String logPath, String type, String message) {
		try {
			File folder = new File(logPath);
			folder.mkdirs();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, type + ".log"), true), "UTF-8")) {
				writer.write(time + " " + message + "\r\n");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
