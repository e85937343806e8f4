package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// # 강제 Mic Mute
// SMICMUTE //그룹통보
// <방번호> //그룹번호
// <상대TextSockHandle(화상) 또는 base64:유저이름(비화상)> //상대 TextSockHandle(화상), 또는 base64:유저이름(비화상)
// <base64:대상ID(이름) 또는 빈값(All)> //대상 ID(이름) 또는 @(All)
// <자원설정무음여부 0|1>
//
class PacketSMICMUTE extends Packet
{
	public String RoomNum;
	public String CommanderID; //이름
	public String CFGUserID; //All
	public String Mute;
	public boolean bMute;

	public PacketSMICMUTE()
	{
		RoomNum = "";
		CommanderID = "";
		CFGUserID = "";
		Mute = "";
		bMute = false;
	}
	
	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			RoomNum = aryPacket[1];
			// Handle or name and target are stored as received, with no base64 decoding.
			CommanderID = aryPacket[2];
			CFGUserID = aryPacket[3];
			Mute = aryPacket[4];
			// bMute is only ever set true here, so a reused instance is never cleared back to
			// false.
			if(Mute != null && Utility.parseInt(Mute) == 1)
				bMute = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
}
