package com.selvevo.VideoOffice.Network;

//
// SCL <room number>
//
class PacketSCL extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String roomNum;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		roomNum = aryPacket[1];

		return true;
	}
}
