/*
 * Carries a WLINE message of twelve fields: command, room, TSockH, user, start and end
 * coordinates, pen width, colour, transparency and shape number. makePacket writes them with
 * backspaces and a closing tab, and update reads the same positions, so the two orders must stay
 * aligned. The layout matches WCCL without its two fill fields.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWLINE extends WBPacket {
    public String RoomID = "";
    public String TSockH = "";
    public String UserID = "";
    public String StartPosX = "";
    public String StartPosY = "";
    public String PosX = "";
    public String PosY = "";
    public String PenWidth = "";
    public String PenColor = "";
    public String TransMaskPen = "";// 펜의 투명도(0-255) 0:식별불가
    public String UserShapeNum = "";
    
    public PacketWLINE()
    {

    }

    /**
     * Each value is appended as is, so a value containing a backspace would shift the positions
     * update reads.
     */
    public void makePacket(StringBuffer buff)
    {
		commandID = "WLINE";
    	
		buff.append(commandID);
        buff.append("\b");

        buff.append(RoomID);
        buff.append("\b");

        buff.append(TSockH);
        buff.append("\b");

        buff.append(UserID);
        buff.append("\b"); 
        
        buff.append(StartPosX);
        buff.append("\b"); 
        
        buff.append(StartPosY);
        buff.append("\b"); 
        
        buff.append(PosX); 
        buff.append("\b"); 

        buff.append(PosY); 
        buff.append("\b"); 

        buff.append(PenWidth); 
        buff.append("\b"); 
        
        buff.append(PenColor);
        buff.append("\b"); 

        buff.append(TransMaskPen);
        buff.append("\b"); 
        
        buff.append(UserShapeNum); 
        
        buff.append("\t");
    }

    public boolean update(String Data)
    {
    	try {
    		// A missing field throws inside the try. The trace is printed, fields already read
    		// keep their new values, and false is returned.
    		String[] UpData = Data.split("\b", -1);
    		//WLINE(0), RoomID(1), TSocketH(2), UserID(3)
    		commandID = UpData[0];
    		RoomID	= UpData[1];
    		TSockH	= UpData[2];
    		UserID 	= UpData[3];
    		StartPosX =  UpData[4];
    		StartPosY =  UpData[5];
			PosX = UpData[6];
			PosY = UpData[7];
    		PenWidth =  UpData[8];
    		PenColor =  UpData[9];
    		TransMaskPen = UpData[10];
    		UserShapeNum = UpData[11];
    		
    		// With the -1 limit, thirteen or more fields also succeed here, and the extra fields
    		// are ignored.
    		return true;
    	}
    	catch (Exception e1) {
    		e1.printStackTrace();
    	}    	
    	return false;
    }//update    
    

}
