package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: start of a page's stored draw data. The page is taken from the binary header.
 */
class PacketMDWRDB extends WBPacket
{
	public PacketMDWRDB()
	{

	}

	@Override
	public boolean update(String a_packet)
	{
		// MDWRDB(0) RoomID(1) TSockH(2) DocID(3) PageID(4)
		commandID = a_packet.split("\b")[0];
		return true;
	}
}
