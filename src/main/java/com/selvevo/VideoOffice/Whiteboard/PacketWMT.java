/*
 * Builds and parses a WMT message of ten backspace-separated fields closed by a tab: command,
 * room, TSockH, user, pen colour and width, a single position, pen transparency and shape number.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWMT extends WBPacket {
  	public String RoomID = "";
  	public String TSockH = "";
  	public String UserID = "";
  	public String PenColor = "";
  	public String PenWidth = "";
  	public String PosX = "";
  	public String PosY = "";
  	public String TransMaskPen = "";// 펜의 투명도(0-255) 0:식별불가
  	public String UserShapeNum = "";
  	
  	/**
  	 * Ten fields, indexes 0 to 9, the same count makePacket writes.
  	 */
  	public static final int PACKET_ITEM_COUNT = 10;
	
	public PacketWMT()
	{

	}

	public void makePacket(StringBuffer buff)
	{
		commandID = "WMT";
    	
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
        
        buff.append(PosX);
        buff.append("\b"); 
        
        buff.append(PosY);
        buff.append("\b");
        
        buff.append(TransMaskPen);
        buff.append("\b");
        
        buff.append(UserShapeNum);
        
        buff.append("\t");
		
	}

    public boolean update(String Data)
    {
    	try {
	    	// An empty trailing UserShapeNum is dropped by this split, leaving nine elements, so
	    	// the check below returns false with no field changed. Fields beyond the tenth pass
	    	// the check and are ignored.
	    	String[] UpData = Data.split("\b");  	    	
	    	
	    	//WMT(0) RoomID(1) TSocketH(2) UserID(3) PenColor(4) PenWidth(5) PosX(6) PosY(7) TransMask Pen(8) User Shape Number(9)
	    	
	    	if(UpData == null || UpData.length < PACKET_ITEM_COUNT)
    			return false;
	    	
	    	commandID = UpData[0];
	    	RoomID	= UpData[1];
	    	TSockH	= UpData[2];
	    	UserID	= UpData[3];
	    	PenColor	= UpData[4];
	    	PenWidth	= UpData[5];
	    	PosX = UpData[6];
	   		PosY = UpData[7];
	   		TransMaskPen = UpData[8];
	   		UserShapeNum = UpData[9];
	   		
    	}
    	catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	
    	// Reached after a successful parse and after a caught exception alike.
    	return true;
    }//update    
    
}
