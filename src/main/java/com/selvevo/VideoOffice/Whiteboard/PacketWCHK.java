/*
 * Builds and parses a WCHK message of nine backspace-separated fields closed by a tab: command,
 * room, TSockH, user, position, pen colour, pen transparency and shape number. The field order in
 * makePacket and update must match.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWCHK extends WBPacket {
    public String RoomID = "";
    public String TSockH = "";
    public String UserID = "";
    public String PosX = "";
    public String PosY = "";
    public String PenColor = "";
    public String TransMaskPen  = "";// 펜의 투명도(0-255) 0:식별불가
    public String UserShapeNum = "";
    
    public PacketWCHK()
    {

    }

    public void makePacket(StringBuffer buff)
    {
		commandID = "WCHK";
    	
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
    		// Plain split drops an empty trailing UserShapeNum, so reading UpData[8] throws.
    		String[] UpData = Data.split("\b");
    		//WCHK(0), RoomID(1), TSocketH(2), UserID(3)
    		commandID = UpData[0];
    		RoomID  = UpData[1];
    		TSockH  = UpData[2];
    		UserID  = UpData[3];
    		PosX	= UpData[4];
    		PosY	= UpData[5];
    		PenColor = UpData[6];
    		TransMaskPen = UpData[7];
    		UserShapeNum = UpData[8];
    		
    		return true;
        	}
    		catch (Exception e1) {
    		e1.printStackTrace();
    		}
    	
    	// Reached only after an exception, and the result is true here too. Callers therefore
    	// cannot tell a short packet from a full one by the return value.
    	return true;    	
    }//update    

}
