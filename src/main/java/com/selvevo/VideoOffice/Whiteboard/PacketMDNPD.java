package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: the page has no image data. Same fields as MDNPWD.
 */
class PacketMDNPD extends WBPacket
{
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
			// MDNPD(0) RoomID(1) TSockH(2) DocID(3) PageID(4)
			commandID = tokens[0];
			DocID = tokens[3];
			PageID = tokens[4];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return true;
	}
}
