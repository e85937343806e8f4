package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: start of the information on all documents, with their total page count.
 */
class PacketMDADPS extends WBPacket
{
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
			// MDADPS(0) RoomID(1) TSockH(2) TotalPage(3)
			commandID = tokens[0];
			TotalPage = tokens[3];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return true;
	}
}
