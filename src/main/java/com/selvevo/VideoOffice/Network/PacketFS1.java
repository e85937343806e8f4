/*
 * Builds the FS1 record: the command ID and one socket handle separated by char 8, ended by char
 * 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketFS1 extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String textSockH;
	
	PacketFS1()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "FS1";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(EOT);
	}
}
