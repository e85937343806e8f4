/*
 * Holds a document packet with a Cancel field and a transfer mode, written and read as
 * backspace-separated text ending in a tab. makePacket and update use the same seven-field order.
 * update base64-decodes DocName and parses DocID into nDocID.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMDDIE extends WBPacket
{
	public String MDDIE = "MDDIE";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String DocName = "";
	public String Cancel = "";
	public String TransMode = "";
	
	public PacketMDDIE()
	{
		
	}
	 
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDDIE;
		a_packet.append(commandID);
		a_packet.append("\b");
		a_packet.append(RoomID);
		a_packet.append("\b");
		a_packet.append(TSockH);
		a_packet.append("\b");
		a_packet.append(DocID);
		a_packet.append("\b");
		a_packet.append(DocName);
		a_packet.append("\b");
		a_packet.append(Cancel);
		a_packet.append("\b");
		a_packet.append(TransMode);
		a_packet.append("\t");	
	}
	
	@Override
	public boolean update(String a_packet)
	{
		try
		{
			// A limit of -1 keeps trailing empty tokens, so an empty TransMode still reads as an
			// empty string. A packet that is too short still returns true after the exception is
			// printed.
			String[] tokens = a_packet.split("\b", -1);
			int nIndex = 0;
			commandID = tokens[nIndex++];
			RoomID = tokens[nIndex++];
			TSockH = tokens[nIndex++];
			DocID = tokens[nIndex++];
			DocName = Utility.base64Decoding(tokens[nIndex++]);
			Cancel = tokens[nIndex++];
			TransMode = tokens[nIndex++];
			
			nDocID = Utility.parseLong(DocID);	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		return true;
	}
}
