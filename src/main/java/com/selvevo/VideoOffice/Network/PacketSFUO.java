package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SFUO <room number> <base64:user name> <base64:file name> <file size>
//
class PacketSFUO extends Packet
{
	public static final int PACKET_ITEM_COUNT = 5;

	String FileName;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Same shape as SFDO: the server is ready for this client's upload.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		FileName = Utility.base64Decoding(aryPacket[3]);

		return true;
	}
}
