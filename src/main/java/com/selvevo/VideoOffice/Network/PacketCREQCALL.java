/*
 * Builds the CREQCALL record from a socket handle, a room number and four dialing fields (hookNum,
 * prefix, internationalCode, phoneNumber), each after char 8, ending with char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCREQCALL extends Packet 
{
	/**
	 * Six fields plus the command ID make seven tokens.
	 */
	public static final int PACKET_ITEM_COUNT = 7;	
	
	String textSockH;
	String roomNum;
	String hookNum;
	String prefix;	
	String internationalCode;
	String phoneNumber;
	
	PacketCREQCALL()
	{
		super();				
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CREQCALL";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.hookNum);			
		sBuf.append(Delimiter);
		sBuf.append(this.prefix);			
		sBuf.append(Delimiter);
		sBuf.append(this.internationalCode);			
		sBuf.append(Delimiter);
		sBuf.append(this.phoneNumber);			
		sBuf.append(EOT);
	}
}
