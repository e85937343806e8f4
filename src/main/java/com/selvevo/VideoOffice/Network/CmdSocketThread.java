package com.selvevo.VideoOffice.Network;

import android.os.Looper;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.VideoOfficeActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

/**
 * Reader and writer of the command (text) socket. The receive thread splits the byte stream at
 * '\t' (Packet.END_OF_HEADER_INT), keeps a partial message until the rest arrives, decodes each
 * message as UTF-8 without its terminator and hands it to PacketManager.doCommand, so every
 * VONetManager handler runs on this thread. The send thread writes what VONetManager queues in
 * PacketManager's CmdSocketRingBuffer.
 */
public class CmdSocketThread
{
	private static final String TAG = "CmdSocketThread";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int RECV_BUFFER_SIZE = 16 * 1024;

	private SocketChannel m_Socket;
	private Selector m_Selector = null;

	private Thread m_RecvThread = null;
	private Thread m_SendThread = null;
	private volatile boolean m_bRunning = false;

	/** Global.GetTickCount() of the last bytes received (or of Start). */
	private volatile long m_dwLastRecvTime = 0;

	/** Bytes of the message not yet ended by '\t'. */
	private final ByteArrayOutputStream m_PartialMsg = new ByteArrayOutputStream(256);

	/** Keeps a direct command and a queued one from interleaving on the socket. */
	private final Object m_WriteLock = new Object();

	public CmdSocketThread(VideoOfficeActivity mainActivity, SocketChannel socket)
	{
		m_Socket = socket;
	}

	/**
	 * Starts both threads. Commands left in the queue from an earlier connection are dropped: the
	 * first command on a new connection must be the one VONetManager sends next (CCA).
	 */
	public boolean Start()
	{
		if(m_bRunning)
			return true;

		try
		{
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_READ);
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "Start", e.toString());
			return false;
		}

		PacketManager.getInstance().getCmdSocketBuffer().clear();
		m_dwLastRecvTime = Global.GetTickCount();
		m_bRunning = true;

		m_RecvThread = new Thread(new Runnable() {
			@Override
			public void run() {
				recvLoop();
			}
		}, "CmdRecvThread");
		m_SendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				sendLoop();
			}
		}, "CmdSendThread");
		m_RecvThread.start();
		m_SendThread.start();
		return true;
	}

	/**
	 * Stops both threads and waits briefly for them; callable more than once and from a handler
	 * running on the receive thread.
	 */
	public void Stop()
	{
		m_bRunning = false;

		Selector selector = m_Selector;
		if(selector != null)
			selector.wakeup();
		PacketManager.getInstance().getCmdSocketBuffer().threadNotifyAll();

		join(m_SendThread);
		join(m_RecvThread);

		if(selector != null && (m_RecvThread == null || !m_RecvThread.isAlive()))
		{
			try
			{
				selector.close();
			}
			catch(Exception e)
			{
				// already closed
			}
		}
	}

	private static void join(Thread thread)
	{
		if(thread == null || thread == Thread.currentThread())
			return;
		try
		{
			thread.join(1000);
		}
		catch(InterruptedException e)
		{
			// give up waiting
		}
	}

	/**
	 * True when nothing has been received for Define.DEFAULT_MAIN_SOCKET_TIMEOUT ms.
	 */
	public boolean IsSocketTimeout()
	{
		return (Global.GetTickCount() - m_dwLastRecvTime) > Define.DEFAULT_MAIN_SOCKET_TIMEOUT;
	}

	/**
	 * Writes strCmd at once, ahead of anything still queued. On the main thread the write runs on
	 * a helper thread that is waited for, since Android refuses network I/O on the main thread.
	 */
	public void SendCommandDirect(final String strCmd)
	{
		if(strCmd == null || m_Socket == null)
			return;

		final byte[] data = strCmd.getBytes(UTF8);
		Looper mainLooper = Looper.getMainLooper();
		if(mainLooper != null && mainLooper.getThread() == Thread.currentThread())
		{
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					write(data);
				}
			}, "CmdDirectSend");
			thread.start();
			try
			{
				thread.join(Define.DEFAULT_PING_TIMEOUT);
			}
			catch(InterruptedException e)
			{
				// the helper thread finishes on its own
			}
		}
		else
		{
			write(data);
		}
	}

	private boolean write(byte[] data)
	{
		synchronized(m_WriteLock)
		{
			int nResult = SocketUtility.Write(m_Socket, data, data.length);
			if(nResult < 0)
			{
				VOALogger.error(TAG, "write", String.format("Send failed (%d bytes)", data.length));
				return false;
			}
			return true;
		}
	}

	private void sendLoop()
	{
		CmdSocketRingBuffer buffer = PacketManager.getInstance().getCmdSocketBuffer();
		while(m_bRunning)
		{
			Object item;
			while(m_bRunning && (item = buffer.del(true)) != null)
			{
				if(!write((byte[])item))
					break;
			}
			if(m_bRunning)
				buffer.threadWait();
		}
	}

	private void recvLoop()
	{
		Selector selector = m_Selector;
		ByteBuffer buffer = ByteBuffer.allocate(RECV_BUFFER_SIZE);
		while(m_bRunning)
		{
			try
			{
				if(!SocketUtility.IsSocketReadable(m_Selector))
					continue;

				buffer.clear();
				int nRead = m_Socket.read(buffer);
				if(nRead < 0)
				{
					// The server closed the connection. The ping handler notices the silence.
					VOALogger.error(TAG, "recvLoop", "Connection closed by the server");
					break;
				}
				if(nRead == 0)
					continue;

				m_dwLastRecvTime = Global.GetTickCount();
				onReceive(buffer.array(), nRead);
			}
			catch(Exception e)
			{
				if(m_bRunning)
					VOALogger.error(TAG, "recvLoop", e.toString());
				break;
			}
		}

		try
		{
			selector.close();
		}
		catch(Exception e)
		{
			// already closed
		}
	}

	/**
	 * Splits pData[0..nLen) at '\t', joining it with the partial message of earlier reads, and
	 * dispatches each complete message.
	 */
	void onReceive(byte[] pData, int nLen)
	{
		int nStart = 0;
		for(int i = 0; i < nLen; i++)
		{
			if(pData[i] != Packet.END_OF_HEADER_INT)
				continue;

			m_PartialMsg.write(pData, nStart, i - nStart);
			String strMsg = new String(m_PartialMsg.toByteArray(), UTF8);
			m_PartialMsg.reset();
			nStart = i + 1;

			if(strMsg.length() > 0)
				dispatch(strMsg);
		}
		m_PartialMsg.write(pData, nStart, nLen - nStart);
	}

	private void dispatch(String strMsg)
	{
		try
		{
			PacketManager.getInstance().doCommand(strMsg);
		}
		catch(Exception e)
		{
			// One bad command must not end the connection.
			VOALogger.error(TAG, "dispatch", e.toString());
		}
	}
}
