/*
 * Turns a 24-hex-digit tag back into a 13-character product code and a serial, and reports the
 * outcome in an RfidTagInfo instead of throwing. decode expands the hex to 96 bits with
 * getBinaryString. It reads the first 78 bits as thirteen 6-bit characters offset by 32, and the
 * last 18 bits as the serial.
 */
package com.bririren.epbrfid.common;

public class RfidDecode2 {

    public static void main(String[] args) {
        try {
        	RfidLogger.debug=true;
        	decode("4524D45565D86504524C006F");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }   
    
    
    /**
     * A null or wrong-length input gives status F with a message. Other failures, such as a
     * non-hex digit, give status F with an empty message. Success sets status S.
     */
    public static RfidTagInfo decode(String tagId){
        
        RfidTagInfo rfidTagInfo = new RfidTagInfo();
        rfidTagInfo.tagId = tagId;
        rfidTagInfo.message="";
        try {
        	
        	if (tagId ==null){
        		rfidTagInfo.status="F";
        		rfidTagInfo.message="TagId empty";
        		return rfidTagInfo;        		
        	}
        	
        	if (tagId.length() !=24){
        		rfidTagInfo.status="F";
        		rfidTagInfo.message="TagId length is not 24";
        		return rfidTagInfo;        		
        	}
        	
            String binaryString = getBinaryString(tagId);            
            RfidLogger.logDebug("binaryString=" + binaryString);
            
            StringBuilder stringBuilder = new StringBuilder();
            // Each 6-bit group plus 32 gives one character; for example, 101101 (45) gives 'M',
            // which reverses RfidCode.getBinaryString6.
            for (int i=0;i<13;i++){
                String binary = binaryString.substring(i*6, (i+1)*6);
                String charString = ascToString(Integer.valueOf(binary, 2)+32);
                stringBuilder.append(charString);
            }
            String pluId = stringBuilder.toString();
            
            RfidLogger.logDebug("pluId=" + pluId);
                        
            //1.取出 SEQ NO
            String seqNoBinary = binaryString.substring(78);
            RfidLogger.logDebug("seqNoBinary=" + seqNoBinary);          
            
            // Only 18 bits remain after bit 78, so the serial is at most 262143 and intValue
            // cannot overflow.
            Long seqNo = Long.valueOf(seqNoBinary, 2);                        
            RfidLogger.logDebug("seqNo=" + seqNo);          
            
            // Pads the serial to 12 digits, so 111 becomes 000000000111. This code is only logged
            // and never stored in rfidTagInfo.
            String qrcode = pluId+ RfidCode.getFixLengthString(seqNo+"", 12);
            RfidLogger.logDebug("qrcode=" + qrcode);   
            
            rfidTagInfo.pluId=pluId;
            rfidTagInfo.seqNo=seqNo.intValue();
            rfidTagInfo.status="S";
            rfidTagInfo.message="Success";
            
            return rfidTagInfo;
        } catch (Exception e) {
        	rfidTagInfo.status="F";
            e.printStackTrace();
            return rfidTagInfo;
        }

    }


    /**
     * Each hex digit becomes exactly 4 bits (6 gives 0110), so 24 digits give 96 bits.
     * Integer.valueOf throws on a non-hex digit, and decode catches that.
     */
    static String getBinaryString(String hexString) {
        StringBuilder stringBuilder = new StringBuilder();
        int len = hexString.length();
        for (int i = 0; i<len; i++) {
            String hex = hexString.substring(i, i+1);
            String binaryString = Integer.toBinaryString(Integer.valueOf(hex, 16));
            int len2 = binaryString.length();            
            if (len2 == 0)
                binaryString = "0000";
            else if (len2 == 1)
                binaryString = "000" + binaryString;
            else if (len2 == 2)
                binaryString = "00" + binaryString;
            else if (len2 == 3)
                binaryString = "0" + binaryString;
            
            stringBuilder.append(binaryString);
        }        
        
        String sBinary = stringBuilder.toString();
        
        RfidLogger.logDebug(sBinary);
        return sBinary;
    }

    private static String ascToString(int ascii) {
        char ch = (char)ascii;  
        String str = Character.toString(ch);
        return str;
    }

}
