package com.selvevo.VideoOffice.Network;

//
// SHGFPS <room number> <FPS>
//
class PacketSHGFPS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String FPS;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		FPS = aryPacket[2];

		return true;
	}
}
