package com.selvevo.VideoOffice.FileShare;

/**
 * Pooled item of FSSocketRingBuffer.
 */
public class FSRingBufferItem
{
	public byte[]	data		= null;
	public int		nBuffSize	= 0;
	public int		nSize		= 0;

	public FSRingBufferItem( int nBuffSize )
	{
		this.data = new byte[nBuffSize];
		this.nBuffSize = nBuffSize;
		this.nSize = 0;
	}
}
