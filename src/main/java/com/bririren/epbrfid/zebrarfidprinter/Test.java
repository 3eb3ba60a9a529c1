/*
 * Sends one small test label: connects on port 6101 to the host named by the first argument, or to
 * a fixed address, writes two command strings as single bytes per character, then closes.
 */
package com.bririren.epbrfid.zebrarfidprinter;

import java.io.DataOutputStream;
import java.net.Socket;

public class Test {
	
   public static void main(String[] argv) throws Exception
   {
              Socket clientSocket = new Socket(argv.length > 0 ? argv[0] : "192.168.1.200", 6101);
              DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());
              
              outToServer.writeBytes("! 0 200 200 203 1\nCENTER\n");
              outToServer.writeBytes("TEXT 0 3 10 50 JAVA TEST\nPRINT\n");
              
              clientSocket.close();
	   
	
	}

}
