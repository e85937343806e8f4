/*
 * Reads an incoming packet of room, socket handle, document id, page id and new angle, split on
 * backspace. It stores them as strings and parses them into nDocID, nPageID and nNewAngle.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMDPRT extends WBPacket
{
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";
	public String NewAngle = "";	
	public int nNewAngle = 0;

	public PacketMDPRT()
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
			NewAngle = tokens[nIndex++];
			
			nDocID = Utility.parseLong(DocID);
			nPageID = Utility.parseLong(PageID);
			// The angle is kept as sent, without the 90/270 swap or range folding that PacketMDPI
			// applies.
			nNewAngle = Utility.parseInt(NewAngle);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		return true;
	}
}
