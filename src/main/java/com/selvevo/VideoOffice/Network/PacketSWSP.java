/*
 * Splits an SWSP message into the sender's text socket handle and the two scroll positions, kept
 * as unparsed strings.
 */
package com.selvevo.VideoOffice.Network;

//
// SWSP <textSock> <scrollX> <scrollY>
//
class PacketSWSP extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String textSockH;
	String scrollX;
	String scrollY;

	public boolean update(String syncStr)
	{
		String[] aryPacket	= syncStr.split("\b");

		commandID = aryPacket[0];
		textSockH = aryPacket[1];
		scrollX = aryPacket[2];
		scrollY = aryPacket[3];

		return true;
	}
}
