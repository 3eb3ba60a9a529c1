/*
 * Builds a text label command for each print item, with an RFID EPC write, three text fields and a
 * QR code, and sends it to a Postek printer. The public printLabel opens one output for the whole
 * list: a TCP socket when the port looks like a host address, otherwise a file or device path, or
 * nothing in DEV mode. It then calls the private printLabel once per item and always closes the
 * output afterwards. Each label's command is logged through RfidLogger whether or not it is sent.
 */
package com.bririren.epbrfid.postekrfidprinter;

import com.bririren.epbrfid.beans.PrintItem;
import com.bririren.epbrfid.common.RfidCode2;
import com.bririren.epbrfid.common.RfidLogger;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PostekRfidPrinter {
	/**
	 * TCP port used for every network printer.
	 */
	public static int socketPort = 9100;
	
	private static double RATIO_203DPI = 8.00;
	/**
	 * Scale applied to every template coordinate; each product is truncated to int.
	 */
	private static double RATIO_300DPI = 11.7647058823529400;
	
	public static void printLabel(String logPath, String port, List<PrintItem> printItemList) throws Exception {
		boolean developFlg;
		
		OutputStream printWriter = null;
		Socket socket = null;
		try {		
			// In DEV mode no stream is opened, and every label is only logged.
			if ("DEV".equals(port))
				developFlg = true;
			else
				developFlg = false;
				
			if (!developFlg) {
				// a port containing a dot is treated as a network printer address
				boolean netPrinter = false;
				int position = port.indexOf(".");
				if (position > 0)
					netPrinter = true;
				
				if (netPrinter) {
					socket = new Socket(port, socketPort);
					printWriter = socket.getOutputStream();					
				}else {
					printWriter = openFile(port);					
				}
			}
			
			for (PrintItem p : printItemList) {					
				// Items are printed in list order on one shared stream. An exception stops the
				// loop, so later items are not printed.
				printLabel(logPath, printWriter, developFlg, p.getSkuId(), p.getPluId(), p.getSeqNo(), p.getName(), p.getCurrId(), p.getPrice(), p.getRef2());
			}
			
		}catch(Exception ex) {			
			throw ex;
		}finally {			
			// close file and socket
			closeFile(printWriter);
			closeSocket(socket);
		}
	}
	
	/**
	 * pluId, name, skuId and ref2 default to empty.
	 */
	private static void printLabel(String logPath, OutputStream printWriter, boolean developFlg, String skuId, String pluId, int seqNo, String name, String currId, String price, String ref2) throws Exception {
		try {
			if (pluId == null)
				pluId = "";
			if (name == null)
				name = "";
			if (skuId == null)
				skuId = "";
			if (ref2 == null)
				ref2 = "";
			
			{
				String message = "----------------------------------------------------------------------------------\r\n"
						+ "skuId=" + skuId + "pluId=" + pluId + " seqNo=" + seqNo 
						+ " name=" + name + " ref2=" + ref2;
				
				RfidLogger.logToFile(logPath, "Print", message);
			}

			// The EPC written to the tag is derived only from pluId and seqNo.
			String RFID_EPC = RfidCode2.getTagId(pluId, seqNo);
			RfidLogger.logDebug(RFID_EPC);
			
			System.out.println("RFID_EPC:" + RFID_EPC + ",skuId:" + skuId + ",pluId:" + pluId + ",name:" + name + ",ref2:" + ref2 + ",seqNo:" + seqNo);
			
			int margin = 7;
			// (7+97+7) × 11.7647… = 1305.88, truncated to 1305. In the same way Q gets 176,58.
			int width = (int)((margin+97+margin)*RATIO_300DPI);
			
			// label command template; the @...@ placeholders are replaced below
			String data = "N"
					+ "\nQ" + ((int)(15*RATIO_300DPI)) + "," + ((int)(5*RATIO_300DPI))
					+ "\nq" + width
					+ "\nH20" 
					+ "\nRF1,0,2,@LENGTH@,1,\"@TAG@\"" 
					+ "\nT" + ((int)(11*RATIO_300DPI)) + "," + ((int)(2*RATIO_300DPI)) + ",0,4,1,1,N,\"@SKU_ID@\"" 
					+ "\nT" + ((int)(60*RATIO_300DPI)) + "," + ((int)(2*RATIO_300DPI)) + ",0,4,1,1,N,\"@PLU@\"" 
					+ "\nT" + ((int)(11*RATIO_300DPI)) + "," + ((int)(8*RATIO_300DPI)) + ",0,4,1,1,N,\"@REF2@\""
					+ "\nb" + ((int)(91.5*RATIO_300DPI)) + "," + ((int)(2*RATIO_300DPI)) + ",QR,1,1,o0,r6,m2,g1,s0,\"@SKU_ID@\"" 
					+ "\nW1\n";			
			// byte length of the hex EPC, rounded up
			int length = RFID_EPC.length() % 2 == 0 ? RFID_EPC.length()/2 : RFID_EPC.length()/2+1;			
			System.out.println("data:" + data);
			
			
			// Each marker matches literally and every occurrence is replaced, including both
			// @SKU_ID@ fields; the values are copied as they are, '$' and '\' included.
			data = data.replace("@PLU@", pluId);
			data = data.replace("@SKU_ID@", skuId);
			data = data.replace("@REF2@", ref2);
			data = data.replaceAll("@SEQ@", "" + seqNo);
			data = data.replaceAll("@TAG@", "" + RFID_EPC);
			// For a 24-character EPC this inserts 12; a 25-character EPC gives 13.
			data = data.replaceAll("@LENGTH@", "" + length);
				
			System.out.println("print data:" + data);
			
			RfidLogger.logToFile(logPath, "Print", data);
			
			writeFile(developFlg, logPath, printWriter, data);
			
			// In DEV mode there is no stream, so flushing is skipped.
			if (!developFlg) {
				printWriter.flush();
			}
			
		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	private static OutputStream openFile(String printPort) throws Exception {
		try {
			OutputStream ioPrint = new FileOutputStream (printPort);
			
			return ioPrint;
		}catch(Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Sends the command as UTF-8 bytes unless in DEV mode, then logs it. Any write failure
	 * propagates to the caller.
	 */
	private static boolean writeFile(boolean developFlg, String logPath, OutputStream ioPrint, String data) throws Exception {
		try {
			if (!developFlg)
				ioPrint.write(data.getBytes("UTF-8"));
			
			RfidLogger.logToFile(logPath, "Print", data);
			
			return true;
		}catch(Exception ex) {
			throw ex;
		}
	}
	/**
	 * With a null stream, as in DEV mode, close() throws; the exception is caught and false is
	 * returned.
	 */
	private static boolean closeFile(OutputStream ioPrint) {
		try {
			ioPrint.close();
			return true;
		}catch(Exception ex) {
			return false;
		}finally {
			ioPrint = null;
		}
	}
	
	/**
	 * A null socket, used for file ports and DEV mode, counts as closed.
	 */
	private static boolean closeSocket(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
				return true;
			}
			else 
				return true;
		}catch(Exception ex) {
			return false;
			
		}finally {			
			socket = null;
		}
	}
	
	/**
	 * Exposes the same EPC that printLabel writes, so callers can learn a tag's ID before
	 * printing.
	 */
	public static String getTagId(String pluId, int seqNo) throws Exception {
		try {
			String tagId = RfidCode2.getTagId(pluId, seqNo);
			return tagId;
		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Takes the printer target from the first argument or uses the built-in default, then prints
	 * one sample item.
	 */
	public static void main(String[] args) {
		try {
			RfidLogger.debug = true;

			// The first argument names the printer: a host, a file or device path, or DEV.
			String port = args.length > 0 ? args[0] : "192.168.1.129";
			
			String skuId = "1234567890135";
			String pluId = "2234567890135";
			String ref2 = "ref22234567890135ref2";
			
			int seqNo = 45;
			String name = "Sleeveless To With Back Flared Top";
			String logPath = "c:\\test";
			
			String tagId = PostekRfidPrinter.getTagId(skuId, seqNo);
			System.out.println("tagId=" + tagId);
			
			List<PrintItem> list = new ArrayList<PrintItem>();
			
			PrintItem printItem = new PrintItem();
			printItem.setSkuId(skuId);
			printItem.setPluId(pluId);
			printItem.setName("Test name3");
			printItem.setSeqNo(5);
			printItem.setCurrId("SGD");
			printItem.setPrice("20.00");
			printItem.setRef2(ref2);
			
			list.add(printItem);
			
			PostekRfidPrinter.printLabel(logPath, port, list);

			System.out.println("Success");

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
