package com.selvevo.VideoOffice.Network;

//
// SBU <room number> <kicked-out TSockH> <base64:kicked-out user name>
//
class PacketSBU extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String kickOutSocketID;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Same fields as CBA; only the handle is read.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		kickOutSocketID = aryPacket[2];

		return true;
	}
}
