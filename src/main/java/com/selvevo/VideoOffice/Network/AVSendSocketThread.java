/*
 * Sends queued audio or video frames over one socket channel on a dedicated thread. Producers call
 * SendData or SendPing to put items into the shared SocketRingBuffer. run() removes each item,
 * replaces its timestamp with the current tick, and writes a header built by AVHeader.makeHeader
 * followed by the payload through SocketUtility.Write. When nothing was written, the thread waits
 * on the ring buffer until an add or Stop notifies it. Start must come before SendData accepts
 * anything, and Stop clears the running flag, wakes the waits and joins before releasing the
 * buffers.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.StartupParam;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class AVSendSocketThread extends Thread
{
	static final int WRITE_SIZE = 4096;
	private SocketRingBuffer 	m_RingBuffer		= null;
	private SocketChannel		m_Socket			= null;		//SocketChannel 임.
	private Selector			m_Selector			= null;
	/**
	 * Shared by reference with the creator; each negative write result adds one, and at three or
	 * more, sending is switched off.
	 */
	private AtomicInteger		m_ErrorCount		= null;

	/**
	 * Reused for every ping so SendPing allocates no header; its payload size is always set to
	 * zero.
	 */
	private AVHeader			m_AVHeaderPing		= null;
	/**
	 * Allocated in run() with one spare byte: 17 bytes for audio and 19 for video, of which 16 or
	 * 18 are written.
	 */
	private byte[]				m_btSendBuffer		= null;
	/**
	 * Four-byte scratch array handed to AVHeader.makeHeader on each header build.
	 */
	private byte[]				m_btEndianBuff		= new byte[4];
	
	
	/**
	 * Cleared by SetSendData(false) or after three failed writes; while false, SendData drops
	 * input and run() still dequeues items but does not send them.
	 */
	private boolean				m_bDoSendData		= true;
	private boolean				m_bIsVideo			= false;
	private boolean				m_bThreadKilled		= false;
	private boolean				m_bRunning			= false;

	AVSendSocketThread(SocketChannel socket, boolean m_isVideo, SocketRingBuffer ringBuffer, AtomicInteger errorCount)
	{
		m_Socket		= socket;
		m_bIsVideo		= m_isVideo;
		m_RingBuffer	= ringBuffer;
		m_ErrorCount	= errorCount;
		m_AVHeaderPing	= new AVHeader(m_bIsVideo);
		
		try
		{
			// Stop calls wakeup and close on this selector; if opening or registering fails, it is
			// closed and left null, and Stop then skips it.
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_WRITE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try { if (null != m_Selector) m_Selector.close(); } catch (IOException ex) { ex.printStackTrace(); }
			m_Selector = null;
		}
	}

	public int GetCount()
	{
		if(null != m_RingBuffer)
		{
			return m_RingBuffer.count();
		}
		return 0;
	}
	public void SendData(byte[] buff, int size, AVHeader header)
	{
		// Input is dropped without notice when there is no ring buffer, when sending is off, or
		// before Start and after Stop.
		if(null == m_RingBuffer || false == m_bDoSendData || false == m_bRunning)
		{
			return;
		}
		
		boolean bIsVideo = m_bIsVideo;
		int nItemCount	= m_RingBuffer.count();

		// Video backlog limit is three seconds of frames, for example more than 45 items at 15
		// fps, and the queue is cleared only when the incoming frame has frame type 0x01. Non-key
		// frames are still queued past the limit, and the cleared queue then starts at a key
		// frame.
		if(bIsVideo)
		{
			// Clear the queue only when a key frame arrives.
			if(nItemCount > Global.g_nFPS*3 && 0x01 == header.cFrameType)
			{
				//Drop all data sending wait queue.
				VOALogger.error("AVSendSocketThread", "SendData", "Video data queue full and clear !!!");
				m_RingBuffer.clear();
			}
		}
		else
		{
			// Audio limit shrinks as the merge count grows: a merge count of 3 gives integer 150/3
			// = 50 items. The new item is added after the clear.
			if(nItemCount > 150/AudioInputThread.m_nMergeCount)
			{
				// Drop all data sending wait queue.
				VOALogger.error("AVSendSocketThread", "SendData", "Audio data queue full and clear !!!");
				m_RingBuffer.clear();
			}
		}
		// Signalling is on, so a sender blocked in threadWait is woken.
		m_RingBuffer.add(buff, size, header, true);
	}
	
	/**
	 * Writes the string as ASCII straight to the socket on the caller's thread, with no ring
	 * buffer and no AV header; failures are only logged.
	 */
	public void SendMsg(String strMsg)
	{
		if (true == Global.g_bWantClose || true == Global.g_bConfClose)
			return;
		
		byte[] data = null;
		
		try
		{
			data = strMsg.getBytes("US-ASCII");
		}
		catch (UnsupportedEncodingException ex)
		{
		}
		
		if (null == data)
			return;
		
		try 
		{
			ByteBuffer msg = ByteBuffer.wrap(data, 0, data.length);
			int nWritten = m_Socket.write(msg);
			
			// Counted only when network checking is on; the class lock guards the static byte
			// total.
			if (Global.g_bCheckNetwork)
				synchronized(SocketUtility.class) { SocketUtility.m_ulSentDataSize+= nWritten; }
		} 
		catch (NotYetConnectedException e) 
		{
			strMsg= String.format("NotYetConnectedException occurred !!! (%s)", e.toString());
			VOALogger.error("AVSendSocketThread", "SendMsg", strMsg);
		}
		catch (AsynchronousCloseException e)
		{
			strMsg= String.format("AsynchronousCloseException occurred !!! (%s)", e.toString());
			VOALogger.error("AVSendSocketThread", "SendMsg", strMsg);
		} 
		catch (ClosedChannelException e)
		{
			strMsg= String.format("ClosedChannelException occurred !!! (%s)", e.toString());
			VOALogger.error("AVSendSocketThread", "SendMsg", strMsg);
		}
		catch (IOException e)
		{
			strMsg= String.format("IOException occurred !!! (%s)", e.toString());
			VOALogger.error("AVSendSocketThread", "SendMsg", strMsg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Queues a header-only item carrying this client's socket handle when a manager exists. Unlike
	 * SendData, it ignores the running and send flags and the backlog limits.
	 */
	public void SendPing()
	{
		if(null != m_RingBuffer)
		{
			if(null != Global.g_pVOManager )
				m_AVHeaderPing.nTextSockH = Global.g_nMySocketH;
			
			m_AVHeaderPing.nDataSize = 0;
			m_RingBuffer.add(null, 0, m_AVHeaderPing, true);
		}
	}

	public void SetSendData(boolean bSend)
	{
		m_bDoSendData = bSend;
	}

	/**
	 * Returns false if already running. The flags are set before start() so the new thread's loop
	 * sees m_bRunning true; starting a Thread object a second time throws
	 * IllegalThreadStateException, which is caught here and yields false.
	 */
	public boolean Start()
	{
		if(m_bRunning)
		{
			return false;
		}
		else
		{
			try
			{
				m_bThreadKilled = false;
				m_bRunning = true;
				m_bDoSendData = true;
				start();	//Thread 생성.
				return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return false;
	}

	public void Stop()
	{
		if(StartupParam.m_bDebugMode)
		{
			VOALogger.info("AVSendSocketThread", "Stop", "Stop() called");
		}
		
		// Stop order: clear the running flag, wake any wait on the ring buffer and the selector,
		// join for up to 3 seconds, then drop the send buffers and close the selector.
		m_bRunning = false;
		
		if(null != m_RingBuffer)
		{
			m_RingBuffer.threadNotifyAll();
		}
		
		// Wake up the thread from a blocking I/O operation if we're using the select technique
		try
		{
			if (null != m_Selector)
				m_Selector.wakeup();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The join is skipped once run() has ended and otherwise waits at most three seconds.
		if(!m_bThreadKilled)
		{
			try
			{
				join(1000 * 3);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		m_btSendBuffer = null;
		m_btEndianBuff = null;
		try { if (null != m_Selector) m_Selector.close(); } catch (IOException e) { e.printStackTrace(); }
		
		if(StartupParam.m_bDebugMode)
		{
			VOALogger.info("AVSendSocketThread", "Stop", "Stop() end");
		}
	}
	
	public void run()
	{
		// Only the audio sender is raised to Android's urgent-audio priority.
		if (Global.g_bChangeThreadPrioty && false == m_bIsVideo)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		// Header length on the wire: 16 bytes for audio, 18 for video.
		int nSize = 16;
		if(m_bIsVideo) nSize= 18;
		
		m_btSendBuffer = new byte[nSize + 1];
		
		// The loop also ends when either app-wide close flag is set.
		while (m_bRunning && false == Global.g_bWantClose && false == Global.g_bConfClose)
		{
			// nWritten stays 0 when the queue is empty or sending is off, which sends the loop
			// into threadWait; after a successful write it loops straight on to the next item.
			int nWritten = 0;
			
			try
			{
				// Returns null when the ring buffer is empty.
				Object objItem = m_RingBuffer.del(true);
				
				if (m_bDoSendData && objItem != null)
				{
					AVRingBufferItem pSendItem = (AVRingBufferItem)objItem;
					
					// The item's capture timestamp is published as the last sent tick before the
					// header timestamp is overwritten with the send time.
					if(m_bIsVideo)
						Global.g_dwVideoTick= pSendItem.header.lTimeStamp;
					else
						Global.g_dwAudioTick= pSendItem.header.lTimeStamp;
					
					pSendItem.header.lTimeStamp = Global.GetTickCount();
					
					AVHeader.makeHeader(pSendItem.header, m_btSendBuffer, m_btEndianBuff, m_bIsVideo);
					
					nWritten = SocketUtility.Write(m_Socket, m_btSendBuffer, nSize);
					
					// The payload is written only after a successful header write, and nWritten
					// then holds the payload result; a ping of size 0 sends only its header.
					if (nWritten > 0)
					{
						if(pSendItem.nSize > 0)
						{
							nWritten = SocketUtility.Write(m_Socket, pSendItem.data, pSendItem.nSize);
						}
					}
					
					// Only negative results count as failures; once the count reaches three, items
					// are still dequeued but no longer sent.
					if (nWritten < 0)
					{
						m_ErrorCount.addAndGet(1);
						VOALogger.error("AVSendSocketThread", "run",
								String.format("Socket send failed (%d), count=%d", nWritten, m_ErrorCount.get()));
						if(m_ErrorCount.get() >= 3)
						{
							m_bDoSendData = false;
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Sync
			if (nWritten <= 0)
				m_RingBuffer.threadWait();	//Ring Buffer 의 notify() 기다림.
		}
		
		// Lets Stop skip the join once the loop has ended.
		m_bThreadKilled = true;
		
		if(StartupParam.m_bDebugMode)
		{
			VOALogger.error("AVSendSocketThread", "Thread", m_bIsVideo ? "[V] Terminated..." : "[A] Terminated...");
		}
	}
}
