/*
 * Builds and parses a WLT message of eleven backspace-separated fields closed by a tab. Unlike
 * WLINE, PenColor and PenWidth come right after the user and before the coordinates, and there is
 * no transparency field.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWLT extends WBPacket {
  	public String RoomID = "";
  	public String TSockH = "";
  	public String UserID = "";
  	public String PenColor = "";
  	public String PenWidth = "";
    public String StartPosX = "";
    public String StartPosY = "";
    public String PosX = "";
    public String PosY = "";
    public String ShapeNum = "";

  	/**
  	 * The number of fields update needs. It matches the eleven values makePacket writes, read at
  	 * indexes 0 to 10.
  	 */
  	public static final int PACKET_ITEM_COUNT = 11;

    public PacketWLT()
    {

    }

    public void makePacket(StringBuffer buff)
    {
		commandID = "WLT";
    	
		buff.append(commandID);
        buff.append("\b");

        buff.append(RoomID);
        buff.append("\b");

        buff.append(TSockH);
        buff.append("\b");

        buff.append(UserID);
        buff.append("\b"); 
        
        buff.append(PenColor);
        buff.append("\b"); 
        
        buff.append(PenWidth);
        buff.append("\b"); 
        
        buff.append(StartPosX);
        buff.append("\b"); 
        
        buff.append(StartPosY);
        buff.append("\b"); 
        
        buff.append(PosX);
        buff.append("\b"); 
        
        buff.append(PosY);
        buff.append("\b"); 
        
        buff.append(ShapeNum);
        
        buff.append("\t");
    }

    public boolean update(String Data)
    {
    	try {
    		// Plain split drops trailing empty strings. An empty ShapeNum gives ten elements, so
    		// the length check below returns false before any field changes.
    		String[] UpData = Data.split("\b");
	    	//WLT(0), RoomID(1), TSocketH(2), UserID(3), PenColor(4), PenWidth(5), StartPosX(6), StartPosY(7), PosX(8), PosY(9), ShapeNum(10)
    		
    		if(UpData == null || UpData.length < PACKET_ITEM_COUNT)
    			return false;
    		
    		commandID = UpData[0];
    		RoomID	= UpData[1];
    		TSockH	= UpData[2];
    		UserID 	= UpData[3];
    		
    		PenColor = UpData[4];
    		PenWidth = UpData[5];
    		
        	StartPosX = UpData[6];
       		StartPosY = UpData[7];
       		
	   		PosX = UpData[8];
			PosY = UpData[9];
			
			ShapeNum = UpData[10];
			
			return true;
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	// Reached only after an unexpected exception, since a short packet is already rejected by
    	// the length check. True is returned here as well.
    	return true;
    }//update    
    
}
