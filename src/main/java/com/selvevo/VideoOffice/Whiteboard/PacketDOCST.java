package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only notice of the document page a desktop client shows; only logged.
 */
class PacketDOCST extends WBPacket
{
	public String DOCST = "DOCST";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String PageID = "";

	public PacketDOCST()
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
