/*
 * Builds the CUCCMIC record with the same four-field layout as CSPKMUTE, but with Volume in the
 * last place; fields default to empty.
 */
package com.selvevo.VideoOffice.Network;

class PacketCUCCMIC extends Packet
{
	public String	RoomNum = "";
	public String	CommanderID = "";
	public String	CFGUserID = "";
	public String	Volume = "";
	
	PacketCUCCMIC()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CUCCMIC";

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
		// Volume is appended as given, with no range check.
		sBuf.append(this.Volume);
		sBuf.append(EOT);
	}
}
