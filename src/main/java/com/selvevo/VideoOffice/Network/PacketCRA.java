/*
 * Builds the CRA record: command ID, socket handle, user name, compIndex and user level, separated
 * by char 8 and ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRA extends Packet
{
	public static final int PACKET_ITEM_COUNT = 5;

	String textSockH;
	String userName;
	String compIndex;
	String userLevel;

	/**
	 * All four fields default to empty, so none is written as null.
	 */
	PacketCRA()
	{
		super();
		this.textSockH = "";
		this.userName = "";
		this.compIndex = "";
		this.userLevel = "";
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CRA";

		final char Delimiter = 8;
 		final char EOT = 9;

 		sBuf.append(this.commandID);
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
