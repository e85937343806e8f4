/*
 * Builds the CSCN record from four fields, joined by char 8 and ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSCN extends Packet 
{
	public static final int PACKET_ITEM_COUNT = 5;

	String roomNum;
	String textSockH;
	String compIndex;
	String userName;
	
	PacketCSCN()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSCN";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		// compIndex is written first, ahead of the room number, although it is declared third.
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
