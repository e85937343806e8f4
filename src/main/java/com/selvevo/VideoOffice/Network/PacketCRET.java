/*
 * Builds the CRET record: requester name and socket handle, target name and socket handle, then
 * retCode, each after char 8, ending with char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRET extends Packet 
{
	public static final int PACKET_ITEM_COUNT = 6;

	String reqUserName;
	String reqUserSockH;
	String targetUserName;
	String targetUserSockH;
	String retCode;
	
	/**
	 * Fields are left unset here, and an unset one is appended as the text null.
	 */
	PacketCRET()
	{
		super();				
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CRET";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.reqUserName);
		sBuf.append(Delimiter);
		sBuf.append(this.reqUserSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.targetUserName);
		sBuf.append(Delimiter);
		sBuf.append(this.targetUserSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.retCode);		
		sBuf.append(EOT);
	}
}
