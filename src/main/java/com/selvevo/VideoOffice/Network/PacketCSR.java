/*
 * Builds the CSR record from room number, socket handle, user name and ReporterIndex, joined by
 * char 8 and ended by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSR extends Packet
{
	/**
	 * Defaults are empty strings, and this class declares no PACKET_ITEM_COUNT.
	 */
	public String	RoomNum = "";
	public String	UserTSockH = "";
	public String	UserName = "";
	public String  	ReporterIndex = "";
	
	PacketCSR()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSR";

		final char Delimiter = 8;
		final char EOT = 9;

		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.RoomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.UserTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.UserName);
		sBuf.append(Delimiter);
		sBuf.append(this.ReporterIndex);
		sBuf.append(EOT);
	}
}
