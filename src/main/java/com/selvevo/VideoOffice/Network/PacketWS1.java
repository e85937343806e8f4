/*
 * Builds an outgoing WS1 message carrying only a text socket handle, in the same way as VS1.
 */
package com.selvevo.VideoOffice.Network;

//
// WS1 <TextSockHandle>
//
class PacketWS1 extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String textSockH;

	/**
	 * The textSockH field must be set before this call, otherwise "null" is appended.
	 */
	public void makePacket(Packet packet, StringBuffer sBuff)
	{
		commandID = "WS1";

		sBuff.append("WS1"); sBuff.append("\b");
		sBuff.append(textSockH); sBuff.append("\t");
	}
}
