package com.selvevo.VideoOffice.Network;

//
// SRFS <room number> <TextSockHandle>
//
class PacketSRFS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	/**
	 * The captain released full screen (CRFS); the handler reads no field.
	 */
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID = aryPacket[0];
		return true;
	}
}
