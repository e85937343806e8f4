package com.selvevo.VideoOffice.Network;

//
// SSCN <room number> <TextSockHandle> <base64:user name>
//
class PacketSSCN extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String textSockH;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The captain refused the right request of this user.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		textSockH = aryPacket[2];

		return true;
	}
}
