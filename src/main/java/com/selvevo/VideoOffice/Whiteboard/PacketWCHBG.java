/*
 * Parses an incoming WCHBG message of six backspace-separated fields. It keeps ABGIndex as text
 * and sets the inherited nDocID and nPageID from DocID and PageID.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketWCHBG extends WBPacket {
    public String RoomID = "";
    public String TSockH = "";
    public String DocID = "";
    public String PageID = "";
    public String ABGIndex = "";
    
    public PacketWCHBG()
    {

    }

    public boolean update(String Data){
    		
    	try {
    		// Plain split drops an empty trailing ABGIndex, so UpData[5] throws. nDocID and
    		// nPageID then keep their old values, and true is still returned.
    		String[] UpData = Data.split("\b");
    		//WCHBG(0)	RoomID(1)	TockH(2)	DocID(3)	PageID(4) ABGIndex(5)
    		commandID = UpData[0];
    		RoomID	= UpData[1];
    		TSockH	= UpData[2];
    		
    		DocID	= UpData[3];
    		PageID 	= UpData[4];
    		ABGIndex  = UpData[5];
    		
    		nDocID = Utility.parseLong(DocID);
    		nPageID = Utility.parseLong(PageID);
        	}
    		catch (Exception e1) {
    		e1.printStackTrace();
    		}
    	
    	return true;

    }//update    
    

}
