/*
 * Builds an outgoing packet of room, socket handle, default document name and default page name,
 * joined by backspace and ended with a tab. It defines no update of its own.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketMDRADPI extends WBPacket
{
	public String MDRADPI = "MDRADPI";
	public String RoomID = "";
	public String TSockH = "";
	public String DefaultDocName = "";
	public String DefaultPageName = "";
	
	public PacketMDRADPI()
	{
		
	}
	
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDRADPI;
		a_packet.append(commandID);
		a_packet.append("\b");
		a_packet.append(RoomID);
		a_packet.append("\b");
		a_packet.append(TSockH);
		a_packet.append("\b");
		// Names are appended as given, with no encoding step here.
		a_packet.append(DefaultDocName);
		a_packet.append("\b");
		a_packet.append(DefaultPageName);
		a_packet.append("\t");
	}
}
