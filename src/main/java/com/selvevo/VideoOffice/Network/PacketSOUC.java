package com.selvevo.VideoOffice.Network;

//
// SOUC <room number>
//
class PacketSOUC extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	/**
	 * The room is full (user count exceeded); the handler reads no field.
	 */
	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID = aryPacket[0];
		return true;
	}
}
