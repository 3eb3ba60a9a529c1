/*
 * Prints one RFID label from a caret-command text template. Both printLabel overloads turn null
 * text into empty strings, log the request and derive the EPC through RfidCode2.getTagId. They
 * choose an output the same way: nothing for DEV, a socket on socketPort when the name has a dot
 * after its first character, else a file or device path. Each then fills the template's @...@
 * placeholders, logs the final text and sends it in one writeFile call. The overload with skuId
 * and ref2, which main uses, first waits 600 ms.
 */
package com.bririren.epbrfid.zebrarfidprinter;

import com.bririren.epbrfid.common.RfidCode2;
import com.bririren.epbrfid.common.RfidLogger;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ZebraRfidPrinter {

  /**
   * Port for network printers, shared by both overloads; public and mutable.
   */
  public static int socketPort = 9100;

  
  /**
   * Demo entry point: prints the tag ID and then one label through the SKU overload; exceptions
   * are printed and not rethrown.
   */
  public static void main(String[] args) {


      try{
      	
          
        // Sets RfidLogger's static debug flag before any logging call in this run.
        RfidLogger.debug = true; 
          
        // The first argument names the printer: a host, a file or device path, or DEV.
        String printerServer = args.length > 0 ? args[0] : "192.168.0.80"; 

        //Parameter
        String pluId = "2234567890133"; 
        String skuId = "SKU2234567890133"; 
        String ref2 = "Demo define ref2";
        int pluEpcSerialNo = 45;
        String pluName = "Sleeveless To With Back Flared Top";        
        
        String logPath = "D:\\test";
        

        
        
        // Display only; printLabel derives the EPC again from the same pluId and serial.
        String tagId = getTagId(pluId,pluEpcSerialNo);
          
        
        System.out.println("tagId="+tagId);
        
        printLabel(logPath,printerServer,pluId,skuId,ref2,pluEpcSerialNo,pluName);
              
        
        System.out.println("Success");
        
      }catch(Exception ex){
          ex.printStackTrace();
      }
      
  }

  /**
   * Wraps RfidCode2.getTagId, printing any exception's stack trace and rethrowing it unchanged.
   */
  public static String getTagId(String pluId,int refSerialNo) throws Exception{
      
    try{
        String tagId = RfidCode2.getTagId(pluId, refSerialNo);
        return tagId;
    }catch(Exception ex){
        ex.printStackTrace();
        throw ex;
    }

  }

  //Without Sku
  public static void printLabel(String logPath
                                ,String printerServer
                                ,String pluId
                                ,int pluEpcSerialNo
                                ,String pluName) throws Exception{
      
      // Overload without SKU: prints pluId with its serial and name, plus a QR code of pluId. The
      // stream and socket are declared here so finally can close them; both stay null in DEV mode.
      OutputStream printWriter = null;
      Socket socket = null;
    
      

      try{    
          
          boolean developFlg;
          
          // Exact, case-sensitive match; DEV skips opening any output, but the request and command
          // text are still logged.
          if("DEV".equals(printerServer)){
              developFlg = true;
          }else{
              developFlg = false;
          }
          
          // Null text becomes empty, so the log and label show nothing rather than "null".
          if (pluId == null) {pluId ="";}

          if (pluName == null) {pluName ="";}
          

                
          String message ="----------------------------------------------------------------------------------\r\n"
                          +"pluId=" + pluId  +" seqNo="+ pluEpcSerialNo +" name=" + pluName;  

          RfidLogger.logToFile(logPath, "Print", message);   
                    
          
          
          // Uses pluId after null normalization, so a null pluId is encoded as an empty string.
          String RFID_EPC = RfidCode2.getTagId(pluId, pluEpcSerialNo);   
          
          RfidLogger.logDebug(RFID_EPC);          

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
          

          
          // Commands are separated by newlines; @PLU@ appears twice, in the text line and in the
          // QR data. With pluId "2234567890133" and serial 45, the first field becomes
          // "^FD2234567890133   (45)^FS".
          String data = "^XA" + "\n"
                        + "^FO40,50^A0N,20^FD@PLU@   (@SEQ@)^FS" + "\n"
                        + "^FO40,85^A0N,20^FD@NAME@^FS" + "\n"
                        + "^FO500,0^FT650,110^BQN,2,3" + "\n"
                        + "^FH\\^FDMA,@PLU@^FS" + "\n"
                        + "^RFW,H^FD@TAG@^FS" + "\n"
                        + "^PQ1,0,1,Y" + "\n"
                        + "^XZ\n";
          
          // replace copies pluId and pluName as they are, '$' and '\' included.
          data = data.replace("@PLU@", pluId);
          data = data.replace("@NAME@", pluName);        
          // replaceAll reads @SEQ@ as a regular expression; it has no special characters, so it
          // matches literally, and the replacement is only digits and a possible minus sign.
          data = data.replaceAll("@SEQ@", "" + pluEpcSerialNo);         
          data = data.replaceAll("@TAG@", "" + RFID_EPC);           
          
        // The finished command text is logged here because this class's writeFile does not log.
        RfidLogger.logToFile(logPath, "Print", data);
        
        writeFile(developFlg,logPath,printWriter,data);
        
        //Flush output to printer
        if(!developFlg){
            // Guarded because printWriter is null in DEV mode.
            printWriter.flush();
        }

      }catch(Exception ex){
          ex.printStackTrace();
          throw ex;
      }finally{
          // In DEV mode closeFile receives null and returns false; neither close call throws.
          closeFile(printWriter);
          closeSocket(socket);
      }
    
  }//printLabel
  
  //With Sku
  public static void printLabel(String logPath
          ,String printerServer
          ,String pluId
          ,String skuId
          ,String ref2
          ,int pluEpcSerialNo
          ,String pluName) throws Exception{

      // Overload with SKU, used by main: the label shows skuId, pluId and ref2, plus a QR code of
      // skuId.
      OutputStream printWriter = null;
      Socket socket = null;
      
      try{    

          // Every call waits 600 ms before doing anything, so consecutive calls are spaced at
          // least that far apart; an interrupt raises InterruptedException, which the catch below
          // rethrows.
          Thread.sleep(600);

          boolean developFlg;

          if("DEV".equals(printerServer)){
              developFlg = true;
          }else{
              developFlg = false;
          }

          if (pluId == null) {pluId ="";}

          if (pluName == null) {pluName ="";}

          if (skuId == null) {skuId ="";}

          if (ref2 == null) {ref2 ="";}

          String message ="----------------------------------------------------------------------------------\r\n"
                  +"pluId=" + pluId  +" seqNo="+ pluEpcSerialNo +" name=" + pluName + " sku=" + skuId + " ref2=" + ref2 ;  

          RfidLogger.logToFile(logPath, "Print", message);   



          String RFID_EPC = RfidCode2.getTagId(pluId, pluEpcSerialNo);   
          
          // The derived tag ID goes to the print log as well as to the debug output.
          message = "TAG ID=" + RFID_EPC;
          RfidLogger.logToFile(logPath, "Print", message);   

          RfidLogger.logDebug(RFID_EPC);          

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

          
          // Unlike the other overload, commands are joined with no newlines. @SKU_ID@ appears
          // twice, as printed text and as QR data, so the sample skuId "SKU2234567890133" fills
          // both.
          String data = "^XA"
                        + "^HL0,0"
                        + "^LL120"
                        + "^PW776"
                        + "^FO40,25^A0N,36,20^FD@SKU_ID@^FS"
                        + "^FO450,25^A0N,36,20^FD@PLU@^FS"
                        + "^FO40,65^A0N,36,20^FD@REF2@^FS"
                        + "^FO650,10^BQN,2,4^FDQA,@SKU_ID@^FS"                        
                        + "^RFW,A^FD@TAG@^FS"
                        + "^XZ"                        
                     ;
          
          // Each value is copied as it is, '$' and '\' included.
          data = data.replace("@PLU@", pluId);
          data = data.replace("@SKU_ID@", skuId);
          data = data.replace("@REF2@", ref2);          
          data = data.replace("@NAME@", pluName); 
          data = data.replaceAll("@SEQ@", "" + pluEpcSerialNo);
          data = data.replaceAll("@TAG@", "" + RFID_EPC);           

        // Logged before writing, since writeFile here only sends bytes.
        RfidLogger.logToFile(logPath, "Print", data);
        
        writeFile(developFlg,logPath,printWriter,data);
        
        //Flush output to printer
        if(!developFlg){
            printWriter.flush();
        }

      }catch(Exception ex){
          ex.printStackTrace();
          throw ex;
      }finally{
          closeFile(printWriter);
          closeSocket(socket);
      }
    
  }//printLabel

  /**
   * Opens a file or device path for output; FileOutputStream creates or truncates a regular file,
   * and failures propagate.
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
   * Writes the whole template as UTF-8 bytes unless in DEV mode; returns true when the write
   * succeeds and propagates any write error.
   */
  private static boolean writeFile(boolean developFlg,String logPath,OutputStream ioPrint,String data) throws Exception{
      try{
        if(!developFlg){
            ioPrint.write(data.getBytes("UTF-8"));
        }
        return true;
      }catch(Exception ex){
          throw ex;
      }
  }
  
  /**
   * Swallows any close failure, including the NullPointerException from a null stream, and reports
   * it as false.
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
   * Returns true for a null or successfully closed socket, and false if close throws.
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
