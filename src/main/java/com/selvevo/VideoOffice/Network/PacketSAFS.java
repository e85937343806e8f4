package com.selvevo.VideoOffice.Network;

//
// SAFS <room number> <TextSockHandle>
//
class PacketSAFS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	/**
	 * The captain set full screen (CAFS); the handler reads no field.
	 */
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID = aryPacket[0];
		return true;
	}
}
