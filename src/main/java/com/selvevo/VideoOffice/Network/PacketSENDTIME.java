package com.selvevo.VideoOffice.Network;

//
// SENDTIME <room number>
//
class PacketSENDTIME extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	/**
	 * The room time is over; the handler reads no field.
	 */
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID = aryPacket[0];
		return true;
	}
}
