/*
 * Builds the CSCO record with the same layout as CSCN under a different command ID: four fields
 * joined by char 8, closed by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSCO extends Packet 
{
	public static final int PACKET_ITEM_COUNT = 5;

	String roomNum;
	String textSockH;
	String compIndex;
	String userName;
	
	PacketCSCO()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSCO";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		// compIndex leads the fields, ahead of its declared position.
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
