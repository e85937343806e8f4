package com.selvevo.VideoOffice.Network;

//
// SIA <TextSockHandle> <URL>
//
class PacketSIA extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String url;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The URL travels raw.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		url = aryPacket[2];

		return true;
	}
}
