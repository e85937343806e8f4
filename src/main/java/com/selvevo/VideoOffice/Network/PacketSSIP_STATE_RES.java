/*
 * Parses an SSIP_STATE_RES message by splitting on backspace and storing the six fields after the
 * command as raw strings, none decoded; a message with fewer than seven fields makes update throw.
 */
package com.selvevo.VideoOffice.Network;

//
// SSIP_STATE_RES <textSockH> <방번호> <sipAddr> <수신자TSockH> <sipState> <errorCode>
//
class PacketSSIP_STATE_RES extends Packet
{
	public static final int PACKET_ITEM_COUNT = 7;

	String textSockH;
	String roomNum;
	String sipAddr;
	String rcverTSockH;
	String sipState;
	String errorCode;

	public boolean update(String syncStr)
	{
		String[] aryPacket = syncStr.split("\b");

		commandID		= aryPacket[0];
		textSockH		= aryPacket[1];
		roomNum			= aryPacket[2];
		sipAddr			= aryPacket[3];
		rcverTSockH		= aryPacket[4];
		sipState		= aryPacket[5];
		errorCode		= aryPacket[6];

		return true;
	}
}
