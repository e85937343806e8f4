/*
 * Parses a recording notice with the same field layout as SSR, except that the user name is stored
 * exactly as received, without base64 decoding.
 */
package com.selvevo.VideoOffice.Network;

//
// # 녹화
// SSRN //그룹통보
// <방번호> //그룹번호
// <자신TextSockHandle> //자신TextSockHandle
// <유저이름> //유저이름
// <녹화위원여부> //녹화위원여부
//
class PacketSSRN extends Packet
{
	public String RoomNum;
	public String UserTSockH;
	public String UserName;
	public String ReporterIndex;

	public PacketSSRN()
	{
		RoomNum = "";
		UserTSockH = "";
		UserName = "";
		ReporterIndex = "";
	}

	/**
	 * Errors such as a missing fifth field are printed and swallowed, leaving the remaining fields
	 * at their prior values while still returning true.
	 */
	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			RoomNum = aryPacket[1];
			UserTSockH = aryPacket[2];
			UserName = aryPacket[3];
			ReporterIndex = aryPacket[4];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
}
