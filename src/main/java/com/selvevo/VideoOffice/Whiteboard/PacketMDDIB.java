/*
 * Carries a document's fields (room, socket handle, id, name, page count, type, owner, file name,
 * extension and transfer mode) as backspace-separated text ending in a tab. makePacket writes them
 * in a fixed order, and update reads them back in that same order. On reading, update
 * base64-decodes the document and file names and parses the id into nDocID. tblPageInfo holds
 * PacketMDPI entries keyed by long.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.util.LongSparseArray;

import com.selvevo.VideoOffice.Common.Utility;

class PacketMDDIB extends WBPacket
{
	public String MDDIB = "MDDIB";
	public String RoomID = "";
	public String TSockH = "";
	public String DocID = "";
	public String DocName = "";
	public String TotalPage = "";
	public String DocType = "";
	public String OwnerID = "";
	public String OwnerName = "";
	public String DocFilename = "";
	public String DocExt = "";
	public String TransMode = "";
	
	public LongSparseArray<PacketMDPI>tblPageInfo = null;
	
	public PacketMDDIB()
	{
		this.tblPageInfo = new LongSparseArray<PacketMDPI>();
	}
	 
	@Override
	public void makePacket(StringBuffer a_packet)
	{ 
		commandID = MDDIB;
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
		a_packet.append(TotalPage);
		a_packet.append("\b");
		a_packet.append(DocType);
		a_packet.append("\b");
		a_packet.append(OwnerID);
		a_packet.append("\b");
		a_packet.append(OwnerName);
		a_packet.append("\b");
		a_packet.append(DocFilename);
		a_packet.append("\b");
		a_packet.append(DocExt);
		a_packet.append("\b");
		a_packet.append(TransMode);
		a_packet.append("\t");
	}
	
	@Override
	public boolean update(String a_packet)
	{
		try
		{
			// Without a limit, split drops trailing empty tokens. An empty TransMode therefore
			// leaves only 11 tokens and the last read throws. The catch then prints the error and
			// returns false, and fields already read keep their new values.
			String[] tokens = a_packet.split("\b");
			int nIndex = 0;
			commandID = tokens[nIndex++];
			RoomID = tokens[nIndex++];
			TSockH = tokens[nIndex++];
			DocID = tokens[nIndex++];
			DocName = Utility.base64Decoding(tokens[nIndex++]);
			TotalPage = tokens[nIndex++];
			DocType = tokens[nIndex++];
			OwnerID = tokens[nIndex++];
			OwnerName = tokens[nIndex++];
			DocFilename = Utility.base64Decoding(tokens[nIndex++]);
			DocExt = tokens[nIndex++];
			TransMode = tokens[nIndex++];
			
			nDocID = Utility.parseLong(DocID);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
			
		return true;
	}
}
