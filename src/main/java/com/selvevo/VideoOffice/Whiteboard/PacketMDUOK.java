/*
 * Writes and reads the MDUOK message: five backspace-separated fields ending with a tab, with
 * TotalPage last. update also sets the inherited nDocID from the parsed DocID text.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMDUOK extends WBPacket {
    public String MDUOK = "MDUOK";
    public String RoomID = "";
    public String TSockH = "";
    public String DocID = "";
    public String TotalPage = "";
    
    public PacketMDUOK()
    {

    }

    public void makePacket(StringBuffer buff)
    {
		commandID = MDUOK;
    	
		buff.append(commandID);
        buff.append("\b");

        buff.append(RoomID);
        buff.append("\b");

        buff.append(TSockH);
        buff.append("\b");

        buff.append(DocID);
        buff.append("\b");
        
        buff.append(TotalPage);
        
        buff.append("\t");
    }

    public boolean update(String Data){
    	
    	try {
    		// Without a limit, split drops trailing empty strings. An empty TotalPage leaves four
    		// elements, so UpData[4] throws, the trace is printed, and true is still returned with
    		// the earlier fields already overwritten.
    		String[] UpData = Data.split("\b");
    		//MDUOK(0)	RoomID(1)	TockH(2)	DocID(3) TotalPage(4)  
    		commandID = UpData[0];
    		RoomID	= UpData[1];
    		TSockH	= UpData[2];
    		DocID	= UpData[3];
    		TotalPage 	= UpData[4]; 
    		nDocID = Utility.parseLong(DocID);
        	}
    		catch (Exception e1) {			
    		e1.printStackTrace();
    		}
    	
    	return true;

    }//update    
}
