/*
 * Builds the CSCM record: room number, source and destination socket handles, then x, y, width and
 * height as strings, joined by char 8 and ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSCM extends Packet 
{
	/**
	 * Seven fields plus the command ID make eight tokens.
	 */
	public static final int PACKET_ITEM_COUNT = 8;

	String roomNum;
	String textSockH;
	String destTSockH;
	String x;
	String y;
	String width;
	String height;
	
	PacketCSCM()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSCM";
		
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.roomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.textSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.destTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.x);
		sBuf.append(Delimiter);
		sBuf.append(this.y);
		sBuf.append(Delimiter);
		sBuf.append(this.width);
		sBuf.append(Delimiter);
		sBuf.append(this.height);				
		sBuf.append(EOT);
	}

}
