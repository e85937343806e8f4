package com.selvevo.VideoOffice.Network;

//
// SFUN <error code>
//
class PacketSFUN extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String ErrorCode;

	public PacketSFUN()
	{
		ErrorCode = "";
	}

	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			ErrorCode = aryPacket[1];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Always true, so a short line still reaches the handler. A missing code stays "", so the
		// handler still shows its default upload failure text.
		return true;
	}
}
