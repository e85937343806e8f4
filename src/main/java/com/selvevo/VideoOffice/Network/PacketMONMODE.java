/*
 * Parses a MONMODE record, split on char 8, into command ID, room number, socket handle and
 * monitor mode.
 */
package com.selvevo.VideoOffice.Network;

class PacketMONMODE extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String roomNum;
	String textSockH;
	String monitorMode;

	PacketMONMODE()
	{
		super();	
		this.roomNum = "";
		this.textSockH = "";
		this.monitorMode = "";
	}
	public boolean update(String _packetBuffer)
	{
		// split drops trailing empty tokens, so an empty monitor mode leaves three tokens and
		// tokens[3] throws ArrayIndexOutOfBoundsException, which is not caught here.
		String[] tokens = _packetBuffer.split("\b");

		this.commandID = tokens[0];
		this.roomNum = tokens[1];
		this.textSockH = tokens[2];
		this.monitorMode = tokens[3];

		return true;
	}

}
