package com.selvevo.VideoOffice.Whiteboard;

/**
 * Same 14-field layout as WCCL, with commandID "WRTG". Only the first field tells the two apart.
 */
class PacketWRTG extends WBPacket { 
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

    public PacketWRTG()
	{

	}

	/**
	 * Order is start point, end point, pen, then fill. FillMode ends the packet with "\t", not
	 * "\b".
	 */
	public void makePacket(StringBuffer buff)
	{
		commandID = "WRTG";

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
			// The limit of -1 keeps an empty FillMode. A packet with fewer than fourteen fields
			// throws, the trace is printed and false is returned.
			String[] UpData = Data.split("\b", -1);
			// WRTG(0) RoomID(1) TSocketH(2) UserID(3) ps x(4) ps y(5) pe x(6) pe y(7) 펜굵기(8) 펜색(9) 펜투명도(10) 도형번호(11) 채우기색(12) 채우기모드(13)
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
			FillColor  = UpData[12];
			FillMode  = UpData[13];

			return true;
		}

		catch (Exception e1) {		
			e1.printStackTrace();
		}

		return false;
	}//update    

}
