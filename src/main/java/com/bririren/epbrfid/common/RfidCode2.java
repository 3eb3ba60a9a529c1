/*
 * Builds a 24-character tag ID by appending "000" and an 8-digit uppercase hex serial to a
 * 13-character product code. getTagId validates the inputs and calls getTagIdHex. getTagIdHex pads
 * the serial to 32 bits with getBinarySerial and converts each byte with getHexFromBinary. The
 * class holds no state.
 */
package com.bririren.epbrfid.common;

public class RfidCode2 {
	    
	public static void main(String[] args) {
		try {
			String tagId=getTagId("1234567890123", 111);
			System.out.println("tagId:"+tagId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Accepts only a non-null 13-character code and a serial from 0 to 2,000,000,000. A failure is
	 * printed and then rethrown to the caller.
	 */
	public static String getTagId(String pluId ,int serial) throws Exception{
		try {
			if(pluId == null)
				throw new Exception("pluId empty");
			
			int length = pluId.length();
			if (length !=13)
				throw new Exception("pluId length equal 13");
			
			int max = 2000000000;			
			if (serial < 0)
				throw new Exception("SEQ NO >= 0");							
			
			if(serial > max)
				throw new Exception("SEQ NO <= 2,000,000,000");			
			
			return getTagIdHex(pluId,serial);			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}
			

    private static String getTagIdHex(String pluId ,int serial) throws Exception{      
    	    	
    	String sBinarySerial = getBinarySerial(serial);
    	
        RfidLogger.logDebug("BinarySerial=" + sBinarySerial);
        
        StringBuilder stringBuilder = new StringBuilder();
        // Four 8-bit groups give 8 hex digits, so serial 111 yields 0000006F. The demo input then
        // returns 12345678901230000000006F, which is 13 + 3 + 8 = 24 characters.
        for (int i = 0; i < 4; i++) {
            String sBinary = sBinarySerial.substring(8*i, 8*(i+1));
            stringBuilder.append(getHexFromBinary(sBinary));
        }
        
        RfidLogger.logDebug("HexSerial=" + stringBuilder.toString());
        return pluId+"000"+stringBuilder.toString();
        
    }
    
    /**
     * A byte of value 10 comes out as 0A, because the result is padded to two digits and
     * uppercased.
     */
    private static String getHexFromBinary(String sBinary) {
        String hex = Integer.toHexString(Integer.valueOf(sBinary, 2));
        int len = hex.length();
        if (len == 0)
            hex = "00";
        else if (len == 1)
            hex = "0" + hex;
        
        return hex.toUpperCase();        
    }

    
    /**
     * Concatenates pluId unchanged with the 32-bit padded serial and logs the result, so a
     * 13-character code gives 45 characters.
     */
    private static String getBinaryString128(String pluId ,int serial) throws Exception{        
        
        String sBinarySerial = getBinarySerial(serial);        
        
        RfidLogger.logDebug("BinarySerial=" + sBinarySerial);
        
        String sBinary = pluId + sBinarySerial;            
             
        
        RfidLogger.logDebug("sBinary="+sBinary);
        return sBinary;
        
    }    
    
    
    /**
     * Keeps the low 6 bits of the character code minus 32; for example, 'M' (77) gives 101101.
     */
    private static String getBinaryString6(char value) {
        int iValue = value;
        String sBinary = Integer.toBinaryString( iValue - 32);
        int len = sBinary.length();
        if (len >= 6)
            sBinary = sBinary.substring(len - 6, len);
        else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < 6 - len; i++) {
                stringBuilder.append("0");
            }
            sBinary = stringBuilder.toString() + sBinary;
        }
        return sBinary;
    }
    
    
    private static String getBinarySerial(int value) {
        int len;        
        String sBinary = Integer.toBinaryString(value);
        len = sBinary.length();
        StringBuilder stringBuilder = new StringBuilder();
        // Pads to 32 bits. The 2,000,000,000 cap in getTagId keeps the value non-negative, so
        // toBinaryString returns at most 31 digits.
        for (int i = 0; i < 32 - len; i++) {
            stringBuilder.append("0");
        }
        sBinary = stringBuilder.toString() + sBinary;
        
        return sBinary;        
    }
    
    /**
     * Left-pads with '0' characters up to length and returns longer values unchanged.
     */
    public static String getFixLengthString(String value, int length) {
        
        
        int len = value.length();
        if(len >= length){
            return value;
        }
            
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length - len; i++) {
            stringBuilder.append("0");
        }
        stringBuilder.append(value);
        return stringBuilder.toString();
    }    
    
    
    /**
     * Puts a NUL before each character below 256 and leaves other characters alone.
     */
    public static String string2Unicode(String str) {
        String nulStr = ascToString(0);
        StringBuilder stringBuilder = new StringBuilder();
        for ( int i=0; i<str.length(); i++ ) {
            char c = str.charAt(i);
            int j = c >>> 8;
            if(j == 0){
                stringBuilder.append(nulStr);  //加上NUL
            }
                
            stringBuilder.append(Character.toString(c));
        }
        return stringBuilder.toString();
   }
    
    
    public static String ascToString(int ascii) { 
        char ch = (char)ascii;  
        String str = Character.toString(ch);
        return str;
    }    


}
