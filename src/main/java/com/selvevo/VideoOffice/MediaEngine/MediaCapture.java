/*
 * Plays a media file by decoding its video and audio tracks on two background threads. Decoded
 * video frames go to a preview callback, and fixed-size mono 16-bit PCM frames go to a playback
 * callback. Start creates the shared AudioTiming and then builds the video engine, whose
 * constructor opens the file and configures its decoder. It then builds the audio engine and
 * starts both threads. The audio thread stamps realUs from each demuxed sample time, and the video
 * thread compares each decoded frame's time against it to decide whether to wait, show or drop the
 * frame. Stop flags and interrupts both engines, while video end-of-stream posts a delayed restart
 * or stop message to a Handler.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.StartupParam;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Both engine threads share the outer fields: m_bStartCapture gates every callback, and the video
 * thread writes m_CaptureSize and m_nColorFormat, which the getters read back.
 */
public class MediaCapture {
	private static final String TAG = "MediaCapture";

	/**
	 * The processing and resample arrays are this size plus one, and their temp arrays are twice
	 * that. An arraycopy that would run past them throws, and the catch around each audio output
	 * buffer absorbs it.
	 */
	public static final int  MAX_AUDIO_BUFF    = 32768;     // Maximum audio frame buffer size
	/**
	 * State codes used by both engines and passed to onPlayStatus. Only the video engine has pause
	 * and play transitions.
	 */
	public static final int  MEDIA_ENGINE_NEW = 0;
	public static final int  MEDIA_ENGINE_PLAY = 1;
	public static final int  MEDIA_ENGINE_PAUSE = 2;
	public static final int  MEDIA_ENGINE_STOP = 3;
	public static final int  MEDIA_ENGINE_PLAYPOS = 4;
	// Variables
	private VideoMediaEngine      m_VideoPlayer      = null;
	private AudioMediaEngine      m_AudioPlayer      = null;
	private AudioTiming           m_AudioTiming      = null;
	private String		          m_strSource        = null;
	private PreviewCallback       m_PreviewCallback  = null;
	private PlaybackCallback      m_PlaybackCallback = null;
	private PlayStatusCallback    m_PlayStatusCallback = null;
	/**
	 * Starts at 640x480 until the video track format, and later the decoder's output format,
	 * overwrite it.
	 */
	private Point                  m_CaptureSize    = new	Point(640,480);
	/**
	 * Set by the video engine's prepareEngine. While it is true, the audio engine leaves status
	 * reporting to the video engine.
	 */
	private boolean                m_bHaveVideo = false;
	private boolean                m_bLoopPlay = false;
	/**
	 * Stop clears this before stopping the engines, so both threads see it false and skip their
	 * callbacks.
	 */
	private boolean				   m_bStartCapture = true;
	/**
	 * Stays 0 when the decoder's color format is not one of the recognized cases.
	 */
	private int					   m_nColorFormat = 0;
	// Handler
	public Handler          m_hRestartMedia = new Handler(new Handler.Callback() {
		@SuppressWarnings("static-access")
		@Override
		public boolean handleMessage(Message msg) {
			Stop();
			Start(m_strSource);

			return true;
		}
	});

