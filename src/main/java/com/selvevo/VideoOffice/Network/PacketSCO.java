package com.selvevo.VideoOffice.Network;

//
// SCO <TextSockHandle>
//
class PacketSCO extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String textSockH;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The server accepted CCA and gives this client its handle.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		textSockH = aryPacket[1];

		return true;
	}
}
