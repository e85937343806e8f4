/*
 * Records the device screen and the mixed call audio into a timestamped MP4 file. The constructor
 * sizes the recording to the screen's aspect ratio. Prepare asks the user for capture consent, and
 * OnResult turns a granted result into Start. Start builds an H.264 encoder fed by a mirroring
 * virtual display, an AAC encoder and a muxer, then launches one worker thread per encoder. Audio
 * enters through SetMixedAudioData into a ring buffer that the audio thread drains. Both threads
 * write to the shared muxer through plain fields (the start flag, the track indices, the
 * muxer-started flag), and Stop waits for them before releasing the codecs, display, projection
 * and muxer.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.VideoOfficeActivity;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder extends Thread {

	/**
	 * Stays null when the constructor returns early on an old OS, so Prepare then returns false.
	 */
	private MediaProjectionManager m_ProjectionManager = null;
	private MediaProjection m_MediaProjection = null;
	
	private VirtualDisplay m_VirtualDisplay = null;
	private MediaCodec m_VideoEncoder = null;
	private MediaCodec m_AudioEncoder = null;
	private MediaMuxer m_MediaMuxer   = null;

	private VideoPrcsThread m_VideoPrcsThread;
	private AudioPrcsThread m_AudioPrcsThread;
	private DataRingBuffer  m_AudioRingBuffer = null;


	private String m_strVideoCodecMime = MediaFormat.MIMETYPE_VIDEO_AVC;   // H.264 Advanced Video
	private int m_nVideoTrackIndex = -1;
	private int m_nAudioTrackIndex = -1;
	/**
	 * Each worker sets its flag as it exits, and Stop skips the join for a thread that has already
	 * finished.
	 */
	private boolean m_bVThreadKilled = false;
	private boolean m_bAThreadKilled = false;
	/**
	 * Set only by the video thread, once both tracks exist and a key frame arrives. The audio
	 * thread reads it to decide whether to write.
	 */
	private boolean m_bMuxerStarted = false;

	/**
	 * Defaults only: the constructor replaces width and height with the scaled screen size.
	 */
	private int m_nRecordWidth = 1280;
	private int m_nRecordHeight = 720;
	/**
	 * Passed as the virtual display's density.
	 */
	private int m_nScreenDensity = 320;

	/**
	 * Mixer channel taken from Global.g_pVideoMain in Start, and used to open and close the mixer
	 * channel.
	 */
	private short m_nIndex = 0;
	
	/**
	 * Loop condition of both worker threads; Start sets it before they run and Stop clears it.
	 */
	private boolean m_bStartRecord = false;

	@SuppressWarnings("ResourceType")
	public ScreenRecorder(VideoOfficeActivity activity) {

		// Check os ver
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		
		m_ProjectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

		// Filled by SetMixedAudioData and emptied by the audio thread.
		m_AudioRingBuffer = new DataRingBuffer(Global.g_nDecBUFSIZE, 5, 0);
		
		Display           display     = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics    metrics     = new DisplayMetrics();
		display.getMetrics(metrics);
		
		int realWidth  = metrics.widthPixels;
		int realHeight = metrics.heightPixels;

		// If the reflective call fails, the sizes from getMetrics are kept.
		try {
			// Note that your invocation could throw an
			// IllegalAccessException if the method you're calling does
			// not have public access or if it's in a class that's not
			// public.
			realWidth  = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
			realHeight = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
			
		} catch (Exception e) {
		}

		// Runs after the raw-size attempt, so when getRealSize succeeds its values win.
		try {
			Point screenSize = new Point();

			Display.class.getMethod("getRealSize", Point.class).invoke(display, screenSize);

			realWidth  = screenSize.x;
			realHeight = screenSize.y;

		} catch (Exception e) {
		}
		
		// Keep the screen aspect ratio with the longer side at the record width
		float fRatio   = (float)Math.max(realWidth, realHeight) / (float)m_nRecordWidth;
		// Both sides are made even, as encoders need. For example, a 1920x1080 screen gives fRatio
		// 1.5 and 1280x720; a portrait 1080x2400 screen gives 1.875 and 576x1280.
		m_nRecordWidth  = (int)((float)realWidth / fRatio) & ~1;
		m_nRecordHeight = (int)((float)realHeight / fRatio) & ~1;
	}

	/**
	 * Consent comes back as an activity result under REQ_CODE_PICK_SCREENRECORD, which OnResult
	 * consumes.
	 */
	public boolean Prepare(VideoOfficeActivity activity) {

		VOALogger.debug("ScreenRecorder", "Prepare", "Prepare called.");
		if (m_ProjectionManager != null) {
			activity.startActivityForResult(m_ProjectionManager.createScreenCaptureIntent(),
					VideoOfficeActivity.REQ_CODE_PICK_SCREENRECORD);
			return true;
		}

		return false;
	}

	public void SetMixedAudioData(byte[] pMixedData, int nDataLen) {
		
		// Mixed audio is dropped unless a recording is running, so the buffer holds only data from
		// the current session.
		if (Global.g_bWantClose == true
			|| m_bStartRecord == false) {
			return;
		}
		
		m_AudioRingBuffer.add(pMixedData, nDataLen, false);
	}

	public short GetIndex() {
		return m_nIndex;
	}
	
	public boolean IsRecording() {
		return m_bStartRecord;
	}
	
	
	/**
	 *
	 * @param resultCode	result code
	 * @param data			the data for capture
	 */
	public void OnResult(int resultCode, Intent data) {

		VOALogger.debug("ScreenRecorder", "OnResult", "OnResult called.");

		// The platform returns null for a result other than RESULT_OK, so a refused request starts
		// nothing.
		m_MediaProjection = m_ProjectionManager.getMediaProjection(resultCode, data);
		if (m_MediaProjection != null) {
			Start();
		}
	}


	@SuppressLint("DefaultLocale")
	private boolean Start() {

		VOALogger.debug("ScreenRecorder", "Start", "Record start...");

		// Check os ver
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}

		// A second start while recording is refused, so there is never more than one pair of
		// worker threads.
		if (m_bStartRecord == true) {
			return false;
		}

		try {

			// The file name is the local time to the second, in the given pattern.
			SimpleDateFormat sdf          = new SimpleDateFormat("yyyyMMddHHmmss");
			String           strFileName  = sdf.format(new Date());
			String           strFilePath  = String.format("%s/%s.mp4", StorageInfo.GetRecordDirectory(true), strFileName);

			MediaFormat videoFormat = MediaFormat
										.createVideoFormat(
												m_strVideoCodecMime,
												m_nRecordWidth, m_nRecordHeight
										);

			// At 15 fps with a 10 s I-frame interval, a key frame comes about every 150 frames.
			videoFormat.setInteger(MediaFormat.KEY_BIT_RATE,
					3000000);    // bits per second
			videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
			// A Surface color format means frames come from the input surface, not from queued
			// buffers.
			videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
					10);     // seconds between I-frames

			m_VideoEncoder = MediaCodec.createEncoderByType(m_strVideoCodecMime);
			m_VideoEncoder.configure(videoFormat,
					null,
					null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);

			// The input surface must be created after configure and before start.
			Surface surface = m_VideoEncoder.createInputSurface();

			// Auto-mirror renders the screen into the encoder's surface at the scaled record size.
			m_VirtualDisplay = m_MediaProjection.createVirtualDisplay("ScreenRecorder",
					m_nRecordWidth,
					m_nRecordHeight,
					m_nScreenDensity,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					surface,
					null,
					null);

			// Mono AAC-LC at 96 kbps, at the sample rate in Global.g_nDecSAMPLERATE.
			MediaFormat audioFormat = new MediaFormat();
			audioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
			audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
					MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, Global.g_nDecSAMPLERATE);
			audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);

			m_AudioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			m_AudioEncoder.configure(audioFormat,
					null,
					null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);


			// Media Muxer
			m_MediaMuxer = new MediaMuxer(
					strFilePath,
					MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);


			// Get mixer channel
			m_nIndex     = (short)Global.g_pVideoMain.GetIndex();
			// A negative index returns false before either encoder or thread starts.
			if (((int)m_nIndex) < 0) {
				return false;
			}
			
			if (Global.g_pAudioMixer != null) {
				Global.g_pAudioMixer.InitChannel(null, m_nIndex);
			}
			
			
			// Start encoder and capture
			m_bStartRecord = true;
			m_bVThreadKilled = false;
			m_bAThreadKilled = false;

			// The encoder must be started before its thread dequeues, or dequeue calls throw
			// IllegalStateException.
			if (m_AudioEncoder != null) {
				m_AudioEncoder.start();
			}

			// A finished thread cannot be started again, so each recording gets new ones.
			m_AudioPrcsThread = new AudioPrcsThread();
			m_AudioPrcsThread.start();

			if (m_VideoEncoder != null) {
				m_VideoEncoder.start();
			}

			m_VideoPrcsThread = new VideoPrcsThread();
			m_VideoPrcsThread.start();

			return true;

		} catch (Exception e) {
			// Encoders are released here only if the failure came before recording began; once it
			// has begun, Stop owns them.
			e.printStackTrace();
			// Stop releases them only once recording has started.
			if (!m_bStartRecord) {
				if (m_VideoEncoder != null) { m_VideoEncoder.release(); m_VideoEncoder = null; }
				if (m_AudioEncoder != null) { m_AudioEncoder.release(); m_AudioEncoder = null; }
			}
		}

		return false;
	}


	@SuppressLint("NewApi")
	public void Stop() {

		VOALogger.debug("ScreenRecorder", "Stop", "Record stop.");
		// A no-op unless a recording is running.
		if (m_bStartRecord == false) {
			return;
		}

		// Clearing the flag ends both worker loops after their current dequeue wait.
		m_bStartRecord = false;

		// Delete audio mixer
		if (Global.g_pAudioMixer != null) {
			Global.g_pAudioMixer.CloseChannel(m_nIndex);
		}

		// Wait for thread kill
		if (m_VideoPrcsThread != null && m_bVThreadKilled == false) {
			// Waits up to 3 s per thread, so the codecs are not stopped while a thread may still
			// be dequeuing from them.
			try { m_VideoPrcsThread.join(3000); } catch (Exception e) { e.printStackTrace(); }
		}

		if (m_AudioPrcsThread != null && m_bAThreadKilled == false) {
			try { m_AudioPrcsThread.join(3000); } catch (Exception e) { e.printStackTrace(); }
		}


		try {
			if (m_VideoEncoder != null) {
				// Release sits in finally, so it runs even when stop throws.
				try {
					m_VideoEncoder.stop();
				} finally {
					m_VideoEncoder.release();
				}
				m_VideoEncoder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			if (m_AudioEncoder != null) {
				try {
					m_AudioEncoder.stop();
				} finally {
					m_AudioEncoder.release();
				}
				m_AudioEncoder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			if (m_VirtualDisplay != null) {
				m_VirtualDisplay.release();
				m_VirtualDisplay = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			if (m_MediaProjection != null) {
				m_MediaProjection.stop();
				m_MediaProjection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			// The muxer is stopped and released only if it was started; stopping it finishes the
			// MP4 file.
			if (m_MediaMuxer != null && m_bMuxerStarted) {
				m_MediaMuxer.stop();
				m_MediaMuxer.release();
				m_MediaMuxer = null;
				m_bMuxerStarted = false;
			}

			// Reset so the next recording's threads add fresh tracks to the new muxer.
			m_nVideoTrackIndex = -1;
			m_nAudioTrackIndex = -1;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drains encoded video from the encoder into the muxer and starts the muxer when ready.
	 */
	class VideoPrcsThread extends Thread {

		@SuppressLint("NewApi")
		@Override
		public void run() {

			int                     outputBufferIndex   = -1;
			MediaFormat             outputFormat        = null;
			boolean                 bKeyFrame           = false;
			ByteBuffer[]            vByteBufferArray    = null;
			ByteBuffer              vByteBuffer         = null;
			MediaCodec.BufferInfo   vBufferInfo         = new MediaCodec.BufferInfo();

			// Check os ver
			int nSDKVer = Build.VERSION.SDK_INT;

			if (nSDKVer < Build.VERSION_CODES.LOLLIPOP) {
				m_VideoEncoder.getOutputBuffers();
			}

			while (m_bStartRecord == true && Global.g_bWantClose == false) {
				// The 10 ms timeout lets the loop recheck the stop and close flags while no frame
				// is ready.
				outputBufferIndex = m_VideoEncoder.dequeueOutputBuffer(vBufferInfo, 10000);
				if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					continue;
				}else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					vByteBufferArray = m_VideoEncoder.getOutputBuffers();
				}else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

					outputFormat = m_VideoEncoder.getOutputFormat();

					// The format change carries the codec setup data. The track is added only once
					// per recording.
					if (m_nVideoTrackIndex < 0) {
						m_nVideoTrackIndex = m_MediaMuxer.addTrack(outputFormat);
					}
				} else {

					if (nSDKVer >= Build.VERSION_CODES.LOLLIPOP) {
						vByteBuffer = m_VideoEncoder.getOutputBuffer(outputBufferIndex);
						bKeyFrame = ((vBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
					} else {
						vByteBuffer = vByteBufferArray[outputBufferIndex];
						bKeyFrame = ((vBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
					}

					if (vByteBuffer != null) {

						// Position and limit narrow the buffer to exactly the encoded payload.
						if (vBufferInfo.offset > 0) {
							vByteBuffer.position(vBufferInfo.offset);
						}

						vByteBuffer.limit(vBufferInfo.offset + vBufferInfo.size);

						if (m_bMuxerStarted == false) {
							// The muxer starts once both tracks are added and a key frame is available.
							if (m_nVideoTrackIndex >= 0 && m_nAudioTrackIndex >= 0 && bKeyFrame) {
								m_MediaMuxer.start();
								m_bMuxerStarted = true;
							}
						}

						if (m_bStartRecord && m_MediaMuxer != null && m_bMuxerStarted) {
							// The encoder timestamp is replaced with the current time in
							// microseconds, on the same clock as the audio thread. For example, a
							// nanoTime of 5,000,000,000 gives 5,000,000 µs.
							vBufferInfo.presentationTimeUs = System.nanoTime() / 1000L;
							if (m_nVideoTrackIndex >= 0) {
								m_MediaMuxer.writeSampleData(m_nVideoTrackIndex,
															 vByteBuffer,
															 vBufferInfo);
							}
						}
					}

					// Each output buffer is returned whether or not it was written, so frames
					// before the muxer starts are dropped.
					m_VideoEncoder.releaseOutputBuffer(outputBufferIndex, false);
				}
			}

			m_bVThreadKilled = true;
		}
	}

	/**
	 * Feeds buffered PCM into the AAC encoder and writes its output to the muxer.
	 */
	class AudioPrcsThread extends Thread {


		@SuppressLint("NewApi")
		@Override
		public void run() {

			DataBufferItem          vDataBuffItem       = null;
			int                     inputBufferIndex    = -1;
			int                     outputBufferIndex   = -1;
			ByteBuffer              vByteBuffer         = null;
			ByteBuffer[]            vInputBufferArray   = null;
			ByteBuffer[]            vOutputBufferArray  = null;
			MediaFormat             outputFormat        = null;
			MediaCodec.BufferInfo   vBufferInfo         = new MediaCodec.BufferInfo();
			
			// Check os ver
			int nSDKVer = Build.VERSION.SDK_INT;
			
			if (nSDKVer < Build.VERSION_CODES.LOLLIPOP) {
				vOutputBufferArray = m_AudioEncoder.getOutputBuffers();
				vInputBufferArray  = m_AudioEncoder.getInputBuffers();
			}
			
			// Urgent audio priority keeps the encoder fed ahead of ordinary threads.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			while (m_bStartRecord == true && Global.g_bWantClose == false && m_AudioRingBuffer != null) {

				// A null item means the buffer is empty, and the loop sleeps 2 ms before polling
				// again.
				vDataBuffItem = (DataBufferItem) m_AudioRingBuffer.del(true);
				if (vDataBuffItem != null) {

					// If no input buffer frees up within 5 ms, the removed chunk is not queued and
					// is lost.
					inputBufferIndex = m_AudioEncoder.dequeueInputBuffer(5000);
					if (inputBufferIndex >= 0) {

						if (nSDKVer >= Build.VERSION_CODES.LOLLIPOP) {
							vByteBuffer = m_AudioEncoder.getInputBuffer(inputBufferIndex);
						} else {
							vByteBuffer = vInputBufferArray[inputBufferIndex];
						}

						if (vByteBuffer != null) {
							// Clearing resets position and limit, so the copy starts at offset 0.
							vByteBuffer.clear();
						}
						
						vByteBuffer.put(vDataBuffItem.data, 0, vDataBuffItem.nSize);

						// The input timestamp uses the same microsecond clock as the video writes.
						m_AudioEncoder.queueInputBuffer(inputBufferIndex,
								0,
								vDataBuffItem.nSize,
								System.nanoTime() / 1000,
								0);
					}

					// Drains every encoded output that is ready, even when no input buffer was
					// free, and moves on to the next chunk at TRY_AGAIN_LATER.
					do {
						outputBufferIndex = m_AudioEncoder.dequeueOutputBuffer(vBufferInfo, 5000);
						if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
							continue;

						} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							vOutputBufferArray = m_AudioEncoder.getOutputBuffers();

						} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							outputFormat = m_AudioEncoder.getOutputFormat();

							// Adding the audio track is one of the conditions the video thread
							// waits on before starting the muxer.
							if (m_nAudioTrackIndex < 0) {
								m_nAudioTrackIndex = m_MediaMuxer.addTrack(outputFormat);
							}

						} else {
							
							if (nSDKVer >= Build.VERSION_CODES.LOLLIPOP) {
								vByteBuffer = m_AudioEncoder.getOutputBuffer(outputBufferIndex);
							} else {
								vByteBuffer = vOutputBufferArray[outputBufferIndex];
							}

							if (vByteBuffer != null) {

								if (vBufferInfo.offset > 0) {
									vByteBuffer.position(vBufferInfo.offset);
								}

								vByteBuffer.limit(vBufferInfo.offset + vBufferInfo.size);

								// Encoded audio produced before the video thread starts the muxer
								// is released without being written.
								if (m_bStartRecord && m_MediaMuxer != null && m_bMuxerStarted) {
									if (m_nAudioTrackIndex >= 0) {
										m_MediaMuxer.writeSampleData(m_nAudioTrackIndex,
											vByteBuffer,
											vBufferInfo);
									}
								}
							}
							
							m_AudioEncoder.releaseOutputBuffer(outputBufferIndex, false);
							
						}
					} while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER);
				} else {
					Utility.Sleep(2);
				}
			}

			// Lets Stop skip joining a thread that has already ended.
			m_bAThreadKilled = true;
		}
	}
}
