/*
 * Writes and reads a three-field packet: the command "MDRCADPI", the room id and the socket
 * handle. The fields are separated by backspace, and a tab ends the written form.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketMDRCADPI extends WBPacket
{
	public String MDRCADPI = "MDRCADPI";
	public String RoomID = "";
	public String TSockH = "";
	
	public PacketMDRCADPI()
	{
		
	}
	
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDRCADPI;
		a_packet.append(commandID);
		a_packet.append("\b");
		a_packet.append(RoomID);
		a_packet.append("\b");
		a_packet.append(TSockH);
		a_packet.append("\t");
	}
	
	@Override
	public boolean update(String a_packet)
	{
		try
		{
			// A packet with fewer than three tokens throws, and after the exception is printed
			// true is still returned.
			String[] tokens = a_packet.split("\b");
			int nIndex = 0;
			
			commandID = tokens[nIndex++];
			RoomID = tokens[nIndex++];
			TSockH = tokens[nIndex++];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		return true;
	}	
}
