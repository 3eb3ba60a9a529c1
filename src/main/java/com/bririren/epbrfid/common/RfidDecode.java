package com.bririren.epbrfid.common;

/**
 * Reads a 32-hex-digit tag made by RfidCode.getTagId as 128 bits: a 15- or 16-character PLU at 6
 * bits a character, the filler that tells the two lengths apart, then a 24-bit serial.
 */
public class RfidDecode {

    /**
     * Never throws, like RfidDecode2. Status is "S" on success and "F" with a message on null,
     * wrong length, a non-hex digit or an unknown filler.
     */
    public static RfidTagInfo decode(String tagId){

        RfidTagInfo rfidTagInfo = new RfidTagInfo();
        rfidTagInfo.tagId = tagId;
        rfidTagInfo.status="F";

        if (tagId ==null){
            rfidTagInfo.message="TagId empty";
            return rfidTagInfo;
        }

        if (tagId.length() !=32){
            rfidTagInfo.message="TagId length is not 32";
            return rfidTagInfo;
        }

        String binaryString;
        try {
            binaryString = RfidDecode2.getBinaryString(tagId);
        } catch (NumberFormatException ex) {
            rfidTagInfo.message="TagId is not hex";
            return rfidTagInfo;
        }

        // The filler after the PLU: "01000000000000" after 15 characters, "00000001" after 16.
        int length;
        if (binaryString.substring(90, 104).equals("01000000000000")){
            length = 15;
        }else if (binaryString.substring(96, 104).equals("00000001")){
            length = 16;
        }else{
            rfidTagInfo.message="TagId filler unknown";
            return rfidTagInfo;
        }

        // Adding 32 undoes the packing offset of RfidCode.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i=0;i<length;i++){
            String binary = binaryString.substring(i*6, (i+1)*6);
            stringBuilder.append(RfidCode.ascToString(Integer.valueOf(binary, 2)+32));
        }
        String pluId = stringBuilder.toString();
        RfidLogger.logDebug("pluId=" + pluId);

        rfidTagInfo.pluId=pluId;
        rfidTagInfo.stkId=pluId.substring(0, 11);
        rfidTagInfo.color=pluId.substring(11, 13);
        rfidTagInfo.size=pluId.substring(13);
        rfidTagInfo.seqNo=Integer.valueOf(binaryString.substring(104), 2);
        rfidTagInfo.status="S";
        rfidTagInfo.message="Success";
        return rfidTagInfo;
    }

}
