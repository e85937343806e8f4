/*
 * Builds the CWS record: room number, socket handle, wbState and videoMode, separated by char 8
 * and ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCWS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 5;

	String roomNum;
	String textSockH;
	String wbState;
	String videoMode;

	/**
	 * Fields are not initialized here, and unset ones are appended as the text null.
	 */
	PacketCWS()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CWS";

		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);

		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.wbState);
		sBuf.append(Delimiter);
		sBuf.append(this.videoMode);
		sBuf.append(EOT);
	}
}
