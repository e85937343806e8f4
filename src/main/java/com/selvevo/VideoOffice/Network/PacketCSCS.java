/*
 * Builds the CSCS record: compIndex, room number, socket handle and user name, in that order, each
 * after char 8, ending with char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSCS extends Packet 
{
	public static final int PACKET_ITEM_COUNT = 5;

	String roomNum;
	String textSockH;
	String compIndex;
	String userName;

	/**
	 * Nothing is initialized here, and unset fields are appended as the text null.
	 */
	PacketCSCS()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSCS";

		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.compIndex);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.userName);
		sBuf.append(EOT);
	}

}
