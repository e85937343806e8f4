package com.selvevo.VideoOffice.Network;

//
// SMCCONN <TextSockHandle> <room number>
//
class PacketSMCCONN extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String textSockH;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The phone call was connected.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		textSockH = aryPacket[1];

		return true;
	}
}
