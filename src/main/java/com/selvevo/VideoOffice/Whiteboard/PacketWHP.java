/*
 * Builds and parses a WHP message of seven backspace-separated fields closed by a tab: command,
 * room, TSockH, user, pointer position and PointerShow.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWHP extends WBPacket {
    public String RoomID = "";
    public String TSockH = "";
    public String UserID = "";
    public String PosX = "";
    public String PosY = "";
    public String PointerShow = "";
    
    public PacketWHP()
    {

    }

    public void makePacket(StringBuffer buff)
    {
		commandID = "WHP";
    	
		buff.append(commandID);
        buff.append("\b");

        buff.append(RoomID);
        buff.append("\b");

        buff.append(TSockH);
        buff.append("\b");

        buff.append(UserID);
        buff.append("\b");
        
        buff.append(PosX);
        buff.append("\b");
        
        buff.append(PosY);
        buff.append("\b");
        
        buff.append(PointerShow);
        
        buff.append("\t");
    }

    public boolean update(String Data)
    {
    	try {
    		// Without a limit, an empty PointerShow is dropped by split and UpData[6] throws. The
    		// fields before it already hold their new values.
    		String[] UpData = Data.split("\b");
    		//WHP(0), RoomID(1), TSocketH(2), UserID(3)
    		commandID = UpData[0];
    		RoomID	= UpData[1];
    		TSockH	= UpData[2];
    		UserID	= UpData[3];
    		PosX	= UpData[4];
    		PosY	= UpData[5];
    		PointerShow = UpData[6];
    	return true;
    	}
	    catch (Exception e1) {
	    	e1.printStackTrace();
    	}    	
    	// Also returned after an exception, so true does not mean every field was read.
    	return true;
    	
    }//update    
    
}
