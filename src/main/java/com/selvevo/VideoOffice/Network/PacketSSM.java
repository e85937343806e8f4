/*
 * Splits an SSM message on backspace into command, message type and notice text, stored undecoded;
 * fewer than three fields throws.
 */
package com.selvevo.VideoOffice.Network;

//
// SSM
//
class PacketSSM extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String msgType;
	String noticeMsg;

	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID		= aryPacket[0];
		msgType			= aryPacket[1];
		noticeMsg		= aryPacket[2];

		return true;
	}
}
