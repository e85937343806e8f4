package com.selvevo.VideoOffice.Network;

//
// SHGVQTY <room number> <video quality>
//
class PacketSHGVQTY extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String quality;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		quality = aryPacket[2];

		return true;
	}
}
