/*
 * Builds the CRR record from room number, socket handle and user name, in that order, separated by
 * char 8 and terminated by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRR extends Packet 
{
	public static final int PACKET_ITEM_COUNT = 4;
	
	 String roomNum;
	 String textSockH;
	 String userName;
	
	PacketCRR()
	{
		super();				
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CRR";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.userName);
		sBuf.append(EOT);
	}

}
