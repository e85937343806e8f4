package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: start of the information on all documents, with their total page count.
 */
class PacketMDADPS extends WBPacket
{
	public String MDADPS = "MDADPS";
	public String RoomID = "";
	public String TSockH = "";
	public String TotalPage = "";

	public PacketMDADPS()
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
			TotalPage = tokens[nIndex++];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return true;
	}
}
