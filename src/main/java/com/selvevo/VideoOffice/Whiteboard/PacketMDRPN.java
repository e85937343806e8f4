package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Whiteboard page-rename packet. Fields are separated by "\b" and the packet ends with "\t".
 */
class PacketMDRPN extends WBPacket {
    public String MDRPN = "MDRPN"; // 화이트보드 문서의 페이지명 변경
    public String RoomID = "";
    public String TSockH = "";
    public String DocID = "";
    public String PageID = "";
    public String NewPageName = "";
    
    public PacketMDRPN()
    {

    }

    /**
     * The field order here must match the indices read in update. A value that contains "\b" or
     * "\t" would shift every field after it.
     */
    public void makePacket(StringBuffer buff)
    {
		commandID = MDRPN;
    	
		buff.append(commandID);
        buff.append("\b");

        buff.append(RoomID);
        buff.append("\b");

        buff.append(TSockH);
        buff.append("\b");

        buff.append(DocID);
        buff.append("\b");
        
        buff.append(PageID);
        buff.append("\b");
		
        buff.append(NewPageName);
        
        buff.append("\t");
    }

    public boolean update(String Data){
    		
    	try {
    		// A negative limit keeps trailing empty strings, so an empty NewPageName still yields six
    		// elements.
    		String[] UpData = Data.split("\b", -1);
    		//MDRPN(0)	RoomID(1)	TockH(2)	DocID(3) PageID(4) NewPageName(5)  
    		commandID = UpData[0];
    		RoomID	= UpData[1];
    		TSockH	= UpData[2];
    		DocID	= UpData[3];
    		PageID 	= UpData[4];
    		
    		// 페이지명은 Base64로 인코딩되어 수신됨
    		NewPageName = Utility.base64Decoding(UpData[5]);
    		
    		// The numeric IDs are set only if every earlier step succeeded.
    		nDocID = Utility.parseLong(DocID);
    		nPageID = Utility.parseLong(PageID);
    		
        	}
    		catch (Exception e1) {		
    		e1.printStackTrace();
    		}
    	
    	return true;

    }//update	
    

}
