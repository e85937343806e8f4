package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
//# 마이크 볼륨 설정
//SUCCMIC
//<방번호> //방번호
//<CommanderID> //설정 요청자
//<대상ID(이름) 또는 빈값(All)> //대상 ID(이름) 또는 빈값(All)
//<마이크 volume>
//
class PacketSUCCMIC extends Packet
{
	public String RoomNum;
	public String CommanderID;
	public String CFGUserID;
	public String Volume;
	public int nVolume;

	public PacketSUCCMIC()
	{
		RoomNum = "";
		CommanderID = "";
		CFGUserID = "";
		Volume = "";
		// Stays 100 if the packet ends before the volume field.
		nVolume = 100;
	}

	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			RoomNum = aryPacket[1];
			CommanderID = aryPacket[2];
			// CFGUserID is kept exactly as received.
			CFGUserID = aryPacket[3];
			Volume = aryPacket[4];
			if(Volume != null)
				nVolume = Utility.parseInt(Volume);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
}
