/*
 * Builds the CPC record naming a sender and a receiver, each by socket handle and name, separated
 * by char 8 and ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCPC extends Packet
{
	/**
	 * Command ID plus four fields gives the token count after splitting on char 8.
	 */
	public static final int PACKET_ITEM_COUNT = 5;

	String senderTSockH;
	String senderName;
	String rcverTSockH;
	String rcverName;

	PacketCPC()
	{
		super();

		this.senderTSockH = "";
		this.senderName = "";
		this.rcverTSockH = "";
		this.rcverName = "";
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CPC";
		final char Delimiter = 8;
		final char EOT = 9;

		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.senderTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.senderName);
		sBuf.append(Delimiter);
		sBuf.append(this.rcverTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.rcverName);
		sBuf.append(EOT);
	}
}
