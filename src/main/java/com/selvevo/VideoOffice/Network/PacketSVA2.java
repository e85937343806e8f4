/*
 * Splits an SVA2 message on backspace into room number, text socket handle and video index, all
 * kept as raw strings.
 */
package com.selvevo.VideoOffice.Network;

//
//SVA2 <방번호> <텍스트채널소켓핸들> <비디오인덱스>
//
class PacketSVA2 extends Packet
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
