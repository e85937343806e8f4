/*
 * Builds the CNS text record: makePacket writes the command ID and six fields into the caller's
 * StringBuffer, separated by char 8 and ended by char 9; the pkt argument is not read.
 */
package com.selvevo.VideoOffice.Network;

class PacketCNS extends Packet
{
	public static final int PACKET_ITEM_COUNT = 7;

	String textSockH;
	String myName;
	String recvUserTSockH;
	String recvUserName;
	String privateMsg;
	String compIndex;

	/**
	 * Fields start empty so that an unset one writes nothing between its delimiters.
	 */
	PacketCNS()
	{
		super();
		this.textSockH = "";
		this.myName = "";
		this.recvUserTSockH = "";
		this.recvUserName = "";
		this.privateMsg = "";
		this.compIndex = "";
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CNS";
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.myName);
		sBuf.append(Delimiter);
		sBuf.append(this.recvUserTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.recvUserName);
		sBuf.append(Delimiter);
		sBuf.append(this.privateMsg);
		sBuf.append(Delimiter);
		sBuf.append(this.compIndex);
		sBuf.append(EOT);
	}
}
