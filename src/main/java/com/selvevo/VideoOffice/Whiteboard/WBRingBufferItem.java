package com.selvevo.VideoOffice.Whiteboard;

/**
 * Pooled send item of WBSocketRingBuffer: the payload and its header.
 */
public class WBRingBufferItem
{
	public byte[]	data		= null;
	public int		nBuffSize	= 0;
	public int		nSize		= 0;
	public WBPacket	header		= null;

	public WBRingBufferItem( int nBuffSize )
	{
		this.data = new byte[nBuffSize];
		this.nBuffSize = nBuffSize;
		this.nSize = 0;
		this.header = new WBPacket();
	}
}
