package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SSCS <room number> <TextSockHandle> <base64:user name>
//
class PacketSSCS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String textSockH;
	String userName;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The right of this user was taken back.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		textSockH = aryPacket[2];
		userName = Utility.base64Decoding(aryPacket[3]);

		return true;
	}
}
