/*
 * Parses a room-recording notice into room number, the sender's text socket handle, a
 * base64-decoded user name and the recording flag field.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// # 자기방 녹화
// SSR //그룹통보
// <방번호> //그룹번호
// <자신TextSockHandle> //자신TextSockHandle
// <base64:유저이름> //base64:유저이름
// <녹화위원여부> //녹화위원여부
//
class PacketSSR extends Packet
{
	public String RoomNum;
	public String UserTSockH;
	public String UserName;
	public String ReporterIndex;
	
	public PacketSSR()
	{
		RoomNum = "";
		UserTSockH = "";
		UserName = "";
		ReporterIndex = "";
	}
	
	/**
	 * A short or undecodable message is printed and ignored; update returns true either way, so
	 * callers cannot detect a partial parse.
	 */
	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			RoomNum = aryPacket[1];
			UserTSockH = aryPacket[2];
			UserName = Utility.base64Decoding(aryPacket[3]);
			ReporterIndex = aryPacket[4];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
}
