/*
 * Carries a WCCL message of fourteen fields: command, room, TSockH, user, start and end
 * coordinates, pen width, colour and transparency, shape number, fill colour and fill mode.
 * makePacket writes them in that order, separated by backspaces and closed by a tab, and update
 * reads the same positions back. Both methods must change together if a field is added or moved.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWCCL extends WBPacket {
	public String RoomID = "";
	public String TSockH = "";
	public String UserID = "";
	public String StartPosX = "";
	public String StartPosY = "";
	public String PosX = "";
	public String PosY = "";
	public String PenWidth = "";
	public String PenColor = "";
	public String TransMaskPen = ""; // 펜의 투명도(0-255) 0:식별불가
	public String UserShapeNum = "";
	public String FillColor = "";
	public String FillMode = ""; // 채우기 모드(0:채우기 -1:채우기 실행안함)

	public PacketWCCL()
	{

	}
	
	public void makePacket(StringBuffer buff)
	{
		// makePacket always writes WCCL here, while update stores whatever name arrives in field 0
		// without checking it.
		commandID = "WCCL";
		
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
		buff.append("\b");
		
		buff.append(FillColor);
		buff.append("\b");
		
		buff.append(FillMode);
		
		buff.append("\t");
	}
	
	public boolean update(String Data)
	{
		try {
			// A limit of -1 keeps trailing empty strings, so an empty FillMode still gives 14 elements.
			// UpData[13] is then the empty FillMode rather than out of range.
			String[] UpData = Data.split("\b", -1);
			
			commandID = UpData[0];
			RoomID = UpData[1];
			TSockH = UpData[2];
			UserID = UpData[3];
			StartPosX = UpData[4];
			StartPosY = UpData[5];
			PosX = UpData[6];
			PosY = UpData[7];
			PenWidth = UpData[8];
			PenColor = UpData[9];
			TransMaskPen = UpData[10];
			UserShapeNum = UpData[11];
			FillColor = UpData[12];
			FillMode = UpData[13];
			
			return true;
		}

		catch (Exception e1) {		
			e1.printStackTrace();
		}
		
		// Reached only when parsing threw, for example on fewer than fourteen fields. Fields
		// assigned before the failure keep their new values.
		return false;
	}
	
}
