/*
 * Opens, restarts and shuts down four socket channels (video, audio, whiteboard, file share) whose
 * thread objects live in static Global fields that other code reads and replaces. Connect() opens
 * the channels the StartupParam flags ask for, and the Start methods later start their threads,
 * either at once or after a delay through a Handler. When a channel drops, a reconnect request
 * posts message 0 to that channel's Handler, which runs an AsyncTask that stops the old thread,
 * connects a new one off the main thread, and schedules another try until it succeeds or
 * Global.g_bWantClose is set. Close() tears all four channels down.
 */
package com.selvevo.VideoOffice.Network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.FileShare.SocketFSThread;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.VideoOffice.Whiteboard.SocketWBThread;

public class MediaNetManager {
	/**
	 * One flag per channel, set while a reconnect task is pending or running, so the Handler never
	 * starts a second, overlapping task for the same channel.
	 */
	private boolean m_bOnVideoConnectTask = false;
	private boolean m_bOnAudioConnectTask = false;
	private boolean m_bOnBoardConnectTask = false;
	private boolean m_bOnFSConnectTask = false;

	/**
	 * Result of the most recent Connect() on each channel; the reconnect tasks read it in
	 * onPostExecute to decide whether to retry.
	 */
	private boolean m_bVideoConnected = false;
	private boolean m_bAudioConnected = false;
	private boolean m_bBoardConnected = false;
	private boolean m_bFSConnected = false;

	/**
	 * Sets the shared capture size to 320x240 and copies the global video quality before any
	 * channel is opened.
	 */
	public MediaNetManager() {
		VideoParameter.g_nCaptureWidth  = 320;
		VideoParameter.g_nCaptureHeight = 240;
		VideoParameter.g_nVideoQuality = Global.g_nVideoQuality;
	}
	
	/**
	 * Asks for an audio reconnect: bResetReconnect first drops any pending request, then
	 * bReconnect posts one only if none is pending. For example, (true, 0, false) runs at once
	 * unless a request is already queued, and (true, 2000, true) replaces any queued request with
	 * one that fires after 2000 ms.
	 */
	public void AudioSocketReconnect(boolean bReconnect, long delay, boolean bResetReconnect) {
		if (bResetReconnect) {
			if (m_hAudioSocketReconnect.hasMessages(0)) {
				m_hAudioSocketReconnect.removeMessages(0);
			}
		}

		if (bReconnect) {
			if (!m_hAudioSocketReconnect.hasMessages(0)) {
				if (delay > 0) {
					m_hAudioSocketReconnect.sendEmptyMessageDelayed(0, delay);
				}
				else {
					m_hAudioSocketReconnect.sendEmptyMessage(0);
				}
			}
		}
	}
	
