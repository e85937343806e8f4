package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: end of a page's stored draw data.
 */
class PacketMDWRDE extends WBPacket
{
	public PacketMDWRDE()
	{

	}

	@Override
	public boolean update(String a_packet)
	{
		// MDWRDE(0) RoomID(1) TSockH(2) DocID(3) PageID(4)
		commandID = a_packet.split("\b")[0];
		return true;
	}
}
