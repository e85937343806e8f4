/*
 * Parses a styled chat line: room, sender handle, base64-decoded user name, raw colour, bold and
 * italic fields, and base64-decoded text.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// STU <방번호> <TextSockHandle> <base64:유저이름> <color> <bold> <italic> <base64:텍스트>
//
class PacketSTU extends Packet
{
	public static final int PACKET_ITEM_COUNT = 8;

	String roomNum;
	String textSockH;
	String userName;
	String textColor;
	String textBold;
	String textItalic;
	String msg;

	public boolean update(String syncStr)
	{
		// Exactly eight fields are read, indexes 0 to 7; with fewer the method throws.
		String[] aryPacket = syncStr.split("\b");
		commandID		= aryPacket[0];
		roomNum			= aryPacket[1];
		textSockH		= aryPacket[2];
		userName		= Utility.base64Decoding(aryPacket[3]);
		textColor		= aryPacket[4];
		textBold		= aryPacket[5];
		textItalic		= aryPacket[6];
		msg				= Utility.base64Decoding(aryPacket[7]);

		return true;
	}
}
