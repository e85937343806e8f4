package com.selvevo.VideoOffice.MediaEngine;

import java.util.Queue;

/**
 * Base of the sample buffers: a pool of reusable items (set up by the subclass in init) and a
 * single-waiter wait/notify pair for the consuming thread.
 */
public abstract class RingBuffer
{
	protected Queue<Object> m_MemPool;
	private boolean m_bThreadWait;

	public RingBuffer()
	{
		m_MemPool = null;
		m_bThreadWait = false;
	}

	public abstract void init(int nBufferSize, int nPoolCount);

	public abstract void add(short[] data, int nSize, boolean bThreadNotify);

	public abstract Object del(boolean bMemPool);

	public abstract int count();

	public abstract Object peek();

	public abstract void clear();

	/**
	 * A pooled item, or null when the pool is empty.
	 */
	protected Object getEmptyBuffer()
	{
		synchronized(m_MemPool) { return m_MemPool.poll(); }
	}

	/**
	 * Wakes the waiting thread, if there is one; a notify with no waiter is lost.
	 */
	public synchronized void threadNotify()
	{
		if(m_bThreadWait)
			notify();
	}

	public synchronized void threadWait()
	{
		if(m_bThreadWait == false)
		{
			try
			{
				m_bThreadWait = true;
				wait();
			}
			catch(InterruptedException e)
			{
				// the caller's loop checks its own state
			}
			finally
			{
				m_bThreadWait = false;
			}
		}
	}
}
