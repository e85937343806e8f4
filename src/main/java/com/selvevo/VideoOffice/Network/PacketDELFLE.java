/*
 * Builds the DELFLE record: room number, file index and file name, each after char 8, ending with
 * char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketDELFLE extends Packet
{
	public String RoomNum = "";
	public String FileIndex = "";
	public String FileName = "";
	PacketDELFLE()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "DELFLE";
		final char Delimiter = 8;
		final char EOT = 9;
		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.RoomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.FileIndex);
		sBuf.append(Delimiter);
		// FileName is appended as given, with no encoding applied here.
		sBuf.append(this.FileName);
		sBuf.append(EOT);
	}

}
