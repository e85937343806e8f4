/*
 * Carries a room, socket handle, document id and page id as backspace-separated text ending in a
 * tab. update reads them back in the same order and parses both ids into nDocID and nPageID.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMDDPI extends WBPacket
{
	/**
	 * Holds the command text "MDDPI", which makePacket sends as the first token.
	 */
	public String MDDDI = "MDDPI";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";
	
	public PacketMDDPI()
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
		a_packet.append("\b");
		a_packet.append(PageID);
		a_packet.append("\t");
	}
	
	@Override
	public boolean update(String a_packet)
	{
		try
		{
			String[] tokens = a_packet.split("\b");
			int nIndex = 0;
			commandID = tokens[nIndex++];
			RoomID = tokens[nIndex++];
			TSockH = tokens[nIndex++];
			DocID = tokens[nIndex++];
			PageID = tokens[nIndex++];
			
			nDocID = Utility.parseLong(DocID);
			nPageID = Utility.parseLong(PageID);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		// True is returned whether or not parsing succeeded.
		return true;
	}
}
