package com.selvevo.VideoOffice.Network;

//
// SSIP_ERROR <error code>
//
class PacketSSIP_ERROR extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String errorCode;

	public PacketSSIP_ERROR()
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

		// Always true, so a short line still reaches the handler. A missing code stays "" and is
		// shown as an unknown SIP error.
		return true;
	}
}
