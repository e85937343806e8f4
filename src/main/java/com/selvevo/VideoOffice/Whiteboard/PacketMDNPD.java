package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Receive-only: the page has no image data. Same fields as MDNPWD.
 */
class PacketMDNPD extends WBPacket
{
	public String MDNPD = "MDNPD";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";

	public PacketMDNPD()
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
