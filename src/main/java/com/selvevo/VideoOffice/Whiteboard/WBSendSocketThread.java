package com.selvevo.VideoOffice.Whiteboard;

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

public class WBSendSocketThread extends Thread
{
	////////////////////////////////////////////
	// 전송 Thread 주요 멤버 변수
	////////////////////////////////////////////
	private SocketRingBuffer	m_RingBuffer		= null;											// 송신 Ring Buffer
	private SocketChannel		m_Socket			= null;											// SocketChannel
	private Selector			m_Selector			= null;											// 소켓 선택자

	private WBPacket			m_WBHeader			= new WBPacket();								// Header Structure
	private WBPacket			m_WBHeaderPing		= new WBPacket();								// Header Structure
	private AtomicInteger		m_ErrorCount		= null;											// Error Count
	private byte[]				m_btSendBuffer		= null;											// Header Send Buffer
	private byte[]				m_btEndianBuff		= new byte[4];									// Endian 처리용

	private boolean				m_bDoSendData		= true;											// 전송 Flag ( 전송 에러 누적시 중단 )
	private boolean				m_bThreadKilled		= false;										// Thread Kill Flag
	private boolean				m_bRunning			= false;										// 송신 Thread Running Flag

	////////////////////////////////////////////
	// 전송 Thread 성능 변수
	////////////////////////////////////////////
	static final int			WRITE_SIZE			= 4096;											// Write Size


	////////////////////////////////////////////
	// 멤버 함수
	////////////////////////////////////////////
	/**
	 * 생성자
	 * @param socket		[in]	Socket
	 * @param buffer		[in]	Send RingBuffer Object
	 * @param errCount		[mod]	Error Count
	 */
	WBSendSocketThread( SocketChannel socket, SocketRingBuffer buffer, AtomicInteger errCount )
	{
		try
		{
			m_Socket = socket;
			m_RingBuffer = buffer;												// Send Ring Buffer Object Save
			m_ErrorCount = errCount;											// Error Count Object Save

			////////////////////////////////////////////
			// 송신용 Selector 
			////////////////////////////////////////////
			m_Selector = Selector.open();
			m_Socket.register( m_Selector, SelectionKey.OP_WRITE );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			m_Selector = null;
		}
	}

	/**
	 * Drawing Message 전송
	 * @param szMsg		WB Drawing Message
	 */
	public void SendDrawMsg( String szMsg )
	{
		m_WBHeader.nSenderID = Global.g_nMySocketH;
		m_WBHeader.nDataSize = szMsg.length();
		m_WBHeader.nRoomID = Utility.parseInt( WBGlobal.g_RoomNO );
		m_WBHeader.nDocID = Utility.parseLong( WBGlobal.g_DocID );
		m_WBHeader.nPageID = Utility.parseLong( WBGlobal.g_PageID );

		m_RingBuffer.add( szMsg, m_WBHeader, true );
	}

