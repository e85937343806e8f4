/*
 * Splits an SVR2 message into room number, text socket handle and video index, with the same
 * layout as SVA2.
 */
package com.selvevo.VideoOffice.Network;

//
// SVR2
//
class PacketSVR2 extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String roomNum;
	String textSockH;
	String videoIndex;

	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID		= aryPacket[0];
		roomNum			= aryPacket[1];
		textSockH		= aryPacket[2];
		videoIndex		= aryPacket[3];

		return true;
	}
}
