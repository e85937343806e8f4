/*
 * Parses a user-join style message with six mandatory fields: command, socket handle, decoded name
 * and position, room and level. An optional base64 user ID and user type code may follow.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SUG TSockH <이름:base64> <직위:base64> roomNum 등급 [<ID:base64>] [userTypeCode]
//
class PacketSUG extends Packet
{
	public static final int PACKET_ITEM_COUNT = 7;

	String textSockH;
	String userName;
	String userPos;
	String roomNum;
	String userLevel;
	String userID;
	String userTypeCode;

	public PacketSUG()
	{
		textSockH = "";
		userName = "";
		userPos = "";
		roomNum = "";
		userLevel = "";
		userID = "";
		userTypeCode = "0";
	}

	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");

			commandID		= aryPacket[0];
			textSockH		= aryPacket[1];
			userName		= Utility.base64Decoding(aryPacket[2]);
			userPos			= Utility.base64Decoding(aryPacket[3]);
			roomNum			= aryPacket[4];
			userLevel		= aryPacket[5];

			// Optional tails are read by length: six fields leave userID "" and userTypeCode "0";
			// seven set userID only; eight set both.
			if (aryPacket.length > 6)
				userID		= Utility.base64Decoding(aryPacket[6]);
			if (aryPacket.length > 7)
				userTypeCode		= aryPacket[7];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
}
