/*
 * Sends file-share data over a SocketChannel in two ways. Queued items are taken from a
 * SocketRingBuffer by the thread's run loop, and SendData and SendMsg write directly from the
 * caller's thread. Both queued and direct binary sends go through the m_bDoSendData gate, which is
 * cleared once the shared error counter reaches 3 and set again by Start or SetSendData. When
 * nothing is sent, run sleeps on the ring buffer until a producer signals it or Stop calls
 * threadNotifyAll, which lets the bounded join finish promptly.
 */
package com.selvevo.VideoOffice.FileShare;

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

/**
 * class FSSendSocketThread
 * - Socket 송신을 담당하는 스레드
 * - 데이터를 송신하거나 버퍼링 데이터가 있을 시 SocketRingBuffer의 스레드 컨트롤을 검사하여 대기합니다.
 */

public class FSSendSocketThread extends Thread
{
	/**
	 * Supplied by the creator; producers add to it, and its threadNotify wakes run from
	 * threadWait.
	 */
	private SocketRingBuffer m_RingBuffer	= null;
	private SocketChannel m_Socket			= null;
	private Selector m_Selector				= null;

	/**
	 * Supplied by the creator, so the limit of 3 counts every failure recorded in this counter,
	 * not only this thread's failures.
	 */
	private AtomicInteger m_ErrorCount		= null;

	private boolean m_bDoSendData			= true;
	private boolean m_bThreadKilled			= false;
	private boolean m_bRunning				= false;

	/**
	 * 생성자
	 * @param socket		전송 소켓
	 * @param RingBuffer	링 버퍼
	 * @param ErrorCount	에러 발생 카운트
	 */
	FSSendSocketThread(SocketChannel socket, SocketRingBuffer RingBuffer, AtomicInteger ErrorCount)
	{
		m_Socket 			= socket;
		m_RingBuffer 		= RingBuffer;
		m_ErrorCount 		= ErrorCount;

		try
		{
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_WRITE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_Selector = null;
		}
	}

