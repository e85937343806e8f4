/*
 * Builds the CRCR record: room number, then the sel and req name and socket-handle pairs, joined
 * by char 8 and ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRCR extends Packet
{
	public static final int PACKET_ITEM_COUNT = 6;

	String roomNum;
	String selName;
	String selTSockH;
	String reqUserName;
	String reqTSockH;

	/**
	 * Fields are not set here, and any left unset is appended as the text null.
	 */
	PacketCRCR()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CRCR";

		final char Delimiter = 8;
		final char EOT = 9;

		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.selName);
		sBuf.append(Delimiter);
		sBuf.append(this.selTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.reqUserName);
		sBuf.append(Delimiter);
		sBuf.append(this.reqTSockH);
		sBuf.append(EOT);
	}
}
