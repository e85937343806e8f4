/*
 * Builds the COA text record: the command ID, then six fields in declared order, separated by char
 * 8 and ended by char 9, appended to the caller's buffer.
 */
package com.selvevo.VideoOffice.Network;

class PacketCOA extends Packet
{
	public static final int PACKET_ITEM_COUNT = 7;

	String textSockH;
	String compIndex;
	String roomNum;
	String userName;
	String transferHostAuthorityMethod;
	String transferHostAuthorityDestUserTSocH;

	/**
	 * No field is set here, and StringBuffer.append writes the text null for any field still unset
	 * when makePacket runs.
	 */
	PacketCOA()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "COA";
		final char Delimiter = 8;
		final char EOT = 9;

		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.compIndex);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.userName);
		sBuf.append(Delimiter);
		sBuf.append(this.transferHostAuthorityMethod);
		sBuf.append(Delimiter);
		sBuf.append(this.transferHostAuthorityDestUserTSocH);
		sBuf.append(EOT);
	}
}
