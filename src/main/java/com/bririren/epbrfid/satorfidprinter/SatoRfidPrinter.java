/*
 * Prints one RFID label on a printer driven by command strings that each start with an escape
 * character. main fills in sample product values and passes them to printLabel. printLabel turns
 * null text fields into empty strings, logs the request, and derives the EPC and a QR payload
 * through RfidCode. It then picks an output: nothing in DEV mode, a TCP socket on socketPort when
 * the printer name has a dot after its first character, or else a file or device path. Each
 * command goes through writeFile, which sends its UTF-8 bytes and logs it, and the finally block
 * closes the stream and socket whether or not a step failed.
 */
package com.bririren.epbrfid.satorfidprinter;

import com.bririren.epbrfid.common.RfidCode;
import com.bririren.epbrfid.common.RfidLogger;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SatoRfidPrinter {

  /**
   * Port used for every network printer connection; because it is public, static and non-final, a
   * change here affects all later printLabel calls.
   */
  public static int socketPort = 9100;

  
  /**
   * Demo entry point: prints the tag ID for the sample values, then one label; any exception is
   * printed and swallowed, so "Success" appears only when both steps finish.
   */
  public static void main(String[] args) {


      try{
        
        // The first argument names the printer: a host, a file or device path, or DEV.
        String printerServer = args.length > 0 ? args[0] : "192.168.0.197"; 

        //Parameter
        String pluId = "MWTOECP9H09BLMM"; 
        String agentPluColor = "BL";
        String agentPluSize = "MM";
        
        // This serial number, with pluId, feeds the tag ID, the printed serial and the QR text.
        int pluEpcSerialNo = 77;
        String pluName = "Sleeveless To With Back Flared Top";
        String refModel = "KS";
        String refPrice = "49.00 SGD";
        String refNo2 = "149 MYR";
        String refNo4 = "9H09";
        
        // Directory handed to RfidLogger.logToFile for the print log.
        String logPath = "c:\\test";
        
        
        // Computed here only for display; printLabel derives the same EPC again from the same
        // inputs.
        String tagId = getTagId(pluId,pluEpcSerialNo);
          
        
        System.out.println("tagId="+tagId);
        
        printLabel(logPath,printerServer,pluId,agentPluColor,agentPluSize,pluEpcSerialNo,pluName,refModel,refPrice,refNo2,refNo4);
        
        System.out.println("Success");
        
      }catch(Exception ex){
          ex.printStackTrace();
      }
        
      
  }

  /**
   * Thin wrapper over RfidCode.getTagId that prints any exception's stack trace and rethrows it
   * unchanged, so callers still see the failure.
   */
  public static String getTagId(String pluId,int refSerialNo) throws Exception{
      
    try{
        String tagId = RfidCode.getTagId(pluId, refSerialNo);
        return tagId;
    }catch(Exception ex){
        ex.printStackTrace();
        throw ex;
    }

  }

  public static void printLabel(String logPath
                                ,String printerServer
                                ,String pluId
                                ,String agentPluColor
                                ,String agentPluSize
                                ,int pluEpcSerialNo
                                ,String pluName
                                ,String refModel
                                ,String refPrice
                                ,String refNo2
                                ,String refNo4) throws Exception{
      
      // Declared outside the try so the finally block can close whatever was opened; both stay
      // null in DEV mode.
      OutputStream printWriter = null;
      Socket socket = null;
    
      

      try{    
          
          boolean developFlg;
          
          // Case-sensitive exact match; in DEV mode no output is opened and commands are only
          // logged. A null printerServer is not DEV and later fails at indexOf with a
          // NullPointerException.
          if("DEV".equals(printerServer)){
              developFlg = true;
          }else{
              developFlg = false;
          }
          
          // Nulls become empty strings, so the log line and printed fields show nothing instead of
          // the text "null" that string concatenation would produce.
          if (pluId == null) {pluId ="";}
          if (agentPluColor == null) {agentPluColor ="";}
          if (agentPluSize == null) {agentPluSize ="";}
          if (pluName == null) {pluName ="";}
          if (refModel == null) {refModel ="";}        
          if (refPrice == null) {refPrice ="";}        
          if (refNo2 == null) {refNo2 ="";}        
          if (refNo4 == null) {refNo4 ="";}        
                
          String message ="----------------------------------------------------------------------------------\r\n"
                          +"pluId=" + pluId + " color="+ agentPluColor +" size="+ agentPluSize +" seqNo="+ pluEpcSerialNo + " model=" + refModel +" ref1=" + refPrice  +" ref2=" + refNo2  +" ref4=" + refNo4  +" name=" + pluName;  

          // The request is logged before any printer is contacted, so it is recorded even if the
          // connection fails.
          RfidLogger.logToFile(logPath, "Print", message);   
          
          
          // Built from character code 27 by RfidCode.ascToString; every command below starts with
          // it.
          String ESCAPE_CHAR = RfidCode.ascToString(27);
          String sPLU_ID = pluId;
          String sCOLOR = "COLOR: " + agentPluColor;
          String sSIZE = "SIZE: " + agentPluSize;
          String sREF4 = "REF:" + refNo4;
          String sNAME = pluName;
          String sMODEL = refModel;
          String sPRICE = "Price:" + refPrice;
          String sREF2 = refNo2;
          // The printed serial uses fixed length 8 from RfidCode.getFixLengthString, while the QR
          // payload on the next line uses length 10, so the two serial strings can differ.
          String sSERIAL = RfidCode.getFixLengthString("" + pluEpcSerialNo,8);          
          String sQRCODE = sPLU_ID + RfidCode.getFixLengthString("" + pluEpcSerialNo, 10);

          // Each printed text field is passed through RfidCode.string2Unicode before embedding;
          // the QR payload and EPC are sent as they are.
          String sPLU_ID_Unicode = RfidCode.string2Unicode(sPLU_ID);
          String sREF4_Unicode = RfidCode.string2Unicode(sREF4);
          String sNAME_Unicode = RfidCode.string2Unicode(sNAME);
          String sCOLOR_Unicode  =RfidCode.string2Unicode(sCOLOR);
          String sSIZE_Unicode = RfidCode.string2Unicode(sSIZE);
          String sMODEL_Unicode = RfidCode.string2Unicode(sMODEL);
          String sPRICE_Unicode = RfidCode.string2Unicode(sPRICE);
          String sREF2_Unicode = RfidCode.string2Unicode(sREF2);
          String sSERIAL_Unicode = RfidCode.string2Unicode(sSERIAL);
          // Same derivation as main's getTagId call, but it uses pluId after null normalization,
          // so a null pluId is encoded here as an empty string.
          String RFID_EPC = RfidCode.getTagId(sPLU_ID, pluEpcSerialNo);   
          
          RfidLogger.logDebug(RFID_EPC);          
          
          // The output is opened only after every string is built and logged, so a failure in
          // RfidCode or in logging leaves nothing open.
          if(!developFlg){
              boolean netPrinter = false;
              int position = printerServer.indexOf(".");
              if(position > 0){
                  netPrinter = true;
              }

              if(netPrinter){
                  socket = new Socket(printerServer, socketPort);
                  printWriter = socket.getOutputStream();
              }else{
                  printWriter = openFile(printerServer);
              }
          }
          
        // The stream opens with the A command and ends with Z below; writeFile sends each piece in
        // order over the same stream.
        String data = ESCAPE_CHAR + "A" + ESCAPE_CHAR  + "PS"; 
        writeFile(developFlg,logPath,printWriter,data);
        
        // Carries the EPC from RfidCode.getTagId into the tag command, sent before any printed
        // field.
        data = ESCAPE_CHAR + "IP0e:h,epc:" + RFID_EPC + ",fsw:1;";  
        writeFile(developFlg,logPath,printWriter,data);
        
        // These five commands use only constant parameters and carry no label data.
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V129" + ESCAPE_CHAR + "H810" + ESCAPE_CHAR + "FW0202V126H550";
        writeFile(developFlg,logPath,printWriter,data);
        
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V124" + ESCAPE_CHAR + "H805" + ESCAPE_CHAR + "FW0606V116H540";
        writeFile(developFlg,logPath,printWriter,data);        
        
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V116" + ESCAPE_CHAR + "H795" + ESCAPE_CHAR + "FW0202V78H420";
        writeFile(developFlg,logPath,printWriter,data);  
        
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V87" + ESCAPE_CHAR + "H795" + ESCAPE_CHAR + "FW02H420";
        writeFile(developFlg,logPath,printWriter,data);  
        
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V64" + ESCAPE_CHAR + "H795" + ESCAPE_CHAR + "FW02H420";
        writeFile(developFlg,logPath,printWriter,data);  
        
        //PLU_ID
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V114" +ESCAPE_CHAR + "H790" + ESCAPE_CHAR + "P02" + ESCAPE_CHAR + "RG1,0,2,028,028," + sPLU_ID_Unicode;
        writeFile(developFlg,logPath,printWriter,data);                        
        
        //REF4
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V110" +ESCAPE_CHAR + "H490" + ESCAPE_CHAR + "P02" + ESCAPE_CHAR + "RG1,0,2,020,020," + sREF4_Unicode;
        writeFile(developFlg,logPath,printWriter,data);        

        //NAME
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V87" +ESCAPE_CHAR + "H790" + ESCAPE_CHAR + "P02" + ESCAPE_CHAR + "RG1,0,0,021,022," + sNAME_Unicode;
        writeFile(developFlg,logPath,printWriter,data);        

        //COLOR
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V61" +ESCAPE_CHAR + "H790" + ESCAPE_CHAR + "P02" + ESCAPE_CHAR + "RG1,0,2,020,020," + sCOLOR_Unicode;
        writeFile(developFlg,logPath,printWriter,data);        

        //SIZE
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V61" +ESCAPE_CHAR + "H590" + ESCAPE_CHAR + "P02" + ESCAPE_CHAR + "RG1,0,2,020,020," + sSIZE_Unicode;
        writeFile(developFlg,logPath,printWriter,data);        

        //MODEL
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V61" +ESCAPE_CHAR + "H445" + ESCAPE_CHAR + "P2" + ESCAPE_CHAR + "RG1,0,2,020,020," + sMODEL_Unicode;
        writeFile(developFlg,logPath,printWriter,data);                

        //PRICE
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V40" +ESCAPE_CHAR + "H790" + ESCAPE_CHAR + "P02" + ESCAPE_CHAR + "RG1,0,2,028,028," + sPRICE_Unicode;
        writeFile(developFlg,logPath,printWriter,data);        

        //REF2
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V40" +ESCAPE_CHAR + "H518" + ESCAPE_CHAR + "P02" + ESCAPE_CHAR + "RG1,0,2,028,028," + sREF2_Unicode;
        writeFile(developFlg,logPath,printWriter,data);        
        
        //SERIAL
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V35" +ESCAPE_CHAR + "H364" + ESCAPE_CHAR + "P02" + ESCAPE_CHAR + "RG1,0,0,022,023," + sSERIAL_Unicode;
        writeFile(developFlg,logPath,printWriter,data);                  
        
        // The QR payload is logged before use: pluId followed by the serial at fixed length 10.
        RfidLogger.logDebug(sQRCODE);
        // The DN length field is written as "00" plus this count: the sample pluId has 15
        // characters, and with a 10-character serial the text is "DN0025".
        int length=sQRCODE.length();
        //2D barcode
        data = ESCAPE_CHAR + "%2" +ESCAPE_CHAR + "V115" +ESCAPE_CHAR + "H365" + ESCAPE_CHAR + "2D30,L,04,1,0" + ESCAPE_CHAR + "DN00" + length + "," + sQRCODE;
        writeFile(developFlg,logPath,printWriter,data);

        //Setting for moving to the next print label
        data = ESCAPE_CHAR + "Q1";
        writeFile(developFlg,logPath,printWriter,data);  
    
        //End printing
        data = ESCAPE_CHAR + "Z";
        writeFile(developFlg,logPath,printWriter,data);           
        
        //Flush output to printer
        if(!developFlg){
            // Guarded because printWriter is null in DEV mode; the flush pushes out buffered bytes
            // before the finally block closes the stream.
            printWriter.flush();
        }

      }catch(Exception ex){
          // The stack trace is printed here, and the same exception reaches the caller after
          // finally runs.
          ex.printStackTrace();
          throw ex;
      }finally{
          // The stream is closed before the socket; in DEV mode closeFile gets null and reports
          // false rather than throwing.
          closeFile(printWriter);
          closeSocket(socket);
      }
    
  }//printLabel


  /**
   * Opens the non-network destination as a file or device path; FileOutputStream creates or
   * truncates a regular file, and any failure propagates unchanged.
   */
  private static OutputStream openFile(String printPort) throws Exception{
      try{
          OutputStream ioPrint = new FileOutputStream(printPort);
          return ioPrint;
      }catch(Exception ex){
          throw ex;
      }
  }
  /**
   * Sends the command's UTF-8 bytes unless in DEV mode and logs it in every mode, so the log holds
   * the full command stream; a write error propagates and stops the label mid-stream.
   */
  private static boolean writeFile(boolean developFlg,String logPath,OutputStream ioPrint,String data) throws Exception{
      try{
        if(!developFlg){
            ioPrint.write(data.getBytes("UTF-8"));
        }
        RfidLogger.logToFile(logPath, "Print", data);  
        return true;
      }catch(Exception ex){
          throw ex;
      }
  }
  
  /**
   * Returns false instead of throwing on any close failure, including the NullPointerException
   * from a null stream in DEV mode, so cleanup never hides the original exception.
   */
  private static boolean closeFile(OutputStream ioPrint){
    try{
        ioPrint.close();
        return true;
    }catch(Exception ex){
        return false;
    }finally{
        ioPrint = null;
    }
  }  
  
  /**
   * Returns true when the socket is null or closes cleanly and false when close throws; it never
   * throws itself.
   */
  private static boolean closeSocket(Socket socket){
    try{
        if(socket != null){
            socket.close();
            return true;
        }
    }catch(Exception ex){
        return false;
    }finally{
        socket = null;
    }
    return true;
  }
    
}
