/*
 * Builds an outgoing VS1 message carrying only a text socket handle; the packet is never parsed
 * here.
 */
package com.selvevo.VideoOffice.Network;

//
// VS1 <TextSockHandle>
//
class PacketVS1 extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String textSockH;

	/**
	 * The textSockH field must be set before this call, otherwise "null" is appended.
	 */
	public void makePacket(Packet packet, StringBuffer sBuff)
	{
		commandID = "VS1";

		sBuff.append("VS1"); sBuff.append("\b");
		sBuff.append(textSockH); sBuff.append("\t");
	}
}