	/**
	 * Same scheduling rules as AudioSocketReconnect, applied to the video Handler.
	 */
	public void VideoSocketReconnect(boolean bReconnect, long delay, boolean bResetReconnect) {
		if (bResetReconnect) {
			if (m_hVideoSocketReconnect.hasMessages(0)) {
				m_hVideoSocketReconnect.removeMessages(0);
			}
		}

		if (bReconnect) {
			if (!m_hVideoSocketReconnect.hasMessages(0)) {
				if (delay > 0) {
					m_hVideoSocketReconnect.sendEmptyMessageDelayed(0, delay);
				}
				else {
					m_hVideoSocketReconnect.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Stops each channel and clears its Global field. Queued reconnect messages are not removed
	 * here; their Handlers skip them only if Global.g_bWantClose is set.
	 */
	public void Close() {
		if (StartupParam.m_bDebugMode) {
			VOALogger.info("MediaNetManager", "Close", "Close() called");
		}
		
		StopVideo();
		StopAudio();
		StopWhiteboard();
		StopFileShare();
	}
	
	/**
	 * Runs a single video reconnect attempt; onPreExecute and onPostExecute run on the main
	 * thread, doInBackground on a worker thread.
	 */
	class VideoSocketReconnectTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			m_bOnVideoConnectTask = true;
			// Stops and clears the old video thread before the new one connects, so that two video
			// sockets never exist together.
			if (Global.g_pSocketVideoThread != null) {
				Global.g_pSocketVideoThread.Stop();
				Global.g_pSocketVideoThread = null;
			}
			m_bVideoConnected = false;
			
			VOALogger.error("MediaManager", "ReconnectTask", "Video reconnect start...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Publishes the new thread in the Global field before the blocking Connect(), so other
			// code can see it and replace it while the connect is in progress.
			SocketVideoThread thread = new SocketVideoThread();
			Global.g_pSocketVideoThread = thread;
			if (thread != null) {
				m_bVideoConnected = thread.Connect();
				if (m_bVideoConnected) {
					// If another caller replaced or cleared the Global field during Connect(),
					// this thread is stopped instead of started. If Connect() fails, the unstarted
					// thread stays in the field until the next onPreExecute stops and clears it.
					if (Global.g_pSocketVideoThread == thread)
						thread.Start();
					else
						thread.Stop();
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			m_bOnVideoConnectTask = false;
			// Retry after 3 seconds while the connection is still down
			if (!m_bVideoConnected) {
				if (!Global.g_bWantClose) {
					m_hVideoSocketReconnect.sendEmptyMessageDelayed(0, 3000L);
				}
			}
			VOALogger.error("MediaManager", "ReconnectTask", "Video reconnect end");
		}
	}
	
	/**
	 * Turns each message into a new VideoSocketReconnectTask. It sets the in-flight flag before
	 * execute() so that a second queued message cannot start another task before this one
	 * finishes.
	 */
	private Handler m_hVideoSocketReconnect = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!Global.g_bWantClose) {
				if (!m_bOnVideoConnectTask) {
					m_bOnVideoConnectTask = true;
					new VideoSocketReconnectTask().execute();
				}
			}
			return true;
		}
	});
	
	/**
	 * Audio counterpart of VideoSocketReconnectTask, using the Global audio thread and the audio
	 * flags.
	 */
	class AudioSocketReconnectTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			m_bOnAudioConnectTask = true;
			if (Global.g_pSocketAudioThread != null) {
				Global.g_pSocketAudioThread.Stop();
				Global.g_pSocketAudioThread = null;
			}
			m_bAudioConnected = false;
			
			VOALogger.error("MediaManager", "ReconnectTask", "Audio reconnect start...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			SocketAudioThread thread = new SocketAudioThread();
			Global.g_pSocketAudioThread = thread;
			if (thread != null) {
				m_bAudioConnected = thread.Connect();
				if (m_bAudioConnected) {
					if (Global.g_pSocketAudioThread == thread)
						thread.Start();
					else
						thread.Stop();
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			m_bOnAudioConnectTask = false;
			// Retry after 3 seconds while the connection is still down
			if (!m_bAudioConnected) {
				if (!Global.g_bWantClose) {
					m_hAudioSocketReconnect.sendEmptyMessageDelayed(0, 3000L);
				}
			}
			VOALogger.error("MediaManager", "ReconnectTask", "Audio reconnect end");
		}
	}
	
	private Handler m_hAudioSocketReconnect = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!Global.g_bWantClose) {
				if (!m_bOnAudioConnectTask) {
					m_bOnAudioConnectTask = true;
					new AudioSocketReconnectTask().execute();
				}
			}
			return true;
		}
	});
	
	/**
	 * Whiteboard counterpart of VideoSocketReconnectTask, using the Global whiteboard thread and
	 * the board flags.
	 */
	class BoardSocketReconnectTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			m_bOnBoardConnectTask = true;
			if (Global.g_pSocketWBThread != null) {
				Global.g_pSocketWBThread.Stop();
				Global.g_pSocketWBThread = null;
			}
			m_bBoardConnected = false;
			
			VOALogger.error("MediaManager", "ReconnectTask", "Whiteboard reconnect start...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			SocketWBThread thread = new SocketWBThread();
			Global.g_pSocketWBThread = thread;
			if (thread != null) {
				m_bBoardConnected = thread.Connect();
				if (m_bBoardConnected) {
					if (Global.g_pSocketWBThread == thread)
						thread.Start();
					else
						thread.Stop();
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			m_bOnBoardConnectTask = false;
			// Retry after 3 seconds while the connection is still down
			if (!m_bBoardConnected) {
				if (!Global.g_bWantClose) {
					m_hBoardSocketReconnect.sendEmptyMessageDelayed(0, 3000L);
				}
			}
			
			VOALogger.error("MediaManager", "ReconnectTask", "Whiteboard reconnect end");
		}
	}
	
	/**
	 * Unlike the other reconnect Handlers this one is public, so code outside this class can post
	 * message 0 to it directly to request a whiteboard reconnect.
	 */
	public Handler m_hBoardSocketReconnect = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!Global.g_bWantClose) {
				if (!m_bOnBoardConnectTask) {
					m_bOnBoardConnectTask = true;
					new BoardSocketReconnectTask().execute();
				}
			}
			return true;
		}
	});
	
	/**
	 * File-share counterpart of VideoSocketReconnectTask, using the Global file-share thread and
	 * the FS flags.
	 */
	class FSSocketReconnectTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			m_bOnFSConnectTask = true;
			if (Global.g_pSocketFSThread != null) {
				Global.g_pSocketFSThread.Stop();
				Global.g_pSocketFSThread = null;
			}
			m_bFSConnected = false;
			
			VOALogger.error("MediaManager", "ReconnectTask", "FileShare reconnect start...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			SocketFSThread thread = new SocketFSThread();
			Global.g_pSocketFSThread = thread;
			if (thread != null) {
				m_bFSConnected = thread.Connect();
				if (m_bFSConnected) {
					if (Global.g_pSocketFSThread == thread)
						thread.Start();
					else
						thread.Stop();
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			m_bOnFSConnectTask = false;
			// Retry after 3 seconds while the connection is still down
			if (!m_bFSConnected) {
				if (!Global.g_bWantClose) {
					m_hFSSocketReconnect.sendEmptyMessageDelayed(0, 3000L);
				}
			}
			
			VOALogger.error("MediaManager", "ReconnectTask", "FileShare reconnect end");
		}
	}
	
	private Handler m_hFSSocketReconnect = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!Global.g_bWantClose) {
				if (!m_bOnFSConnectTask) {
					m_bOnFSConnectTask = true;
					new FSSocketReconnectTask().execute();
				}
			}
			return true;
		}
	});
	
	/**
	 * Opens the channels in order: video, audio, whiteboard, file share. Each connection result
	 * goes only into its flag, so a failed Connect() still leaves the method returning true. False
	 * comes back only if something throws, and any channels opened before that remain in the
	 * Global fields.
	 */
	public boolean Connect() {
		try {
			// Opens video when any of the three video-related features is enabled.
			if (StartupParam.m_bUseVideoSharing || StartupParam.m_bUseSmallVideo || StartupParam.m_bUseMediaSharing) {
				Global.g_pSocketVideoThread = new SocketVideoThread();
				m_bVideoConnected = Global.g_pSocketVideoThread.Connect();
			}

			// Audio is always opened, whatever the startup flags say.
			Global.g_pSocketAudioThread = new SocketAudioThread();
			m_bAudioConnected = Global.g_pSocketAudioThread.Connect();
			
			if (StartupParam.m_bUseWhiteboardSharing) {
				Global.g_pSocketWBThread = new SocketWBThread();
				m_bBoardConnected = Global.g_pSocketWBThread.Connect();
			}
			
			if (StartupParam.m_bSupportFileSharing) {
				if (StartupParam.m_bUseFileSharing) {
					Global.g_pSocketFSThread = new SocketFSThread();
					m_bFSConnected = Global.g_pSocketFSThread.Connect();
				}
			}
			
			// The threads are connected but not started here; StartVideo, StartAudio,
			// StartWhiteboard and StartFileShare start them later.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each Send method sends only when its channel's thread exists; otherwise the message is
	 * dropped without notice.
	 */
	public void SendAudioMessage(String szMessage) {
		if (Global.g_pSocketAudioThread != null)
			Global.g_pSocketAudioThread.SendMsg(szMessage);
	}

	public void SendVideoMessage(String szMessage) {
		if (Global.g_pSocketVideoThread != null)
			Global.g_pSocketVideoThread.SendMsg(szMessage);
	}
	
	public void SendWhiteboardMessage(String szMessage) {
		if (Global.g_pSocketWBThread != null)
			Global.g_pSocketWBThread.SendMsg(szMessage);
	}
	
	public void SendFileShareMessage(String szMessage) {
		if (Global.g_pSocketFSThread != null)
			Global.g_pSocketFSThread.SendMsg(szMessage);
	}
	
	/**
	 * Builds a PacketAS1 that carries this client's Global.g_MyTSockH and sends its text on the
	 * audio channel. The VS1, WS1 and FS1 methods below do the same for the video, whiteboard and
	 * file-share channels.
	 */
	public void Send_AS1() {
		StringBuffer buffer = new StringBuffer(100);
		PacketAS1 pckt_tx = new PacketAS1();
		pckt_tx.textSockH = Global.g_MyTSockH;
		pckt_tx.makePacket(null, buffer);
		SendAudioMessage(buffer.toString());
		if (VONetManager.m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_AS1", "Send AS1 >>>>");
	}
	
	public void Send_VS1() {
		StringBuffer buffer = new StringBuffer(100);
		PacketVS1 pckt_tx = new PacketVS1();
		pckt_tx.textSockH = Global.g_MyTSockH;
		pckt_tx.makePacket(null, buffer);
		SendVideoMessage(buffer.toString());
		if (VONetManager.m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_VS1", "Send VS1 >>>>");
	}
	
	public void Send_WS1() {
		StringBuffer buffer = new StringBuffer(100);
		PacketWS1 pckt_tx = new PacketWS1();
		pckt_tx.textSockH = Global.g_MyTSockH;
		pckt_tx.makePacket(null, buffer);
		SendWhiteboardMessage(buffer.toString());
		if (VONetManager.m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_WS1", "Send WS1 >>>>");
	}
	
	public void Send_FS1() {
		StringBuffer buffer = new StringBuffer(100);
		PacketFS1 pckt_tx = new PacketFS1();
		pckt_tx.textSockH = Global.g_MyTSockH;
		pckt_tx.makePacket(null, buffer);
		SendFileShareMessage(buffer.toString());
		if (VONetManager.m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_FS1", "Send FS1 >>>>");
	}

	/**
	 * Delayed start of the video thread posted by StartVideo. It checks the thread again when the
	 * message fires, because the thread may have been replaced, started or cleared during the
	 * delay.
	 */
	public Handler m_hStartVideo = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			if (Global.g_pSocketVideoThread != null) {
				// Prevents a second Start() on a thread that is already running, for example when
				// StartVideo(0) ran before this delayed message fired.
				if (!Global.g_pSocketVideoThread.IsStarted()) {
					Global.g_pSocketVideoThread.Start();
				}
			}
			return true;
		}
	});

	/**
	 * Delayed start of the audio thread posted by StartAudio, with the same checks when the
	 * message fires as the video Handler.
	 */
	public Handler m_hStartAudio = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			if (Global.g_pSocketAudioThread != null) {
				if (!Global.g_pSocketAudioThread.IsStarted()) {
					// Starts recording from the shared audio input before starting the socket
					// thread, and marks the recorder as started.
					if (Global.g_pAudioInput != null) {
						Global.g_pAudioInput.StartRecord();
						Global.g_pAudioInput.m_bAudioRecordStart = true;
					}
					Global.g_pSocketAudioThread.Start();
				}
			}
			return true;
		}
	});

	/**
	 * With nTime 0 the video thread starts at once. Otherwise the start is posted after nTime ms;
	 * for example, StartVideo(500) starts it about 500 ms later. Nothing happens if the thread is
	 * missing or already running.
	 */
	public boolean StartVideo(int nTime) {
		if (Global.g_pSocketVideoThread != null) {
			if (!Global.g_pSocketVideoThread.IsStarted()) {
				// Drops any earlier delayed start so that only the latest request's timing counts.
				if (m_hStartVideo.hasMessages(0)) {
					m_hStartVideo.removeMessages(0);
				}
				if (nTime == 0)
					Global.g_pSocketVideoThread.Start();
				else
					m_hStartVideo.sendEmptyMessageDelayed(0, nTime);
			}
		}
		return true;
	}

	/**
	 * Same as StartVideo, but each start, immediate or delayed, also starts recording from the
	 * shared audio input first.
	 */
	public boolean StartAudio(int nTime) {
		if (Global.g_pSocketAudioThread != null) {
			if (!Global.g_pSocketAudioThread.IsStarted()) {
				if (m_hStartAudio.hasMessages(0)) {
					m_hStartAudio.removeMessages(0);
				}
				if (nTime == 0) {
					if (Global.g_pAudioInput != null) {
						Global.g_pAudioInput.StartRecord();
						Global.g_pAudioInput.m_bAudioRecordStart = true;
					}
					Global.g_pSocketAudioThread.Start();
				}
				else
					m_hStartAudio.sendEmptyMessageDelayed(0, nTime);
			}
		}
		return true;
	}
	
	/**
	 * Stops the video thread and clears its Global field. Calling it when no thread exists does
	 * nothing.
	 */
	public boolean StopVideo() {
		if (Global.g_pSocketVideoThread != null) {
			Global.g_pSocketVideoThread.Stop();
			Global.g_pSocketVideoThread = null;
		}
		return true;
	}

	/**
	 * Stops recording before stopping the audio socket thread. The recorder object itself stays in
	 * Global.g_pAudioInput.
	 */
	public boolean StopAudio() {
		if (Global.g_pAudioInput != null) {
			Global.g_pAudioInput.StopRecord();
		}
		if (Global.g_pSocketAudioThread != null) {
			Global.g_pSocketAudioThread.Stop();
			Global.g_pSocketAudioThread = null;
		}
		return true;
	}

	/**
	 * Unlike StartVideo and StartAudio, there is no IsStarted() check, so Start() is called every
	 * time a whiteboard thread exists.
	 */
	public boolean StartWhiteboard() {
		if (Global.g_pSocketWBThread != null) {
			Global.g_pSocketWBThread.Start();
		}
		return true;
	}

	public boolean StopWhiteboard() {
		if (Global.g_pSocketWBThread != null) {
			Global.g_pSocketWBThread.Stop();
			Global.g_pSocketWBThread = null;
		}
		return true;
	}

	/**
	 * Calls Start() on the file-share thread whenever it exists, with no check for whether it is
	 * already running and no option to delay.
	 */
	public boolean StartFileShare() {
		if (Global.g_pSocketFSThread != null) {
			Global.g_pSocketFSThread.Start();
		}
		return true;
	}

	public boolean StopFileShare() {
		if (Global.g_pSocketFSThread != null) {
			Global.g_pSocketFSThread.Stop();
			Global.g_pSocketFSThread = null;
		}
		return true;
	}
}
