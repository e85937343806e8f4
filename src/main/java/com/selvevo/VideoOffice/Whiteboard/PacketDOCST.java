package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only notice of the document page a desktop client shows; only logged.
 */
class PacketDOCST extends WBPacket
{
	public PacketDOCST()
	{

	}

	@Override
	public boolean update(String a_packet)
	{
		// DOCST(0) RoomID(1) TSockH(2) DocID(3) PageID(4)
		commandID = a_packet.split("\b")[0];
		return true;
	}
}
