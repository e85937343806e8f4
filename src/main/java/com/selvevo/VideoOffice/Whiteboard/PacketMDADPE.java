package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only: end of the information on all documents.
 */
class PacketMDADPE extends WBPacket
{
	public PacketMDADPE()
	{

	}

	@Override
	public boolean update(String a_packet)
	{
		// MDADPE(0) RoomID(1) TSockH(2)
		commandID = a_packet.split("\b")[0];
		return true;
	}
}
