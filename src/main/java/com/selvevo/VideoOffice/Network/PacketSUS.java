/*
 * Parses the bare SUS command, keeping only the command identifier.
 */
package com.selvevo.VideoOffice.Network;

//
// SUS
//
class PacketSUS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 1;

	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID			= aryPacket[0];
		return true;
	}
}
