/*
 * Captures microphone PCM from an AudioRecord on a worker thread, or takes frames from a
 * media-capture playback callback instead, and sends each frame through AudioChannelSendProc. That
 * method encodes the frame natively and batches encoded frames with an AVHeader for the global
 * audio socket thread. The constructor picks sample rate and frame size from the global codec,
 * starts the native encoder, and creates the recorder and any available platform echo, noise and
 * gain effects. StartRecord and StopRecord run and join the record thread; SetMediaCapture
 * switches between the two sources. The encoder is guarded by synchronized(this), the merge buffer
 * fills across calls, and after Close both StartRecord and AudioChannelSendProc return false.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.Network.AVHeader;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioInputThread 
{
	public  static	AudioInputThread		m_AudioInputThread		= null;
	/**
	 * Number of encoded frames collected into one network packet; it also sizes the merge buffer,
	 * and the default of 1 sends every frame on its own.
	 */
	public  static  short					m_nMergeCount			= 1;
	
	public  ChannelLayout                   m_ChannelLayout			= null;	
	/**
	 * Stays -1 until SetAudioIndex; while it is negative, frames are not encoded and the meter
	 * shows zero.
	 */
	public	short							m_nAudioIndex			= -1;
	public 	boolean							m_bShowFPS				= false;
	/**
	 * onResume restarts recording only when this is true; Close clears it.
	 */
	public  boolean							m_bAudioRecordStart		= false;
	
	private AudioVolumeMeter				m_VolumeLevel			= new AudioVolumeMeter();
	private MediaPlaybackCallback			m_pMediaPlaybackCallback= null;
	
	@SuppressLint("NewApi")
	private AcousticEchoCanceler			m_EchoCanceler			= null;
	
	@SuppressLint("NewApi")
    private NoiseSuppressor					m_NoiseSuppressor		= null;
    
    @SuppressLint("NewApi")
	private AutomaticGainControl			m_GainControl			= null;
	
	private AudioRecordThread				m_AudioRecordThread		= null;
	private AudioRecord						m_pAudioRecord			= null;
	private AVHeader						m_AVHeader				= new AVHeader(false);
	
	/**
	 * Allocated by SetOscDisplay at half the frame's byte size, one short per 16-bit sample.
	 */
	private	short[]							m_btMixShortBuffer		= null;
	
	private byte[]							m_btRecordBuffer		= null;
	private byte[]							m_btEncodeBuffer		= null;
	private byte[]							m_btMergeBuffer			= null;
	/**
	 * One-element array so the native encoder can hand back the frame's volume; it is read as a
	 * percentage when the header peak is computed.
	 */
	private short[]							m_nVolume				= new short[]{0};

	/**
	 * True while no record thread runs; the thread sets it on exit, and StopRecord joins only when
	 * it is false.
	 */
	private boolean							m_bThreadKilled			= true;
	/**
	 * Volatile because StopRecord writes it on the caller's thread while the record loop reads it.
	 */
	private volatile boolean				m_bAudioRecording		= false;
	/**
	 * Cleared while SetUseVRB rebuilds the encoder and by Close, so no frame is encoded during
	 * those windows.
	 */
	private boolean							m_bInitAudioEncoder		= false;
	
	private	int								m_nMergeSize			= 0;
	private int								m_nMergeIndex			= 0;
	/**
	 * Frames are sent only while this handle is positive.
	 */
	private int								m_nTextSockH			= 0;
	/**
	 * Timestamp of the latest frame, written by the record loop or by the playback callback.
	 */
	private long							m_dwCurrentTick			= 0;
	
	private boolean							m_bOscDisplay			= false;

	@SuppressLint("NewApi")
	public AudioInputThread()
	{
		// Example for the default branch: 640 bytes is 320 16-bit samples, which is 20 ms at 16000
		// Hz.
		switch( Global.g_nAudioCodec )
        {
	        case Define.CODEC_TYPE_OPUS_NB	:
	        	Global.g_nEncSAMPLERATE = Define.AUDIO_SAMPLERATE8;
	        	Global.g_nEncInBUFSIZE	=  Define.AUDIO_BUFSIZE8;
	        	break;
	        	
	        case Define.CODEC_TYPE_SPEEX_NB	:
	        	Global.g_nEncSAMPLERATE = Define.AUDIO_SAMPLERATE8;
	        	Global.g_nEncInBUFSIZE	=  Define.AUDIO_BUFSIZE8;
	        	break;
	        	
	        case Define.CODEC_TYPE_SPEEX_UWB	:
	        	Global.g_nEncSAMPLERATE = Define.AUDIO_SAMPLERATE32;
	        	Global.g_nEncInBUFSIZE	= Define.AUDIO_BUFSIZE32;
	        	break;
	        	
	        case Define.CODEC_TYPE_OPUS_UWB	:
    			Global.g_nEncSAMPLERATE = Define.AUDIO_SAMPLERATE24;
    	    	Global.g_nEncInBUFSIZE	=  Define.AUDIO_BUFSIZE24;
    	    	break;
    	    	
	        case Define.CODEC_TYPE_OPUS_FB	:
    			Global.g_nEncSAMPLERATE = Define.AUDIO_SAMPLERATE48;
    	    	Global.g_nEncInBUFSIZE	= Define.AUDIO_BUFSIZE48;
    	    	break;    	    	
    	    	
	        default	:
	        	Global.g_nEncSAMPLERATE = 16000;
	        	Global.g_nEncInBUFSIZE	=  640;
	        	break;
        }
        
		// The encoded output limit equals the input frame size, and encodings that reach it are
		// discarded.
		Global.g_nEncMaxBUFSIZE 	= Global.g_nEncInBUFSIZE;
		Native.initAudioEncoder( Global.g_nAudioCodec, StartupParam.m_bUseAudioVBR, StartupParam.m_nSpeexMaxVBR );
		m_bInitAudioEncoder	= true;
		
		m_btEncodeBuffer	= new byte[Global.g_nEncMaxBUFSIZE+1];
		m_btMergeBuffer		= new byte[Global.g_nEncMaxBUFSIZE * m_nMergeCount];
        
        try
        {
        	// The recorder buffer is the platform minimum for mono 16-bit at the encoder rate;
        	// reads always take exactly one frame.
        	int nMinSize = AudioRecord.getMinBufferSize(Global.g_nEncSAMPLERATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        	
        	m_pAudioRecord = new AudioRecord( Global.g_nInputStreamType, Global.g_nEncSAMPLERATE, 
        								  	  AudioFormat.CHANNEL_IN_MONO, 
        								  	  AudioFormat.ENCODING_PCM_16BIT, nMinSize);

            // The effects attach through the recorder's session id, which needs API 16 or later.
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )
            {
            	int nAudioId = m_pAudioRecord.getAudioSessionId();
            	
                if( AcousticEchoCanceler.isAvailable() )
                {
                	m_EchoCanceler = AcousticEchoCanceler.create( nAudioId );
    	    	    if( m_EchoCanceler != null ) 
    				{
    	    	    	// Each effect is created whenever the device offers it but enabled only
    	    	    	// per its global flag, so the Set*Enabled methods can toggle it later.
    	    	    	m_EchoCanceler.setEnabled( Global.g_bUseAndroidAEC ); 
    					VOALogger.error( "AudioInputThread", "AudioInputThread", String.format("EchoCanceler isAvailable: %s (%d)", m_EchoCanceler.getEnabled() ? "yes" : "no", nAudioId) );
    				}
                }

                if( NoiseSuppressor.isAvailable() )
                {
                	m_NoiseSuppressor = NoiseSuppressor.create( nAudioId );
        		    if ( m_NoiseSuppressor != null ) 
    				{
        		    	m_NoiseSuppressor.setEnabled( Global.g_bUseAndroidNS );
        		    	VOALogger.error( "AudioInputThread", "AudioInputThread", String.format("NoiseSuppressor isAvailable: %s (%d)", m_NoiseSuppressor.getEnabled() ? "yes" : "no", nAudioId) );
    				}
                }
                
                if( AutomaticGainControl.isAvailable() )
                {
                	m_GainControl = AutomaticGainControl.create( nAudioId );
    	    	    if ( m_GainControl != null )
    				{
    	    	    	m_GainControl.setEnabled( Global.g_bUseAndroidAGC );
    					VOALogger.error( "AudioInputThread", "AudioInputThread", String.format("AutomaticGainControl isAvailable: %s (%d)", m_GainControl.getEnabled() ? "yes" : "no", nAudioId) );                
    				}
                }                
            }
            
            // Allocated last inside the try, so if the recorder cannot be built this stays null
            // and StartRecord refuses to start.
            m_btRecordBuffer = new byte[Global.g_nEncInBUFSIZE+1];
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
		}		
	}
	
	/**
	 * Returns false only when the encoder is unavailable or an exception occurs, which makes the
	 * record loop sleep 2 ms. Muted, unauthorized, wrong-size or unindexed frames still return
	 * true after the meter is zeroed.
	 */
	public boolean AudioChannelSendProc( byte[] btData, int nSize, long lTimeStamp )
	{
		int nEncLen = 0;

		if( m_btEncodeBuffer == null || !m_bInitAudioEncoder )
			return false;
		
		try
		{
			if( 	  Global.g_bAudioInputMute 		  ||
					  Global.g_bAudioInputMuteAll	  ||
					!Global.g_bAuthority			  ||
					 nSize != Global.g_nEncInBUFSIZE ||
					 m_nAudioIndex < 0 				)
			{
				if( m_ChannelLayout != null )
					m_VolumeLevel.CalculateAudioVolume( m_ChannelLayout, 0 );
			}
			else
			{
				// Shares the lock with SetUseVRB so the encoder is never closed mid-encode; the
				// flag is checked again inside the lock because it may have changed.
				synchronized( this )
				{
					if( m_bInitAudioEncoder )
						nEncLen = Native.encodeAudioData( btData, (short)nSize, m_btEncodeBuffer, m_nVolume );
				}
	
				if( nEncLen > 0							&&
					nEncLen < Global.g_nEncMaxBUFSIZE	&&
					m_nTextSockH > 0					)
				{
					// While the screen recorder runs, the raw PCM, not the encoded data, goes to
					// the mixer under the recorder's index.
					if( Global.g_pAudioMixer != null )
					{		
						if( Global.g_pScreenRecorder != null &&
							Global.g_pScreenRecorder.IsRecording() )
						{
							Global.g_pAudioMixer.PlayDecodedAudioData( Global.g_pScreenRecorder.GetIndex(), btData, nSize, m_nVolume[0] );
						}
					}

					// Packets are sent only when more than one channel is open; the meter below is
					// still updated otherwise.
					if( Global.g_pSocketAudioThread != null && Global.g_nCurrChannelNum > 1 )
					{
						// each merged packet is prefixed with its one-byte length
						m_btMergeBuffer[m_nMergeSize] = (byte)nEncLen; m_nMergeSize++; System.arraycopy( m_btEncodeBuffer, 0, m_btMergeBuffer, m_nMergeSize, nEncLen );
						m_nMergeSize += nEncLen;
						m_nMergeIndex++;
						
						// Example: with a count of 2 and frames of 38 and 40 bytes, nDataSize is
						// 1+38+1+40 = 80 and cPacketCount is 2.
						if( m_nMergeIndex == m_nMergeCount )
						{
							m_AVHeader.nTextSockH		= m_nTextSockH;
							// Scales the percentage to a 16-bit peak: a volume of 50 gives
							// 50*32767/100 = 16383.
							m_AVHeader.nPeakValue		= m_nVolume[0] * 32767 / 100;
							m_AVHeader.nDataSize		= m_nMergeSize;
							// The index goes on the wire one-based.
							m_AVHeader.cIndex			= (short)(m_nAudioIndex+1);
							m_AVHeader.cPacketCount		= (short)m_nMergeIndex;
							m_AVHeader.lTimeStamp		= lTimeStamp;
							m_AVHeader.nCodecSubType	= Global.g_nAudioCodec;
							
							Global.g_pSocketAudioThread.SendData( m_btMergeBuffer, m_nMergeSize, m_AVHeader );
							
							// The statistics add 16 bytes on top of each packet's payload.
							if( Global.g_bShowFPS || m_bShowFPS ) Global.g_ulASendDataSize += (m_nMergeSize + 16);
							
							// Reset only after a send, so partial batches carry over to the next
							// call.
							m_nMergeIndex = 0;
							m_nMergeSize  = 0;
						}
					}
					
					if( m_ChannelLayout != null )
					{
						m_VolumeLevel.CalculateAudioVolume( m_ChannelLayout, m_nVolume[0] );
						if( m_ChannelLayout.m_VolumeIndicator != null )
							m_ChannelLayout.m_VolumeIndicator.setVolume( m_nVolume[0] );
					}
	
					if( m_bOscDisplay )
					{
						// Converts little-endian PCM bytes to samples; get fills the whole array,
						// e.g. 320 shorts from a 640-byte frame.
						ByteBuffer.wrap( btData ).order( ByteOrder.LITTLE_ENDIAN ).asShortBuffer().get( m_btMixShortBuffer ); 
					}
				}
			}
		}
		catch( Exception e )
		{
			 e.printStackTrace();
			 return false;
		}
        
		return true;
	}
	
	/**
	 * Falls back to the global tick only when no frame has set a timestamp yet.
	 */
	public long GetCurrentTick()
	{
		if( m_dwCurrentTick == 0 )
			m_dwCurrentTick = Global.GetTickCount();
		
		return m_dwCurrentTick;
	}
	
	/**
	 * Setting a positive handle and a non-negative index is what enables encoding and sending.
	 */
	public 	void SetAudioIndex( int nTextSockH, short nAudioIndex )
	{
		m_nTextSockH	= nTextSockH;
		m_nAudioIndex	= nAudioIndex;
		Global.g_nMyAudioIndex = nAudioIndex;
	}
	
	/**
	 * True stops the microphone and feeds media frames through the callback; false detaches the
	 * callback and tries StartRecord, which may still refuse.
	 */
	public  void SetMediaCapture( boolean bMediaCapture )
	{
		if( bMediaCapture )
		{
			StopRecord();
			
			if( m_pMediaPlaybackCallback == null )
				m_pMediaPlaybackCallback = new MediaPlaybackCallback( this );
			
			if( Global.g_pMediaCapture != null )
				Global.g_pMediaCapture.setPlaybackCallback( m_pMediaPlaybackCallback );	
		}
		else
		{
			if( Global.g_pMediaCapture != null )
				Global.g_pMediaCapture.setPlaybackCallback( null );	
			
			StartRecord();
		}
	}
	
	/**
	 * Only updates the meter; the encoder and the header are not affected.
	 */
	public  void SetVolume( int nVolume )
	{
		if( m_ChannelLayout != null )
			m_VolumeLevel.CalculateAudioVolume( m_ChannelLayout, nVolume );
	}
	
	/**
	 * The toast reports the state the effect actually reached, which may differ from bEnable.
	 */
	@SuppressLint("NewApi")
	public  void SetEchoCancelerEnabled( boolean bEnable )
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )
		{
	        if( m_EchoCanceler != null && AcousticEchoCanceler.isAvailable() )
	        {
	        	m_EchoCanceler.setEnabled( bEnable );
			    Global.getMainActivity().toastMsgInformation( "Acoustic Echo Canceler : " + (m_EchoCanceler.getEnabled() ? "ON" : "OFF") );
		    }
	    }
	}
	
	@SuppressLint("NewApi")
	public  void SetNoiseSuppressorEnabled( boolean bEnable )
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )
		{
	        if( m_NoiseSuppressor != null && NoiseSuppressor.isAvailable() )
	        {
	        		m_NoiseSuppressor.setEnabled( bEnable );
	        		Global.getMainActivity().toastMsgInformation( "Noise Suppressor : " + (m_NoiseSuppressor.getEnabled() ? "ON" : "OFF") );
		    }
	    }
	}
	
	@SuppressLint("NewApi")
	public  void SetGainControlEnabled( boolean bEnable )
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )
		{
	        if( m_GainControl != null && AutomaticGainControl.isAvailable() )
	        {
	        		m_GainControl.setEnabled( bEnable );
			    	Global.getMainActivity().toastMsgInformation( "Automatic Gain Control : " + (m_GainControl.getEnabled() ? "ON" : "OFF") );
		    }
	    }
	}
	
	/**
	 * Returns false below API 16 or when the effect was never created.
	 */
	@SuppressLint("NewApi")
	public  boolean GetEchoCancelerEnabled()
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )
		{
	        if( m_EchoCanceler != null && AcousticEchoCanceler.isAvailable() )
	        {
	        	return m_EchoCanceler.getEnabled();
		    }
	    }
		
		return false;		
	}
	
	@SuppressLint("NewApi")
	public  boolean GetNoiseSuppressorEnabled()
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )
		{
	        if( m_NoiseSuppressor != null && NoiseSuppressor.isAvailable() )
	        {
	        	return m_NoiseSuppressor.getEnabled();
		    }
	    }
		
		return false;		
	}
	
	@SuppressLint("NewApi")
	public  boolean GetGainControlEnabled()
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )
		{
	        if( m_GainControl != null && AutomaticGainControl.isAvailable() )
	        {
	        	return m_GainControl.getEnabled();
		    }
	    }
		
		return false;		
	}
	
	public short[] GetOscShortBuffer()
	{
		return m_btMixShortBuffer;
	}
	
	/**
	 * The buffer is allocated once and kept when the display is turned off.
	 */
	public  void SetOscDisplay( boolean bOscDisplay )
	{
		m_bOscDisplay = bOscDisplay;
		
		if( bOscDisplay && m_btMixShortBuffer == null ) 
		{
			m_btMixShortBuffer = new short[Global.g_nEncInBUFSIZE/2];
		}
	}
	
	/**
	 * Returns -1 below API 16.
	 */
	@SuppressLint("NewApi")
	public  int GetAudioSessionId()
	{
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ) 
			return m_pAudioRecord.getAudioSessionId();
		
		return -1;
	}
	
	/**
	 * Rebuilds the encoder only when the VBR setting actually changes; a frame being encoded at
	 * the time waits on the lock.
	 */
	public  void SetUseVRB( boolean bUseVBR )
	{
		if( bUseVBR != StartupParam.m_bUseAudioVBR ) 
		{
			synchronized( this )
			{
				m_bInitAudioEncoder = false;
				Native.closeAudioEncoder();
				StartupParam.m_bUseAudioVBR = bUseVBR;
				Native.initAudioEncoder( Global.g_nAudioCodec, StartupParam.m_bUseAudioVBR, StartupParam.m_nSpeexMaxVBR );
				m_bInitAudioEncoder	= true;
			}
		}
	}
	
	public  void ClearAudioVolume()
	{
		if( m_ChannelLayout != null )
			m_VolumeLevel.ClearAudioVolume( m_ChannelLayout );
	}
	
	public 	boolean IsAudioRecording()
	{
		return  m_bAudioRecording;
	}
				
	/**
	 * Stops capture but leaves m_bAudioRecordStart alone, so onResume can restart it.
	 */
	public 	void onPause()
	{
		StopRecord();
	}
	
	public 	void onResume()
	{
		if( m_bAudioRecordStart )
			StartRecord();
	}
	
	/**
	 * The thread is stopped first so it no longer reads from a recorder that is being released;
	 * the encoder is closed after the try, so this runs even if a release throws.
	 */
	@SuppressLint("NewApi")
	public	void Close()
	{
		if( StartupParam.m_bDebugMode )
			VOALogger.info( "AudioInputThread", "Close", "Close() called" );

		try
		{	
			m_bAudioRecordStart = false;
			StopRecord();

	        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )
	        {
	        	if( m_EchoCanceler != null ) 
				{
					if( m_EchoCanceler.getEnabled() )
						m_EchoCanceler.setEnabled( false ); 
					m_EchoCanceler.release();
					m_EchoCanceler = null;
				}                
				
				if( m_NoiseSuppressor != null ) 
				{
					if( m_NoiseSuppressor.getEnabled() )
						m_NoiseSuppressor.setEnabled( false ); 
					m_NoiseSuppressor.release();
					m_NoiseSuppressor = null;
				}                
				
				if( m_GainControl != null ) 
				{
					if( m_GainControl.getEnabled() )
						m_GainControl.setEnabled( false );
					m_GainControl.release();
					m_GainControl = null;
				}                
	        }
	        
	        if( m_pAudioRecord != null )
			{
				if( m_pAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED )
					m_pAudioRecord.stop();
				
				m_pAudioRecord.release(); m_pAudioRecord  = null;
			}	
	        
	        m_btRecordBuffer 	= null;
	        m_btMergeBuffer 	= null;
	        m_btMixShortBuffer  = null;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}	

		m_bInitAudioEncoder = false;
		Native.closeAudioEncoder();	
	}
	
	/**
	 * The flags are set before the thread starts so its loop sees recording as active; an
	 * observer, disabled mic capture or a recorder that failed to build means false.
	 */
	public  boolean StartRecord()
	{
		if( m_pAudioRecord != null 	  		 &&
			m_btRecordBuffer != null 		 &&
			!m_bAudioRecording 		 		 && 
			Global.g_bMicCapture		     &&
			!StartupParam.m_bObserverMode	)
		{
			try
			{
				m_bThreadKilled	 = false;
				m_bAudioRecording = true;
				m_AudioRecordThread = new AudioRecordThread();
				m_AudioRecordThread.start();
				VOALogger.error( "AudioInputThread", "StartRecord", "Audio record start !!!" );
				
				return true;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		return false;
	}
	
	/**
	 * Clearing the flag ends the loop after its current read; the join waits at most 5 s, and the
	 * thread reference is dropped either way.
	 */
	public 	void StopRecord()
	{
		if( !m_bAudioRecording )  
			return;
		
		try 
		{ 
			m_bAudioRecording = false;
			if( m_AudioRecordThread != null )
			{
				if( !m_bThreadKilled )
				{
					try 
					{
						m_AudioRecordThread.join( 5000 );
					} 
					catch( Exception e ) {}
				}
				m_AudioRecordThread = null;
			}
			
			VOALogger.error( "AudioInputThread", "StopRecord", "Audio record stop !!!" );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	class MediaPlaybackCallback implements MediaCapture.PlaybackCallback
	{
	    AudioInputThread m_AudioInputThread	= null;
	    
	    public MediaPlaybackCallback( AudioInputThread pAudioInputThread )
	    {
	    	m_AudioInputThread = pAudioInputThread;
	    }

	    /**
	     * Stores the frame timestamp as the current tick before sending; the result is ignored, so
	     * failures are not retried.
	     */
	    public void onPlaybackFrame( byte[] btData, int nSize, long lTimeStamp )
	    {
	    	m_dwCurrentTick = lTimeStamp;
	    	m_AudioInputThread.AudioChannelSendProc( btData, nSize, lTimeStamp );
	    }
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    class AudioRecordThread extends Thread
    {
    	/**
    	 * Runs until recording is cleared or the app wants to close, and stops the recorder when
    	 * it leaves the loop. m_bThreadKilled is set at the end even after an exception.
    	 */
    	@Override
		public	void	run()
    	{
    		if( Global.g_bChangeThreadPrioty )
    			android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_URGENT_AUDIO );
    		
    		try 
    		{	
    			if( m_pAudioRecord != null ) m_pAudioRecord.startRecording();
    			
    			while( m_bAudioRecording && m_pAudioRecord != null && !Global.g_bWantClose )
    			{
					m_dwCurrentTick = Global.GetTickCount();
					// Checked again each pass because Close may null these fields while the loop
					// runs.
					if( m_pAudioRecord == null || m_btRecordBuffer == null )
						break;
					
					int nReadSize = m_pAudioRecord.read( m_btRecordBuffer, 0, Global.g_nEncInBUFSIZE );
					// Short or negative reads are dropped, and the flag is checked again because
					// StopRecord may clear it during a blocking read.
					if( m_bAudioRecording && nReadSize == Global.g_nEncInBUFSIZE )
					{
						if( !AudioChannelSendProc( m_btRecordBuffer, Global.g_nEncInBUFSIZE, m_dwCurrentTick ) )
	    					Utility.Sleep( this, 2 );
					}
    			}
    			
    			if( m_pAudioRecord != null )
    			{
	    			synchronized( m_pAudioRecord )
					{ 
	    				m_pAudioRecord.stop();
					}
    			}
    		} 
    		catch( Exception e ) 
    		{
    			e.printStackTrace();
    		}
    		
    		m_bThreadKilled	= true;
    		
    		if( StartupParam.m_bDebugMode )
    			VOALogger.info( "AudioRecordThread", "Thread", "Terminated..." );
    	}
    }    
}
