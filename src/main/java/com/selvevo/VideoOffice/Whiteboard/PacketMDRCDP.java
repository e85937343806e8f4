/*
 * Builds an outgoing packet of just the command, room id and socket handle, joined by backspace
 * and ended with a tab. There is no update here.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketMDRCDP extends WBPacket
{
	public String MDRCDP = "MDRCDP";
	public String RoomID = "";
	public String TSockH = "";
	
	public PacketMDRCDP()
	{
		
	}
	
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDRCDP;
		a_packet.append(commandID);
		a_packet.append("\b");
		a_packet.append(RoomID);
		a_packet.append("\b");
		a_packet.append(TSockH);
		a_packet.append("\t");
	}
}
