package com.selvevo.VideoOffice.Network;

//
// SRS
//
class PacketSRS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 1;

	/**
	 * Start of the lobby room list; the rooms follow as SRG lines and SRE ends it.
	 */
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID = aryPacket[0];
		return true;
	}
}
