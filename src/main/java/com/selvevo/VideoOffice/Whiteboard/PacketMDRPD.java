/*
 * Builds an outgoing packet of room, socket handle, document id and page id after the command,
 * joined by backspace and ended with a tab. It has no update, so no ids are parsed into nDocID or
 * nPageID here.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketMDRPD extends WBPacket
{
	public String MDRPD = "MDRPD";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";

	public PacketMDRPD()
	{
		
	}
	
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDRPD;
		a_packet.append(commandID);
		a_packet.append("\b");
		a_packet.append(RoomID);
		a_packet.append("\b");
		a_packet.append(TSockH);
		a_packet.append("\b");
		a_packet.append(DocID);
		a_packet.append("\b");
		a_packet.append(PageID);
		a_packet.append("\t");
	}
}
