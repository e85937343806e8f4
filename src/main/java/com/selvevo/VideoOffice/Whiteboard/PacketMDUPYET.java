package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: a page change was refused. TSockH names the requester.
 */
class PacketMDUPYET extends WBPacket
{
	public String MDUPYET = "MDUPYET";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";

	public PacketMDUPYET()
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
