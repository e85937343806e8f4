package com.selvevo.VideoOffice.Network;

//
// SSCO <room number> <TextSockHandle> <base64:user name> <audio index>
//
class PacketSSCO extends Packet
{
	public static final int PACKET_ITEM_COUNT = 5;

	String textSockH;
	String audioIndex;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// The audio index is 1-based: 1 is the captain slot, 2 and up are speakers.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		textSockH = aryPacket[2];
		audioIndex = aryPacket[4];

		return true;
	}
}
