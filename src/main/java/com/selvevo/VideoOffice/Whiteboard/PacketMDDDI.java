package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Fields are separated by backspace characters and the packet ends with a tab.
 */
class PacketMDDDI extends WBPacket
{
	public String MDDDI = "MDDDI";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	
	
	public PacketMDDDI()
	{
		
	}
	 
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDDDI;
		a_packet.append(commandID);
		a_packet.append("\b");
		a_packet.append(RoomID);
		a_packet.append("\b");
		a_packet.append(TSockH);
		a_packet.append("\b");
		a_packet.append(DocID);
		a_packet.append("\t");
	}
	
	@Override
	public boolean update(String a_packet)
	{
		try
		{
			// A missing field throws, and the exception is caught and logged. Fields read before
			// it keep their values, and false is returned.
			String[] tokens = a_packet.split("\b");
			int nIndex = 0;
			commandID = tokens[nIndex++];
			RoomID = tokens[nIndex++];
			TSockH = tokens[nIndex++];
			DocID = tokens[nIndex++];
			
			nDocID = Utility.parseLong(DocID);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
			
		return true;
	}
}
