/*
 * Builds the CSIP_DISCONNECT record, laid out field for field like CSIP_CONNECT, with only the
 * command ID differing; separators are char 8 and the terminator is char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSIP_DISCONNECT extends Packet 
{
	public static final int PACKET_ITEM_COUNT = 5;

	String textSockH;
	String roomNum;
	String sipAddr;
	String rcverTSockH;
	
	/**
	 * Unset fields are appended as the text null.
	 */
	PacketCSIP_DISCONNECT()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSIP_DISCONNECT";
		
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
