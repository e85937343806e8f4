/*
 * Builds the CSIP_CONNECT record: socket handle, room number, SIP address and receiver socket
 * handle, separated by char 8 and closed by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSIP_CONNECT extends Packet 
{
	/**
	 * Four fields plus the command ID make five tokens.
	 */
	public static final int PACKET_ITEM_COUNT = 5;

	String textSockH;
	String roomNum;
	String sipAddr;
	String rcverTSockH;
	
	PacketCSIP_CONNECT()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSIP_CONNECT";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);		
		sBuf.append(this.sipAddr);		
		sBuf.append(Delimiter);
		sBuf.append(this.rcverTSockH);
		sBuf.append(EOT);
	}
}
