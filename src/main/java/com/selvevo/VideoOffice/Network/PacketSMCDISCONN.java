package com.selvevo.VideoOffice.Network;

//
// SMCDISCONN <TextSockHandle> <room number>
//
class PacketSMCDISCONN extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String textSockH;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The phone call ended.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		textSockH = aryPacket[1];

		return true;
	}
}
