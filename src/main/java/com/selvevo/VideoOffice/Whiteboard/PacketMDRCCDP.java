/*
 * Writes room, socket handle, document id and page id after the command. update reads those plus a
 * sixth token into ZoomScale, so the two methods use different field counts.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMDRCCDP extends WBPacket
{
	public String MDRCCDP = "MDRCCDP";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";
	public String ZoomScale = "";
	
	public PacketMDRCCDP()
	{
		
	}
	
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDRCCDP;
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
			// ZoomScale stays a string, and only the two ids are parsed. Without a split limit an
			// empty ZoomScale drops off the end and this read throws, yet true is still returned
			// after the error is printed.
			ZoomScale = tokens[nIndex++];
			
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
