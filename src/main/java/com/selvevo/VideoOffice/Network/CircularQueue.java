package com.selvevo.VideoOffice.Network;

import java.util.ArrayDeque;

/**
 * Unbounded FIFO that several threads may use at once: every method holds the queue's lock.
 * Null elements are refused (offer returns false).
 */
public class CircularQueue<T>
{
	private final ArrayDeque<T> m_Deque;

	public CircularQueue()
	{
		m_Deque = new ArrayDeque<T>();
	}

	public synchronized boolean offer(T item)
	{
		if(item == null)
			return false;
		return m_Deque.offer(item);
	}

	public synchronized boolean add(T item)
	{
		return offer(item);
	}

	/**
	 * The oldest element, removed; null when empty.
	 */
	public synchronized T poll()
	{
		return m_Deque.poll();
	}

	/**
	 * The oldest element, left in place; null when empty.
	 */
	public synchronized T peek()
	{
		return m_Deque.peek();
	}

	public synchronized int size()
	{
		return m_Deque.size();
	}
}
