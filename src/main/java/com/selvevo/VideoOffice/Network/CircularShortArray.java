package com.selvevo.VideoOffice.Network;

import java.util.NoSuchElementException;

/**
 * FIFO of short samples in a ring that doubles its array when full, so nothing is dropped or
 * overwritten. Not thread-safe: the mixer locks around it.
 */
public class CircularShortArray
{
	private short[] m_Array;
	private int m_nHead;
	private int m_nSize;

	public CircularShortArray(int nInitialCapacity)
	{
		m_Array = new short[Math.max(nInitialCapacity, 1)];
		m_nHead = 0;
		m_nSize = 0;
	}

	public void addLast(short value)
	{
		if(m_nSize == m_Array.length)
			grow();
		m_Array[(m_nHead + m_nSize) % m_Array.length] = value;
		m_nSize++;
	}

	/**
	 * The oldest sample, removed. Throws NoSuchElementException when empty.
	 */
	public short popFirst()
	{
		if(m_nSize == 0)
			throw new NoSuchElementException();
		short value = m_Array[m_nHead];
		m_nHead = (m_nHead + 1) % m_Array.length;
		m_nSize--;
		return value;
	}

	public int size()
	{
		return m_nSize;
	}

	public void clear()
	{
		m_nHead = 0;
		m_nSize = 0;
	}

	private void grow()
	{
		short[] array = new short[m_Array.length * 2];
		int nFirst = Math.min(m_nSize, m_Array.length - m_nHead);
		System.arraycopy(m_Array, m_nHead, array, 0, nFirst);
		System.arraycopy(m_Array, 0, array, nFirst, m_nSize - nFirst);
		m_Array = array;
		m_nHead = 0;
	}
}
