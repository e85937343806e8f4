package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;

import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns one video socket with its own send and recv threads, which share that socket and one error
 * counter. Connect must succeed before Start, and Stop releases everything.
 */
public class SocketVideoThread {
	// The thread to recv video data
	private AVRecvSocketThread	m_RecvSocketThread = null;
	// The thread to send video data
	private AVSendSocketThread	m_SendSocketThread = null;
	// The ring buffer to send data
	private SocketRingBuffer	m_SendRingBuffer = null;
	// The socket
	private SocketChannel		m_Socket = null;
	// The error count shared by the send and recv threads
	private AtomicInteger		m_ErrorCount = null;
	// Video Thread started
	private boolean				m_bStarted = false;

	// Connect to the receiver
	public boolean Connect(){
		// Any exception or a null channel returns false and leaves m_Socket null, so a later Start
		// refuses to run.
		boolean b = false;
		try{
			VOALogger.info("SocketVideoThread", "Connect", "Connect video...");
			// Connect video
			m_Socket = SocketUtility.Connect(Global.g_pStartupParam.mwAddress, 15000, true, false);
			if(m_Socket != null)
				b = true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return b;
	}
	
	public int GetSendCount() {
		// Returns 0 before Start and after Stop.
		if(m_SendSocketThread != null)
			return m_SendSocketThread.GetCount();
		return 0;
	}
	
	public boolean IsSocketTimeout(){
		// Reports a timeout once more than 70000 ms (70 s) pass without a receive. Before Start it
		// is always false.
		if(m_RecvSocketThread != null && (Global.GetTickCount()-m_RecvSocketThread.GetLastRecvTime())>Define.DEFAULT_AVSOCKET_TIMEOUT){
			return true;
		}
		return false;
	}
	
	public boolean IsStarted() {
		return m_bStarted;
	}
	
	// Send data
	public void SendData(byte[] pData, int nDataSize, AVHeader pAVHeader) {
		if(m_SendSocketThread != null)
			m_SendSocketThread.SendData(pData, nDataSize, pAVHeader);
	}
	
	// Send Msg
	public void SendMsg(String strMsg) {
		if(m_SendSocketThread != null && strMsg != null)
			m_SendSocketThread.SendMsg(strMsg);
	}
	
	// Send Ping
	public void SendPing() {
		if(m_SendSocketThread != null)
			m_SendSocketThread.SendPing();
	}
	
	public boolean Start() {
		VOALogger.info("SocketVideoThread", "Start", "Start video...");
		if(m_Socket == null)
			return false;
		
		try{
			// A fresh buffer and error count are created on every Start, so counts from an earlier
			// session never carry over.
			m_SendRingBuffer = new AVSocketRingBuffer(3815424, 3, 0);
			// Init error count
			m_ErrorCount = new AtomicInteger(0);
			// Init Recv thread
			m_RecvSocketThread = new AVRecvSocketThread(m_Socket, true, Define.MIN_DEC_VIDEO_BUFFER_SIZE, m_ErrorCount);
			if(m_RecvSocketThread != null)
				m_RecvSocketThread.Start();
	
			// Init Send thread
			m_SendSocketThread = new AVSendSocketThread(m_Socket, true, m_SendRingBuffer, m_ErrorCount);
			if(m_SendSocketThread != null)
				m_SendSocketThread.Start();
			// Send MSG to receiver
			if(Global.g_pMediaNetManager != null){
				Global.g_pMediaNetManager.Send_VS1();
			}
			// Set only if every step above succeeded. An exception leaves it false even though
			// some threads may already be running; Stop still releases them.
			m_bStarted = true;
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Release video
	public void Stop() {
		VOALogger.info("SocketVideoThread", "Stop", "Stop video...");
		m_bStarted = false;
		// Release the Send thread
		if(m_SendSocketThread != null){
			// Both threads are stopped before the socket they share is closed.
			m_SendSocketThread.Stop();
			m_SendSocketThread = null;
		}
		// Release recv thread
		if(m_RecvSocketThread != null){
			m_RecvSocketThread.Stop();
			m_RecvSocketThread = null;
		}
		
		// Disconnect video data
		try {
			if(m_Socket != null){
				m_Socket.close();
				m_Socket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_SendRingBuffer = null;
		m_ErrorCount = null;
	}
	
}
