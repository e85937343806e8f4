package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

//
// SFDN <room number> <base64:error message>
//
class PacketSFDN extends Packet
{
	public static final int PACKET_ITEM_COUNT = 3;

	String ErrorMsg;

	public PacketSFDN()
	{
		ErrorMsg = "";
	}

	public boolean update(String syncStr)
	{
		try
		{
			String[] aryPacket = syncStr.split("\b");
			commandID = aryPacket[0];
			ErrorMsg = Utility.base64Decoding(aryPacket[2]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Always true, so a short line still reaches the handler. The message is base64-decoded;
		// the handler shows it as it is.
		return true;
	}
}
