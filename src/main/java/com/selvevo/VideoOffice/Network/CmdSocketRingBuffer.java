package com.selvevo.VideoOffice.Network;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Outgoing queue of the command socket. Each add takes one complete command (already ending with
 * '\t'), encodes it as UTF-8 and queues the bytes; CmdSocketThread's sender takes them with
 * del(). Thread-safe. Unlike the base class, a notify given while the sender is busy is kept, so
 * the sender's next threadWait returns at once instead of leaving the command queued.
 */
public class CmdSocketRingBuffer extends SocketRingBuffer
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Queue<byte[]> m_Queue = null;
	private boolean m_bSignaled = false;

	public CmdSocketRingBuffer(int nItemSize, int nCount, int nMaxCount)
	{
		init(nItemSize, nCount, nMaxCount);
	}

	/**
	 * Commands vary in length, so no items are preallocated and the queue is unbounded.
	 */
	@Override
	public void init(int nItemSize, int nCount, int nMaxCount)
	{
		m_Queue = new LinkedList<byte[]>();
		m_nItemCount = 0;
	}

	@Override
	public void add(String strMsg, boolean bWake)
	{
		if(strMsg == null || strMsg.length() == 0)
			return;

		byte[] data = strMsg.getBytes(UTF8);
		synchronized(m_Queue)
		{
			m_Queue.offer(data);
			m_nItemCount = m_Queue.size();
		}

		if(bWake)
			threadNotify();
	}

	/**
	 * The oldest command's bytes, removed; null when empty.
	 */
	@Override
	public Object del(boolean bWake)
	{
		synchronized(m_Queue)
		{
			byte[] data = m_Queue.poll();
			m_nItemCount = m_Queue.size();
			return data;
		}
	}

	@Override
	public Object peek()
	{
		synchronized(m_Queue)
		{
			return m_Queue.peek();
		}
	}

	@Override
	public int count()
	{
		synchronized(m_Queue)
		{
			return m_Queue.size();
		}
	}

	@Override
	public void clear()
	{
		synchronized(m_Queue)
		{
			m_Queue.clear();
			m_nItemCount = 0;
		}
	}

	@Override
	public synchronized void threadNotify()
	{
		m_bSignaled = true;
		notifyAll();
	}

	@Override
	public synchronized void threadNotifyAll()
	{
		m_bSignaled = true;
		notifyAll();
	}

	/**
	 * Returns once notified (or at once if a notify came since the last wait), or after 1 s.
	 */
	@Override
	public synchronized void threadWait()
	{
		if(!m_bSignaled)
		{
			try
			{
				wait(1000);
			}
			catch(InterruptedException e)
			{
				// the sender checks its running flag
			}
		}
		m_bSignaled = false;
	}
}
