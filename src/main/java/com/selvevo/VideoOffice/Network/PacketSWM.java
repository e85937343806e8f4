/*
 * Parses an SWM message into room number and socket handle, plus an optional mute field.
 */
package com.selvevo.VideoOffice.Network;

//
// SWM //단일통보
// <방번호> //방번호
// <자신TextSockHandle> //자신TextSockHandle
// [<Mute>] //선택 항목
//
class PacketSWM extends Packet
{
	public String RoomNum;
	public String TSockH;
	public String Mute;
	
	public PacketSWM()
	{
		RoomNum = "";
		TSockH = "";
		Mute = "";
	}
	
	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			RoomNum = aryPacket[1];
			TSockH = aryPacket[2];
			// A message with only three fields leaves Mute as the empty string set by the
			// constructor.
			if(aryPacket.length > 3)
				Mute = aryPacket[3];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
}
