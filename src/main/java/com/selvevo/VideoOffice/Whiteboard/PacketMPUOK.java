package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMPUOK extends WBPacket {
    public String MPUOK = "MPUOK";
    public String RoomID = "";
    public String TSockH = "";
    public String DocID = "";
    public String PageID = "";
    
    public PacketMPUOK()
    {

    }

    public void makePacket(StringBuffer buff)
    {
		commandID = MPUOK;
    	
		buff.append(commandID);
        buff.append("\b");

        buff.append(RoomID);
        buff.append("\b");

        buff.append(TSockH);
        buff.append("\b");

        buff.append(DocID);
        buff.append("\b"); 
        
        buff.append(PageID); 
        
        buff.append("\t");
    }

    /**
     * Needs five fields. An empty trailing PageID is dropped by split, so index 4 throws, the
     * trace is printed and false is returned.
     */
    public boolean update(String Data){
    	
    	try {
    		String[] UpData = Data.split("\b");
    		//MPUOK(0)	RoomID(1)	TockH(2)	DocID(3)	PageID(4)  
    		commandID = UpData[0];
    		RoomID	= UpData[1];
    		TSockH	= UpData[2];
    		DocID	= UpData[3];
    		PageID 	= UpData[4];
    		// The numeric IDs are derived last, so they change only when all five string fields
    		// were read.
    		nDocID = Utility.parseLong(DocID);
    		nPageID = Utility.parseLong(PageID);
        	}
    		catch (Exception e1) {		
    		e1.printStackTrace();
    		return false;
    		}
    	
    	return true;

    }//update    
}
