package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SER <room ID> <room number> <base64:room title>
//
class PacketSER extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String roomID;
	String roomNumber;
	String roomTitle;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The title is base64-decoded; it becomes the startup room title, which Send_CER encodes
		// again.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		roomID = aryPacket[1];
		roomNumber = aryPacket[2];
		roomTitle = Utility.base64Decoding(aryPacket[3]);

		return true;
	}
}
