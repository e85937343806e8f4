/*
 * Jitter buffer that holds back queued audio or video items until their timestamps span a
 * buffering time, and drops the queue after large gaps. add copies each item into a pooled
 * AVRingBufferItem and tracks the head and tail timestamps. del returns null until tail minus head
 * reaches m_nBufferingTime, then tells the listener once and hands items out in order. When an
 * item arrives more than the clear time after the head, the queue is cleared at a key frame and
 * the buffering time grows by 100, up to 5000. Item objects move between the queue and the pool,
 * and the synchronized methods share the monitor used by threadWait and threadNotify.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;

public class AVSocketJitterBuffer 
{
	public interface OnStartPlayListener
	{
		void onStartPlay(int time);
		void onBufferingTimeChanged(int time);
	}
	
	/**
	 * Starting buffering time, and also the step it grows by on each gap-triggered clear.
	 */
	private final short INIT_BUFFERING_TIME = 100;
	private final short MAX_BUFFERING_TIME = 5000;
	/**
	 * Base gap for a clear; the threshold in use becomes this plus the buffering time after each
	 * clear.
	 */
	private final short CLEAR_TIME = 3000;
	
	private OnStartPlayListener m_Listener = null;
	
	private CircularQueue<AVRingBufferItem> m_Queue		= null;
	private CircularQueue<Object> m_MemPool				= null;
	
	/**
	 * Items allocated across queue and pool, reported by totalCount.
	 */
	private int m_nItemCount = 0;
	/**
	 * Cap on pooled items; zero or less means no cap.
	 */
	private int m_nMaxCount = 0;
	
	/**
	 * Oldest queued item, returned by peek.
	 */
	private AVRingBufferItem m_pHeadtItem = null;
	private long m_lHeadTimeStamp = 0;
	private long m_lTailTimeStamp = 0;
	/**
	 * Tail minus head timestamp, the queued span that del compares against the buffering time.
	 */
	private int m_nTimeDiff = 0;
	
	private int m_nCount = 0;
	
	private int m_nClearTime = CLEAR_TIME;
	private int m_nBufferingTime = INIT_BUFFERING_TIME;
	private boolean m_bStartPlay = false;
	/**
	 * Set when a gap is seen on a non-key frame of pack type -14 or -12; every later add with a
	 * positive delay then clears at the next key frame, whatever the gap.
	 */
	private boolean m_bClearAll = false;
	private boolean m_bThreadWait = false;
	
	public AVSocketJitterBuffer(int nItemSize, int nCount, int nMaxCount)
	{
		init(nItemSize, nCount, nMaxCount);
	}
	
	public void setOnStartPlayListener(OnStartPlayListener listener)
	{
		m_Listener = listener;
	}
	
	public int bufferingTime()
	{
		return m_nBufferingTime;
	}

	public synchronized void add(Object obj, int nSize, Object objHeader, boolean bSignal)
	{
		AVRingBufferItem pItem = null;
		
		try
		{
			// Reuses a pooled item and allocates only when the pool is empty; an undersized pooled
			// buffer is replaced with one a byte larger than nSize.
			pItem = (AVRingBufferItem)m_MemPool.poll();
			
			AVHeader pHeader = (AVHeader)objHeader;
			byte[] pData = (byte[])obj;
			
			// Allocate buffer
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
				m_nItemCount++;
			}

			if(null != pItem)
			{
				boolean bKeyFrame = false;
				
				// Null data, as from a ping, leaves the item's bytes unchanged; only size and
				// header are set.
				if(null != pData){
					System.arraycopy(pData, 0, pItem.data, 0, nSize);
				}
				
				pItem.nSize = nSize;

				// Header fields are copied into the item, so later changes to the caller's header
				// object do not reach queued items.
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
				
				int nDelay = 0;
				
				// Delay is measured from the queue head. For example, with head 1000 and clear
				// time 3000, an item stamped 4500 has delay 3500 and enters the clear check.
				if (m_lHeadTimeStamp > 0)
					nDelay = (int)(pHeader.lTimeStamp - m_lHeadTimeStamp);
				
				if(nDelay > 0)
				{
					if(m_bClearAll || (m_nClearTime > 0 && (nDelay > m_nClearTime)))
					{
						// Pack types -14 and -12 clear only on frame type 0x01, and a non-key
						// frame sets m_bClearAll instead; -15 always clears, and any other pack
						// type never does.
						if((int)pHeader.cPackDef1 == -14 || (int)pHeader.cPackDef1 == -12)
						{
							if(pHeader.cFrameType == 0x01)
								bKeyFrame = true;
							else
								m_bClearAll = true;
						}
						else if ((int)(pHeader.cPackDef1) == -15)
						{
							bKeyFrame = true;
						}
						
						if(bKeyFrame)
						{
							// For example, buffering time 100 becomes 200 and the clear threshold
							// becomes 3200.
							m_nBufferingTime =  Math.min(m_nBufferingTime + INIT_BUFFERING_TIME, MAX_BUFFERING_TIME);
							
							m_nClearTime = CLEAR_TIME + m_nBufferingTime;
							// clear resets head, tail and the start flag, so the item queued next
							// becomes the new head and playback waits to buffer again.
							clear();
						}
					}
				}
				
				if(m_Queue.offer(pItem))
				{
					m_lTailTimeStamp = pItem.header.lTimeStamp;
					
					// The first item after a clear sets the head, and later items update the span.
					if(m_lHeadTimeStamp == 0)
					{
						m_lHeadTimeStamp = m_lTailTimeStamp;
					}
					else
					{
						m_nTimeDiff = diff();
					}
					
					if(null == m_pHeadtItem)
					{
						m_pHeadtItem = pItem;
					}
					m_nCount++;
				}

				// Closes one pooled item when the pool exceeds a positive cap.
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

			if (bSignal)
				threadNotify();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns every queued item to the pool, closing pooled items beyond the cap, and resets
	 * playback state while keeping the grown buffering time and clear threshold.
	 */
	public synchronized void clear()
	{
		if(m_nCount > 0)
		{
			VOALogger.error("AVSocketJitterBuffer", "clear", String.format("Queue clear !!! (count = %d)", m_nCount));
		}
		
		m_lHeadTimeStamp = 0;
		m_lTailTimeStamp = 0;
		m_nTimeDiff = 0;
		m_pHeadtItem = null;
		m_bStartPlay = false;
		m_bClearAll = false;
		
		do
		{
			AVRingBufferItem pItem = m_Queue.poll();
			
			if(null == pItem)
			{
				break;
			}
			
			if(--m_nCount < 0)
			{
				m_nCount = 0;
			}
			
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
		while(true);
	}
	
	public int count()
	{
		return m_nCount;
	}
	
	/**
	 * Returns null while filling: with buffering time 200, a span of 150 gives null, and a span of
	 * 200 starts playback and notifies the listener once. A single queued item has span 0 and also
	 * gives null. With bSync the returned item goes back to the pool, where a later add can
	 * overwrite it.
	 */
	public synchronized Object del(boolean bSync)
	{
		// Check buffering time
		if(m_nCount > 0 && m_nBufferingTime > 0 && false == m_bStartPlay)
		{
			if (m_nTimeDiff == 0)
				return null;
			
			if(m_nTimeDiff < m_nBufferingTime)
			{
				return null;
			}
			else
			{
				m_bStartPlay = true;

				if(null != m_Listener)
				{
					m_Listener.onStartPlay(m_nBufferingTime);
				}
				
				VOALogger.info("AVSocketJitterBuffer", "del",
						String.format("Queue poll start (count = %d, timediff = %d, bufferingtime = %d)",
								m_nCount, m_nTimeDiff, m_nBufferingTime));
			}
		}
		
		AVRingBufferItem pItem = m_Queue.poll();
		
		if(null != pItem)
		{
			// The head moves to the next queued item; if the queue is now empty, the removed
			// item's timestamp stays as head, so the span is measured from it.
			m_lHeadTimeStamp = pItem.header.lTimeStamp;
			
			m_pHeadtItem = m_Queue.peek();
			
			if(null != m_pHeadtItem)
			{
				m_lHeadTimeStamp = m_pHeadtItem.header.lTimeStamp;
			}
			
			m_nTimeDiff = diff();
			
			if(--m_nCount < 0)
			{
				m_nCount = 0;
			}
			
			if (bSync)
				m_MemPool.add(pItem);
		}
		
		return pItem;
	}
	
	public int diff()
	{
		// Zero while either end is unset, which del treats as not yet buffered.
		if (m_lTailTimeStamp > 0 && m_lHeadTimeStamp > 0)
			return (int)(m_lTailTimeStamp - m_lHeadTimeStamp);
		else
			return 0;
	}
	
	public void init(int nItemSize, int nCount, int nMaxCount)
	{
		m_Queue		= new CircularQueue<AVRingBufferItem>();
		m_MemPool	= new CircularQueue<Object>();
		
		for (int ii = 0; ii < nCount; ii++)
			m_MemPool.add(new AVRingBufferItem(nItemSize));
		
		m_nItemCount	= nCount;
		m_nMaxCount		= nMaxCount;
		m_nCount		= 0;
	}
	
	public Object peek()
	{
		if(null == m_pHeadtItem)
			return m_Queue.peek();
		
		return m_pHeadtItem;
	}

	/**
	 * Notifies only when a thread is marked as waiting, so a signal with no waiter is lost.
	 */
	public synchronized void threadNotify()
	{
		if (m_bThreadWait)
			notify();
	}

	public synchronized void threadNotifyAll()
	{
		notifyAll();
	}

	/**
	 * A second caller returns at once while another thread is waiting; a notify from add or
	 * threadNotifyAll ends the wait.
	 */
	public synchronized void threadWait()
	{
		if (false == m_bThreadWait)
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
	
	public int totalCount()
	{
		return m_nItemCount;
	}
}