	/**
	 * 스레드에서 송신하지 않고 즉시 전송합니다.
	 * @param lpData	송신할 데이터
	 * @param nSize		송신할 데이터의 크기
	 * @return 송신한 데이터의 크기를 반환합니다.
	 */
	public int SendData(byte[] lpData, int nSize)
	{
		// Returns 0 without writing when the thread is not running, the application is closing,
		// the selector is not writable, sending is disabled, or the input is null or empty.
		if( m_bRunning == false || Global.g_bWantClose == true )
			return 0;

		int result = 0;

		try
		{
			if( SocketUtility.IsSocketWritable(m_Selector) == false )
				return 0;

			if( m_bDoSendData == false )
				return 0;

			if( lpData == null || nSize <= 0 )
				return 0;

			// A negative result counts as an error, and 0 is only logged, matching the handling in
			// run.
			result = SocketUtility.Write(m_Socket, lpData, nSize);

			if( result < 0 )
			{
				m_ErrorCount.addAndGet(1);
				VOALogger.error("FSSendSocketThread", "run", String.format("Socket send failed (result=%d), size=%d, count=%d", result, nSize, m_ErrorCount.get()));

				if (m_ErrorCount.get() >= 3)
				{
					m_bDoSendData = false;
				}
			}
			else if( result == 0 )
			{
				VOALogger.error("FSSendSocketThread", "run", String.format("Socket send failed (result=%d), size=%d", result, nSize));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public void SendMsg(String msg)
	{
		if (Global.g_bWantClose) return;
		byte[] sendData = null;
		try
		{
			// The charset name is always supported, so the catch is not reached in practice and
			// sendData stays non-null.
			sendData = msg.getBytes("US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
		}

		if (sendData != null)
		{
			String erInfo = "";
			try
			{
				ByteBuffer buff = ByteBuffer.wrap(sendData, 0, sendData.length);
				// Writes repeatedly until the whole message has been sent.
				int sentlen = 0;
				while (buff.hasRemaining())
					sentlen += m_Socket.write(buff);

				// Only bytes actually written are added, and they are added under the class lock
				// because other senders update the same static total.
				if( Global.g_bCheckNetwork == true )
				{
					// 통계를 위한 데이터 송신량 기록
					synchronized( SocketUtility.class ) { SocketUtility.m_ulSentDataSize += sentlen; }
				}

				// Success returns here so the error log below is reached only through one of the
				// first four catches.
				return;
			}
			catch (NotYetConnectedException e)
			{
				erInfo = String.format("NotYetConnectedException occurred !!! (%s)", e.toString());
			}
			catch (AsynchronousCloseException e)
			{
				erInfo = String.format("AsynchronousCloseException occurred !!! (%s)", e.toString());
			}
			catch (ClosedChannelException e)
			{
				erInfo = String.format("ClosedChannelException occurred !!! (%s)", e.toString());
			}
			catch (IOException e)
			{
				erInfo = String.format("IOException occurred !!! (%s)", e.toString());
			}
			catch (Exception e)
			{
				// Unexpected exceptions are printed but not written to VOALogger.
				e.printStackTrace();
				return;
			}

			VOALogger.error("FSSendSocketThread", "SendMsg", erInfo);
		}
	}
	public void SetSendData(boolean bDoSendData)
	{
		m_bDoSendData = bDoSendData;
	}

	/**
	 * 스레드를 기동합니다.
	 * @return 성공 시 true, 이미 기동 중일 경우나 실패 시 false를 반환합니다.
	 */
	public boolean Start()
	{
		if(  m_bRunning == true )
			return false;

		try
		{
			m_bThreadKilled = false;
			m_bRunning		= true;
			// A restart re-enables sending even if earlier errors had disabled it.
			m_bDoSendData	= true;

			start();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 스레드를 정지시킵니다.
	 */
	public void Stop()
	{
		m_bRunning = false;

		if( m_RingBuffer != null )
			m_RingBuffer.threadNotifyAll();

		try
		{
			if( m_Selector != null )
				m_Selector.wakeup();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if( m_bThreadKilled == false )
		{
			try
			{
				join(3000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			if( m_Selector != null )
				m_Selector.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// overrided methods

	@Override
	public void run()
	{
		while (m_bRunning && !Global.g_bWantClose)
		{
			int result = 0;

			try
			{
				// del(true) takes the next item and puts a new one of its size into the memory pool.
				FSRingBufferItem Obj = (FSRingBufferItem) m_RingBuffer.del(true);

				// While sending is disabled, items are still taken off the queue and discarded, so
				// the queue keeps draining.
				if( m_bDoSendData == true && Obj != null )
				{
					result = SocketUtility.Write(m_Socket, Obj.data, Obj.nSize);

					if( result < 0 )
					{
						m_ErrorCount.addAndGet(1);
						VOALogger.error("FSSendSocketThread", "run", String.format("Socket send failed (result=%d), size=%d, count=%d", result, Obj.nSize, m_ErrorCount.get()));

						if (m_ErrorCount.get() >= 3)
						{
							m_bDoSendData = false;
						}
					}
					else if( result == 0 )
					{
						VOALogger.error("FSSendSocketThread", "run", String.format("Socket send failed (result=%d), size=%d", result, Obj.nSize));
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// A result of 0 or less covers an empty queue, disabled sending, a failed write and an
			// exception, and each of them makes the loop wait instead of spinning.
			if (result <= 0)
			{
				// 전송할 데이터가 더 이상 없기 때문에 데이터가 들어올 때까지 대기
				m_RingBuffer.threadWait();
			}
		}

		// Lets a later Stop skip the join once run has returned.
		m_bThreadKilled = true;
		if( StartupParam.m_bDebugMode ) VOALogger.info("FSSendSocketThread", "Thread", "Terminated..." );
	}
}
