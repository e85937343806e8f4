package com.selvevo.VideoOffice.Network;

//
// SCRS <room number> <TextSockHandle> <right>
//
class PacketSCRS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String right;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Same fields as CCRS; right is the whole permission table text.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		right = aryPacket[3];

		return true;
	}
}
