/*
 * Parses the bare SUE command, keeping only the command identifier.
 */
package com.selvevo.VideoOffice.Network;

//
// SUE
//
class PacketSUE extends Packet
{
	public static final int PACKET_ITEM_COUNT = 1;

	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID			= aryPacket[0];
		return true;
	}
}
