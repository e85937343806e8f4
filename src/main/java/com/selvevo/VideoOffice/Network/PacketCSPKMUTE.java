/*
 * Builds the CSPKMUTE record: room number, CommanderID, CFGUserID and Mute, each after char 8,
 * ending with char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSPKMUTE extends Packet
{
	/**
	 * The public fields default to empty, so unset ones write nothing between delimiters.
	 */
	public String	RoomNum = "";
	public String	CommanderID = "";
	public String	CFGUserID = "";
	public String	Mute = "";

	PacketCSPKMUTE()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSPKMUTE";

		final char Delimiter = 8;
		final char EOT = 9;

		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.RoomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.CommanderID);
		sBuf.append(Delimiter);
		sBuf.append(this.CFGUserID);
		sBuf.append(Delimiter);
		sBuf.append(this.Mute);
		sBuf.append(EOT);
	}
}
