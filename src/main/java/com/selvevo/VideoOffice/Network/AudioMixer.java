/*
 * Mixes mono 16-bit PCM from up to 1024 numbered channels and plays the result through one
 * AudioTrack. PlayDecodedAudioData puts decoded blocks into per-channel queues and drops more
 * samples as a queue grows, but only after StartPlay has enabled output. A background
 * AudioMixingThread takes one block from each queue that holds more than a block and combines the
 * blocks. It hands the unscaled mix to the screen recorder while recording, then applies gain or
 * mute and writes the result to the track. The queue table, m_nMaxIndex and the track are shared
 * by callers and the thread under the AudioMixer lock, and repeated write failures rebuild the
 * track through m_hAudioRestart.
 */
package com.selvevo.VideoOffice.Network;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioMixer 
{
	/**
	 * Loop thread that drains the channel queues one block per channel per pass until StopPlay or
	 * a global close.
	 */
	class AudioMixingThread extends Thread
	{
		private boolean m_bThreadWait = false;
		private boolean m_bUseThreadWait = false;

		public synchronized void threadNotify()
		{
			if( m_bUseThreadWait && m_bThreadWait )	notify();
		}
		
		public synchronized void threadNotifyAll()
		{
			if( m_bUseThreadWait )	notifyAll();
		}
		
		/**
		 * With m_bUseThreadWait set, blocks in wait() and raises m_bThreadWait so threadNotify
		 * only wakes a thread that is actually waiting; the flag starts false, so the loop idles
		 * through Utility.Sleep( this, 1 ) instead.
		 */
		public synchronized void threadWait() 
		{
			if( m_bUseThreadWait ) {
				if( !m_bThreadWait ) {
					try {
						m_bThreadWait = true; wait(); m_bThreadWait = false;
					}catch( Exception e ) {
						e.printStackTrace(); m_bThreadWait = false;
					}
				}
			}else {
				Utility.Sleep( this, 1 );
			}
		}
		
		@Override
		public void run() 
		{	
			boolean bResult = false;
			
			int nSamplesSize = 0, nChannelIdx[] = null, nVolumeLevel[] = null;
			short []waveMix = null, waveZero = null;
			ByteBuffer dataBufMix = null;
			byte[] arrMixBuffer = null;
			
			if( Global.g_bChangeThreadPrioty ) android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_URGENT_AUDIO );
			
			// Sizes are in bytes of 16-bit samples, so a 640-byte mixer buffer gives 320 samples
			// per block; the 1024-entry arrays match the maximum number of mix slots.
			int nBufSize = Global.g_nMixerBUFSIZE * MERGE_SIZE;
			
			nSamplesSize = nBufSize/2;
			nChannelIdx = new int[1024];
			nVolumeLevel = new int[1024];
			waveMix = new short[nSamplesSize];
			waveZero = new short[nSamplesSize];
			
			arrMixBuffer = new byte[nBufSize];
			
			dataBufMix = ByteBuffer.wrap( arrMixBuffer );
			
			// waveZero is the silence block written when nothing was mixed.
			for( int ii=0 ; ii<nSamplesSize; ii++ ) waveZero[ii] = 0;

			while( m_bRunThread && !Global.g_bWantClose )
			{
				bResult = false;
				
				int nIdxMix = 0;
				// set once the mixed block went through, so channel volume levels are updated
				boolean bMixed = false;
				
				try {
					synchronized( AudioMixer.this )
					{
						// Runs under the lock so CloseChannel cannot null a queue mid-read; a
						// queue must hold more than one block to be drained. Slots are packed in
						// order, so slot nIdxMix is not the channel number and nChannelIdx maps it
						// back.
						for( int ii=0; ii<=m_nMaxIndex; ii++ )
						{
							if( m_AudioArrayList[ii] != null && m_AudioArrayList[ii].size() > nSamplesSize ) 
							{
								if( m_AudioArrayList[ii].del( m_arrMixShortBuffer[nIdxMix], nSamplesSize ) == true ) 
								{ 
									nChannelIdx[nIdxMix] = ii; 
									nVolumeLevel[nIdxMix] = 0; 
									nIdxMix++; 
								}
							}
						}
					}
					
					// When system volume is off and the output volume is 0, blocks already taken
					// from the queues are dropped unmixed, levels are not updated and the track
					// gets silence instead.
					if( nIdxMix > 0 && ( Global.g_bUseSystemVolume || Global.g_nOutputVolume > 0) )
					{
						for( int ii=0; ii<nIdxMix; ii++ )
						{
							// Only the first slot is copied as-is; each later slot is folded in
							// with a + b - a*b, so 0.5 and 0.5 give 0.75, stored as 24576.
							if( ii > 0 )
							{
								for( int jj=0; jj<nSamplesSize; jj++ )
								{
									// scale to [-1, 1]
							        float a = waveMix[jj] / 32768.0f;

							        float b = m_arrMixShortBuffer[ii][jj] / 32768.0f;

			                        // mix as a + b - a*b, clamped to [-1, 1]
									float c = Math.max(Math.min(a + b - (a * b), 1.0f), -1.0f) * 32768.0f;
									waveMix[jj] = (short) c;
									
									// Peak level as a percentage of full scale, so 16384 gives 50;
									// levels start at 0 and negative samples give negative values,
									// so only positive peaks count.
									int nVol = (m_arrMixShortBuffer[ii][jj]*100 / Short.MAX_VALUE);
									
									nVolumeLevel[ii] = Math.max( nVolumeLevel[ii], nVol );
								}
							}
							else
							{
								for( int jj=0; jj<nSamplesSize; jj++ )
								{
									waveMix[jj] = m_arrMixShortBuffer[ii][jj];
									
									int nVol = (m_arrMixShortBuffer[ii][jj]*100 / Short.MAX_VALUE);
									nVolumeLevel[ii] = Math.max( nVolumeLevel[ii], nVol );
								}
							}
						}
						
						// The recorder gets the mix before gain and mute, packed into arrMixBuffer
						// as little-endian bytes.
						if( Global.g_pScreenRecorder != null && Global.g_pScreenRecorder.IsRecording() )
						{
							dataBufMix.rewind();
							ShortBuffer bufMix = dataBufMix.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
							bufMix.put( waveMix );
							Global.g_pScreenRecorder.SetMixedAudioData( arrMixBuffer, nBufSize );
						}
						
						// Example: volume 150 gives gain 1.5, so 30000 becomes 45000 and is
						// clamped to 32767; mute forces every sample to 0.
						if( m_fGain != 1.0f || Global.g_bAudioOutputMute )
						{
							for( int ii=0; ii<nSamplesSize; ii++ )
							{
								int m = ( Global.g_bAudioOutputMute ) ? 0 : (int) (waveMix[ii] * m_fGain);
								if( m < -32768 )
									m = -32768;
								else if( m > 32767 )
									m = 32767;
								waveMix[ii] = (short) m;
							}
						}
						
						// Locked because the restart handler releases and replaces m_AudioTrack.
						synchronized( AudioMixer.this ) {
						if( m_AudioTrack != null && m_bAudioEnable == true )
						{
							if( m_AudioTrack.write( waveMix, 0, nSamplesSize ) > 0 )
							{
								// Playback starts only after a successful write has queued data,
								// and m_bAudioPlay then lets the idle path keep feeding silence.
								if( m_AudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING )
								{
									m_bAudioPlay = true;
									m_AudioTrack.play();
									VOALogger.info( "AudioMixer", "run", String.format("audio played !!! (Channels: %d)", m_nChannels ));
								}
							}
							else
							{
								// restart the audio track after repeated write failures
								if( ++m_nErrorCount > 3 )
								{
									// Successful writes do not reset m_nErrorCount, so the fourth
									// failure since the last reset schedules a restart 100 ms
									// later, and only one restart message is pending at a time.
									if( !m_hAudioRestart.hasMessages(0) ) 
									{ 
										m_nErrorCount = 0;
										m_hAudioRestart.sendEmptyMessageDelayed(0,100); 
									}
								}
							}
							
							// A completed write lets the loop go straight into the next pass;
							// every other outcome, including the silence path and exceptions,
							// waits first.
							bResult = true;
						}
						}
						
						bMixed = true;
					}
					else
					{
						// nothing to play: keep the running track fed with silence
						synchronized( AudioMixer.this ) { if( m_bAudioPlay && m_AudioTrack != null ) m_AudioTrack.write( waveZero, 0, nSamplesSize ); }
					}
				}catch( Exception e ) {
					bResult = false;
				}
				
				try {
					// Levels are pushed to the channel views outside the lock, only for blocks
					// that were actually mixed.
					if( bMixed ) 
					{
						for( int ii=0; ii<nIdxMix; ii++ ) 
						{
							int nChIdx = nChannelIdx[ii];
							if( nChIdx >= 0 && nChIdx < 1024 )
								if( m_arrChannelInfo[nChIdx] != null ) m_arrChannelInfo[nChIdx].UpdateAudioVolume( nVolumeLevel[ii] );
						}
					}
				}catch( Exception e ) {
					bResult = false;
				}
				
				if( !bResult ) threadWait();
			}//  while()
			
			// Lets StopPlay skip the join once the loop has already exited.
			m_bThreadKilled = true;
			
			if( StartupParam.m_bDebugMode ) VOALogger.info( "AudioMixer", "Thread", "Terminated..." );
		}
	}
	
	/**
	 * Multiplier for the mixer block and the track buffer; at 1 the track buffer equals the
	 * platform minimum.
	 */
	private final int MERGE_SIZE = 1;
	
	/**
	 * Per-channel FIFO of samples; m_nSize is kept beside the circular array and counts whole
	 * samples, not blocks.
	 */
	class AudioArrayList
	{
		private CircularShortArray m_ArrayList = null;
		private int m_nSampleSize = 0;
		private int m_nSize = 0;
		
		public AudioArrayList( int sampleSize )
		{
			// Room for ten blocks of m_nSampleSize samples.
			m_nSampleSize = sampleSize; m_ArrayList = new CircularShortArray(m_nSampleSize * 10);
		}
		
		// appends a 16-bit little-endian block; with freqCnt > 0 that many samples are skipped, spread over the block
		public void add( byte []inputBuf, int len, int freqCnt )
		{
			// Input must be exactly one block, so a 320-sample queue accepts only len 640 and
			// ignores anything else.
			if( inputBuf == null || m_nSampleSize != ( len / 2 ) ) return;
			
			boolean bEmpty;
			
			synchronized (this)
			{
				for( int ii=0, nPass=0; ii<m_nSampleSize; ii++ )
				{
					// Drops the sample at every multiple of m_nSampleSize/freqCnt, capped at
					// freqCnt by nPass; with 320 samples and freqCnt 4 the stride is 80, so
					// samples 0, 80, 160 and 240 are dropped and 316 are stored.
					bEmpty = ( freqCnt > 0 && ( ii % ( m_nSampleSize / freqCnt ) ) == 0 &&
								( freqCnt <= 0 || ++nPass <= freqCnt ) ) ? true : false;
					if( !bEmpty )
					{
						// Rebuilds each sample from a low byte followed by a high byte.
						int nVal = (inputBuf[ii*2+1]<<8&0xFF00)|(inputBuf[ii*2]&0xFF);
						m_ArrayList.addLast( (short) nVal );
						m_nSize += 1;
					}
				}
			}
		}
		
		public void clear()
		{
			synchronized (this) { m_ArrayList.clear(); m_nSize = 0; }
		}
		
		/**
		 * Integer division gives whole blocks only; 650 samples with 320-sample blocks count as 2.
		 */
		public int count( int nSampleSize )
		{
			return m_nSize / nSampleSize;
		}
		
		public boolean del( short []offBuf, int iRdx )
		{
			synchronized (this) 
			{
				// All-or-nothing check: nothing is removed unless a full request is stored.
				if( m_ArrayList.size() < iRdx ) return false;

				for( int ii=0; ii<iRdx; ii++ )
				{
					try {
						offBuf[ii] = m_ArrayList.popFirst();
						if(( m_nSize -= 1 ) < 0 ) m_nSize = 0;
					}catch( Exception e ) {
						return false;
					}
				}
			}
			return true;
		}
		
		public int size()
		{
			return m_nSize;
		}
	}
	
	/**
	 * Highest channel index the mixing loop scans.
	 */
	private int m_nMaxIndex = 0;
	private int m_nChannels = 0;
	private int m_nSamplesSize = 0;
	
	private boolean m_bAudioEnable = false;
	private boolean m_bAudioPlay = false;
	private boolean m_bRunThread = false;
	private boolean m_bThreadKilled = false;
	public boolean m_bAudioPlayStart = false;
	
	private AudioMixingThread m_AudioMixingThread = null;
	private AudioArrayList []m_AudioArrayList = null;
	private AudioTrack m_AudioTrack = null;
	/**
	 * One row per mix slot, filled by del() in the mixing loop.
	 */
	private short [][]m_arrMixShortBuffer = null;
	/**
	 * Per channel, how many samples add() drops from each incoming block: 0, 4, 8 or 16.
	 */
	private char []m_nRemoveDataCount = null;
	private short m_nErrorCount = 0;
	/**
	 * Per-channel queue-depth thresholds, counted in blocks, that drive the drop rate in
	 * PlayDecodedAudioData.
	 */
	private short []m_arrQUEUE_SIZE_NORMAL = null,m_arrQUEUE_SIZE_OVER1 = null,m_arrQUEUE_SIZE_OVER2 = null,m_arrQUEUE_SIZE_OVER3 = null,m_arrQUEUE_SIZE_OVERCLEAR = null;
	private int m_nAudioMinBufferSize = 0;
	private int m_nVolume = 100, m_nBufferingTime = 0;
	private float m_fGain = 1.0f;
	private ChannelView []m_arrChannelInfo = null;
	
	/**
	 * Rebuilds the AudioTrack on the looper of the thread that constructed this mixer; if creation
	 * throws, it tries again 100 ms later while the thread should still run.
	 */
	public Handler m_hAudioRestart = new Handler( new Handler.Callback() 
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			VOALogger.error( "AudioMixer", "AudioRestart", "Mixer restart..." );
			synchronized( AudioMixer.this ) {
			m_bAudioEnable = false;

			try {
				if( m_AudioTrack != null ) { 
					// The finally block releases the old track even if flush or stop throws;
					// clearing m_bAudioPlay stops silence writes until the new track plays.
					try { m_AudioTrack.flush(); m_AudioTrack.stop(); }
					finally { m_AudioTrack.release(); m_AudioTrack = null; m_bAudioPlay = false; }
				}

				m_nErrorCount = 0;
				
				int nAudioSessionId = -1;
				if( Global.g_pAudioInput != null ) nAudioSessionId = Global.g_pAudioInput.GetAudioSessionId();

				m_nAudioMinBufferSize = AudioTrack.getMinBufferSize( Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT );
				
				// From API 16, a valid session id from the audio input attaches the output track
				// to that session.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && nAudioSessionId >= 0 )
					m_AudioTrack = new AudioTrack( Global.g_nOutputStreamType, Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nAudioMinBufferSize * MERGE_SIZE, AudioTrack.MODE_STREAM, nAudioSessionId );
				else
					m_AudioTrack = new AudioTrack( Global.g_nOutputStreamType, Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nAudioMinBufferSize * MERGE_SIZE, AudioTrack.MODE_STREAM );
				
				if( m_AudioTrack != null ) m_bAudioEnable = true;
			}catch( Exception e ) {
				VOALogger.error( "AudioMixer", "AudioRestart", "Mixer restart failed: " + e.getMessage() );
				if( m_bRunThread ) m_hAudioRestart.sendEmptyMessageDelayed(0,100);
			}
			}
			return true;
		}
	} );
	
	/**
	 * No range check; 0 silences the output through gain 0, and values above 100 amplify with
	 * clamping in the mixer.
	 */
	public void SetVolume( int nVolume )
	{
		m_nVolume = nVolume;
		m_fGain = (float) nVolume / 100.0f;	
	}
	
	public int GetVolume()
	{
		return m_nVolume;
	}
	
	public float GetGain()
	{
		return m_fGain;
	}
	
	public AudioMixer()
	{
		// The saved volume is used only when system volume is off; a stored value of 0 or below
		// falls back to 100, and the result is mirrored into Global.g_nOutputVolume.
		if( !Global.g_bUseSystemVolume && Global.g_Preferences != null )
		{
			m_nVolume = Global.g_Preferences.getInt( "Volume", 100 );
			if( m_nVolume <= 0 ) m_nVolume = 100;
			m_fGain = (float) m_nVolume / 100.0f;
			
			Global.g_nOutputVolume = m_nVolume;
		}
		
		int nBufSize = Global.g_nMixerBUFSIZE * MERGE_SIZE;
		
		m_nSamplesSize = nBufSize / 2;
		m_AudioArrayList = new AudioArrayList[1024];
		m_nRemoveDataCount = new char[1024];
		
		m_arrQUEUE_SIZE_NORMAL = new short[1024];
		m_arrQUEUE_SIZE_OVER1 = new short[1024];
		m_arrQUEUE_SIZE_OVER2 = new short[1024];
		m_arrQUEUE_SIZE_OVER3 = new short[1024];
		m_arrQUEUE_SIZE_OVERCLEAR = new short[1024];
		
		m_arrChannelInfo = new ChannelView[1024];
		
		for( int ii=0; ii<1024; ii++ )
		{
			m_arrChannelInfo[ii] = null;
			
			// Default thresholds in blocks, before ChangeBufferingTime raises them.
			m_arrQUEUE_SIZE_NORMAL[ii] = (short) (10);
			m_arrQUEUE_SIZE_OVER1[ii] = (short) (15);
			m_arrQUEUE_SIZE_OVER2[ii] = (short) (25);
			m_arrQUEUE_SIZE_OVER3[ii] = (short) (50);
			m_arrQUEUE_SIZE_OVERCLEAR[ii] = (short) (100);
			
			m_nRemoveDataCount[ii] = 0;
		}
	}
	
	/**
	 * Creates a channel's queue only the first time; it returns true even when the queue already
	 * exists or Close has removed the queue table, though the view is stored in every case.
	 */
	public boolean InitChannel( ChannelView lp, int ch )
	{
		if( ch >= 1024 ) return false;
		
		try {
			m_arrChannelInfo[ch] = lp;
			
			if( m_AudioArrayList != null )
			{
				if( m_AudioArrayList[ch] == null ) 
				{
					m_AudioArrayList[ch] = new AudioArrayList( m_nSamplesSize );
					
					synchronized( this ) {
						m_nMaxIndex = Math.max( m_nMaxIndex, ch );
						m_nChannels++;
					}
				}
			}
		}catch( Exception e ) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	public void ChangeBufferingTime( int ch, int nBufferingTime )
	{
		if( ch >= 1024 ) return;
		
		// Compares only the normal threshold, so calls with buffering times that map to the same
		// value change nothing.
		if( m_arrQUEUE_SIZE_NORMAL[ch] != (short) (10 + (nBufferingTime/20)) )
		{
			m_nBufferingTime = nBufferingTime;
			
			// For example, 400 ms adds 20 blocks to each threshold (normal 30, clear 120).
			// The check uses this channel's own thresholds, so each channel is updated on its
			// own request.
			m_arrQUEUE_SIZE_NORMAL[ch] = (short) (10 + (nBufferingTime/20));
			m_arrQUEUE_SIZE_OVER1[ch] = (short) (15 + (nBufferingTime/20));
			m_arrQUEUE_SIZE_OVER2[ch] = (short) (25 + (nBufferingTime/20));
			m_arrQUEUE_SIZE_OVER3[ch] = (short) (50 + (nBufferingTime/20));
			m_arrQUEUE_SIZE_OVERCLEAR[ch] = (short) (100 + (nBufferingTime/20));
		}
	}
	
	/**
	 * Sets the run flag before starting the thread so the loop condition holds. It always returns
	 * true, even when track creation throws.
	 */
	public boolean StartPlay( )
	{
		VOALogger.info( "AudioMixer", "StartPlay", "Audio play start !!!" );
		
		m_bRunThread = true;
		m_nErrorCount = 0;
		
		try {
			int nBufSize = Global.g_nMixerBUFSIZE * MERGE_SIZE;
			m_nSamplesSize = nBufSize/2;
			// Mix slots are allocated here, so the mixing thread can only run after StartPlay.
			m_arrMixShortBuffer = new short[1024][nBufSize/2];
			
			int nAudioSessionId = -1;
			if( Global.g_pAudioInput != null ) nAudioSessionId = Global.g_pAudioInput.GetAudioSessionId();

			m_nAudioMinBufferSize = AudioTrack.getMinBufferSize( Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT );
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && nAudioSessionId >= 0 )
				m_AudioTrack = new AudioTrack( Global.g_nOutputStreamType, Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nAudioMinBufferSize * MERGE_SIZE, AudioTrack.MODE_STREAM, nAudioSessionId );
			else
				m_AudioTrack = new AudioTrack( Global.g_nOutputStreamType, Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nAudioMinBufferSize * MERGE_SIZE, AudioTrack.MODE_STREAM );
			
			if( m_AudioTrack != null ) m_bAudioEnable = true;
			
			// A thread that already exists is reused instead of being started again.
			if( m_AudioMixingThread == null )
			{
				m_bThreadKilled = false;
				
				m_AudioMixingThread = new AudioMixingThread();
				
				if( m_AudioMixingThread != null ) m_AudioMixingThread.start();
			}
		}catch( Exception e ) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * Clears the flags first so the loop exits and PlayDecodedAudioData stops queuing. The track
	 * and mix buffers are released only after a join of at most 3 s.
	 */
	public void StopPlay()
	{
		VOALogger.error( "AudioMixer", "StopPlay", "Audio play stop !!!" );
		
		m_bAudioEnable = false;
		m_bRunThread = false;
		m_hAudioRestart.removeMessages(0);

		if( Global.g_Preferences != null && !Global.g_bUseSystemVolume )
		{
			SharedPreferences.Editor lp = Global.g_Preferences.edit();
			if( lp != null ) { lp.putInt( "Volume", m_nVolume ); lp.apply(); }
		}
		
		if( m_AudioMixingThread != null )
		{
			if( !m_bThreadKilled )
			{
				try {
					m_AudioMixingThread.join(3000);
				}catch( Exception e ) {
					e.printStackTrace();
				}
			}

			m_AudioMixingThread = null;
		}

		try {
			if( m_AudioTrack != null ) { try { m_AudioTrack.flush(); m_AudioTrack.stop(); } finally { m_AudioTrack.release(); m_AudioTrack = null; } }
		}catch( Exception e ) { }

		if( m_arrMixShortBuffer != null )
		{
			for( int ii=0; ii<1024; ii++ )
				m_arrMixShortBuffer[ii] = null;
			m_arrMixShortBuffer = null;
		}
	}
	
	/**
	 * After removing the queue, rescans for the highest remaining index; if no queues remain,
	 * m_nMaxIndex keeps its old value and the loop just skips empty slots.
	 */
	public void CloseChannel( int ch )
	{
		if( ch >= 1024 ) return;
		
		try {
			m_arrChannelInfo[ch] = null;
			
			if( m_AudioArrayList != null )
			{
				if( m_AudioArrayList[ch] != null ) 
				{
					synchronized( this ) {
						m_AudioArrayList[ch].clear();
						m_AudioArrayList[ch] = null;
						m_nChannels--;
					}
				}
			}
			
			synchronized( this )
			{
				for( int ii=0; ii<1024; ii++ )
				{
					if( m_AudioArrayList[ii] != null )
						m_nMaxIndex = ii;
				}
			}
		}catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	// the longer a channel's queue grows, the more samples are dropped from each incoming block
	public void PlayDecodedAudioData( int ch, byte []inputData, int nLen, int maxQueueSize )
	{
		if( ch >= 1024 ) return;
		
		if( m_bAudioEnable && m_AudioArrayList != null && m_AudioArrayList[ch] != null )
		{
			final int MINUS_COUNT = 4;
			
			// A queue already over the clear threshold is emptied before the new block goes in.
			if( m_AudioArrayList[ch].count( m_nSamplesSize ) > m_arrQUEUE_SIZE_OVERCLEAR[ch] )
				m_AudioArrayList[ch].clear();

			if( nLen > 0 ) m_AudioArrayList[ch].add( inputData, nLen, m_nRemoveDataCount[ch] );
			
			// The drop count moves up with depth: for example, 20 blocks exceeds the default 15,
			// giving at least 4; 30 gives at least 8 and over 50 gives 16.
			if( m_AudioArrayList[ch].count( m_nSamplesSize ) > m_arrQUEUE_SIZE_OVER3[ch] )
			{
				m_nRemoveDataCount[ch] = MINUS_COUNT * 4;
			}
			else if( m_AudioArrayList[ch].count( m_nSamplesSize ) > m_arrQUEUE_SIZE_OVER2[ch] )
			{
				if( m_nRemoveDataCount[ch]  < MINUS_COUNT * 2 )
					m_nRemoveDataCount[ch] = MINUS_COUNT * 2;
			}
			else if( m_AudioArrayList[ch].count( m_nSamplesSize ) > m_arrQUEUE_SIZE_OVER1[ch] )
			{
				if( m_nRemoveDataCount[ch] < MINUS_COUNT )
					m_nRemoveDataCount[ch] = MINUS_COUNT;
			}
		
			// The drop count resets only at the normal threshold or below, so with defaults a
			// queue at 12 blocks keeps dropping until it falls to 10.
			if( m_nRemoveDataCount[ch] > 0 && m_AudioArrayList[ch].count( m_nSamplesSize ) <= m_arrQUEUE_SIZE_NORMAL[ch] )
				m_nRemoveDataCount[ch] = 0;
		}
	}
	
	public int GetRemoveCount( int ch )
	{
		if( ch < 1024 && m_nRemoveDataCount != null )
			return m_nRemoveDataCount[ch];
		return 0;
	}
	
	public int GetCount( int ch )
	{
		if( ch < 1024 && m_AudioArrayList != null && m_AudioArrayList[ch] != null )
			return m_AudioArrayList[ch].count(m_nSamplesSize);
		return 0;
	}
	
	public void onPause() { StopPlay(); }

	/**
	 * Restarts playback only if m_bAudioPlayStart is set; Close clears it.
	 */
	public void onResume() { if( m_bAudioPlayStart ) StartPlay(); }
	
	public int GetAudioSessionId()
	{
		// Returns 0 while no track exists.
		if( m_AudioTrack == null ) return 0;
		return m_AudioTrack.getAudioSessionId();
	}

	public void Clear( int ch )
	{
		if( ch >= 1024 ) return;
		
		if( m_AudioArrayList != null && m_AudioArrayList[ch] != null )
		{
			VOALogger.error( "AudioMixer", "Clear", String.format("Mixer clear !!! (index = %d, count = %d)", ch, m_AudioArrayList[ch].count(m_nSamplesSize) ));
			m_AudioArrayList[ch].clear();
		}
	}
	
	public boolean IsRunning() { return m_bRunThread; }
	
	/**
	 * Clearing m_bAudioPlayStart first keeps onResume from restarting; afterwards the queue table
	 * is gone, so InitChannel and PlayDecodedAudioData no longer create or fill queues.
	 */
	public void Close()
	{
		if( StartupParam.m_bDebugMode ) VOALogger.info( "AudioMixer", "Close", "Close() called" );
		
		m_bAudioPlayStart = false;
		StopPlay();
		
		try {
			synchronized( this ) {
			if( m_AudioArrayList != null )
			{
				for( int ii=0; ii<1024; ii++ )
				{
					if( m_AudioArrayList[ii] != null ) 
					{
						m_AudioArrayList[ii].clear();
						m_AudioArrayList[ii] = null;
					}
				}
				m_AudioArrayList = null;
			}
			}
		}catch( Exception e ) { e.printStackTrace(); }
	}
}
