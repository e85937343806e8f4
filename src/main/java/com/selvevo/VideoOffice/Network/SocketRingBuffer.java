/*
 * Abstract base for the socket buffers. It keeps a pool of reusable buffers and counters for
 * subclasses, and it coordinates a consumer and producers through this object's monitor. Consumers
 * call threadWait to block until a producer calls threadNotify or threadNotifyAll. Subclasses
 * supply storage, counting, removal and initialisation.
 */
package com.selvevo.VideoOffice.Network;

import java.io.File;
import java.util.Queue;

public abstract class SocketRingBuffer
{
	protected Queue<Object> m_MemPool;
	protected int m_nItemCount;
	protected int m_nMaxCount;
	private boolean m_bThreadWait;

	public SocketRingBuffer()
	{
		m_MemPool = null;
		m_nItemCount = 0;
		m_nMaxCount = 0;
		m_bThreadWait = false;
	}

	/**
	 * Each add overload is an empty default; a subclass overrides the forms it supports, and
	 * calling one that is not overridden silently drops the data.
	 */
	public void add(byte[] pData, int uDataSize, boolean bWake)
	{
	}

	public void add(File pFile, Object pTag, boolean bWake)
	{
	}

	public void add(Object pData, int uDataSize, int pExt1, Object pExt2, Object pExt3, boolean bWake)
	{
	}

	public void add(Object pData, int uDataSize, Object pExt, Object pExt2, boolean bWake)
	{
	}

	public void add(Object pData, int uDataSize, Object pExt, boolean bWake)
	{
	}

	public void add(Object pData, int uDataSize, Object pExt, boolean bWake, boolean bStrRemain)
	{
	}

	public void add(String strMsg, Object pDataItem, boolean bWake)
	{
	}

	public void add(String strMsg, boolean bWake)
	{
	}

	public abstract void clear();

	public void clearAll()
	{
	}

	public abstract int count();

	public abstract Object del(boolean bWake);

	/**
	 * Takes a free buffer from the pool under the pool's own lock; Queue.poll yields null when the
	 * pool is empty.
	 */
	protected Object getEmptyBuffer()
	{
		synchronized(m_MemPool) { return m_MemPool.poll(); }
	}

	public abstract void init(int uBufferSize, int nBufferCount, int uAlignment);

	public abstract Object peek();

	/**
	 * Wakes a waiter only when threadWait has flagged one, so a notify sent while no thread waits
	 * is not remembered.
	 */
	public synchronized void threadNotify()
	{
		if(m_bThreadWait)
			notify();
	}

	public synchronized void threadNotifyAll()
	{
		notifyAll();
	}

	/**
	 * A second caller arriving while the flag is set returns at once instead of waiting. The wait
	 * has no condition loop, so any wake-up, including one from threadNotifyAll, returns to the
	 * caller.
	 */
	public synchronized void threadWait()
	{
		if(m_bThreadWait == false)
		{
			try
			{
				m_bThreadWait = true;
				wait();
				m_bThreadWait = false;
			}
			catch(Exception e)
			{
				e.printStackTrace();

				m_bThreadWait = false;
			}
		}
	}

	/**
	 * Returns the item count maintained by subclasses; this class itself sets it only to 0.
	 */
	public int totalCount()
	{
		return m_nItemCount;
	}
}
