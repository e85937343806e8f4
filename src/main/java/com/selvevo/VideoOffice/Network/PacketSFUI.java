package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SFUI <room number> <TextSockHandle> <base64:file name>
//
class PacketSFUI extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String TSockH;
	String FileName;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// A file was added to the room's share list.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		TSockH = aryPacket[2];
		FileName = Utility.base64Decoding(aryPacket[3]);

		return true;
	}
}
