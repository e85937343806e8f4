package com.selvevo.VideoOffice.Network;

//
// SEN <error code>
//
class PacketSEN extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String errorCode;

	public PacketSEN()
	{
		errorCode = "";
	}

	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			errorCode = aryPacket[1];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Always true, so a short line still reaches the handler. A missing code stays "", so the
		// handler still shows its default failure text.
		return true;
	}
}
