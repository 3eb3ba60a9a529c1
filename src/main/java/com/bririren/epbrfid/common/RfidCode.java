/*
 * Encodes a product code of 15 or 16 characters and a serial from 0 to 16777215 into a 32-digit
 * uppercase hex tag ID. getTagId checks the inputs and calls getTagIdHex. getTagIdHex gets a
 * 128-bit string from getBinaryString128, built from 6 bits per character, a fixed filler and a
 * 24-bit serial, and turns each 8-bit group into two hex digits. The class keeps no state, and
 * RfidDecode2 also uses getFixLengthString.
 */
package com.bririren.epbrfid.common;

public class RfidCode {
	    
	public static void main(String[] args) {
		try {
			String tagId=getTagId("MWTOECP9H09BLMM", 111);
			RfidLogger.logDebug("tagId=" + tagId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The serial is capped at 0xFFFFFF because getBinarySerial pads to 24 bits but never
	 * truncates. Any failure is printed and then rethrown, so callers still receive the exception.
	 */
	public static String getTagId(String pluId ,int serial) throws Exception{
		try {
			if(pluId == null)
				throw new Exception("pluId empty");
			
			int length = pluId.length();
			if (length < 15 || length >16)
				throw new Exception("pluId length equal 15 or 16");
			
			int max = 0xFFFFFF;			
			if (serial < 0)
				throw new Exception("SEQ NO >= 0");							
			
			if(serial > max)
				throw new Exception("SEQ NO <= 16777215");			
			
			return getTagIdHex(pluId,serial);			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}
			

    private static String getTagIdHex(String pluId ,int serial) throws Exception{        
        
        String sBinaryString128 = getBinaryString128(pluId,serial);  
        StringBuilder stringBuilder = new StringBuilder();
        // The 128 bits split into exactly 16 bytes, which gives 32 hex digits.
        for (int i = 0; i < 16; i++) {
            String sBinary = sBinaryString128.substring(8*i, 8*(i+1));
            stringBuilder.append(getHexFromBinary(sBinary));
        }
        
        return stringBuilder.toString();
        
    }
    
    /**
     * Pads to two digits and uppercases, so bits 00001010 (value 10) give 0A rather than a.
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

    
    private static String getBinaryString128(String pluId ,int serial) throws Exception{
        int length = pluId.length(); 
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = pluId.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            stringBuilder.append(getBinaryString6(chars[i]));
        }
        String sBinaryPLU = stringBuilder.toString();
        
        RfidLogger.logDebug("Binary PLU=" + sBinaryPLU);
        
        String sBinarySerial = getBinarySerial(serial);        
        
        RfidLogger.logDebug("BinarySerial=" + sBinarySerial);
        
        // The filler widths keep the total at 128 bits: 15 characters give 90 + 14 + 24, and 16
        // characters give 96 + 8 + 24.
        String sBinary = "";
        if (length == 15){
            sBinary = sBinaryPLU +"01000000000000" + sBinarySerial;            
        }else if (length == 16){
        	sBinary = sBinaryPLU + "00000001" + sBinarySerial;            
        }        
        
        RfidLogger.logDebug("sBinary="+sBinary);
        return sBinary;
        
    }    
    
    
    /**
     * Subtracts 32 and keeps the low 6 bits, so 'M' (77) becomes 45, which is 101101. Codes above
     * 95 wrap modulo 64, and codes below 32 take their bits from the two's-complement form of the
     * negative result.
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
        // Left-pads with zeros to 24 bits; for example, 111 is 1101111 and gets 17 zeros.
        for (int i = 0; i < 24 - len; i++) {
            stringBuilder.append("0");
        }
        sBinary = stringBuilder.toString() + sBinary;
        
        return sBinary;        
    }
    
    /**
     * Left-pads value with '0' characters up to length. A value already that long or longer comes
     * back unchanged.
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
     * Puts a NUL before each character whose high byte is zero (below 256), so "A" becomes NUL
     * then A. Other characters pass through alone.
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
    
    
    /**
     * The cast keeps only the low 16 bits of the int.
     */
    public static String ascToString(int ascii) { 
        char ch = (char)ascii;  
        String str = Character.toString(ch);
        return str;
    }    


}
