/*
 * Sends desktop-share packets on one socket channel. Callers fill reused header objects and queue
 * them in a SocketRingBuffer, and run() drains that buffer. For each item it writes the packet
 * header, then, for image start frames, an 11-byte image header, then the payload. Write failures
 * add to a shared AtomicInteger; at 3 or more, sending is switched off and later items are
 * dequeued but dropped. SendCommand may write directly under m_SendLock, which keeps its bytes
 * from interleaving with run(). SendMsg writes raw ASCII to the channel without the queue or the
 * lock.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketRingBuffer;
import com.selvevo.VideoOffice.Network.SocketUtility;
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

public class DSSendSocketThread extends Thread {
	
	static final int WRITE_SIZE = 4 * 1024;

	private SocketRingBuffer m_RingBuffer = null;
	private SocketChannel m_Socket = null;
	private Selector m_Selector = null;
	/**
	 * Held for the whole header-plus-payload sequence, so a direct write in SendCommand cannot
	 * land between an item's header and its data.
	 */
	private final Object m_SendLock = new Object();
	private DSPacket m_DSHeader = new DSPacket();
	private DSImagePacket m_DSImageHeader = new DSImagePacket();
	private DSPacket m_DSHeaderPing = new DSPacket();
	/**
	 * Shared with the creator, so failures can accumulate across threads; nothing here resets it.
	 */
	private AtomicInteger m_ErrorCount = null;

    private boolean m_bThreadKilled = false;
	private boolean m_bRunning = false;
	/**
	 * Allocated only in run(), so before the thread starts SendCommand finds it null and queues
	 * instead of writing.
	 */
	private byte[] m_btSendBuffer = null;
	/**
	 * Scratch space handed to each makeHeader call; Stop nulls it.
	 */
	private byte[] m_btEndianBuff = new byte[4];

	DSSendSocketThread(SocketChannel socket, SocketRingBuffer ringBuffer, AtomicInteger errorCount){
		m_Socket = socket;
		m_RingBuffer = ringBuffer;
		m_ErrorCount = errorCount;

		try
		{
			m_Selector = Selector.open();
			// Registration is for write readiness; if opening or registering fails, the selector
			// stays null and Stop skips it.
			m_Socket.register(m_Selector, SelectionKey.OP_WRITE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				if(m_Selector!=null)m_Selector.close();
			}
			catch(IOException e2)
			{
				e2.printStackTrace();
			}
			m_Selector = null;
		}
	}
	
	public void SendCommand( int nChannel, byte btUserType, String strMessage, boolean m_bDoSendData)
	{
		try
		{
			m_DSHeader.btCommand			= 7;
			m_DSHeader.btUserType			= btUserType;
			m_DSHeader.nChannel				= nChannel;
			// The size is the character count. Encoding to US-ASCII gives one byte per char, so it
			// matches the payload written below.
			m_DSHeader.dwDataSize			= strMessage.length();
			
			// The direct path is taken only after run() has created the send buffer and while
			// sending is enabled. Otherwise the message is queued with the same header.
			if(m_bDoSendData && m_Socket != null && m_btSendBuffer != null && m_btEndianBuff != null)
			{
				synchronized(m_SendLock)
				{
				DSPacket.makeHeader(m_DSHeader, m_btSendBuffer, m_btEndianBuff);
				int nResult = SocketUtility.Write(m_Socket, m_btSendBuffer, DSPacket.HEADER_SIZE);
				if(nResult > 0)
				{
					byte[] btTmp = strMessage.getBytes("US-ASCII");
					// The payload is written only if the header write reported bytes written.
					if(btTmp != null) SocketUtility.Write(m_Socket, btTmp, btTmp.length);
				}
				}
			}
			else
			{
				m_RingBuffer.add(strMessage, m_DSHeader, true);
			}
			
			if(StartupParam.m_bDebugMode)
			{
				String strDebugMsg = String.format("nChannel: %d, MSG: %s", nChannel, strMessage);
				VOALogger.info( "DSSendSocketThread", "SendCommand", strDebugMsg );
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void SendConnect(int nChannel, byte btUserType)
	{
		m_DSHeaderPing.btCommand = 1;
		m_DSHeaderPing.btUserType = btUserType;
		m_DSHeaderPing.nChannel = nChannel;
		m_RingBuffer.add( null, 0, m_DSHeaderPing, true );
		
		if( StartupParam.m_bDebugMode )
		{
			String strDebugMsg = String.format("nChannel: %d", nChannel);
			VOALogger.info("DSSendSocketThread", "SendConnect", strDebugMsg);
		}
	}
	
	public void SendImage( int nChannel, byte btFrameType, byte[] btData, int nSize, int nCompressType, byte btXPos, byte btYPos, short usWidth, short usHeight, byte btCompressionQty )
	{
		try
		{
			if( btFrameType == 1 )
			{
				m_DSHeader.btCommand					= 2;
				m_DSHeader.btUserType					= 0;  // user type not used ...
				m_DSHeader.btFrameType					= btFrameType;
				m_DSHeader.btImgType					= 2;
				m_DSHeader.nChannel						= nChannel;
				// The extra 11 covers the image header that run() writes before the data for this
				// frame type.
				m_DSHeader.dwDataSize					= nSize + 11;
				m_DSImageHeader.btXPos					= btXPos;
				m_DSImageHeader.btYPos					= btYPos;
				m_DSImageHeader.usWidth					= usWidth;
				m_DSImageHeader.usHeight				= usHeight;
				m_DSImageHeader.btCompressionQty		= btCompressionQty;
				m_DSImageHeader.nSize					= nSize;
				
				m_RingBuffer.add( btData, nSize, nCompressType, m_DSHeader, m_DSImageHeader, true );
			}
			else if( btFrameType == 2 )
			{
				m_DSHeader.btCommand					= 2;
				m_DSHeader.btUserType					= 0;  // user type not used ...
				m_DSHeader.btFrameType					= btFrameType;
				m_DSHeader.btImgType					= 2;
				m_DSHeader.nChannel						= nChannel;
				m_DSHeader.dwDataSize					= nSize;
				
				// Other frame types carry no image header, so the size is the data alone.
				m_RingBuffer.add( btData, nSize, m_DSHeader, true );
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void SendMsg( String strMessage )
	{
		// Once the app has asked to close, nothing more is written.
		if ( Global.g_bWantClose == true )
		{
			return;
		}

		byte[] btBuffer = null;
		
		try
		{
			btBuffer = strMessage.getBytes( "US-ASCII");
		}
		catch ( UnsupportedEncodingException e1 )
		{
		}	

		if ( btBuffer != null )
		{
			try
			{
				ByteBuffer byBuffer = ByteBuffer.wrap( btBuffer, 0, btBuffer.length );
				int nSize = m_Socket.write( byBuffer );
				// The count added is what this single write call returned, so the sent total
				// counts bytes actually written.
				if(Global.g_bCheckNetwork) synchronized(SocketUtility.class) { SocketUtility.m_ulSentDataSize += nSize; }
			}
			catch ( NotYetConnectedException ex )
			{
				String strDebugMsg = String.format("NotYetConnectedException occurred !!! (%s)", ex.toString() );
				VOALogger.error( "DSSendSocketThread", "SendMsg", strDebugMsg );
			}
			catch ( AsynchronousCloseException ex )
			{
				String strDebugMsg = String.format("AsynchronousCloseException occurred !!! (%s)", ex.toString() );
				VOALogger.error( "DSSendSocketThread", "SendMsg", strDebugMsg );
			}
			catch ( ClosedChannelException ex )
			{
				String strDebugMsg = String.format("ClosedChannelException occurred !!! (%s)", ex.toString() );
				VOALogger.error( "DSSendSocketThread", "SendMsg", strDebugMsg );
			}
			catch ( IOException ex )
			{
				String strDebugMsg = String.format("IOException occurred !!! (%s)", ex.toString() );
				VOALogger.error( "DSSendSocketThread", "SendMsg", strDebugMsg );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}
	
	public void SendPacket( DSPacket dsPacket )
	{
		m_RingBuffer.add( null, 0, dsPacket, true );
	}
	
	public void SendPing()
	{
		m_DSHeaderPing.btCommand = 0;
		m_DSHeaderPing.btUserType = 2;
		// The channel comes from the room number, not from a caller argument.
		m_DSHeaderPing.nChannel = Utility.parseInt(Global.g_RoomNO);
		m_RingBuffer.add( null, 0, m_DSHeaderPing, true );
	}

	private boolean m_bDoSendData = true;

	public void SetSendData(boolean bSendData)
	{
		m_bDoSendData = bSendData;
	}

	public boolean Start()
	{
		// A Thread can be started only once, so after Stop a later Start makes start() throw, and
		// this returns false.
		if(m_bRunning)return false;

		try
		{
			m_bThreadKilled = false;
			m_bRunning = true;
			// Re-enables sending even if earlier errors had switched it off.
			m_bDoSendData = true;
			start();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public void Stop()
	{
		m_bRunning = false;

		// Wakes run() if it is blocked in threadWait so it can see m_bRunning is false.
		if(m_RingBuffer!=null)
			m_RingBuffer.threadNotifyAll();

		try
		{
			if(m_Selector!=null)m_Selector.wakeup();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The join is skipped if run() has already finished; otherwise it waits up to 3 s.
		if(m_bThreadKilled == false)
		{
			try
			{
				this.join(3000);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			if(m_Selector!=null)m_Selector.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Runs after the join, so a thread still running past the 3 s limit may find these buffers
		// gone.
		m_btSendBuffer = null;
		m_btEndianBuff = null;
	}

	@Override
	public void run()
	{
		int nResult = 0;
		DSRingBufferItem ringBufferItem = null;
		// One byte larger than a header; this one buffer is also reused for the 11-byte image
		// header.
		m_btSendBuffer = new byte[DSPacket.HEADER_SIZE + 1];
		while(m_bRunning)
		{
			if(Global.g_bWantClose)break;

			try
			{
				nResult = 0;
				// Items taken while sending is off are dropped, not requeued.
				ringBufferItem = (DSRingBufferItem)m_RingBuffer.del(true);

				if(m_bDoSendData)
				{
					if(ringBufferItem != null)
					{
						synchronized(m_SendLock)
						{
						DSPacket.makeHeader(ringBufferItem.header, m_btSendBuffer, m_btEndianBuff);
						nResult = SocketUtility.Write(m_Socket, m_btSendBuffer, DSPacket.HEADER_SIZE);
						if(nResult > 0)
						{
							if(ringBufferItem.nSize > 0)
							{
								// Image start frames carry an extra 11-byte image header before the data
								if( ringBufferItem.header.btCommand == 2 && ringBufferItem.header.btFrameType == 1 )
								{
									DSImagePacket.makeHeader(ringBufferItem.imgheader, m_btSendBuffer, m_btEndianBuff);
									nResult = SocketUtility.Write(m_Socket, m_btSendBuffer, 11);
									if(nResult > 0 && ringBufferItem.nSize > 0 )
									{
										nResult = SocketUtility.Write(m_Socket, ringBufferItem.data, ringBufferItem.nSize);
									}
								}
								else
								{
									nResult = SocketUtility.Write(m_Socket, ringBufferItem.data, ringBufferItem.nSize);
								}
							}
						}
						}

						// Only negative results count as failures; a zero result neither counts
						// nor retries.
						if(nResult < 0)
						{
							m_ErrorCount.addAndGet(1);
							String strDebugMsg = String.format("Socket send failed (%d), count=%d", nResult, m_ErrorCount.get());
							VOALogger.error("DSSendSocketThread", "run", strDebugMsg);
							// Example: the third failure sees count 3 and stops all further writes
							// until Start or SetSendData re-enables them.
							if(m_ErrorCount.get() >= 3){
								m_bDoSendData = false;
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			
			// After a successful send the loop goes straight on to drain the next item. It waits
			// on the buffer only when nothing was written or sending is off.
			if(nResult<=0) 
			{
				m_RingBuffer.threadWait();
			}
		}

		// Tells Stop there is no thread left to join.
		m_bThreadKilled = true;
		if(StartupParam.m_bDebugMode)
		{
			VOALogger.info( "DSSendSocketThread", "Thread", "Terminated..." );
		}
	}
}
