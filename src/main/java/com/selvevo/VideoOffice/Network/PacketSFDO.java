package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// # 자기방의 자원방 공유자원 공유자 통보
// SFDO //그룹통보
// <방번호> //그룹번호
// <base64:공유시작한 유저명> //공유시작한 유저명
// <base64:공유시작한 파일명(w/path)> //공유시작한 파일명
// <파일크기> //공유시작한 파일크기
//
class PacketSFDO extends Packet
{
	public String RoomNum;
	public String UserName;
	public String FileName;
	public String FileSize;
	public int nFileSize;
	
	public PacketSFDO()
	{
		RoomNum = "";
		UserName = "";
		FileName = "";
		FileSize = "";
		nFileSize = 0;
	}
	
	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			RoomNum = aryPacket[1];
			UserName = Utility.base64Decoding(aryPacket[2]);
			FileName = Utility.base64Decoding(aryPacket[3]);
			FileSize = aryPacket[4];
			// nFileSize is the numeric copy of FileSize. If an earlier field is missing, both keep
			// their constructor defaults.
			nFileSize = Utility.parseInt(FileSize);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Returns true even when parsing stopped early. Fields read before the failure keep their
		// new values.
		return true;
	}
}
