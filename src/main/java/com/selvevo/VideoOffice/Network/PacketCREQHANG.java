/*
 * Builds the CREQHANG record: command ID and two fields joined by char 8, ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCREQHANG extends Packet 
{
	public static final int PACKET_ITEM_COUNT = 3;

	String textSockH;
	String roomNum;
	
	PacketCREQHANG()
	{
		super();				
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CREQHANG";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		// The room number comes before the socket handle, the reverse of the declaration order.
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);		
		sBuf.append(EOT);
	}

}
