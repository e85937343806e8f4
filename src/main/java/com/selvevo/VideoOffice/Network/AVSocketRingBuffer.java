/*
 * Plain FIFO send queue backed by a pool of reusable AVRingBufferItem objects; it never holds
 * items back, so bufferingTime and diff return 0. add copies the caller's data and header into a
 * pooled item and queues it, and del hands items out in order, returning them to the pool when
 * asked. clear recycles queued items into the pool, while clearAll closes every queued and pooled
 * item. The queue and the pool are guarded by their own locks, not by this object's monitor, and
 * m_MemPool, m_nItemCount, m_nMaxCount, getEmptyBuffer and threadNotify come from
 * SocketRingBuffer.
 */
package com.selvevo.VideoOffice.Network;

import java.util.LinkedList;
import java.util.Queue;

public class AVSocketRingBuffer extends SocketRingBuffer
{
	private Queue<AVRingBufferItem> m_Queue			= null;
	
	/**
	 * Queued item count; most changes happen under the m_Queue lock, and count() reads it without
	 * locking.
	 */
	private int		m_nCount	= 0;
	
	public AVSocketRingBuffer(int nItemSize, int nCount, int nMaxCount)
	{
		init(nItemSize, nCount, nMaxCount);
	}
	
	public int bufferingTime()
	{
		return 0;
	}

	public void add(Object obj, int nSize, Object objHeader, boolean bSignal)
	{
		AVRingBufferItem pItem = null;
		
		try
		{
			// getEmptyBuffer supplies a pooled item or null; on null a new item with one spare
			// byte is allocated and counted.
			pItem = (AVRingBufferItem)getEmptyBuffer();
			
			AVHeader pHeader = (AVHeader)objHeader;
			byte[] pData = (byte[])obj;
			
			if(null != pItem)
			{
				if(pItem.nBuffSize < nSize)
				{
					pItem.data = null;
					pItem.nBuffSize = nSize + 1;
					pItem.data = new byte[pItem.nBuffSize];
				}
			}
			else
			{
				pItem = new AVRingBufferItem(nSize + 1);
				synchronized(m_MemPool)
				{
					m_nItemCount++;
				}
			}
			
			if(null != pItem)
			{
				
				if(null != pData)
				{
					System.arraycopy(pData, 0, pItem.data, 0, nSize);
				}
				
				pItem.nSize = nSize;
				
				pItem.header.cPackDef1 = pHeader.cPackDef1;
				pItem.header.nDataSize = pHeader.nDataSize;
				pItem.header.nTextSockH = pHeader.nTextSockH;
				pItem.header.lTimeStamp = pHeader.lTimeStamp;
				pItem.header.cFrameType = pHeader.cFrameType;
				pItem.header.nWidth = pHeader.nWidth;
				pItem.header.nHeight = pHeader.nHeight;
				pItem.header.nCodecSubType = pHeader.nCodecSubType;
				pItem.header.nPeakValue = pHeader.nPeakValue;
				pItem.header.cIndex = pHeader.cIndex;
				pItem.header.cPacketCount = pHeader.cPacketCount;

				// The count changes under the same lock as the offer, so it follows the queue.
				synchronized (m_Queue)
				{
					if(m_Queue.offer(pItem))
						m_nCount++;
				}
				
				// Closes one pooled item when the pool exceeds a positive cap.
				synchronized(m_MemPool)
				{
					if(m_nMaxCount > 0 && m_MemPool.size() > m_nMaxCount)
					{
						pItem = (AVRingBufferItem)m_MemPool.poll();
						
						if(null != pItem)
						{
							pItem.Close();
							pItem = null;
						}
						
						m_nItemCount--;
					}
				}
			}
			
			if (bSignal)
				threadNotify();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Recycles queued items into the pool one at a time, taking the queue lock and the pool lock
	 * separately for each item.
	 */
	public void clear()
	{
		do
		{
			AVRingBufferItem pItem = null;
			
			synchronized (m_Queue)
			{
				pItem = m_Queue.poll();
			}
			
			if(null == pItem)
			{
				break;
			}
			
			synchronized (m_Queue)
			{
				if(--m_nCount < 0)
				{
					m_nCount = 0;
				}
			}
			
			synchronized(m_MemPool)
			{
				m_MemPool.add(pItem);
				
				if(m_nMaxCount > 0 && m_MemPool.size() > m_nMaxCount)
				{
					pItem = (AVRingBufferItem)m_MemPool.poll();

					if(null != pItem)
					{
						pItem.Close();
						pItem = null;
					}

					m_nItemCount--;
				}
			}
		}
		while(true);
	}
	
	/**
	 * Closes every queued and pooled item instead of recycling them; m_nItemCount drops only for
	 * items taken from the pool.
	 */
	public void clearAll()
	{
		do
		{
			AVRingBufferItem pItem = null;
			
			synchronized (m_Queue)
			{
				pItem = m_Queue.poll();
			}
			
			if(null == pItem)
			{
				break;
			}
			
			if(--m_nCount < 0)
			{
				m_nCount = 0;
			}
			
			pItem.Close();
		}
		while(true);
		
		// clear memory pool
		do
		{
			AVRingBufferItem pItem = null;
			
			synchronized(m_MemPool)
			{
				pItem = (AVRingBufferItem)m_MemPool.poll();
			}
			
			if(null != pItem)
			{
				if(--m_nItemCount < 0)
				{
					m_nItemCount = 0;
				}
				pItem.Close();
			}
			else
			{
				break;
			}
		}
		while(true);
	}
	
	public int count()
	{
		return m_nCount;
	}
	
	/**
	 * With bSync the item goes back to the pool, where the next add may reuse its buffer; without
	 * it the caller keeps the item.
	 */
	public Object del(boolean bSync)
	{
		Object pItem = null;
		
		synchronized (m_Queue)
		{
			pItem = m_Queue.poll();
		}
		
		if(null != pItem)
		{
			synchronized (m_Queue)
			{
				if(--m_nCount < 0)
				{
					m_nCount = 0;
				}
			}
			
			if (bSync)
			{
				synchronized (m_MemPool)
				{
					m_MemPool.add(pItem);
				}
			}
		}
		
		return pItem;
	}
	
	public int diff()
	{
		return 0;
	}
	
	/**
	 * Preallocates nCount pooled items of nItemSize bytes each.
	 */
	public void init(int nItemSize, int nCount, int nMaxCount)
	{
		m_Queue		= new LinkedList<AVRingBufferItem>();
		m_MemPool	= new LinkedList<>();
		
		for(int ii = 0; ii < nCount; ii++)
			m_MemPool.add(new AVRingBufferItem(nItemSize));
		
		m_nItemCount	= nCount;
		m_nMaxCount		= nMaxCount;
		m_nCount		= 0;
	}
	
	public Object peek()
	{
		synchronized(m_Queue)
		{
			return m_Queue.peek();
		}
	}
}
