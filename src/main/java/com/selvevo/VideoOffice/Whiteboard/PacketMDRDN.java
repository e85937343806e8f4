/*
 * Carries a document id and a new document name after the room and socket handle, as
 * backspace-separated text ending in a tab. update base64-decodes the name and parses the id into
 * nDocID.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMDRDN extends WBPacket
{
	public String MDRDN = "MDRDN";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String NewDocName = "";

	public PacketMDRDN()
	{
		
	}
	
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDRDN;
		a_packet.append(commandID);
		a_packet.append("\b");
		a_packet.append(RoomID);
		a_packet.append("\b");
		a_packet.append(TSockH);
		a_packet.append("\b");
		a_packet.append(DocID);
		a_packet.append("\b");
		a_packet.append(NewDocName);
		a_packet.append("\t");
	}
	
	@Override
	public boolean update(String a_packet)
	{
		try
		{
			// A limit of -1 keeps trailing empty tokens, so an empty name token is still decoded
			// instead of being dropped. makePacket appends NewDocName as it stands, with no
			// encoding.
			String[] tokens = a_packet.split("\b", -1);
			int nIndex = 0;
			
			commandID = tokens[nIndex++];
			RoomID = tokens[nIndex++];
			TSockH = tokens[nIndex++];
			DocID = tokens[nIndex++];
			NewDocName = Utility.base64Decoding(tokens[nIndex++]);
			
			nDocID = Utility.parseLong(DocID);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		return true;
	}
}
