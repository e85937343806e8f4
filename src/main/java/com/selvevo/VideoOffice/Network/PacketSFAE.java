package com.selvevo.VideoOffice.Network;

//
// SFAE <room number>
//
class PacketSFAE extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	/**
	 * The captain closed the room for everyone; the handler reads no field.
	 */
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID = aryPacket[0];
		return true;
	}
}
