package com.selvevo.VideoOffice.Network;

//
// SRE
//
class PacketSRE extends Packet
{
	public static final int PACKET_ITEM_COUNT = 1;

	/**
	 * End of the lobby room list that SRS started.
	 */
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID = aryPacket[0];
		return true;
	}
}
