package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: a page change was refused. TSockH names the requester.
 */
class PacketMDUPYET extends WBPacket
{
	public String TSockH = "";

	public PacketMDUPYET()
	{

	}

	@Override
	public boolean update(String a_packet)
	{
		try
		{
			String[] tokens = a_packet.split("\b");
			// MDUPYET(0) RoomID(1) TSockH(2) DocID(3) PageID(4)
			commandID = tokens[0];
			TSockH = tokens[2];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return true;
	}
}
