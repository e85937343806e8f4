package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SRET <base64:user name> <TextSockHandle> <result code>
//
class PacketSRET extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String userName;
	String userTSockH;
	String retCode;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		userName = Utility.base64Decoding(aryPacket[1]);
		userTSockH = aryPacket[2];
		retCode = aryPacket[3];

		return true;
	}
}
