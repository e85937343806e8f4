package com.selvevo.VideoOffice.Network;

//
// SFAILCALL <error code>
//
class PacketSFAILCALL extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String errorCode;

	public PacketSFAILCALL()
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

		// Always true, so a short line still reaches the handler. The handler closes the call
		// dialog whatever the code is.
		return true;
	}
}
