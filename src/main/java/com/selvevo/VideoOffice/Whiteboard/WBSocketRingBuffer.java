package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Network.SocketRingBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class WBSocketRingBuffer extends SocketRingBuffer
{
	private Queue<WBRingBufferItem> m_Queue;

	/**
	 * 생성자
	 * @param	unitSize		버퍼 크기
	 * @param	unitCnt			초기 버퍼 개수
	 * @param	maxCnt			최대 버퍼 개수
	 */
	public WBSocketRingBuffer( int unitSize, int unitCnt, int maxCnt )
	{
		this.init( unitSize, unitCnt, maxCnt );
	}

	/**
	 * 버퍼 초기화
	 */
	@Override
	public void init( int unitSize, int unitCnt, int maxCnt )
	{
		m_Queue = new LinkedList<>();
		m_MemPool = new LinkedList<>();

		for ( int i = 0; i < unitCnt; i++ )
		{
			WBRingBufferItem buffer = new WBRingBufferItem( unitSize );
			m_MemPool.add( buffer );
		}

		m_nItemCount = unitCnt;		//  멤버 변수에 초기 카운트등록
		m_nMaxCount = maxCnt;		//  멤버 변수에 Max 초기 등록; 동적 확장 가능 개수
	}

	/**
	 * pop함수 ( 큐의 제일 앞에 있는 버퍼를 빼냄 )
	 * @param forward		꺼낸 버퍼를 Memory Pool에 반환할지의 여부
	 * @return				빼낸 버퍼
	 */
	@Override
	public Object del( boolean forward )
	{
		WBRingBufferItem buffer = null;

		synchronized ( m_Queue )
		{
			buffer = m_Queue.poll();
		}

		if ( buffer != null )
		{
			if ( forward )
			{
				synchronized ( m_MemPool )
				{
					//꺼낸 버퍼는 호출자가 사용하므로 같은 크기의 새 구조체 오브젝트를 fifo에 넣음
					if ( buffer != null )
					{
						m_MemPool.add( new WBRingBufferItem( buffer.nBuffSize ) );
					}
				}
			}
		}

		return buffer;
	}

	/**
	 * 큐의 제일 앞에 있는 버퍼를 빼지 않고 반환
	 */
	@Override
	public Object peek()
	{
		synchronized ( m_Queue )
		{
			return m_Queue.peek();
		}
	}

	/**
	 * 큐에 버퍼를 추가 ( Data (String)을 추가시킴 )
	 * @param	data			추가할 String Message
	 * @param	info			추가할 String Message Header
	 * @param	notify			스레드 통지 Flag
	 */
	@Override
	public void add( String data, Object info, boolean notify )
	{
		if ( data == null )
		{
			return;
		}

		try
		{
			WBRingBufferItem buffer = (WBRingBufferItem) getEmptyBuffer();
			WBPacket header = (WBPacket) info;

			byte[] byteData = null;
			int nLen = data.length();

			try
			{
				byteData = data.getBytes( "US-ASCII" );
			}
			catch ( UnsupportedEncodingException e )
			{
				return;
			}

			if ( buffer != null )
			{
				if ( buffer.nBuffSize <= nLen )
				{
					buffer.data = null;
					buffer.nBuffSize = nLen + 1;
					buffer.data = new byte[buffer.nBuffSize];
				}
			}
			else
			{
				buffer = new WBRingBufferItem( nLen + 1 );
				m_nItemCount++;
			}

			if ( buffer != null )
			{
				System.arraycopy( byteData, 0, buffer.data, 0, nLen );

				buffer.nSize = nLen;
				buffer.header.commandID = header.commandID;
				buffer.header.nPacketDef1 = header.nPacketDef1;
				buffer.header.nPacketDef2 = header.nPacketDef2;
				buffer.header.nDataType = header.nDataType;
				buffer.header.nSenderID = header.nSenderID;
				buffer.header.nDataSize = header.nDataSize;
				buffer.header.nImgFmt = header.nImgFmt;
				buffer.header.nRoomID = header.nRoomID;
				buffer.header.nDocID = header.nDocID;
				buffer.header.nPageID = header.nPageID;

				synchronized ( m_Queue )
				{
					m_Queue.offer( buffer );
				}
			}

			if ( notify )
			{
				//스레드 잠자고 있으면 깨움
				threadNotify();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 큐에 버퍼를 추가 ( Data (byte[])을 추가시킴 )
	 * @param	data			추가할 byte[] Message
	 * @param	dataSize		추가할 byte[] Message의 크기
	 * @param	info			추가할 byte[] Message Header
	 * @param	notify			스레드 통지 Flag
	 */
	@Override
	public void add( Object data, int dataSize, Object info, boolean notify )
	{
		try
		{
			WBRingBufferItem buffer = (WBRingBufferItem) getEmptyBuffer();
			byte[] byteData = (byte[]) data;
			int nLen = dataSize;
			WBPacket header = (WBPacket) info;

			if ( buffer != null )
			{
				if ( buffer.nBuffSize < nLen )
				{
					buffer.data = null;
					buffer.nBuffSize = nLen + 1;
					buffer.data = new byte[buffer.nBuffSize];
				}
			}
			else
			{
				buffer = new WBRingBufferItem( nLen + 1 );
				m_nItemCount++;
			}

			if ( buffer != null )
			{
				if ( byteData != null )
				{
					System.arraycopy( byteData, 0, buffer.data, 0, nLen );
				}

				buffer.nSize = nLen;
				buffer.header.commandID = header.commandID;
				buffer.header.nPacketDef1 = header.nPacketDef1;
				buffer.header.nPacketDef2 = header.nPacketDef2;
				buffer.header.nDataType = header.nDataType;
				buffer.header.nSenderID = header.nSenderID;
				buffer.header.nDataSize = header.nDataSize;
				buffer.header.nImgFmt = header.nImgFmt;
				buffer.header.nRoomID = header.nRoomID;
				buffer.header.nDocID = header.nDocID;
				buffer.header.nPageID = header.nPageID;

				synchronized ( m_Queue )
				{
					m_Queue.offer( buffer );
				}
			}

			if ( notify )
			{
				//스레드 잠자고 있으면 깨움
				threadNotify();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 큐에 버퍼를 추가 ( Data (파일)을 추가시킴 )
	 * @param	file			추가할 파일 객체
	 * @param	info			추가할 File Header
	 * @param	notify			스레드 통지 Flag
	 */
	@Override
	public void add( File file, Object info, boolean notify )
	{
		if ( file == null )
		{
			return;
		}

		try
		{
			WBRingBufferItem buffer = (WBRingBufferItem) getEmptyBuffer();
			WBPacket header = (WBPacket) info;
			int nLen = (int) file.length();

			FileInputStream fi = null;

			if ( buffer != null )
			{
				if ( buffer.nBuffSize < nLen )
				{
					buffer.data = null;
					buffer.nBuffSize = nLen + 1;
					buffer.data = new byte[buffer.nBuffSize];
				}
			}
			else
			{
				buffer = new WBRingBufferItem( nLen + 1 );
				m_nItemCount++;
			}

			if ( buffer != null )
			{
				int nReadCnt = 0;

				try
				{
					fi = new FileInputStream( file );

					while ( nReadCnt < nLen )
					{
						int nRead = fi.read( buffer.data, nReadCnt, nLen - nReadCnt );
						if ( nRead < 0 )
						{
							throw new IOException( "unexpected end of file" );
						}
						nReadCnt += nRead;
					}// Until data read to end
				}
				catch ( Exception e )
				{
					// 열기 또는 읽기 실패시 큐에 추가하지 않음
					e.printStackTrace();
					return;
				}
				finally
				{
					try
					{
						if ( fi != null )
						{
							fi.close();
						}
					}
					catch ( IOException e1 )
					{
						e1.printStackTrace();
					}
				}

				buffer.nSize = nLen;

				buffer.header.commandID = header.commandID;
				buffer.header.nPacketDef1 = header.nPacketDef1;
				buffer.header.nPacketDef2 = header.nPacketDef2;
				buffer.header.nDataType = header.nDataType;
				buffer.header.nSenderID = header.nSenderID;
				buffer.header.nDataSize = header.nDataSize;
				buffer.header.nImgFmt = header.nImgFmt;
				buffer.header.nRoomID = header.nRoomID;
				buffer.header.nDocID = header.nDocID;
				buffer.header.nPageID = header.nPageID;

				synchronized ( m_Queue )
				{
					m_Queue.offer( buffer );
				}
			}

			if ( notify )
			{
				//스레드 잠자고 있으면 깨움
				threadNotify();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 큐에 있는 버퍼의 개수를 반환
	 * @return 큐에 있는 버퍼의 개수
	 */
	@Override
	public int count()
	{
		int cnt = 0;
		synchronized ( m_Queue )
		{
			//큐에 있는 버퍼 개수를 리턴
			cnt = m_Queue.size();
		}
		return cnt;
	}

	/**
	 * 큐 안의 버퍼객체를 모두 fifo로 되돌림
	 */
	@Override
	public void clear()
	{
		Object obj = null;

		do
		{
			obj = null;

			synchronized ( m_Queue )
			{
				obj = m_Queue.poll();
			}

			if ( obj != null )
			{
				synchronized ( m_MemPool )
				{
					//구조체 오브젝트를 다시 fifo에 넣음
					m_MemPool.add( obj );
				}
			}
		}
		while ( obj != null );
	}
}
