/*
 * Queues short-sample RingBufferItem buffers in FIFO order and recycles them through the inherited
 * m_MemPool. add takes an item from getEmptyBuffer, or allocates one, copies the samples and
 * queues it. del and clear move queued items back to the pool. The queue and the pool are locked
 * separately.
 */
package com.selvevo.VideoOffice.MediaEngine;

import java.util.LinkedList;
import java.util.Queue;

public class AudioRingBuffer extends RingBuffer
{	
	private Queue<RingBufferItem> m_Queue = null;
	
	/**
	 * Preallocates nPoolCount items of nBufferSize samples.
	 */
	public	AudioRingBuffer( int nBufferSize, int nPoolCount )
	{
		init( nBufferSize, nPoolCount );
	}
	
	public	int 	count()
	{
		synchronized( m_Queue )
		{
			return m_Queue.size();
		}
	}
	
	public	Object 	peek()
	{
		synchronized( m_Queue )
		{
			return m_Queue.peek();
		}
	}
	
	public	void	clear()
	{
		while( true )
		{
			Object p;
			
			synchronized( m_Queue )
			{
				p = m_Queue.poll();
			}
			
			if( p == null ) break;
			
			synchronized( m_MemPool )
			{
				m_MemPool.add( p );
			}
		}
	}

	@Override		
	public	void	init( int nBufferSize, int nPoolCount )
	{
		m_Queue = new LinkedList<RingBufferItem>();
		m_MemPool = new LinkedList<Object>();		
		
		RingBufferItem p;
		for( int i=0; i<nPoolCount; i++ )
		{
			p = new RingBufferItem( nBufferSize );
			m_MemPool.add( p );
		}
	}
	
	@Override		
	public 	void 	add( short[] data, int nSize, boolean bThreadNotify )
	{
		try
		{
			RingBufferItem p = (RingBufferItem)getEmptyBuffer();
			if( p != null ) 
			{
				// An undersized item is regrown to nSize+1 samples.
				if( p.nBuffSize < nSize ) 
				{
					p.data = null; 
					p.nBuffSize = nSize+1;
					p.data  = new short[p.nBuffSize];				
				}			
			}
			else
			{
				p = new RingBufferItem( nSize+1 );
			}
	
			if( p != null )
			{
				// With null data the item is still queued with nSize but holds whatever samples it
				// had before.
				if( data != null ) System.arraycopy( data, 0, p.data, 0, nSize );
				
				p.nSize = nSize;
				synchronized( m_Queue )
				{
					m_Queue.offer( p );
				}
			}
			
			if( bThreadNotify )
			{
				threadNotify();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override		
	public 	Object 	del( boolean bMemPool )
	{
		Object p = null;
		
		synchronized( m_Queue )
		{
			p = m_Queue.poll();
		}
		
		if( p != null )
		{
			// With bMemPool the item is returned to the pool and also handed back to the caller.
			if( bMemPool )
			{
				synchronized( m_MemPool )
				{
					if( p != null ) 
						m_MemPool.add( p );
				}			
			}		
		}
		
		return p;
	}	
}
