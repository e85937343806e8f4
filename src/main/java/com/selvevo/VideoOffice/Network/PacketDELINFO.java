package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketDELINFO extends Packet
{
	public String FileIndex;
	public String FileName;

	PacketDELINFO()
	{
		super();
		this.FileIndex = "";
		this.FileName = "";
	}
	/**
	 * A short buffer throws inside the try. Fields set before the failure keep their values, and
	 * false is returned.
	 */
	public boolean update(String _packetBuffer)
	{
		try
		{
			String[] tokens = _packetBuffer.split("\b");
			this.commandID = tokens[0];
			this.FileIndex = tokens[1];
			this.FileName = tokens[2];
			this.FileName = Utility.base64Decoding(this.FileName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		return true;
	}

}
