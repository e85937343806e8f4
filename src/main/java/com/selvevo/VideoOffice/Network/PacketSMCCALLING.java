package com.selvevo.VideoOffice.Network;

//
// SMCCALLING <TextSockHandle> <room number>
//
class PacketSMCCALLING extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String textSockH;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The phone call is ringing.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		textSockH = aryPacket[1];

		return true;
	}
}
