/*
 * Builds the Garbage record: only the command ID followed by char 9, with no char 8 separator.
 */
package com.selvevo.VideoOffice.Network;

class PacketGARBAGE extends Packet
{
	public static final int PACKET_ITEM_COUNT = 1;

	PacketGARBAGE()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "Garbage";
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(EOT);
	}
}
