/*
 * Manages one audio media connection. Connect opens the socket, and Start then creates a send ring
 * buffer, a shared error counter and separate receive and send threads on that socket. The send,
 * ping and count methods forward to the send thread and do nothing before Start or after Stop.
 * Stop tears everything down so that Connect and Start can be called again.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;

import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketAudioThread
{
	private AVRecvSocketThread m_RecvSocketThread;
	private AVSendSocketThread m_SendSocketThread;
	private SocketRingBuffer m_SendRingBuffer;
	private SocketChannel m_Socket;
	private AtomicInteger m_ErrorCount;
	private boolean m_bStarted;

	public SocketAudioThread()
	{
		m_RecvSocketThread = null;
		m_SendSocketThread = null;
		m_SendRingBuffer = null;
		m_Socket = null;
		m_ErrorCount = null;
		m_bStarted = false;
	}

	/**
	 * Returns true only when SocketUtility.Connect yields a socket; exceptions are printed and
	 * give false. A socket from an earlier call is replaced without being closed here.
	 */
	public boolean Connect()
	{
		boolean bResult = false;

		try
		{
			VOALogger.info("SocketAudioThread", "Connect", "Connect audio...");

			m_Socket = SocketUtility.Connect(Global.g_pStartupParam.mwAddress, 15000, true, true);
			if(m_Socket != null)
			{
				bResult = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return bResult;
	}

	public int GetSendCount()
	{
		if(m_SendSocketThread != null)
			return m_SendSocketThread.GetCount();

		return 0;
	}

	/**
	 * False until Start has created the receive thread; afterwards true once more than
	 * Define.DEFAULT_AVSOCKET_TIMEOUT ticks pass with no recorded receive.
	 */
	public boolean IsSocketTimeout()
	{
		if(m_RecvSocketThread != null && (Global.GetTickCount() - m_RecvSocketThread.GetLastRecvTime()) > Define.DEFAULT_AVSOCKET_TIMEOUT)
			return true;

		return false;
	}

	public boolean IsStarted()
	{
		return m_bStarted;
	}

	public void SendData(byte[] pData, int uDataSize, AVHeader pAVHeader)
	{
		if(m_SendSocketThread != null)
			m_SendSocketThread.SendData(pData, uDataSize, pAVHeader);
	}

	public void SendMsg(String strMsg)
	{
		if(m_SendSocketThread != null && strMsg != null)
			m_SendSocketThread.SendMsg(strMsg);
	}

	public void SendPing()
	{
		if(m_SendSocketThread != null)
			m_SendSocketThread.SendPing();
	}

	//
	// 스레드 시작
	//
	public boolean Start()
	{
		VOALogger.info("SocketAudioThread", "Start", "Start audio...");

		// Start needs a successful Connect first; without a socket nothing is created and false is
		// returned.
		if(m_Socket == null)
			return false;

		try
		{
			m_SendRingBuffer = new AVSocketRingBuffer(32000, 5, 0);
			// One counter is passed to both threads, so errors on either side accumulate in the
			// same value.
			m_ErrorCount = new AtomicInteger(0);

			m_RecvSocketThread = new AVRecvSocketThread(m_Socket, false, 16000, m_ErrorCount);
			if(m_RecvSocketThread != null)
				m_RecvSocketThread.Start();

			m_SendSocketThread = new AVSendSocketThread(m_Socket, false, m_SendRingBuffer, m_ErrorCount);
			if(m_SendSocketThread != null)
				m_SendSocketThread.Start();

			// The initial AS1 message goes through the media manager only after both threads are
			// running, so its traffic can be handled.
			if(Global.g_pMediaNetManager != null)
				Global.g_pMediaNetManager.Send_AS1();

			// Set only when construction and startup raised no exception; on failure false is
			// returned and any threads already started keep running until Stop.
			m_bStarted = true;

			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	//
	// 스레드 종료
	//
	public void Stop()
	{
		VOALogger.info("SocketAudioThread", "Stop", "Stop audio...");

		// Cleared first so IsStarted reports false while the teardown runs.
		m_bStarted = false;

		// 연결 해제
		if(m_SendSocketThread != null)
		{
			// Both threads are stopped before the socket they share is closed; nulling them also
			// makes the forwarding methods no-ops.
			m_SendSocketThread.Stop();
			m_SendSocketThread = null;
		}

		if(m_RecvSocketThread != null)
		{
			m_RecvSocketThread.Stop();
			m_RecvSocketThread = null;
		}

		try
		{
			if(m_Socket != null)
			{
				// A close failure is printed, and the remaining references are still cleared
				// below.
				m_Socket.close();
				m_Socket = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		m_SendRingBuffer = null;
		m_ErrorCount = null;
	}
}
