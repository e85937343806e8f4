/*
 * Builds the CRFS record: command ID, room number and socket handle, joined by char 8 and closed
 * by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRFS extends Packet 
{
	/**
	 * Three tokens: the command ID and two fields.
	 */
	public static final int PACKET_ITEM_COUNT = 3;

	String roomNum;
	String textSockH;
	
	PacketCRFS()
	{
		super();	
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CRFS";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);				
		sBuf.append(EOT);
	}

}
