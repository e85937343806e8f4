package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Socket helpers of the media, whiteboard, desktop-share and file-share channels. The channels are
 * non-blocking (each reader registers it with a Selector); reads and writes here wait for the
 * channel themselves. The two counters feed the network status dialog while
 * Global.g_bCheckNetwork is on.
 */
public final class SocketUtility
{
	private static final String TAG = "SocketUtility";

	/** How long IsSocketReadable/IsSocketWritable wait, in ms. */
	private static final int SELECT_WAIT_TIME = 200;

	/** Bytes sent / received since the status dialog last reset them. */
	public static volatile long m_ulSentDataSize = 0;
	public static volatile long m_ulRecvDataSize = 0;

	/** Chunk size and pause of WriteDelay. */
	private static final int DELAY_CHUNK_SIZE = 8 * 1024;
	private static final int DELAY_CHUNK_SLEEP = 2;

	private SocketUtility()
	{
	}

	/**
	 * Connects within nTimeout ms and returns the channel, or null on failure.
	 *
	 * @param bNonBlocking	every caller passes true: the channel stays non-blocking, as each
	 *						reader's Selector needs
	 * @param bNoDelay		turn off Nagle's algorithm (audio: small packets, low latency)
	 */
	public static SocketChannel Connect(InetSocketAddress address, int nTimeout, boolean bNonBlocking, boolean bNoDelay)
	{
		if(address == null)
			return null;

		SocketChannel channel = null;
		try
		{
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			if(bNoDelay)
				channel.socket().setTcpNoDelay(true);

			long lDeadline = System.currentTimeMillis() + Math.max(nTimeout, 1);
			if(!channel.connect(address))
			{
				Selector selector = Selector.open();
				try
				{
					channel.register(selector, SelectionKey.OP_CONNECT);
					while(!channel.finishConnect())
					{
						long lRemain = lDeadline - System.currentTimeMillis();
						if(lRemain <= 0)
							throw new IOException("connect timeout");
						selector.select(lRemain);
						selector.selectedKeys().clear();
					}
				}
				finally
				{
					selector.close();
				}
			}

			return channel;
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "Connect", String.format("%s : %s", address.toString(), e.toString()));
			if(channel != null)
			{
				try { channel.close(); } catch(IOException e2) { }
			}
			return null;
		}
	}

	/**
	 * Waits up to SELECT_WAIT_TIME ms for a channel of the selector to become readable.
	 */
	public static boolean IsSocketReadable(Selector selector)
	{
		return waitReady(selector, SelectionKey.OP_READ);
	}

	public static boolean IsSocketWritable(Selector selector)
	{
		return waitReady(selector, SelectionKey.OP_WRITE);
	}

	private static boolean waitReady(Selector selector, int nOps)
	{
		if(selector == null || !selector.isOpen())
		{
			Utility.Sleep(SELECT_WAIT_TIME);
			return false;
		}

		boolean bReady = false;
		try
		{
			selector.select(SELECT_WAIT_TIME);
			Iterator<SelectionKey> it = selector.selectedKeys().iterator();
			while(it.hasNext())
			{
				SelectionKey key = it.next();
				if(key.isValid() && (key.readyOps() & nOps) != 0)
					bReady = true;
				it.remove();
			}
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "waitReady", e.toString());
			Utility.Sleep(SELECT_WAIT_TIME);
		}
		return bReady;
	}

	/**
	 * Reads exactly nLen bytes into buffer's backing array at [nOffset, nOffset + nLen): sets the
	 * position and limit itself. Returns nLen, fewer (possibly 0) when the time ran out or the
	 * selector was woken up, and -1 at end of stream or on an error. nTimeout 0 means
	 * Define.DEFAULT_AVSOCKET_TIMEOUT.
	 */
	public static int ReadTimeout(SocketChannel channel, Selector selector, ByteBuffer buffer, int nOffset, int nLen, int nTimeout)
	{
		if(channel == null || buffer == null || nLen <= 0 || nOffset < 0 || nOffset + nLen > buffer.capacity())
			return -1;

		buffer.limit(nOffset + nLen);
		buffer.position(nOffset);

		long lDeadline = System.currentTimeMillis() + ((nTimeout > 0) ? nTimeout : Define.DEFAULT_AVSOCKET_TIMEOUT);
		int nTotal = 0;
		boolean bWokenUp = false;
		try
		{
			while(nTotal < nLen)
			{
				int nRead = channel.read(buffer);
				if(nRead < 0)
					return -1;
				if(nRead > 0)
				{
					nTotal += nRead;
					if(Global.g_bCheckNetwork)
						synchronized(SocketUtility.class) { m_ulRecvDataSize += nRead; }
					bWokenUp = false;
					continue;
				}
				if(bWokenUp)
					break;

				long lRemain = lDeadline - System.currentTimeMillis();
				if(lRemain <= 0)
					break;
				if(selector == null || !selector.isOpen())
				{
					Utility.Sleep(1);
					continue;
				}
				int nKeys = selector.select(lRemain);
				selector.selectedKeys().clear();
				// Zero keys before the deadline: the selector was woken up (the thread is being
				// stopped). One more read is tried first, so data that came with it is not lost.
				bWokenUp = (nKeys == 0 && System.currentTimeMillis() < lDeadline);
			}
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "ReadTimeout", e.toString());
			return -1;
		}
		return nTotal;
	}

	/**
	 * As above from offset 0.
	 */
	public static int ReadTimeout(SocketChannel channel, Selector selector, ByteBuffer buffer, int nLen, int nTimeout)
	{
		return ReadTimeout(channel, selector, buffer, 0, nLen, nTimeout);
	}

	/**
	 * As above into buffer[0..nLen).
	 */
	public static int ReadTimeout(SocketChannel channel, Selector selector, byte[] buffer, int nLen, int nTimeout)
	{
		if(buffer == null)
			return -1;
		return ReadTimeout(channel, selector, ByteBuffer.wrap(buffer), 0, nLen, nTimeout);
	}

	/**
	 * One read of up to nMaxLen bytes into buffer[0..): the count, 0 when nothing is waiting, -1 at
	 * end of stream or on an error.
	 */
	public static int Read(SocketChannel channel, byte[] buffer, int nMaxLen)
	{
		if(channel == null || buffer == null)
			return -1;
		try
		{
			int nRead = channel.read(ByteBuffer.wrap(buffer, 0, Math.min(nMaxLen, buffer.length)));
			if(nRead > 0 && Global.g_bCheckNetwork)
				synchronized(SocketUtility.class) { m_ulRecvDataSize += nRead; }
			return nRead;
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "Read", e.toString());
			return -1;
		}
	}

	/**
	 * Writes all nLen bytes, waiting while the socket's send buffer is full. Returns nLen, or -1 on
	 * an error or when nothing could be sent for Define.DEFAULT_SOCKET_TIMEOUT ms.
	 */
	public static int Write(SocketChannel channel, byte[] data, int nLen)
	{
		return write(channel, data, nLen, nLen);
	}

	/**
	 * Like Write, but in chunks with a short pause between them, so a large image does not hold
	 * the link for itself.
	 */
	public static int WriteDelay(SocketChannel channel, byte[] data, int nLen)
	{
		return write(channel, data, nLen, DELAY_CHUNK_SIZE);
	}

	private static int write(SocketChannel channel, byte[] data, int nLen, int nChunk)
	{
		if(channel == null || data == null || nLen < 0 || nLen > data.length)
			return -1;

		ByteBuffer buffer = ByteBuffer.wrap(data, 0, nLen);
		long lLastProgress = System.currentTimeMillis();
		try
		{
			while(buffer.position() < nLen)
			{
				int nEnd = Math.min(nLen, buffer.position() + Math.max(nChunk, 1));
				buffer.limit(nEnd);
				while(buffer.hasRemaining())
				{
					int nWritten = channel.write(buffer);
					if(nWritten > 0)
					{
						lLastProgress = System.currentTimeMillis();
						if(Global.g_bCheckNetwork)
							synchronized(SocketUtility.class) { m_ulSentDataSize += nWritten; }
					}
					else
					{
						if(System.currentTimeMillis() - lLastProgress > Define.DEFAULT_SOCKET_TIMEOUT)
						{
							VOALogger.error(TAG, "Write", "send timeout");
							return -1;
						}
						Utility.Sleep(1);
					}
				}
				if(nEnd < nLen && nChunk < nLen)
					Utility.Sleep(DELAY_CHUNK_SLEEP);
			}
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "Write", e.toString());
			return -1;
		}
		return nLen;
	}

	/**
	 * Dotted IPv4 address of the first interface that is up and not loopback; "0.0.0.0" if none.
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces != null && interfaces.hasMoreElements())
			{
				NetworkInterface intf = interfaces.nextElement();
				if(!intf.isUp() || intf.isLoopback())
					continue;
				Enumeration<InetAddress> addresses = intf.getInetAddresses();
				while(addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					if(address instanceof Inet4Address && !address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "getLocalIpAddress", e.toString());
		}
		return "0.0.0.0";
	}
}
