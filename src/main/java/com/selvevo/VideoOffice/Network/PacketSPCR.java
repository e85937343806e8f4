package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SPCR <sender TSockH> <base64:sender name> <receiver TSockH> <base64:receiver name>
//     <result code> [<compIndex> <audio count> <right> <video mode>]
//
class PacketSPCR extends Packet
{
	public static final int PACKET_ITEM_COUNT = 10;

	String senderTSockH;
	String senderName;
	String rcverTSockH;
	String rcverName;
	String resultCode;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Same fields as CPCR; only the first five are read. Both names are base64-decoded.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		senderTSockH = aryPacket[1];
		senderName = Utility.base64Decoding(aryPacket[2]);
		rcverTSockH = aryPacket[3];
		rcverName = Utility.base64Decoding(aryPacket[4]);
		resultCode = aryPacket[5];

		return true;
	}
}
