package com.selvevo.VideoOffice.MediaEngine;

/**
 * One block of PCM samples in a RingBuffer: samples, capacity and length.
 */
public class RingBufferItem
{
	public short[] data;
	public int nBuffSize;
	public int nSize;

	public RingBufferItem(int nSize)
	{
		this.data = new short[nSize];
		this.nBuffSize = nSize;
		this.nSize = 0;
	}
}
