/*
 * Reads an incoming packet of room, socket handle, document id and page id, split on backspace,
 * and parses the two ids into nDocID and nPageID. It defines no makePacket of its own.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMDNPWD extends WBPacket
{
	/**
	 * update never reads this field and takes commandID from the first token instead.
	 */
	public String MDDIB = "MDNPWD";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";
	
	public PacketMDNPWD() 
	{
		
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
			
		return true;
	}
}
