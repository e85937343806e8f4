package com.selvevo.VideoOffice.Network;

//
// SSFL <room number> <base64 file names joined by ",">
//
class PacketSSFL extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String Files;

	public PacketSSFL()
	{
		Files = "";
	}

	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			Files = aryPacket[2];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Always true, so a short line still reaches the handler. The names stay base64; the
		// handler decodes each. An empty list leaves Files "".
		return true;
	}
}
