package com.selvevo.VideoOffice.Network;

/**
 * One audio or video packet in a ring or jitter buffer: the payload, its capacity and length, and
 * a header of its own.
 */
public class AVRingBufferItem
{
	public byte[] data;
	public int nBuffSize;
	public int nSize;
	public AVHeader header;

	public AVRingBufferItem(int nSize)
	{
		this.data = new byte[nSize];
		this.nBuffSize = nSize;
		this.nSize = 0;
		this.header = new AVHeader();
	}

	/**
	 * Drops the payload; the item is not used afterwards.
	 */
	public void Close()
	{
		data = null;
		nBuffSize = 0;
		nSize = 0;
	}
}
