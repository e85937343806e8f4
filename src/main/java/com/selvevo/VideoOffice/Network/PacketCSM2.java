/*
 * Builds the CSM2 record from six public fields, each defaulting to empty, written in declared
 * order after char 8 and closed by char 9.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSM2 extends Packet
{
	public String	CompIndex = "";
	public String	RoomNum = "";
	public String	UserTSockH = "";
	public String	UserName = "";
	public	String	Title = "";
	public	String	Msg = "";

	PacketCSM2()
	{
		super();
	}
	public void makePacket(Packet pkt, StringBuffer sBuf)
	{
		this.commandID = "CSM2";

		final char Delimiter = 8;
		final char EOT = 9;

		sBuf.append(this.commandID);
		sBuf.append(Delimiter);
		sBuf.append(this.CompIndex);
		sBuf.append(Delimiter);
		sBuf.append(this.RoomNum);
		sBuf.append(Delimiter);
		sBuf.append(this.UserTSockH);
		sBuf.append(Delimiter);
		sBuf.append(this.UserName);
		sBuf.append(Delimiter);
		sBuf.append(this.Title);
		sBuf.append(Delimiter);
		// A char 8 inside Title or Msg would yield extra tokens for a reader splitting on char 8.
		sBuf.append(this.Msg);
		sBuf.append(EOT);
	}
}