	/**
	 * When a status listener is set, this handler only reports STOP and leaves the actual stopping
	 * to that listener. Otherwise it stops both engines directly.
	 */
	public Handler          m_hStopMedia = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(m_PlayStatusCallback != null) m_PlayStatusCallback.onPlayStatus(MEDIA_ENGINE_STOP);
			else Stop();
			return true;
		}
	});

	public interface PreviewCallback {
		void onPreviewFrame(byte[] data, int length, int width, int height, long tick);
	}

	public interface PlaybackCallback {
		void onPlaybackFrame(byte[] data, int length, long tick);
	}

	public interface  PlayStatusCallback {
		void  onPlayStatus(int status);
		void  onPlayPosition(int position, int duration);
	}


	// Audio-Video timing synchronization
	private class AudioTiming {
		long  startMs;     // Audio playing start time (mills)
		long  realUs;      // Audio playing real time (micro sec)
		boolean v_config_error; // Decoder config fail flag(Audio engine is alive, but video engine stopped)

		public AudioTiming() {
			startMs = 0;
			realUs = 0;
			v_config_error = false;
		}
	}

	// Decode the audio
	private class AudioMediaEngine extends Thread {
		//=====================================================
		// Variables
		int                 m_nMediaSAMPLERATE = 16000; // Decoded media sample rate
		int                 m_nEncodeSAMPLERATE = 16000; // Encoding audio sample rate
		/**
		 * At 16000 Hz mono 16-bit, 20 ms is 320 samples times 2 bytes, which gives 640 bytes.
		 */
		int                 m_nBUFSIZE = 640;           // Audio frame buffer size (20 ms)
		int                 m_nChannel = 2;           // Audio channel (1=mono, 2=stereo)
		int					m_nAudioTrackNum = 0;		// Audio track number
		int 				m_AudioState;
		// AudioTrack related
		AudioTrack          m_AudioTrack = null;
		MediaCodec			m_AudioDecoder = null;
		MediaFormat			m_AudioFormat = null;
		MediaExtractor		m_AudioExtractor = null;
		ByteBuffer[]		m_btAudioInputBuffers = null;
		ByteBuffer[]		m_btAudioOutputBuffers = null;
		byte[]              m_btMonoByteBuffer = null;
		byte[]				m_btPrcsBuffer = null;
		byte[]              m_btPrcsBufferTemp = null;
		/**
		 * Number of bytes left over in m_btPrcsBuffer from earlier chunks that have not yet filled
		 * a whole frame.
		 */
		int                 m_nBufferLen = 0;
		long			    m_dwCurrentTick = 0L;
		// Resample
		byte[]              m_btResampleBuffer = null;
		byte[]              m_btResampleBufferTemp = null;
		byte[]              m_btResampleByteBuffer = null;
		/**
		 * m_nResampleUnit is the number of input bytes resampled per native call, and
		 * m_nResampleOutSize is the output size a successful call must return. Both are set on an
		 * output format change.
		 */
		int					m_nResampleOutSize = 0;
		int					m_nResampleUnit = 0;
		int					m_nResampleLen = 0;
		int                 m_nRemainLen = 0;

		// Sound volume
		int                 m_nVolume = 50;
		/**
		 * Gain is the volume divided by 100, so 50 gives 0.5 and 100 gives 1.0, which skips
		 * scaling entirely.
		 */
		float               m_fGain = (float) 1.0;

		/**
		 * Set from the caller's thread and consumed by run just before it reads the next sample.
		 */
		private boolean		m_bSeekWanted = false;  // Seeking flag
		private int			m_nSeekSec = 0;			// Sec value for seek

		String				 m_strFilePath = null;

		//======================================================
		public AudioMediaEngine(String strFilePath) {
			super();
			m_strFilePath = strFilePath;
			m_AudioState = MEDIA_ENGINE_NEW;

			// Codec types not listed below fall back to 16000 Hz with 640-byte frames.
			if(Global.g_nAudioCodec == Define.CODEC_TYPE_SPEEX_UWB) {
				m_nEncodeSAMPLERATE = Define.AUDIO_SAMPLERATE32;  // Sampling rate for encoding
				m_nBUFSIZE          = Define.AUDIO_BUFSIZE32;
			} else if(Global.g_nAudioCodec == Define.CODEC_TYPE_OPUS_UWB) {
				m_nEncodeSAMPLERATE = Define.AUDIO_SAMPLERATE24;  // Sampling rate for encoding
				m_nBUFSIZE          = Define.AUDIO_BUFSIZE24;
			} else if(Global.g_nAudioCodec == Define.CODEC_TYPE_OPUS_FB) {
				m_nEncodeSAMPLERATE = Define.AUDIO_SAMPLERATE48;  // Sampling rate for encoding
				m_nBUFSIZE          = Define.AUDIO_BUFSIZE48;
			} else if(Global.g_nAudioCodec == Define.CODEC_TYPE_OPUS_NB) {
				m_nEncodeSAMPLERATE = Define.AUDIO_SAMPLERATE8;
				m_nBUFSIZE          = Define.AUDIO_BUFSIZE8;
			} else if(Global.g_nAudioCodec == Define.CODEC_TYPE_SPEEX_NB) {
				m_nEncodeSAMPLERATE = Define.AUDIO_SAMPLERATE8;
				m_nBUFSIZE          = Define.AUDIO_BUFSIZE8;
			} else {	    						// Other audios
				m_nEncodeSAMPLERATE = 16000;
				m_nBUFSIZE          = 640;
			}

			m_nVolume = Global.g_nOutputVolume;
			m_fGain = (float)m_nVolume / (float)100.0;
		}

		public int getVolume() {
			return m_nVolume;
		}

		@SuppressWarnings("static-access")
		@Override
		@SuppressLint("NewApi")
		public void run() {
			// Runs on its own thread: it opens the extractor, picks a track, allocates buffers,
			// starts an AudioTrack and loops until stopped, interrupted or told that the video
			// decoder failed, then releases the codec, track and extractor.
			int sdkVersion = Build.VERSION.SDK_INT;
			MediaFormat format = null;

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

			m_AudioExtractor = new MediaExtractor();
			try {
				m_AudioExtractor.setDataSource(m_strFilePath);
			} catch(IOException e) {
				e.printStackTrace();
			}

			int numTrakcs = m_AudioExtractor.getTrackCount();
			// The first audio track whose decoder configures wins. If configuring fails, that
			// decoder is released and the loop tries the next audio track.
			for (int i = 0; i < numTrakcs; i++) {
				format = m_AudioExtractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("audio/")) {
					try {
						// Audio track selection and create corresponding decoder
						m_nAudioTrackNum = i;
						m_AudioFormat = format;
						m_AudioDecoder = MediaCodec.createDecoderByType(mime);
						Log.d(TAG, "AudioEngine: Created audio decoder, mime="+mime);
						m_AudioDecoder.configure(format, null, null, 0);
						break;
					} catch (Exception e) {
						e.printStackTrace();
						if (m_AudioDecoder != null) m_AudioDecoder.release();
						m_AudioDecoder = null;
					}
				}
			}

			// Without an audio decoder this thread ends here, and the video engine runs alone.
			if(m_AudioDecoder == null) {
				Log.e(TAG, "AudioEngine: Can't find audio info!");
				return;
			}

			try {
				// The temp arrays hold the leftover tail while it is shifted to the front of its
				// buffer.
				m_btPrcsBuffer = new byte[MAX_AUDIO_BUFF + 1];
				m_btPrcsBufferTemp = new byte[(MAX_AUDIO_BUFF * 2) + 1];
				m_btResampleBuffer = new byte[MAX_AUDIO_BUFF + 1];
				m_btResampleBufferTemp = new byte[(MAX_AUDIO_BUFF * 2) + 1];
				m_btResampleByteBuffer = new byte[MAX_AUDIO_BUFF + 1];
				m_btMonoByteBuffer = new byte[MAX_AUDIO_BUFF + 1];
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_AudioDecoder.start();
			m_AudioExtractor.selectTrack(m_nAudioTrackNum);
			// Below API 21 the buffer arrays are fetched once and indexed directly; from API 21
			// the per-index getters are used.
			if(sdkVersion < 21) {
				m_btAudioInputBuffers = m_AudioDecoder.getInputBuffers();
				m_btAudioOutputBuffers = m_AudioDecoder.getOutputBuffers();
			}

			// The AudioTrack is mono 16-bit because every chunk written to it has already been
			// downmixed to mono.
			int samplingRate = m_AudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			int bufferSize = AudioTrack.getMinBufferSize(
					samplingRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			boolean endOfStream = false;

			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplingRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			Log.i(TAG, "AudioEngine: Create AudioTrack, sample rate =" + samplingRate + "; size = " + bufferSize);

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// Taken just before playback starts. It is the common base for realUs and for the
			// video thread's frame times.
			m_AudioTiming.startMs = System.currentTimeMillis();

			m_AudioTrack.play();
			m_AudioState = MEDIA_ENGINE_PLAY;
			// Reports PLAY only when there is no video track; otherwise the video engine owns
			// status reporting.
			if(m_PlayStatusCallback != null && !m_bHaveVideo) {
				m_PlayStatusCallback.onPlayStatus(m_AudioState);
			}
			//noinspection InfiniteLoopStatement
			while (!Thread.interrupted()) {
				// Pause process
				synchronized (this) {
					if (m_AudioState == MEDIA_ENGINE_STOP)
						break;
					else if(m_AudioState == MEDIA_ENGINE_PAUSE) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
						continue;
					}
				}

				m_AudioExtractor.selectTrack(m_nAudioTrackNum);
				// Waits up to 1 ms for an input buffer. If none is free, the loop goes straight on
				// to drain output.
				int inIndex = m_AudioDecoder.dequeueInputBuffer(1 * 1000);
				if (inIndex >= 0) {
					ByteBuffer buffer = null;
					if(sdkVersion < 21) {
						buffer = m_btAudioInputBuffers[inIndex];
					} else {
						buffer = m_AudioDecoder.getInputBuffer(inIndex);
					}
					if(m_bSeekWanted) {
						// Seconds become microseconds, so 12 becomes 12,000,000. Reading then
						// resumes at the sync sample nearest that time.
						m_AudioExtractor.seekTo(m_nSeekSec * 1000000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
						m_bSeekWanted = false;
					}
					int sampleSize = m_AudioExtractor.readSampleData(buffer, 0);
					long presentationTimeUs;
					// A negative size means the track has no more data. An empty buffer flagged
					// end-of-stream is queued at time 0, and the extractor is no longer advanced.
					if (sampleSize < 0) {
						endOfStream = true;
						sampleSize = 0;
						presentationTimeUs = 0;
					} else {
						presentationTimeUs = m_AudioExtractor.getSampleTime();
						// For example, startMs 1000 and a sample time of 40,000 us give realUs =
						// 1,040,000.
						m_AudioTiming.realUs = m_AudioTiming.startMs * 1000 + presentationTimeUs;
					}
					m_AudioDecoder.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					if (!endOfStream) {
						m_AudioExtractor.advance();
					}
				}

				// Waits up to 10 ms for decoded output.
				int outIndex = m_AudioDecoder.dequeueOutputBuffer(info, 10000);
				ByteBuffer buf = null;
				if (outIndex >= 0) {
					byte[] btChunk = null;
					if(sdkVersion < 21) {
						buf = m_btAudioOutputBuffers[outIndex];
					} else {
						buf = m_AudioDecoder.getOutputBuffer(outIndex);
					}
					try {
						btChunk = new byte[info.size];
						buf.get(btChunk);     // Copy decoded data
						buf.clear(); 		  // Data was consumed from buffer. Make it ready.

						int nLength = 0;
						if(info.size > 0) {
							nLength = btChunk.length;
							// Interleaved little-endian left/right shorts become one averaged
							// short per pair, with gain applied to each channel first. A 4-byte
							// chunk becomes 2 shorts and then 1 output short, so nLength halves.
							if(m_nChannel == 2) { // Convert stereo to mono (PCM data is LE)
								short[] shChunk = new short[nLength / 2];
								short[] shOutChunk = new short[nLength / 4];
								int nOutIndex = 0;
								int nLeft = 0;
								int nRight = 0;

								ByteBuffer.wrap(btChunk).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shChunk);

								// Sound volume control
								for (int i = 0; i < nLength / 2; i += 2, nOutIndex++) {
									nLeft = (int) shChunk[i];
									nRight = (int) shChunk[i + 1];
									// Clamping keeps scaled values inside 16 bits. A gain of 1.5
									// on 30000 gives 45000, which clamps to 32767.
									if (m_fGain != 1.0) {
										// increase audio volume
										nLeft = (int)(nLeft * m_fGain);
										if (nLeft < Short.MIN_VALUE)
											nLeft = Short.MIN_VALUE;
										else if (nLeft > Short.MAX_VALUE)
											nLeft = Short.MAX_VALUE;

										nRight = (int)(nRight * m_fGain);
										if (nRight < Short.MIN_VALUE)
											nRight = Short.MIN_VALUE;
										else if (nRight > Short.MAX_VALUE)
											nRight = Short.MAX_VALUE;
									}
									// Downmixing averages the two samples of each pair. For
									// example, L=1000 and R=-3000 give -1000.
									shOutChunk[nOutIndex] = (short) ((nLeft + nRight) / 2);
								}
								// The mono result lands at the start of a single reused array, so
								// btChunk now points to data that the next chunk overwrites.
								ByteBuffer.wrap(m_btMonoByteBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shOutChunk);
								btChunk = m_btMonoByteBuffer;
								nLength /= 2;
							} else if (m_fGain != 1.0) { // Sound volume control (mono)
								ShortBuffer shMono = ByteBuffer.wrap(btChunk).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
								for (int i = 0; i < nLength / 2; i++) {
									int nSample = (int)(shMono.get(i) * m_fGain);
									shMono.put(i, (short) ((nSample < Short.MIN_VALUE) ? Short.MIN_VALUE : (nSample > Short.MAX_VALUE) ? Short.MAX_VALUE : nSample));
								}
							}
							// Appends to m_btResampleBuffer and resamples exactly one unit once at
							// least one unit is present. For 44100 Hz input and 16000 Hz encoding,
							// the unit is 4410 times 2, or 8820 bytes, and the expected output is
							// 8820 times 16000 / 44100, which gives 3200 bytes.
							if (m_nMediaSAMPLERATE != m_nEncodeSAMPLERATE) {
								if (btChunk != null && nLength > 0 && m_btResampleBuffer != null && m_btResampleBufferTemp != null) {
									System.arraycopy(btChunk, 0, m_btResampleBuffer, m_nResampleLen, nLength);
									m_nResampleLen += nLength;
									if ((m_nResampleLen / m_nResampleUnit) > 0) {   // Check if more data to send
										int nRet = Native.resampleAudio(m_btResampleBuffer, m_nResampleUnit, m_nMediaSAMPLERATE,
												m_btResampleByteBuffer, m_btResampleByteBuffer.length, m_nEncodeSAMPLERATE);
										// Output of any other size is dropped, but the unit is
										// still consumed from the buffer below.
										if (nRet == m_nResampleOutSize) {
											btChunk = m_btResampleByteBuffer;
											nLength = nRet;
										} else {
											btChunk = null;
											nLength = 0;
										}

										// Only one unit is taken per decoded chunk. The rest is
										// shifted to the front through the temp array and waits
										// for the next chunk.
										m_nRemainLen = m_nResampleLen - m_nResampleUnit;
										System.arraycopy(m_btResampleBuffer, m_nResampleUnit, m_btResampleBufferTemp, 0, m_nRemainLen);
										System.arraycopy(m_btResampleBufferTemp, 0, m_btResampleBuffer, 0, m_nRemainLen);
										m_nResampleLen = m_nRemainLen;
									} else {
										btChunk = null;
										nLength = 0;
									}
								}
							}

							// Frames are cut from the front of the accumulated data. For example,
							// 1000 bytes with 640-byte frames gives one frame and leaves 360
							// bytes.
							if(btChunk != null && nLength > 0) {
								if (m_btPrcsBuffer != null && m_btPrcsBufferTemp != null) {
									// Merge to previous data
									System.arraycopy(btChunk, 0, m_btPrcsBuffer, m_nBufferLen, nLength);
									m_nBufferLen += nLength;

									// Check if more data to send
									while ((m_nBufferLen / m_nBUFSIZE) > 0) {
										// The array is shifted right after the call, so its
										// contents are only valid during the callback. Frames are
										// consumed even when no callback is set or capture has
										// stopped.
										if (m_PlaybackCallback != null && m_bStartCapture) {
											// Send the audio frame to engine.
											m_dwCurrentTick = Global.GetTickCount();
											m_PlaybackCallback.onPlaybackFrame(m_btPrcsBuffer, m_nBUFSIZE, m_dwCurrentTick);
										}

										m_nRemainLen = m_nBufferLen - m_nBUFSIZE;
										System.arraycopy(m_btPrcsBuffer, m_nBUFSIZE, m_btPrcsBufferTemp, 0, m_nRemainLen);
										System.arraycopy(m_btPrcsBufferTemp, 0, m_btPrcsBuffer, 0, m_nRemainLen);
										m_nBufferLen = m_nRemainLen;
									}

									// Erase buffer data
									Arrays.fill(btChunk, (byte) 0);
									m_AudioTrack.write(btChunk, 0, nLength);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Released even if processing threw, because the catch covers only the copy
					// and conversion steps.
					m_AudioDecoder.releaseOutputBuffer(outIndex, false);
					// This flag does not end the loop. The thread keeps running until it is
					// stopped, interrupted or sees the video configuration error.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						endOfStream = true;
					}
				} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					if (sdkVersion < 21) {
						m_btAudioOutputBuffers = m_AudioDecoder.getOutputBuffers();
					}
					Log.i(TAG, "AudioEngine: Output buffer changed, get output buffer");
				} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// Records the real media rate and channel count, then derives a resample unit
					// of 100 ms of 16-bit samples and its expected output size, and sets the
					// AudioTrack to the encoding rate.
					MediaFormat newFormat = m_AudioDecoder.getOutputFormat();
					m_nMediaSAMPLERATE = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					m_nResampleUnit = (m_nMediaSAMPLERATE / 10) * 2;
					m_nResampleOutSize = (m_nResampleUnit * m_nEncodeSAMPLERATE) / m_nMediaSAMPLERATE;
					m_nChannel = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					m_AudioTrack.setPlaybackRate(m_nEncodeSAMPLERATE);
					Log.e(TAG, "AudioEngine: New Format: " + newFormat);
				}

				// Video_config error process (should be in the synchronized area)
				synchronized (m_AudioTiming) { // If an error occurs during Video Engine configuation, audio engine should be stopped.
					if (m_AudioTiming.v_config_error) {
						// Clearing the flag makes the error act once; this thread then ends
						// immediately.
						m_AudioTiming.v_config_error = false;
						Log.e(TAG, "AudioEngine stopped because the video engine configuration failed!");
						return;
					}
				}
			}

			m_AudioDecoder.stop();
			m_AudioTrack.stop();
			m_AudioTrack.release();
			m_AudioDecoder.release();
			m_AudioExtractor.release();

			m_btPrcsBuffer = null;
			m_btPrcsBufferTemp = null;
			m_btResampleBuffer = null;
			m_btResampleBufferTemp = null;
			m_btResampleByteBuffer = null;
			m_btMonoByteBuffer = null;
		}

		/**
		 * run notices STOP at its next locked check, leaves the loop and releases the codec, track
		 * and extractor.
		 */
		public void 		stopEngine() {
			synchronized (this) {
				m_AudioState = MEDIA_ENGINE_STOP;
				if(m_PlayStatusCallback != null && !m_bHaveVideo) {
					m_PlayStatusCallback.onPlayStatus(m_AudioState);
				}
			}
		}
		/**
		 * Ignored while an earlier seek is still pending, or before run has created the extractor.
		 */
		public void seekTo(int nSec)  {
			if(m_AudioExtractor != null && !m_bSeekWanted) {
				m_nSeekSec = nSec;
				m_bSeekWanted = true;
			}
		}

		public void setVolume(int nVolume) {
			m_nVolume = nVolume;
			m_fGain = (float)m_nVolume / (float)100.0;
		}
	}

	// Decode the video
	private class VideoMediaEngine extends Thread {
		// Variables
		MediaCodec			m_VideoDecoder = null;
		MediaExtractor		m_VideoExtractor = null;
		ByteBuffer[]		m_btVideoInputBuffers = null;
		ByteBuffer[]		m_btVideoOutputBuffers  = null;
		byte[]              m_btInArray = null;
		byte[]              m_btOutArray = null;
		String				m_strFilePath = null;
		int                 m_nVideoState;
		int					m_nPixelFormat = 0;
		long				m_dwCurrentTick = 0;
		/**
		 * Updated for every track examined, so it keeps the duration of the video track where the
		 * scan stops, or of the last track when there is none.
		 */
		long				m_dwDurationUs = 0;
		long				m_dwCurrentTimeUs = 0;
		/**
		 * Dequeue timeout in microseconds: 5000 normally, and 800 right after a late frame is
		 * dropped so the next buffers are pulled sooner.
		 */
		int					m_nWaitTime = 5000;

		private boolean		m_bSeekWanted = false;  // Seeking flag
		private int			m_nSeekSec = 0;			// Sec value for seek

		public VideoMediaEngine(String strFilePath) {
			super();
			m_strFilePath = strFilePath;
			// Frames of this size or larger are released without being delivered.
			m_btInArray = new byte[3815424];
			m_btOutArray = new byte[3815424];
			prepareEngine();
			m_nVideoState = MEDIA_ENGINE_NEW;
		}

		@SuppressWarnings("static-access")
		@SuppressLint("NewApi")
		private void prepareEngine() {
			MediaFormat format = null;

			m_VideoExtractor = new MediaExtractor();
			try {
				m_VideoExtractor.setDataSource(m_strFilePath);
			} catch(IOException e) {
				e.printStackTrace();
			}

			int numTrakcs = m_VideoExtractor.getTrackCount();
			// Stops at the first video track even when configuring fails. In that case it sets
			// v_config_error so the audio thread ends.
			for (int i = 0; i < numTrakcs; i++) {
				format = m_VideoExtractor.getTrackFormat(i);
				String  mime = format.getString(MediaFormat.KEY_MIME);
				m_dwDurationUs = format.getLong(MediaFormat.KEY_DURATION);
				if (mime.startsWith("video/")) {
					try {
						m_bHaveVideo = true;
						m_VideoExtractor.selectTrack(i);
						m_VideoDecoder = MediaCodec.createDecoderByType(mime);
						m_VideoDecoder.configure(format, null, null, 0);
						m_CaptureSize.x = format.getInteger(MediaFormat.KEY_WIDTH);
						m_CaptureSize.y = format.getInteger(MediaFormat.KEY_HEIGHT);
					} catch (Exception e) {
						Log.e(TAG, "Decoder configuration error!");
						if (m_VideoDecoder != null) m_VideoDecoder.release();
						m_VideoDecoder = null;
						m_AudioTiming.v_config_error = true;
					}
					break;
				}
			}
		}

		/**
		 * While paused, run only polls every 5 ms. playEngine reports a status only when the state
		 * actually changes.
		 */
		public void pauseEngine() {
			synchronized (this) {
				m_nVideoState = MEDIA_ENGINE_PAUSE;
				if(m_PlayStatusCallback != null) m_PlayStatusCallback.onPlayStatus(m_nVideoState);
			}
		}

		public void playEngine() {
			synchronized (this) {
				if(m_nVideoState != MEDIA_ENGINE_PLAY) {
					m_nVideoState = MEDIA_ENGINE_PLAY;
					if(m_PlayStatusCallback != null) m_PlayStatusCallback.onPlayStatus(m_nVideoState);
				}
			}
		}

		@SuppressWarnings("static-access")
		@Override
		@SuppressLint("NewApi")
		public void run() {
			ByteBuffer          buf = null;
			int sdkVersion = Build.VERSION.SDK_INT;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// With no decoder, this thread ends without posting any stop or restart message.
			if(m_VideoDecoder == null) {
				Log.e(TAG, "VideoEngine: Can't find video info!");
				return;
			}
			m_VideoDecoder.start();

			m_nVideoState = MEDIA_ENGINE_PLAY;
			if(m_PlayStatusCallback != null) m_PlayStatusCallback.onPlayStatus(m_nVideoState);

			if(sdkVersion < 21) {
				m_btVideoInputBuffers = m_VideoDecoder.getInputBuffers();
				m_btVideoOutputBuffers = m_VideoDecoder.getOutputBuffers();
			}

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean isInput = true;
			//noinspection InfiniteLoopStatement
			while (!Thread.interrupted()) {
				// The state is read here without the engine's lock.
				if(m_nVideoState == MEDIA_ENGINE_STOP)
					break;
				if(m_nVideoState == MEDIA_ENGINE_PAUSE) {
					try {
						Thread.sleep(5);
					}
					catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					continue;
				}

				// Becomes false after end-of-stream has been queued, so from then on the loop only
				// drains output.
				if (isInput) {
					int inputBufIndex = m_VideoDecoder.dequeueInputBuffer(m_nWaitTime);

					if (inputBufIndex >= 0) {
						ByteBuffer dstBuf = null;
						if(sdkVersion < 21) {
							dstBuf = m_btVideoInputBuffers[inputBufIndex];
						} else {
							dstBuf = m_VideoDecoder.getInputBuffer(inputBufIndex);
						}
						if(m_bSeekWanted) {
							long dwSeekTime = m_nSeekSec * 1000000L;
							m_VideoExtractor.seekTo(dwSeekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
							m_bSeekWanted = false;
						}
						int sampleSize = m_VideoExtractor.readSampleData(dstBuf, 0);

						if (sampleSize < 0) {
							Log.d(TAG, "VideoEngine: InputBuffer BUFFER_FLAG_END_OF_STREAM");
							m_VideoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							isInput = false;
						} else {
							m_dwCurrentTimeUs = m_VideoExtractor.getSampleTime();
							// Position and duration are whole seconds, truncated, so 12,900,000 us
							// is reported as 12.
							if(m_PlayStatusCallback != null && m_bStartCapture) {
								m_PlayStatusCallback.onPlayPosition((int)(m_dwCurrentTimeUs / 1000000), (int)(m_dwDurationUs / 1000000));
							}

							m_VideoDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, m_VideoExtractor.getSampleTime(), 0);
							m_VideoExtractor.advance();
						}
					}

				}

				int outputBufIndex = m_VideoDecoder.dequeueOutputBuffer(info, m_nWaitTime);
				switch (outputBufIndex) {
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						Log.d(TAG, "VideoEngine: INFO_OUTPUT_BUFFERS_CHANGED");
						if(sdkVersion < 21) {
							m_btVideoOutputBuffers = m_VideoDecoder.getOutputBuffers();
						}
						break;
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
						MediaFormat newFormat = m_VideoDecoder.getOutputFormat();
						if(newFormat != null) {
							Log.e(TAG, "VideoEngine: New Format: " + newFormat);
							// Vendor color values are mapped to standard constants for
							// GetPreviewFormat. m_nPixelFormat keeps the raw value in one case so
							// that the native conversion runs later. Unrecognized formats report
							// 0.
							m_nColorFormat = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
							m_nPixelFormat = m_nColorFormat;
							m_CaptureSize.x = newFormat.getInteger(MediaFormat.KEY_WIDTH);
							m_CaptureSize.y = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
							switch(m_nColorFormat) {
								case CodecCapabilities.COLOR_FormatYUV420Planar:
									Log.e(TAG, "Color Format: COLOR_FormatYUV420Planar");
									break;
								case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
									Log.e(TAG, "Color Format: COLOR_FormatYUV420SemiPlanar");
									break;
								case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
									Log.e(TAG, "Color Format: COLOR_FormatYUV420PackedSemiPlanar");
									break;
								case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
									Log.e(TAG, "Color Format: COLOR_TI_FormatYUV420PackedSemiPlanar");
									break;
								case 0x7FA30C00:
									Log.e(TAG, "Color Format: OMX_QCOM_COLOR_FormatYVU420SemiPlanar");
									m_nColorFormat = CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
									m_nPixelFormat = m_nColorFormat;
									break;
								case 0x7FA30C01:
									Log.e(TAG, "Color Format: QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka");
									m_nColorFormat = CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
									m_nPixelFormat = m_nColorFormat;
									break;
								case 0x7FA30C03:
									Log.e(TAG, "Color Format: QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka");
									m_nColorFormat = CodecCapabilities.COLOR_FormatYUV420Planar;
									break;
								case 0x7FA30C04:
									Log.e(TAG, "Color Format: QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m");
									m_nColorFormat = CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
									m_nPixelFormat = m_nColorFormat;
									break;
								default:
									m_nColorFormat = 0;
									break;
							}
						}
						break;
					case MediaCodec.INFO_TRY_AGAIN_LATER:
						m_nWaitTime = 5000;
						break;
					default:
						buf = null;
						if(sdkVersion < 21) {
							buf = m_btVideoOutputBuffers[outputBufIndex];
						} else {
							buf = m_VideoDecoder.getOutputBuffer(outputBufIndex);
						}

						// Both times use the same startMs base. A frame at 1,040,000 us against
						// realUs of 1,000,000 gives 40,000 us, which is above 15,000, so the
						// thread sleeps 40 ms. A result of -20,000 is more than 15 ms late, so the
						// frame is dropped. Anything within 15 ms waits 5 ms.
						long presentationTimeUs = info.presentationTimeUs + m_AudioTiming.startMs * 1000;
						int timeToSleep;
						synchronized (m_AudioTiming) {
							timeToSleep = (int) (presentationTimeUs - m_AudioTiming.realUs);
						}
						if (timeToSleep > 15000) { // If time left > 15 ms then sleep
							try {
								long sleepMs = (long) (timeToSleep / 1000.0);
								if (sleepMs > 2000) sleepMs = 2000; // Limit the wait to 2 sec
								Thread.sleep(sleepMs);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							m_nWaitTime = 5000;
						} else if (timeToSleep < -15000) { // If time left < -15 ms then drop the frame
							m_VideoDecoder.releaseOutputBuffer(outputBufIndex, false);
							m_nWaitTime = 800;

							// Skips the end-of-stream check below for this dropped buffer.
							continue;
						} else {
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							m_nWaitTime = 5000;
						}

						try {
                            // Narrows the buffer to offset through offset plus size, so get copies
                            // only the frame payload.
                            if (info.offset > 0)
                            {
                                buf.position(info.offset);
                            }
                            buf.limit(info.offset + info.size);

						if (m_btOutArray != null && info.size < 3815424) {
							buf.get(m_btInArray, 0, info.size);
							buf.clear(); 		  // Data was consumed from buffer. Make it ready.
							// The decoder buffer is returned right after the copy and before the
							// callback, so the decoder can reuse it while the frame is delivered.
							m_VideoDecoder.releaseOutputBuffer(outputBufIndex, false);

							//  Data copied & buffer freed -> Output to preview
							if(m_PreviewCallback != null && m_bStartCapture) {
								m_dwCurrentTick = Global.GetTickCount();
								// Only the raw pixel format left unmapped above goes through the
								// native conversion into m_btOutArray. The reported length is
								// still info.size.
								if (m_nPixelFormat == 0x7FA30C03){
									Native.NV12TtoYUV420(m_btInArray, (short)m_CaptureSize.x, (short)m_CaptureSize.y, m_btOutArray);
									m_PreviewCallback.onPreviewFrame(m_btOutArray, info.size, m_CaptureSize.x, m_CaptureSize.y, m_dwCurrentTick);
								}else{
									m_PreviewCallback.onPreviewFrame(m_btInArray, info.size, m_CaptureSize.x, m_CaptureSize.y, m_dwCurrentTick);
								}
							}
						}
						else {
							buf.clear(); 		  // Data was consumed from buffer. Make it ready.
							m_VideoDecoder.releaseOutputBuffer(outputBufIndex, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
				// Posts a restart or a stop to the handler's thread one second later, then leaves
				// the loop to release the decoder and extractor.
				if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					Log.d(TAG, "VideoEngine: OutputBuffer BUFFER_FLAG_END_OF_STREAM");
					if(m_bLoopPlay) m_hRestartMedia.sendEmptyMessageDelayed(0, 1000);
					else m_hStopMedia.sendEmptyMessageDelayed(0, 1000);
					break;
				}
			}

			m_VideoDecoder.stop();
			m_VideoDecoder.release();
			m_VideoExtractor.release();
		}

		/**
		 * Setting STOP makes run exit at its next check. Nulling the frame arrays makes any copy
		 * still pending take the release-only branch.
		 */
		public void stopEngine() {
			synchronized (this) {
				m_nVideoState = MEDIA_ENGINE_STOP;
				if(m_PlayStatusCallback != null) m_PlayStatusCallback.onPlayStatus(m_nVideoState);
			}
			m_btInArray = null;
			m_btOutArray = null;
		}
		public void		seekTo(int nSec) {
			if(m_VideoExtractor != null && !m_bSeekWanted) {
				m_nSeekSec = nSec;
				m_bSeekWanted = true;
			}
		}
	}

	//=====================================================
	public MediaCapture(boolean bPlayLoop) {
		m_VideoPlayer = null;
		m_AudioPlayer = null;
		m_bLoopPlay = bPlayLoop;
	} // Constructor

	// Close media capture
	public void Close() {
		if (StartupParam.m_bDebugMode)
			VOALogger.info("MediaCapture", "Close", "Close() called");

		Stop();
	} // Close

	// Return the capture width and height
	public Point	GetCaptureSize() {
		return m_CaptureSize;
	} // GetCaptureSize

	public int GetPreviewFormat() {
		return  m_nColorFormat;
	} // GetPreviewFormat


	/**
	 * Returns 0 when no audio engine exists.
	 */
	public int GetVolume() {
		if (m_AudioPlayer != null) {
			return  m_AudioPlayer.getVolume();
		} else
			return  0;
	}

	/**
	 * Both engines seek to the same second, and each applies it on its next input buffer.
	 */
	public void SeekTo(int nSec) {
		if(m_AudioPlayer != null) {
			m_AudioPlayer.seekTo(nSec);
		}
		if(m_VideoPlayer != null) {
			m_VideoPlayer.seekTo(nSec);
		}
	}

	public void SetVolume(int nVolume) {
		if (m_AudioPlayer != null) {
			m_AudioPlayer.setVolume(nVolume);
		}
	} // SetVolume

	// Video Capture start routine
	public void Start(String strSource) {
		// The video engine is built before the audio engine, so m_bHaveVideo is already set when
		// the audio thread decides whether to report status.
		m_bStartCapture = true;
		m_strSource = strSource;

		// Timing must exist before the video engine reports configuration errors
		m_AudioTiming = new AudioTiming();

		m_VideoPlayer = new VideoMediaEngine(m_strSource);
		m_AudioPlayer = new AudioMediaEngine(m_strSource);

		m_VideoPlayer.start();
		m_AudioPlayer.start();
	} // Start

	// Video capture stop routine
	@SuppressWarnings("static-access")
	public void Stop() {
		// Reset capture flag
		m_bStartCapture = false;

		// Close video capture
		if(m_VideoPlayer != null && m_AudioPlayer != null) {
			m_VideoPlayer.stopEngine();
			m_AudioPlayer.stopEngine();
			if(m_VideoPlayer.isAlive()) {
				m_VideoPlayer.interrupt();
				try {
					m_VideoPlayer.sleep(500);
				} catch(InterruptedException e) {

				}
			}
			m_VideoPlayer = null;
			if(m_AudioPlayer.isAlive()) {
				m_AudioPlayer.interrupt();
				try {
					m_AudioPlayer.sleep(500);
				} catch(InterruptedException e) {
					m_AudioPlayer.interrupt();
				}
			}
			m_AudioPlayer = null;
		}
	} // Stop

	public void setPreviewCallback(PreviewCallback callback) {
		m_PreviewCallback = callback;
	} // setPreviewCallback


	public void setPlaybackCallback(PlaybackCallback callback) {
		m_PlaybackCallback = callback;
	} // setPlaybackCallback

	public void setPlayStatusCallback(PlayStatusCallback callback) {
		m_PlayStatusCallback = callback;
	} // setPlayStatusCallback

} // End of class
