package com.selvevo.VideoOffice.DesktopShare;

/**
 * Pooled item of DSSocketRingBuffer: the payload, its packet header and, for image tiles, the
 * tile header.
 */
public class DSRingBufferItem
{
	public byte[]			data		= null;
	public int				nBuffSize	= 0;
	public int				nSize		= 0;
	public DSPacket			header		= null;
	public DSImagePacket	imgheader	= null;

	public DSRingBufferItem( int nBuffSize )
	{
		this.data = new byte[nBuffSize];
		this.nBuffSize = nBuffSize;
		this.nSize = 0;
		this.header = new DSPacket();
		this.imgheader = new DSImagePacket();
	}
}
