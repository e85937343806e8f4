package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SPC <sender TSockH> <base64:sender name> <receiver TSockH> <base64:receiver name>
//
class PacketSPC extends Packet
{
	public static final int PACKET_ITEM_COUNT = 5;

	String senderTSockH;
	String senderName;
	String rcverTSockH;
	String rcverName;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Same fields as CPC. Both names are base64-decoded; they are shown and Send_CPCR encodes
		// them again.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		senderTSockH = aryPacket[1];
		senderName = Utility.base64Decoding(aryPacket[2]);
		rcverTSockH = aryPacket[3];
		rcverName = Utility.base64Decoding(aryPacket[4]);

		return true;
	}
}
