package com.selvevo.VideoOffice.Network;

//
// SAX
//
class PacketSAX extends Packet
{
	public static final int PACKET_ITEM_COUNT = 1;

	/**
	 * The handler only logs it; any fields are ignored.
	 */
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID = aryPacket[0];
		return true;
	}
}
