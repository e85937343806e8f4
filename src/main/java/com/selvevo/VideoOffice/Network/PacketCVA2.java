/*
 * Builds the CVA2 record: room number, source socket handle and destVideoIndex, joined by char 8
 * and closed by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCVA2 extends Packet 
{
	/**
	 * Three fields plus the command ID make four tokens.
	 */
	public static final int PACKET_ITEM_COUNT = 4;

	String roomNum;
	String srcTSockH;
	String destVideoIndex;
	
	PacketCVA2()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CVA2";
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);		
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);		
		sBuf.append(this.srcTSockH);		
		sBuf.append(Delimiter);		
		sBuf.append(this.destVideoIndex);		
		sBuf.append(EOT);
	}

}
