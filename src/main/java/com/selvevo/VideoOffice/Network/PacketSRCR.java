package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SRCR <room number> <base64:requesting user name> <requesting TSockH>
//
class PacketSRCR extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String roomNum;
	String dispUserName;
	String dispUserSockH;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The name is base64-decoded; it is shown and Send_CRET encodes it again.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		roomNum = aryPacket[1];
		dispUserName = Utility.base64Decoding(aryPacket[2]);
		dispUserSockH = aryPacket[3];

		return true;
	}
}
