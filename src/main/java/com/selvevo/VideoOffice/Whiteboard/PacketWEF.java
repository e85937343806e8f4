/*
 * Builds and parses a WEF message of eight backspace-separated fields closed by a tab: command,
 * room, TSockH, user, eraser pen width, position and shape number. The layout matches WET and
 * differs only in the command name.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWEF extends WBPacket {
    public String RoomID = "";
    public String TSockH = "";
    public String UserID = "";
    public String ErasePenWIdth = "";
    public String PosX = "";
    public String PosY = "";
    public String UserShapeNum = "";
    
    public PacketWEF()
	{

	}

    public void makePacket(StringBuffer buff)
    {
		commandID = "WEF";
    	
		buff.append(commandID);
        buff.append("\b");

        buff.append(RoomID);
        buff.append("\b");

        buff.append(TSockH);
        buff.append("\b");

        buff.append(UserID);
        buff.append("\b"); 
        
        buff.append(ErasePenWIdth); 
        buff.append("\b"); 
        
        buff.append(PosX); 
        buff.append("\b"); 

        buff.append(PosY); 
        buff.append("\b"); 

        buff.append(UserShapeNum); 
        
        buff.append("\t");
    }
    
    public boolean update(String Data)
    {
    	try {
    		// Plain split drops an empty trailing UserShapeNum. UpData[7] then throws and the
    		// trace is printed, while earlier fields keep their new values.
    		String[] UpData = Data.split("\b");
    		//WEF(0), RoomID(1), TSocketH(2), UserID(3)
    		commandID 	 	= UpData[0];
    		RoomID 			= UpData[1];
    		TSockH 			= UpData[2];
    		UserID			= UpData[3];
    		ErasePenWIdth 	= UpData[4];
    		PosX			= UpData[5];
    		PosY			= UpData[6];
    		UserShapeNum	= UpData[7];
    	
    	return true;	
    	}
	    catch (Exception e1) {
	    	e1.printStackTrace();
    	}
    	// Both paths return true, so the result does not report a parse failure.
    	return true;
    }//update    
    

}
