/*
 * Builds the CREQDTMF record: command ID, socket handle, room number and phone number, separated
 * by char 8 and terminated by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCREQDTMF extends Packet 
{
	/**
	 * One command ID plus three fields.
	 */
	public static final int PACKET_ITEM_COUNT = 4;
	
	String textSockH;
	String roomNum;
	String phoneNumber;
	
	PacketCREQDTMF()
	{
		super();				
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CREQDTMF";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);		
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);			
		sBuf.append(Delimiter);
		sBuf.append(this.phoneNumber);			
		sBuf.append(EOT);
	}
}
