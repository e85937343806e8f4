/*
 * Parses a notice message into component index, room, sender handle and three base64-decoded
 * texts: sender name, title and body.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// # 공지 보내기
// SSM2 //그룹통보
// <컴포넌트구분> //
// <방번호> //
// <발송자TSock> //
// <base64:발송자이름> //
// <base64:공지제목> //
// <base64:공지내용> //
//
class PacketSSM2 extends Packet
{
	public String CompIndex;
	public String RoomNum;
	public String UserTSockH;
	public String UserName;
	public String Title;
	public String Msg;
	
	public PacketSSM2()
	{
		CompIndex = "";
		RoomNum = "";
		UserTSockH = "";
		UserName = "";
		Title = "";
		Msg = "";
	}
	
	public boolean update(String syncStr)
	{
		// Any failure, such as too few fields or a decoding error, is printed and swallowed.
		// Fields assigned before it hold new values, later ones keep their previous values, and
		// true is still returned.
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			CompIndex = aryPacket[1];
			RoomNum = aryPacket[2];
			UserTSockH = aryPacket[3];
			UserName = Utility.base64Decoding(aryPacket[4]);
			Title = Utility.base64Decoding(aryPacket[5]);
			Msg = Utility.base64Decoding(aryPacket[6]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
}
