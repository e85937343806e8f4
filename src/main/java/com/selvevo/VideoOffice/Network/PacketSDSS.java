package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SDSS <room number> <TextSockHandle> <base64:user name> <mode> <remote control>
//
class PacketSDSS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 6;

	String roomNum;
	String textSockH;
	String userName;
	String mode;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Same fields as CDSS; mode is START or STOP.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		roomNum = aryPacket[1];
		textSockH = aryPacket[2];
		userName = Utility.base64Decoding(aryPacket[3]);
		mode = aryPacket[4];

		return true;
	}
}
