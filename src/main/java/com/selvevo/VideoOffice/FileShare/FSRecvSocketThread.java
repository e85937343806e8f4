/*
 * Runs a receive thread over a SocketChannel: the constructor registers the channel for reads with
 * a private Selector, Start launches run, and Stop ends it. run reads one byte at a time until a
 * header byte of 9 arrives. It then idles until stopped or until the application-wide close flag
 * is set. If the read reports end of stream or throws, it bumps the caller's error counter,
 * requests a board-socket reconnect unless the application or conference is closing, and ends.
 */
package com.selvevo.VideoOffice.FileShare;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * class FSRecvSocketThread
 * - TCP 수신을 담당하는 스레드
 */

public class FSRecvSocketThread extends Thread
{
	/**
	 * FSRecvSocket 수신 용 콜백 인터페이스
	 */
	public interface FSRecvSocketCallback
	{
		void onReceived(byte[] data, int nSize);
	}

	private SocketChannel m_Socket		= null;
	/**
	 * Null when opening or registration failed in the constructor; Stop checks for this before
	 * waking or closing it.
	 */
	private Selector m_Selector			= null;

	private AtomicInteger m_ErrorCount	 = null;

	private byte[] m_btRecvBuffer		= null;

	private boolean m_bThreadKilled		= false;
	/**
	 * Volatile because Stop clears it from another thread while run polls it in both loops.
	 */
	private volatile boolean m_bRunning	= false;
	private int m_nRecvDataSize			= 0;

	/**
	 * 생성자
	 * @param socket		수신 소켓
	 * @param nRecvDataSize 수신 데이터 크기
	 * @param ErrorCount	에러 발생 카운트
	 */
	FSRecvSocketThread(SocketChannel socket, int nRecvDataSize, AtomicInteger ErrorCount)
	{
		m_Socket			= socket;
		m_nRecvDataSize		= nRecvDataSize;
		m_ErrorCount 		= ErrorCount;

		try
		{
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_READ);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_Selector = null;
		}
	}

	public Selector GetSelector()
	{
		return m_Selector;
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
			m_bThreadKilled	= false;
			// Set before start() so the first loop test in run already sees true; a second Start
			// then returns false.
			m_bRunning		= true;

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
		// Cleared first so both loops in run fall through; wakeup alone does not end them.
		m_bRunning = false;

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
				// Bounded wait, so a run stuck in a read cannot block Stop for more than 3
				// seconds.
				join(3000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		m_btRecvBuffer = null;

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
		try
		{
			// receive dummy header
			byte[] HeaderBuffer	= new byte[m_nRecvDataSize];
			m_btRecvBuffer = HeaderBuffer;

			ByteBuffer Buff = ByteBuffer.wrap(HeaderBuffer);
			((Buffer) Buff).limit(1);

			while (m_bRunning)
			{
				int result = m_Socket.read(Buff);

				// A result of 0 means no byte was available, and the loop reads again at once.
				if (result == 1)
				{
					// 제대로 도달하였음
					byte[] ptrHeader = Buff.array();

					// Only the value 9 ends the wait. Any other byte is dropped by the rewind
					// below, which resets the position to 0 and keeps the limit at 1.
					if( ptrHeader[0] == 9 )
					{
						// 정상으로 도달하였음
						break;
					}

					((Buffer) Buff).rewind();
				}
				else if( result < 0 )
				{
					// 서버쪽과 접속오류가 발생함
					m_ErrorCount.addAndGet(1);
					VOALogger.error("FSRecvSocketThread", "run", String.format("Dummy header receive failed (%d), count=%d", result, m_ErrorCount.get()));

					if (Global.g_bWantClose == false && Global.g_bConfClose == false)
					{
						// 재연결 시작
						Global.g_pMediaNetManager.m_hBoardSocketReconnect.sendEmptyMessage(0);
					}

					// 스레드를 종료시킴
					m_bRunning = false;
					break;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();

			// 서버쪽과 접속오류가 발생함
			m_ErrorCount.addAndGet(1);

			// The m_bRunning check keeps an exception caused by a Stop already in progress from
			// starting a reconnect.
			if (m_bRunning && Global.g_bWantClose == false && Global.g_bConfClose == false)
			{
				// 재연결 시작
				Global.g_pMediaNetManager.m_hBoardSocketReconnect.sendEmptyMessage(0);
			}

			// 스레드를 종료시킴
			m_bRunning = false;
		}

		// 종료 요구가 있기 전까지 기다림
		while (m_bRunning && !Global.g_bWantClose)
		{
			try
			{
				// Polls every 50 ms instead of blocking, so Stop or a global close is noticed
				// within about one interval.
				Utility.Sleep(50);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Lets a later Stop skip the join once run has returned.
		m_bThreadKilled = true;
		if( StartupParam.m_bDebugMode ) VOALogger.info("FSRecvSocketThread", "Thread", "Terminated..." );
	}
}
