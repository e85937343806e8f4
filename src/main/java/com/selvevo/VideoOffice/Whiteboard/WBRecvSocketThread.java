package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class WBRecvSocketThread extends Thread
{
	////////////////////////////////////////////
	// 수신 Callback Class
	////////////////////////////////////////////
	public interface WBRecvSocketCallback
	{
		/**
		 * 수신된 데이타를 넘기는 함수
		 * @param data			수신된 Data
		 * @param dataSize		수신된 Data Size
		 * @param header		Header 구조체
		 */
		public void onReceived( byte[] data, int dataSize, WBPacket header );
	}

	////////////////////////////////////////////
	// 멤버 변수
	////////////////////////////////////////////
	private SocketChannel			m_Socket				= null;									// SocketChannel
	private Selector				m_Selector				= null;									// 소켓 선택자

	private AtomicInteger			m_ErrorCount			= null;									// Error Count
	private WBRecvSocketCallback	m_Callback				= null;									// 수신 Callback

	private byte[]					m_btRecvBuffer			= null;									// Receive Buffer
	private byte[]					m_btEndianBuff			= new byte[4];
	private byte[]					m_btHeaderBuff			= null;									// Header Buffer

	private boolean					m_bThreadKilled			= false;								// Thread Kill Flag
	private volatile boolean		m_bRunning				= false;								// 수신 Thread Running Flag

	private long					m_nRecvDataSize			= 0;									// receive Buffer Size


	////////////////////////////////////////////
	// 멤버 함수
	////////////////////////////////////////////

	/**
	 * 생성자
	 * @param socket			[in]	Socket
	 * @param recvDataSize		[in]	수신 Data버퍼의 초기 크기
	 * @param errCount			[out]	Error Count
	 */
	WBRecvSocketThread( SocketChannel socket, int recvDataSize, AtomicInteger errCount )
	{
		try
		{
			////////////////////////////////////////////
			// Socket 정보 저장
			////////////////////////////////////////////
			m_Socket = socket;

			////////////////////////////////////////////
			// 초기 수신 버퍼 크기 설정
			////////////////////////////////////////////
			m_nRecvDataSize = recvDataSize;

			////////////////////////////////////////////
			// 수신 Header 버퍼 생성
			////////////////////////////////////////////
			m_btHeaderBuff = new byte[37];

			////////////////////////////////////////////
			// Error Count Object
			////////////////////////////////////////////
			m_ErrorCount = errCount;

			////////////////////////////////////////////
			// 수신용 Selector 
			////////////////////////////////////////////
			m_Selector = Selector.open();
			m_Socket.register( m_Selector, SelectionKey.OP_READ );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			this.m_Selector = null;
		}
	}

	/**
	 * WBRecvSocketThread 객체 사용시작
	 * @return	객체 사용불능시 false반환
	 */
	public boolean Start()
	{
		if ( m_bRunning )
		{
			return false;
		}
		try
		{
			////////////////////////////////////////////
			// Kill Flag Reset
			////////////////////////////////////////////
			m_bThreadKilled = false;

			////////////////////////////////////////////
			// Thread Running Flag Set
			////////////////////////////////////////////
			m_bRunning = true;

			////////////////////////////////////////////
			// 수신 Thread (상속 Thread클래스이므로..)
			////////////////////////////////////////////
			this.start();	// run()함수 호출됨

			return true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * WBRecvSocketThread 객체 사용종료
	 */
	public void Stop()
	{
		////////////////////////////////////////////
		// 수신 중단
		////////////////////////////////////////////
		m_bRunning = false;

		try
		{
			if ( m_Selector != null )
			{
				m_Selector.wakeup();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		if ( m_bThreadKilled == false )
		{
			////////////////////////////////////////////
			// Thread가 종료될때까지 최대 3초 대기 ( block됨 )
			////////////////////////////////////////////
			try
			{
				join( 3000 );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		m_btRecvBuffer = null;
		m_btHeaderBuff = null;
		m_btEndianBuff = null;
	}

	/**
	 * 수신 Callback Setter
	 * @param cbk		수신 Callback 객체
	 */
	public void setRecvSocketCallback( WBRecvSocketCallback cbk )
	{
		m_Callback = cbk;
	}

	/** 
	 * Data수신 Thread
	 */
	public void run()
	{
		WBPacket WBHeader = new WBPacket();

		////////////////////////////////////////////
		// Dummy Header Receive
		////////////////////////////////////////////
		try
		{
			m_btRecvBuffer = new byte[(int) m_nRecvDataSize];
			ByteBuffer recvBuffer = ByteBuffer.wrap( m_btRecvBuffer );
			recvBuffer.limit( 1 );					// dummy data의 size 1byt

			while ( m_bRunning )
			{
				int nRet = m_Socket.read( recvBuffer );

				if ( nRet == 1 )
				{
					byte cData = recvBuffer.get( 0 );

					if ( cData == 9 )
					{
						break;
					}
					else
					{
						recvBuffer.rewind();
					}
				}
				else
				{
					if ( nRet < 0 )
					{
						// Error Count를 올리고, 연결을 다시 맺도록.
						m_ErrorCount.addAndGet( 1 );
						VOALogger.error( "WBRecvSocketThread", "run", String.format( "Dummy header receive failed (%d), count=%d", nRet, m_ErrorCount.get() ) );

						if ( ( Global.g_bWantClose == false ) && ( Global.g_bConfClose == false ) && ( Global.g_pMediaNetManager != null ) )
						{
							Global.g_pMediaNetManager.m_hBoardSocketReconnect.sendEmptyMessage( 0 );
						}
						m_bRunning = false;
						break;
					}

					//Data를 다 읽지 못했을경우 잠시쉬어준다.
					Utility.Sleep(this, 1);
				}
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}

		// Network 닫힐 때까지 수신 Loop
		while ( m_bRunning )
		{
			if ( Global.g_bWantClose == true || Global.g_bConfClose == true )
			{
				break;
			}
			try
			{
				int nRecvLen = 0;

				// Non-blocking mode이므로 이것으로 확인
				boolean isExist = SocketUtility.IsSocketReadable( m_Selector );
				if ( isExist == false )
				{
					continue;
				}

				////////////////////////////////////////////
				// Header Receive ( 36 bytes )
				////////////////////////////////////////////
				nRecvLen = SocketUtility.ReadTimeout( m_Socket, m_Selector, m_btHeaderBuff, 36, 0 );
				if ( nRecvLen == 36 )
				{
					////////////////////////////////////////////
					// Header 분석
					////////////////////////////////////////////
					WBPacket.splitHeader( WBHeader, m_btHeaderBuff, m_btEndianBuff );
					long lDataSize = WBHeader.nDataSize;
					if ( WBHeader.nPacketDef1 == 0x00005989 && WBHeader.nPacketDef2 == 0x0000FF03 )
					{
						//정상 Header
					}
					else
					{
						//비정상 Header
						String szMsg = String.format( "Invalid packet header (HdrDef1: 0x%08X, nPacketDef2: 0x%08X)", WBHeader.nPacketDef1, WBHeader.nPacketDef2 );
						VOALogger.error( "WBRecvSocketThread", "run", szMsg );
						continue;
					}

					if ( WBHeader.nDataType < 0 || WBHeader.nImgFmt < 0 )
					{
						//Data Type이 이상한 값일경우 예외
						String szMsg = String.format( "Invalid data type (nDataType: %d, nImgFmt: %d)", WBHeader.nDataType, WBHeader.nImgFmt );
						VOALogger.error( "WBRecvSocketThread", "run", szMsg );
						continue;
					}

					////////////////////////////////////////////
					// 수신 버퍼 크기 조정
					////////////////////////////////////////////
					if ( m_nRecvDataSize <= lDataSize )
					{
						m_nRecvDataSize = 1 + lDataSize;
						m_btRecvBuffer = null;
						try
						{
							//수신된 dataSize보다 버퍼 1byt크게 할당
							m_btRecvBuffer = new byte[(int) m_nRecvDataSize];
						}
						catch ( Exception | OutOfMemoryError e )
						{
							m_nRecvDataSize = 0;
							continue;
						}

					}

					if ( lDataSize > 0 && lDataSize < m_btRecvBuffer.length )
					{
						////////////////////////////////////////////
						// Data parsing
						////////////////////////////////////////////
						nRecvLen = SocketUtility.ReadTimeout( m_Socket, m_Selector, m_btRecvBuffer, (int) lDataSize, 0 );
						if ( nRecvLen == lDataSize )
						{
							/////////////////////////////////////////////
							//Callback Function
							////////////////////////////////////////////
							if ( m_Callback != null )
							{
								//callback
								m_Callback.onReceived( m_btRecvBuffer, (int) WBHeader.nDataSize, WBHeader );
							}
						}
						else
						{
							//data 리드 실패
							String szMsg = String.format( "Data read failed (size: %d != %d )", nRecvLen, lDataSize );
							VOALogger.error( "WBRecvSocketThread", "run", szMsg );
						}
					}
				}
				else
				{
					//Header 리드 실패
					String szMsg = String.format( "Header read failed (size: %d != %d )", nRecvLen, 36 );
					VOALogger.error( "WBRecvSocketThread", "run", szMsg );
				}

				if ( nRecvLen <= 0 )
				{
					// Error count 증가
					m_ErrorCount.addAndGet( 1 );
				}

				if ( m_ErrorCount.get() > 10 )
				{
					String szMsg = String.format( "Socket receive failed (%d), count=%d", nRecvLen, m_ErrorCount.get() );
					VOALogger.error( "WBRecvSocketThread", "run", szMsg );

					m_ErrorCount.set( 0 );
					if ( ( Global.g_bWantClose == false ) && ( Global.g_bConfClose == false ) && ( Global.g_pMediaNetManager != null ) )
					{
						Global.g_pMediaNetManager.m_hBoardSocketReconnect.sendEmptyMessage( 0 );
					}
					break;
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		////////////////////////////////////////////
		// Thread Kill Flag Set
		////////////////////////////////////////////
		try
		{
			if ( m_Selector != null )
			{
				m_Selector.close();
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}

		m_bThreadKilled = true;

		if ( StartupParam.m_bDebugMode )
		{
			VOALogger.error( "WBRecvSocketThread", "Thread", "Terminated..." );
		}
	}
}
