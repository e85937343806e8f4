/*
 * Parses a SENDALERT message, split on backspace characters, into the command, room number and
 * base64-decoded alert minutes; fewer than three fields makes update throw.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SENDALERT <방번호> <base64:분>
//
class PacketSENDALERT extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String roomNum;
	String alertEndMinutes;

	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID		= aryPacket[0];
		roomNum			= aryPacket[1];
		alertEndMinutes= Utility.base64Decoding(aryPacket[2]);

		return true;
	}
}
