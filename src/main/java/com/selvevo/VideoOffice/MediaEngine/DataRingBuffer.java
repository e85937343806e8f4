/*
 * A FIFO of byte payloads whose item objects are recycled through the inherited pool. add fills a
 * pooled or newly made item and queues it. del and clear move items back to the pool, and both
 * take the queue lock before the pool lock.
 */
package com.selvevo.VideoOffice.MediaEngine;

import com.selvevo.VideoOffice.Network.SocketRingBuffer;

import java.util.LinkedList;
import java.util.Queue;

class DataRingBuffer extends SocketRingBuffer
{
	private Queue<DataBufferItem> m_Queue;
	
	DataRingBuffer(int nBuffSize, int nItemCount, int nMaxCount)
	{
		init(nBuffSize, nItemCount, nMaxCount);
	}
	
	/**
	 * Replaces both the queue and the pool, so anything queued before is dropped. nItemCount items
	 * of nBuffSize bytes each are preallocated.
	 */
	public void init(int nBuffSize, int nItemCount, int nMaxCount)
	{
		m_Queue 	= new LinkedList<>();
		m_MemPool 	= new LinkedList<>();
		
		int i;
		for (i = 0; i < nItemCount; i++)
			m_MemPool.add(new DataBufferItem(nBuffSize));

		m_nItemCount	= nItemCount;
		m_nMaxCount 	= nMaxCount;
	}
	
	public void add(byte[] btData, int nSize, boolean bNotify)
	{
		try
		{
			synchronized (m_Queue)
			{
				DataBufferItem pItem;
	
				pItem = (DataBufferItem) this.getEmptyBuffer();
				if (pItem != null)
				{
					// An item that is too small is regrown to nSize+1 bytes. When the pool is
					// empty, a new item is made and counted, so the item count can grow past the
					// preallocated number.
					if (pItem.nBuffSize < nSize)
					{
						pItem.data = null;
						pItem.nBuffSize = nSize + 1;
						pItem.data = null;
						pItem.data = new byte[pItem.nBuffSize];
					}
				}
				else
				{
					pItem = new DataBufferItem(nSize + 1);
					m_nItemCount++;
				}
				
				if (pItem != null)
				{
					// With null btData, no bytes are copied; only the size is recorded.
					if (btData != null)
						System.arraycopy(btData, 0, pItem.data, 0, nSize);
					pItem.nSize = nSize;
					m_Queue.offer(pItem);
				}
			}
			
			// The notify runs after the queue lock is released. Any exception is printed and the
			// payload is dropped.
			if (bNotify)
				this.threadNotify();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void clear()
	{
		Object pObjMem;
		
		synchronized (m_Queue)
		{
			for(;;)
			{
				pObjMem = m_Queue.poll();
				if (pObjMem == null)
					break;
				synchronized (m_MemPool) {
					m_MemPool.add(pObjMem);
				} 
			}
		}
	}
	
	public int count()
	{
		int nCount = 0;
		synchronized (m_Queue) {
			nCount = m_Queue.size();
		}
		
		return nCount;
	}
	
	/**
	 * With bPut, the item goes back to the pool but is still returned. A later add may then
	 * overwrite it while the caller is reading it.
	 */
	public Object del(boolean bPut)
	{
		Object pObjMem;
		
		synchronized (m_Queue) {
			pObjMem = m_Queue.poll();
			if (pObjMem != null && bPut)
			{
				synchronized (m_MemPool) {
					m_MemPool.add(pObjMem);
				}
			}
		}
		
		return pObjMem;
	}	
	
	public Object peek()
	{
		synchronized (m_Queue) {
			return m_Queue.peek();
		}
	}	
}
