package com.selvevo.VideoOffice.FileShare;

import com.selvevo.VideoOffice.Network.SocketRingBuffer;

import java.util.LinkedList;
import java.util.Queue;

/**
 * class FSSocketRingBuffer
 * - 파일 전송 기능을 사용하기 위한 FSRingBufferItem 을 전용으로 사용하는 링 버퍼
 */

public class FSSocketRingBuffer extends SocketRingBuffer
{
	private Queue<FSRingBufferItem> m_Queue;

	/**
	 * 생성자
	 * @param itemSize item 1개의 초기 메모리 할당 크기
	 * @param nCreate 리스트에 초기 생성하는 개수
	 * @param max_size 버퍼의 최대 크기
	 */
	public FSSocketRingBuffer(int itemSize, int nCreate, int max_size)
	{
		// init replaces both the queue and the pool, so calling it again drops every queued item.
		init(itemSize, nCreate, max_size);
	}

	/**
	 * 버퍼에 인자로 넘어온 데이타와 크기를 추가합니다.
	 * @param lpData 추가할 데이터
	 * @param size 추가할 데이터의 크기
	 * @param lock 버퍼에 추가한 이후에 스레드 시그널을 줄 지에 대한 여부
	 */
	@Override
	public synchronized void add(byte[] lpData, int size, boolean lock)
	{
		try
		{
			// A pooled item is reused when one is available. One that is too small gets a new
			// array of size+1 bytes: a 1024-byte item given 1500 bytes gets 1501.
			FSRingBufferItem Obj = (FSRingBufferItem) getEmptyBuffer();

			if (Obj != null)
			{
				if (Obj.nBuffSize < size)
				{
					Obj.data = null;

					Obj.nBuffSize = size+1 ;
					Obj.data = new byte[Obj.nBuffSize];
				}
			}
			else
			{
				// When no pooled item is returned, a new one of size+1 bytes is made.
				Obj = new FSRingBufferItem(size+1);
			}

			if (Obj != null)
			{
				// With null lpData the item is still queued with nSize = size, holding whatever
				// its array already contained.
				if (lpData != null)
				{
					System.arraycopy(lpData, 0, Obj.data, 0, size);
				}

				Obj.nSize = size;
				// When lock is false, waking the send thread is left to the caller.
				m_Queue.offer(Obj);	// 큐에 추가
			}

			// 버퍼가 들어왔기 때문에 스레드 깨움 이벤트 전송
			if (lock) threadNotify();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 큐에 등록된 모든 객체를 꺼냅니다. 큐에 등록된 객체들은 삭제되지 않고 사용 객체가 삭제되어 메모리풀에 추가됩니다.
	 */
	@Override
	public synchronized void clear()
	{
		FSRingBufferItem Obj = null;

		while ((Obj = m_Queue.poll()) != null)
		{
			// Queued items go back to the pool rather than being discarded, so their arrays are
			// reused.
			m_MemPool.add(Obj);
		}
	}

	/**
	 * 큐에 등록된 객체의 총 개수를 구합니다.
	 * 
	 * @return 큐에 등록된 객체의 총 개수가 반환됩니다.
	 */
	@Override
	public synchronized int count()
	{
		return m_Queue.size();
	}

	/**
	 * 큐에 등록된 객체를 꺼냅니다. 큐에 등록된 객체는 삭제되지 않고 사용 객체가 삭제되어 메모리풀에 추가됩니다.
	 * 
	 * @param lock
	 *            : 꺼낸 객체를 메모리풀에 추가할지 여부
	 * @return 큐에 등록된 객체가 반환됩니다.
	 */
	@Override
	public synchronized Object del(boolean lock)
	{
		Object Obj = m_Queue.poll();

		// With lock false the caller keeps the item, and it never returns to the pool. With lock
		// true the caller still uses it, so a new item of the same size goes to the pool instead.
		if (((Obj != null) && (lock == true)))
		{
			m_MemPool.add(new FSRingBufferItem(((FSRingBufferItem) Obj).nBuffSize));
		}

		return Obj;
	}

	/**
	 * 사용 큐와 메모리 풀 리스트를 생성한 후 생성된 메모리풀 리스트에 지정된 개수만큼 미리 객체를 생성합니다.
	 *
	 * @param itemSize
	 *            : item 1개의 초기 메모리 할당 크기
	 * @param nCreate
	 *            : 리스트에 초기 생성하는 개수
	 * @param max_size
	 *            : 버퍼의 최대 크기
	 */
	@Override
	public void init(int itemSize, int nCreate, int max_size)
	{
		m_Queue		= new LinkedList<>();	// 사용 큐
		m_MemPool	= new LinkedList<>();   // 메모리 풀

		for (int i = 0; i < nCreate; i++)
		{
			m_MemPool.add(new FSRingBufferItem(itemSize));
		}
		m_nMaxCount	= max_size;
	}

	/**
	 * 링 버퍼의 사용 큐의 객체를 꺼냅니다. 꺼낸 객체는 제거되지 않고 큐에 유지합니다.
	 *
	 * @return 링 버퍼에 저장되어 있는 객체
	 * @see del(boolean lock) 메소드
	 */
	@Override
	public synchronized Object peek()
	{
		// The head item stays queued and is not returned to the pool.
		return m_Queue.peek();
	}

}
