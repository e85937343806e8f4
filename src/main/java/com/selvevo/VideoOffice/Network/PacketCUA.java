/*
 * Builds the CUA record: room number, socket handle, user name, compIndex and user level,
 * separated by char 8 and terminated by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCUA extends Packet
{
	/**
	 * Five fields plus the command ID.
	 */
	public static final int PACKET_ITEM_COUNT = 6;

	String roomNum;
	String textSockH;
	String userName;
	String compIndex;
	String userLevel;

	/**
	 * Fields start empty so that unset ones add nothing between delimiters.
	 */
	PacketCUA()
	{
		super();
		this.roomNum = "";
		this.textSockH = "";
		this.userName = "";
		this.compIndex = "";
		this.userLevel = "";
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CUA";

		final char Delimiter = 8;
		final char EOT = 9;

 		sBuf.append(this.commandID);
 		sBuf.append(Delimiter);
 		sBuf.append(this.roomNum);
 		sBuf.append(Delimiter);
 		sBuf.append(this.textSockH);
 		sBuf.append(Delimiter);
 		sBuf.append(this.userName);
 		sBuf.append(Delimiter);
 		sBuf.append(this.compIndex);
 		sBuf.append(Delimiter);
 		sBuf.append(this.userLevel);
 		sBuf.append(EOT);
	}
}
