package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: end of the information on all documents.
 */
class PacketMDADPE extends WBPacket
{
	public String MDADPE = "MDADPE";
	public String RoomID = "";
	public String TSockH = "";

	public PacketMDADPE()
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
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return true;
	}
}
