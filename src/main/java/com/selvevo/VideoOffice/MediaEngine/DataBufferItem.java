package com.selvevo.VideoOffice.MediaEngine;

/**
 * One block of bytes in DataRingBuffer: payload, capacity and length.
 */
class DataBufferItem
{
	byte[] data;
	int nBuffSize;
	int nSize;

	DataBufferItem(int nSize)
	{
		this.data = new byte[nSize];
		this.nBuffSize = nSize;
		this.nSize = 0;
	}
}
