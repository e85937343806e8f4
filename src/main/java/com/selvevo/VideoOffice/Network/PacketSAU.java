package com.selvevo.VideoOffice.Network;

//
// SAU <room number> <new captain TSockH> <base64:new captain name>
//
class PacketSAU extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String newCapID;
	String newCapName;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Same fields as CAA. The name stays base64; the user info handler decodes it.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		newCapID = aryPacket[2];
		newCapName = aryPacket[3];

		return true;
	}
}
