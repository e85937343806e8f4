package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: start of a page's stored draw data. The page is taken from the binary header.
 */
class PacketMDWRDB extends WBPacket
{
	public String MDWRDB = "MDWRDB";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";

	public PacketMDWRDB()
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
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return true;
	}
}