	/**
	 * String Message 전송
	 * @param msg			전송 String
	 */
	public void SendMsg( String msg )
	{
		//종료 중이 아닐때만 데이타 보냄
		if ( ( Global.g_bWantClose == true ) || ( Global.g_bConfClose == true ) )
		{
			return;
		}

		int nWriteLength = 0;

		byte[] buffer = null;
		try
		{
			buffer = msg.getBytes( "US-ASCII" );
		}
		catch ( UnsupportedEncodingException e ) {}

		if ( buffer == null )
		{
			return;
		}

		try
		{
			ByteBuffer sendBuffer = ByteBuffer.wrap( buffer, 0, buffer.length );

			synchronized ( m_Socket )
			{
				nWriteLength = m_Socket.write( sendBuffer );
			}
			if ( Global.g_bCheckNetwork )
			{
				synchronized ( SocketUtility.class ) { SocketUtility.m_ulSentDataSize += nWriteLength; }
			}
		}
		catch ( NotYetConnectedException e )
		{
			String szMsg = String.format( "NotYetConnectedException occurred !!! (%s)", e.toString() );
			VOALogger.error( "WBSendSocketThread", "SendMsg", szMsg );
		}
		catch ( AsynchronousCloseException e )
		{
			String szMsg = String.format( "AsynchronousCloseException occurred !!! (%s)", e.toString() );
			VOALogger.error( "WBSendSocketThread", "SendMsg", szMsg );
		}
		catch ( ClosedChannelException e )
		{
			String szMsg = String.format( "ClosedChannelException occurred !!! (%s)", e.toString() );
			VOALogger.error( "WBSendSocketThread", "SendMsg", szMsg );
		}
		catch ( IOException e )
		{
			String szMsg = String.format( "IOException occurred !!! (%s)", e.toString() );
			VOALogger.error( "WBSendSocketThread", "SendMsg", szMsg );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Send ping ( Data 없는 Ping Packet을 Ring Buffer에 추가 )
	 */
	public void SendPing()
	{
		m_WBHeaderPing.nSenderID = Global.g_nMySocketH;
		m_WBHeaderPing.nDataType = 0;
		m_WBHeaderPing.nDataSize = 0;
		m_WBHeaderPing.nRoomID = Utility.parseInt( WBGlobal.g_RoomNO );
		m_WBHeaderPing.nDocID = Utility.parseLong( WBGlobal.g_DocID );
		m_WBHeaderPing.nPageID = Utility.parseLong( WBGlobal.g_PageID );

		m_RingBuffer.add( (byte[]) null, 0, m_WBHeaderPing, true );
	}

	/**
	 * Set Send Flag
	 * @param do_send		전송 여부 설정
	 */
	public void SetSendData( boolean do_send )
	{
		m_bDoSendData = do_send;
	}

	/**
	 * WBSendSocketThread 객체 사용시작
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

			m_bDoSendData = true;

			////////////////////////////////////////////
			// 송신 Thread
			////////////////////////////////////////////
			this.start();	// run()함수 호출

			return true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * WBSendSocketThread 객체 사용종료
	 */
	public void Stop()
	{
		if ( StartupParam.m_bDebugMode )
		{
			VOALogger.info( "WBSendSocketThread", "Stop", "Stop() called" );
		}

		////////////////////////////////////////////
		// 송신 중단
		////////////////////////////////////////////
		m_bRunning = false;

		if ( m_RingBuffer != null )
		{
			//대기중인 스레드들을 모두 깨움
			m_RingBuffer.threadNotifyAll();
		}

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
			// Thread가 종료될때까지 최대 3초 대기 ( Thread종료에 대하여 Blocking됨 )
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

		try
		{
			if ( m_Selector != null )
			{
				m_Selector.close();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		m_btSendBuffer = null;
		m_btEndianBuff = null;

		if ( StartupParam.m_bDebugMode )
		{
			VOALogger.info( "WBSendSocketThread", "Stop", "Stop() end" );
		}
	}

	/**
	 * 송신에 대한 Thread 함수
	 */
	public void run()
	{
		WBRingBufferItem item = null;

		m_btSendBuffer = new byte[37];

		while ( m_bRunning )
		{
			if ( Global.g_bWantClose == true || Global.g_bConfClose == true )
			{
				break;
			}

			int ret = 0;

			try
			{
				////////////////////////////////////////////
				// 송신 Queue에서 Data를 가져옴
				////////////////////////////////////////////
				item = (WBRingBufferItem) m_RingBuffer.del( true );

				if ( m_bDoSendData && item != null )
				{
					////////////////////////////////////////////
					// Create Header 설정
					////////////////////////////////////////////
					//Packet Header - 36 byte
					synchronized ( m_Socket )
					{
					WBPacket.makeHeader( item.header, m_btSendBuffer, m_btEndianBuff );
					//Packet Header 전송
					ret = SocketUtility.Write( m_Socket, m_btSendBuffer, 36 );

					if ( ret > 0 && item.nSize > 0 )
					{
						////////////////////////////////////////////
						// Data Send
						////////////////////////////////////////////
						switch ( item.header.nDataType )
						{
							case 1:
								ret = SocketUtility.WriteDelay( m_Socket, item.data, item.nSize );
								break;

							default:
							case 0:
								ret = SocketUtility.Write( m_Socket, item.data, item.nSize );
								break;
						}
					}
					}

					if ( ret < 0 )
					{
						//전송 에러
						m_ErrorCount.addAndGet( 1 );
						String szMsg = String.format( "Socket send failed (%d), count=%d", ret, m_ErrorCount.get() );
						VOALogger.error( "WBSendSocketThread", "run", szMsg );
						if ( m_ErrorCount.get() >= 3 )
						{
							m_bDoSendData = false;
						}
					}

				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			if ( ret <= 0 )
			{
				////////////////////////////////////////////
				// Data 대기 ( 일정 시간 wait함수 대기, 전송이 있은 경우 바로 while loop로 진입 )
				////////////////////////////////////////////
				m_RingBuffer.threadWait();
			}
		}

		////////////////////////////////////////////
		// Thread Kill Flag Set
		////////////////////////////////////////////
		m_bThreadKilled = true;

		if ( StartupParam.m_bDebugMode )
		{
			VOALogger.error( "WBSendSocketThread", "Thread", "Terminated..." );
		}
	}
}
