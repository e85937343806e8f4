package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SRG <room number> <base64:room title> <current persons> <max persons> <base64:captain name>
//     <compIndex> <password>
//
class PacketSRG extends Packet
{
	public static final int PACKET_ITEM_COUNT = 8;

	String roomNumber;
	String roomTitle;
	String curPerson;
	String maxPerson;
	String roomCap;
	String compIndex;
	String password;

	public boolean update(String syncStr)
	{
		// A line shorter than the fields read here throws out of update, so doCommand drops it.
		// Title and captain name are base64-decoded; the password stays raw, the lobby compares it
		// with the typed text.
		// -1 keeps a trailing empty password (a room without one) as its own field.
		String[] aryPacket = syncStr.split("\b", -1);
		commandID = aryPacket[0];
		roomNumber = aryPacket[1];
		roomTitle = Utility.base64Decoding(aryPacket[2]);
		curPerson = aryPacket[3];
		maxPerson = aryPacket[4];
		roomCap = Utility.base64Decoding(aryPacket[5]);
		compIndex = aryPacket[6];
		password = aryPacket[7];

		return true;
	}
}
