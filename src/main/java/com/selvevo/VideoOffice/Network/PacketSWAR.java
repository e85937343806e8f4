/*
 * Parses an SWAR message into socket handle, base64-decoded user name and the enable field kept
 * raw; fewer than four fields throws.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SWAR textSockH <base64:userName> bEnable
//
class PacketSWAR extends Packet
{
	public static final int PACKET_ITEM_COUNT = 4;

	String textSockH;
	String userName;
	String enable;

	public boolean update(String syncStr)
	{
		String[] aryPacket	= syncStr.split("\b");

		commandID = aryPacket[0];
		textSockH = aryPacket[1];
		userName  = Utility.base64Decoding(aryPacket[2]);
		enable    = aryPacket[3];

		return true;
	}
}
