package com.selvevo.VideoOffice.Network;

//
// SMS <room number> <TextSockHandle> <command1> <command2> <command3>
//
class PacketSMS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 6;

	String textSockH;
	String command1;
	String command2;
	String command3;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Same fields as CMS, all raw.
		String[] aryPacket = syncStr.split("\b");
		commandID = aryPacket[0];
		textSockH = aryPacket[2];
		command1 = aryPacket[3];
		command2 = aryPacket[4];
		command3 = aryPacket[5];

		return true;
	}
}
