/*
 * Receives one remote participant's audio and video packets, decodes them and shows the video
 * scaled onto a surface, while the audio goes to the shared audio mixer. Packets enter through the
 * public OnRemoteAudioData and OnRemoteVideoData. Depending on Global.g_bAVPrcsSyncThread and
 * whether the inner AVPrcsThread is running, each packet is either decoded at once or queued in a
 * jitter buffer. AVPrcsThread.avProcess drains those queues and paces video against audio
 * timestamps. Init must run first: it claims a channel index, opens the decoders, registers with
 * the mixer and may start the thread; Close undoes this by busy-waiting on the decode-in-progress
 * flags. The view can also act as a local media-share source: MediaPlaybackCallback and
 * MediaPreviewCallback encode the captured audio and video and send them out.
 */
package com.selvevo.VideoOffice.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.selvevo.VideoOffice.Common.Compat;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.MediaEngine.AudioVolumeMeter;
import com.selvevo.VideoOffice.MediaEngine.MediaCapture;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.VideoOffice.UI.OscilliscopeHelper;
import com.selvevo.VideoOffice.UI.VolumeIndicator;
import com.selvevo.videoschool.standard.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChannelView extends SurfaceViewEx {
	/**
	 * Length of the window, in milliseconds, over which measureFps counts drawn frames before it
	 * computes a rate.
	 */
	private static final long FPS_CALC_INTERVAL					= 1000;
	/**
	 * Socket handle passed to Init; it appears only as the "ID" in the debug overlay.
	 */
	public int m_nTextSockH = 0;
	public ChannelInfo m_ChannelInfo = null;
	public ChannelLayout m_ChannelLayout = null;
	/**
	 * Set on the first key frame, which is also when the per-view pixel buffer for normal-size
	 * frames is allocated.
	 */
	public boolean m_bRecvFirstKeyFrame = false;
	/**
	 * While true, OnRemoteVideoData drops frames without decoding; it is cleared by the next key
	 * frame and set again after a decode error, a hardware-decoder switch or any skipped frame.
	 */
	public boolean m_bWantKeyFrame = true;
	public boolean m_bCaptain = false;
	public boolean m_bShowFPS = false;
	public boolean m_bOscDisplay = false;
	public boolean m_bDelayTest = false;
	/**
	 * Surface size, updated by surfaceChanged and stored as short; draw and
	 * ChannelBitmap.CalcScale scale the video bitmap to it.
	 */
	public short m_nSurfaceWidth = 320;
	public short m_nSurfaceHeight = 240;
	/**
	 * Channel slot from g_pVideoMain.GetIndex in Init; it indexes Global.g_ChannelView, the native
	 * decoders and the mixer channel.
	 */
	public short m_nIndex = 0;
	/**
	 * Size of the current video bitmap; RenderDecodedVideoData rebuilds the bitmap whenever an
	 * incoming frame differs from it.
	 */
	private short m_nBitmapWidth = 320;
	private short m_nBitmapHeight = 240;
	/**
	 * Per-mode size chosen by GetModeBitmapSize on surfaceCreated; in this class it is only shown
	 * in the debug overlay.
	 */
	private short m_nFixedBitmapWidth = 0;
	private short m_nFixedBitmapHeight = 0;
	/**
	 * Remote video slot; -1 means no video. The value 256 gets special treatment: large frames use
	 * shared buffer slot 16, it bypasses the g_nMaxVideoCount limit, and draw uses it to pick the
	 * music/waiting placeholder.
	 */
	private short m_nVideoIndex = -1;
	private short m_nAudioIndex = -1;
	/**
	 * Init flags say a decoder is open; the Process flags are true only while a native decode call
	 * runs. Close and InitVideoDecoder clear the init flag first, then spin on the Process flag
	 * before closing.
	 */
	private boolean m_bVideoDecoderInit = false;
	private boolean m_bAudioDecoderInit = false;
	private boolean m_bVideoDecodeProcess = false;
	private boolean m_bAudioDecodeProcess = false;
	/**
	 * Set false while a jitter buffer is being cleared; the public receive methods drop packets
	 * during that window.
	 */
	private boolean m_bVideoQueueProcess = true;
	private boolean m_bAudioQueueProcess = true;
	private boolean m_bAudioOnlyMode = false;
	/**
	 * Per-view video switch; when false, incoming video is discarded and a key frame is awaited.
	 */
	private boolean m_bVideoRender = true;
	private AVPrcsThread m_AVPrcsThread = null;
	/**
	 * Loop condition for AVPrcsThread and a gate for every native decode call; Close clears it
	 * first, so in-flight paths stop decoding.
	 */
	private boolean m_bRunThread = false;
	/**
	 * Milliseconds added to video timestamps in the audio/video sync formula; a larger value makes
	 * video wait longer behind audio.
	 */
	private long m_dwVideoDelay = 0;
	/**
	 * Holds the most recent decoded frame; draw paints it and the bitmap object itself is the lock
	 * for pixel copies.
	 */
	private ChannelBitmap m_VideoBitmap = null;
	/**
	 * Snapshot made by GetBitmapDrawable; this view recycles it on the next snapshot, on
	 * RecycleBitmapDrawable or on Close.
	 */
	private Bitmap m_DrawableBitmap = null;
	/**
	 * Per-view decode target for frames up to 656x496; larger frames use buffers in Global
	 * instead.
	 */
	private ByteBuffer m_btPixelByteBuffer = null;
	private byte[] m_btPixelBuffer = null;
	private Paint m_BackgroundPaint = null;
	private boolean m_bDrawBackground = false;
	private boolean m_bSurfaceCreated = false;
	/**
	 * Copy of the global hardware-decoder setting; when the global changes, OnRemoteVideoData
	 * takes the new value and waits for a key frame.
	 */
	private boolean m_bUseHWDecoder = Global.g_bUseHWDecoder;
	private int m_nDecodeResult = -1;
	/**
	 * Oscilloscope fed from m_btMixShortBuffer when m_bOscDisplay is set.
	 */
	private OscilliscopeHelper m_OscilliscopeHelper = new OscilliscopeHelper();
	private AudioVolumeMeter m_VolumeMeter = new AudioVolumeMeter();
	/**
	 * Output buffer for native audio decoding, allocated lazily at twice g_nDecBUFSIZE and also
	 * used as the lock that serializes decodes.
	 */
	private byte[] m_btAudioDecodeBuffer = null;
	/**
	 * Codec type of the last received audio packet; a change resizes m_nAudioSamples and the mix
	 * buffer.
	 */
	private short m_nRecvAudioCodec = Global.g_nAudioCodec;
	private short m_nAudioSamples = 320;
	/**
	 * Samples copied from decoded audio for the oscilloscope.
	 */
	private short[] m_btMixShortBuffer = null;
	/**
	 * Tick of the last Invalidate while the overlay is on; InvalidateTimeout uses it to force a
	 * redraw after 500 ms of silence.
	 */
	private long m_dwPrevInvalidateTick = 0;
	/**
	 * Byte counters and rates for the overlay, reset about once a second inside avProcess.
	 */
	private long m_lDataCheckTick = 0;
	private long m_ulARecvDataSize = 0;
	private long m_ulVRecvDataSize = 0;
	private long m_ulVDataTimeDiff = 0;
	private double m_ulARecvBytePerSec = 0;
	private double m_ulVRecvBytePerSec = 0;
	/**
	 * Jitter queues drained by avProcess. The audio queue is created in the constructor; the video
	 * queue is created lazily when the first video packet has to be queued.
	 */
	private AVSocketJitterBuffer m_SocketVideoRingBuffer = null;
	private AVSocketJitterBuffer m_SocketAudioRingBuffer = null;
	/**
	 * Running is set while AVPrcsThread.run loops; Killed is set once it exits. Close joins the
	 * thread only when it is running and not killed.
	 */
	private boolean m_bAVThreadRunning = false;
	private boolean m_bAVThreadKilled = false;
	/**
	 * When true, surfaceDestroyed empties the queues and draw skips the placeholder images,
	 * leaving only the gray fill.
	 */
	private boolean m_bClearBufferWhenSurfaceDestroyed = false;
	/**
	 * Selects the drawing path: true posts invalidations and paints in draw; the lockCanvas
	 * branches in this class run only when false.
	 */
	private boolean m_bDrawWithInvalidate = true;
	/**
	 * True while the video bitmap is being rebuilt or cleared; draw paints black instead of
	 * touching the bitmap, and RenderDecodedVideoData skips the copy.
	 */
	private boolean m_bBitmapUpdate = false;
	/**
	 * True once pixels have been copied into the current bitmap; until then draw shows black
	 * rather than uninitialised pixels.
	 */
	private boolean m_bBitmapHasImage = false;
	/**
	 * True during ClearBuffer; avProcess returns immediately so it does not take items from a
	 * queue being emptied.
	 */
	private boolean m_bOnClearBuffer = false;
	/**
	 * Handler bound to the creating thread's looper; decode threads post m_UpdateRunnable to it so
	 * invalidate() runs on that thread.
	 */
	private Handler m_UpdateHandler = new Handler();
	private boolean m_bUpdateHandler = false;
	/**
	 * m_bUpdateHandler is true only while invalidate() runs here, so an Invalidate call made in
	 * that window does not post a duplicate.
	 */
	private Runnable m_UpdateRunnable = new Runnable() {
        public void run() {
            m_bUpdateHandler = true;
            invalidate();
            m_bUpdateHandler = false;
        }
    };
	/**
	 * FPS state for measureFps: start of the current window, frames counted in it, and the last
	 * computed rate.
	 */
	private long m_nLastFpsCalcUptime = SystemClock.uptimeMillis();
	private long m_nFrameCounter = 0;
	private long m_nFps = 0;
	/**
	 * Snapshots of the sync inputs taken once per FPS window for the overlay's "T" line.
	 */
	private long m_dwVideoTimeStamp = 0;
	private long m_dwAudioTimeStamp = 0;
	private long m_dwAudioMixerTick = 0;
	private long m_dwTimeDiff = 0;
	/**
	 * Queue and mixer counts sampled in measureFps and shown in the overlay.
	 */
	private int m_nVideoDataCount;
	private int m_nAudioDataCount;
	private int m_nAudioMixerCount;
	private int m_nAudioRemoveCount;
	private int m_nAudioPacketCount;
	private MediaPlaybackCallback m_MediaPlaybackCallback = null;
	private MediaPreviewCallback m_MediaPreviewCallback = null;
	private MediaCapture.PlayStatusCallback m_PlayStatusCallback = null;
	/**
	 * Capture size reported by MediaCapture in StartMediaShare.
	 */
	private Point m_MediaVideoSize = new Point(640, 480);
	/**
	 * Preview pixel format chosen in StartMediaShare; MediaPreviewCallback picks its conversion by
	 * this value.
	 */
	private int m_nPreviewFormat = 0;

	/**
	 * The audio jitter buffer and mix buffer are created here so audio can be queued before any
	 * video arrives; the video buffer is created on demand. The mix buffer length g_nMixerBUFSIZE
	 * / 2 matches the sample count draw passes to the oscilloscope.
	 */
	public ChannelView(Context context, ChannelInfo ChannelInfo, boolean bClearBufferWhenSurfaceDestroyed) {
		super(context);
		if (m_bDrawWithInvalidate)
			setBackgroundColor(Color.TRANSPARENT);
		if (ChannelInfo != null)
			SetChannelInfo(ChannelInfo);
		m_bClearBufferWhenSurfaceDestroyed = bClearBufferWhenSurfaceDestroyed;
		m_btMixShortBuffer = new short[Global.g_nMixerBUFSIZE / 2];
		m_SocketAudioRingBuffer = new AVSocketJitterBuffer(Global.g_nDecBUFSIZE, 5, 10);
		m_lDataCheckTick = Global.GetTickCount();
		m_BackgroundPaint = new Paint();
		m_BackgroundPaint.setStyle(Paint.Style.FILL);
		m_BackgroundPaint.setColor(Color.parseColor("#202020"));
	}

	/**
	 * Looks up a fixed bitmap size from the global view mode, the mode string and this view's
	 * video index. It returns null when nothing matches, for example an unknown mode or index -1
	 * in a mode tested with >= 0. Any exception, such as a null mode string, is printed and also
	 * yields null. Example: "M5" gives 608x464 for index 0 and 208x160 for index 3; "M10" gives
	 * 400x320 for indices 0 and 1 and 208x160 from 2 upward.
	 */
	private Point GetModeBitmapSize() {
		Point pSize = null;
		try {
			if (Global.g_nViewMode == Define.VIEW_MODE_VIDEO) {
				final String strVideoModeOrg = Global.g_strVideoModeOrg;
				if (strVideoModeOrg.equalsIgnoreCase("MHD")) {
					if (m_nVideoIndex == 0)
						pSize = new Point(1280, 720);
				} else if (strVideoModeOrg.equalsIgnoreCase("M1")) {
					if (m_nVideoIndex == 0)
						pSize = new Point(640, 480);
				} else if (strVideoModeOrg.equalsIgnoreCase("M1S")) {
					if (m_nVideoIndex == 0)
						pSize = new Point(320, 240);
				} else if (strVideoModeOrg.equalsIgnoreCase("MHDP1")) {
					if (m_nVideoIndex == 0 || m_nVideoIndex == 1)
						pSize = new Point(1280, 720);
				} else if (strVideoModeOrg.equalsIgnoreCase("M1P1")) {
					if (m_nVideoIndex == 0 || m_nVideoIndex == 1)
						pSize = new Point(640, 480);
				} else if (strVideoModeOrg.equalsIgnoreCase("M2") || strVideoModeOrg.equalsIgnoreCase("M4")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(400, 320);
				} else if (strVideoModeOrg.equalsIgnoreCase("M5")) {
					if (m_nVideoIndex == 0)
						pSize = new Point(608, 464);
					else if (m_nVideoIndex >= 1)
						pSize = new Point(208, 160);
				} else if (strVideoModeOrg.equalsIgnoreCase("M6")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(400, 320);
				} else if (strVideoModeOrg.equalsIgnoreCase("M8")) {
					if (m_nVideoIndex == 0)
						pSize = new Point(608, 464);
					else if (m_nVideoIndex >= 1)
						pSize = new Point(208, 160);
				} else if (strVideoModeOrg.equalsIgnoreCase("M10")) {
					if (m_nVideoIndex == 0 || m_nVideoIndex == 1)
						pSize = new Point(400, 320);
					else if (m_nVideoIndex >= 2)
						pSize = new Point(208, 160);
				} else if (strVideoModeOrg.equalsIgnoreCase("M13")) {
					if (m_nVideoIndex == 0)
						pSize = new Point(400, 320);
					else if (m_nVideoIndex >= 1)
						pSize = new Point(208, 160);
				}  else if (strVideoModeOrg.equalsIgnoreCase("M16")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(208, 160);
				} else if (strVideoModeOrg.equalsIgnoreCase("M25")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(160, 128);
				} else if (strVideoModeOrg.equalsIgnoreCase("M36")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(144, 112);
				} else if (strVideoModeOrg.equalsIgnoreCase("M46")) {
					if (m_nVideoIndex == 0)
						pSize = new Point(240, 176);
					else if (m_nVideoIndex >= 1)
						pSize = new Point(128, 96);
				} else if (strVideoModeOrg.equalsIgnoreCase("M49")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(128, 96);
				} else if (strVideoModeOrg.equalsIgnoreCase("M52")) {
					if (m_nVideoIndex == 0 || m_nVideoIndex == 1 || m_nVideoIndex == 2 || m_nVideoIndex == 3)
						pSize = new Point(208, 160);
					else if (m_nVideoIndex >= 4)
						pSize = new Point(112, 80);
				} else if (strVideoModeOrg.equalsIgnoreCase("M64")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(112, 80);
				} else if (strVideoModeOrg.equalsIgnoreCase("MA")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(320, 240);
				} else if (strVideoModeOrg.equalsIgnoreCase("MB") || strVideoModeOrg.equalsIgnoreCase("MC")) {
					if (m_nVideoIndex >= 0)
						pSize = new Point(160, 128);
				}
			} else {
				if (Global.g_strVideoModeM.equalsIgnoreCase("S9")) {
					if (m_nVideoIndex == 0)
						pSize = new Point(160, 128);
					else if (m_nVideoIndex >= 1)
						pSize = new Point(112, 80);
				} else {
					if (m_nVideoIndex >= 0)
						pSize = new Point(160, 128);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pSize;
	}

	/**
	 * Opens the native video decoder for m_nIndex. With bClose set and a decoder already open, it
	 * first clears m_bVideoDecoderInit so new frames return early, waits for any decode in
	 * progress, and then closes the old decoder. This prevents the native close from running
	 * during a decode. The pixel-config argument is 6 when frames decode to ARGB_8888 and 4
	 * otherwise.
	 */
	private void InitVideoDecoder(boolean bClose) {
		if (bClose && m_bVideoDecoderInit) {
			m_bVideoDecoderInit = false;
			while (m_bVideoDecodeProcess) {
				Utility.Sleep(1);
			}
			Native.closeVideoDecoder(m_nIndex);
		}
		int nPixelConfig = Define.VIDEO_DEC_PIXEL_CONFIG == Bitmap.Config.ARGB_8888 ? 6 : 4;
		Native.initVideoDecoder(m_nIndex, nPixelConfig);
		m_bVideoDecoderInit = true;
	}

	/**
	 * Can be called from any thread: it posts the redraw to m_UpdateHandler instead of calling
	 * invalidate() directly. While the overlay is on, it also stamps the tick InvalidateTimeout
	 * measures from.
	 */
	private void Invalidate() {
		if (Global.g_bShowFPS || m_bShowFPS) {
			m_dwPrevInvalidateTick = Global.GetTickCount();
		}
		if (!m_bUpdateHandler)
        	m_UpdateHandler.post(m_UpdateRunnable);
	}

	/**
	 * Keeps the overlay's statistics moving when no frames are drawn. After more than 500 ms
	 * without an Invalidate it calls postInvalidate; the first call only seeds the tick. It does
	 * nothing while the overlay is off.
	 */
	private void InvalidateTimeout() {
		if (Global.g_bShowFPS || m_bShowFPS) {
			long dwTick = Global.GetTickCount();
			if (m_dwPrevInvalidateTick > 0) {
				long dwTickDiff = dwTick - m_dwPrevInvalidateTick;
				if (dwTickDiff > 500) {
					m_dwPrevInvalidateTick = dwTick;
					postInvalidate();
				}
			} else {
				m_dwPrevInvalidateTick = dwTick;
			}
		}
	}
	
	/**
	 * Decodes one audio packet and plays it. It returns early during shutdown, when audio
	 * rendering is off, before Init opens the decoder, or with no audio slot. A codec change picks
	 * a new frame sample count and reallocates the mix buffer, e.g. codec type 8 gives 960 samples
	 * and a 960-short buffer; any unlisted type falls back to 320. Exceptions are printed and the
	 * packet is lost.
	 */
	private void OnRemoteAudioData(short nCodecType, int nPeakValue, short nSize, byte[] btAudioData, long lTimeStamp, short cPackCount) {
		if (Global.g_bWantClose || !Global.g_bAudioRender || !m_bAudioDecoderInit || m_nAudioIndex < 0) {
			return;
		}
		try {
			if (m_nRecvAudioCodec != nCodecType) {
				m_nRecvAudioCodec = nCodecType;
				switch (nCodecType) {
					case 4:
						if (m_nAudioSamples != 1280) {
							m_nAudioSamples = 640;
							m_btMixShortBuffer = null;
							m_btMixShortBuffer = new short[640];
						}
						break;
					case 8:
						if (m_nAudioSamples != 960) {
							m_nAudioSamples = 960;
							m_btMixShortBuffer = null;
							m_btMixShortBuffer = new short[960];
						}
						break;
					case 7:
						if (m_nAudioSamples != 480) {
							m_nAudioSamples = 480;
							m_btMixShortBuffer = null;
							m_btMixShortBuffer = new short[480];
						}
						break;
					case 2:
					case 5:
						if (m_nAudioSamples != 160) {
							m_nAudioSamples = 160;
							m_btMixShortBuffer = null;
							m_btMixShortBuffer = new short[160];
						}
						break;
					default:
						if (m_nAudioSamples != 320) {
							m_nAudioSamples = 320;
							m_btMixShortBuffer = null;
							m_btMixShortBuffer = new short[320];
						}
						break;
				}
			}
			// Allocated here rather than in Init so that a view closed by Close, which nulls it,
			// gets a fresh buffer if audio arrives again.
			if (m_btAudioDecodeBuffer == null) {
				m_btAudioDecodeBuffer = new byte[Global.g_nDecBUFSIZE * 2];
			}
			if (nSize > 0 && btAudioData != null && m_btAudioDecodeBuffer != null) {
				// Holding the buffer's lock means the receive thread and AVPrcsThread never decode
				// into it at the same time; the flag lets Close wait for the native call to
				// finish.
				synchronized (m_btAudioDecodeBuffer) {
					int nDecSize = 0;
					m_bAudioDecodeProcess = true;
					if (m_bRunThread)
						nDecSize = Native.decodeAudioData(m_nIndex, m_nRecvAudioCodec, btAudioData, nSize, m_btAudioDecodeBuffer);
					m_bAudioDecodeProcess = false;
					if (nDecSize > 0) {
						PlayDecodedAudioData(m_btAudioDecodeBuffer, nDecSize, nPeakValue);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes one video frame into a pixel buffer and then renders it. Frames are dropped during
	 * shutdown, when decoding is off, before the decoder is open, in audio-only mode, with
	 * non-positive sizes, or while a key frame is awaited. The source buffer depends on frame
	 * size, and the decoder choice depends on the hardware settings and the video index.
	 */
	private void OnRemoteVideoData(short sWidth, short sHeight, byte[] btVideoData, int nSize, long lTimeStamp, boolean bKeyFrame) {
		if (Global.g_bWantClose || !Global.g_bVideoDecoding || !m_bVideoDecoderInit || m_bAudioOnlyMode) {
			return;
		}
		try {
			if (sWidth <= 0 || sHeight <= 0 || btVideoData == null) {
				return;
			}
			// The per-view buffer is created lazily on the first key frame. If creation throws an
			// Exception both references are reset to null, and later normal-size frames are
			// dropped by the null check below.
			if (bKeyFrame && !m_bRecvFirstKeyFrame) {
				m_bRecvFirstKeyFrame = true;
				try {
					if (m_btPixelBuffer == null) {
						m_btPixelBuffer = new byte[Define.NOR_DEC_VIDEO_BUFFER_SIZE];
						m_btPixelByteBuffer = ByteBuffer.wrap(m_btPixelBuffer);
					}
				} catch (Exception e) {
					m_btPixelByteBuffer = null;
					m_btPixelBuffer = null;
				}
			}
			if (bKeyFrame && m_bWantKeyFrame) {
				m_bWantKeyFrame = false;
			}
			// Switching between hardware and software decoding restarts at a key frame, since the
			// new decoder has no earlier reference frames.
			if (m_bUseHWDecoder != Global.g_bUseHWDecoder) {
				m_bUseHWDecoder = Global.g_bUseHWDecoder;
				m_bWantKeyFrame = true;
			}
			ByteBuffer BtPixelByteBuffer;
			byte[] btPixelBuffer;
			// Frames wider than 656 or taller than 496 use large shared buffers in Global, one per
			// video index 0 to 15 plus slot 16 for index 256, each created on first use. Any other
			// index gets null and the frame is dropped. Example: a 1280x720 frame on index 2
			// decodes into Global.g_btPixelBuffer[2].
			if (sWidth > 656 || sHeight > 496) {
				if (m_nVideoIndex >= 0 && m_nVideoIndex < 16) {
					if (Global.g_btPixelBuffer == null) {
						BtPixelByteBuffer = null;
						btPixelBuffer = null;
					} else {
						if (Global.g_btPixelBuffer[m_nVideoIndex] == null) {
							Global.g_btPixelBuffer[m_nVideoIndex] = new byte[Define.MAX_DEC_VIDEO_BUFFER_SIZE];
							Global.g_btPixelByteBuffer[m_nVideoIndex] = ByteBuffer.wrap(Global.g_btPixelBuffer[m_nVideoIndex]);
						}
						BtPixelByteBuffer = Global.g_btPixelByteBuffer[m_nVideoIndex];
						btPixelBuffer = Global.g_btPixelBuffer[m_nVideoIndex];
					}
				} else if (m_nVideoIndex == 256) {
					if (Global.g_btPixelBuffer == null) {
						BtPixelByteBuffer = null;
						btPixelBuffer = null;
					} else {
						if (Global.g_btPixelBuffer[16] == null) {
							Global.g_btPixelBuffer[16] = new byte[Define.MAX_DEC_VIDEO_BUFFER_SIZE];
							Global.g_btPixelByteBuffer[16] = ByteBuffer.wrap(Global.g_btPixelBuffer[16]);
						}
						BtPixelByteBuffer = Global.g_btPixelByteBuffer[16];
						btPixelBuffer = Global.g_btPixelBuffer[16];
					}
				} else {
					BtPixelByteBuffer = null;
					btPixelBuffer = null;
				}
			} else {
				BtPixelByteBuffer = m_btPixelByteBuffer;
				btPixelBuffer = m_btPixelBuffer;
			}
			// A skipped frame still requests a redraw so the placeholder or overlay stays current.
			if (m_bWantKeyFrame || btPixelBuffer == null || BtPixelByteBuffer == null) {
				Invalidate();
				return;
			}
			// Hardware decoding applies only to video indices 0 and 1, and only when a decoder
			// object exists in Global.g_pHWVideDecoder for that index; otherwise the software path
			// is used.
			boolean bHWDecoder = m_bUseHWDecoder;
			if (bHWDecoder) {
				bHWDecoder = m_nVideoIndex == 0 || m_nVideoIndex == 1;
				if (bHWDecoder && (Global.g_pHWVideDecoder == null || Global.g_pHWVideDecoder[m_nVideoIndex] == null))
					bHWDecoder = false;
			}
			// Rewound so that copyPixelsFromBuffer in RenderDecodedVideoData reads from the start
			// of the decoded pixels.
			BtPixelByteBuffer.rewind();
			if (!bHWDecoder) {
				m_bVideoDecodeProcess = true;
				if (m_bRunThread) {
					m_nDecodeResult = Native.decodeVideoData(m_nIndex, btVideoData, nSize,
							sWidth, sHeight, sWidth, sHeight,
						btPixelBuffer, btPixelBuffer.length, bKeyFrame);
				}
				m_bVideoDecodeProcess = false;
				// A positive result means a full frame was produced and is rendered; zero means no
				// output this time; a negative result is logged and decoding waits for the next
				// key frame.
				if (m_nDecodeResult > 0) {
					if (Global.g_bVideoRender && m_bVideoRender) {
						RenderDecodedVideoData(sWidth, sHeight, BtPixelByteBuffer);
					}
				} else if (m_nDecodeResult < 0) {
					VOALogger.error("ChannelView", "decodeVideoData",
							String.format("Native.decodeVideoData failed (%d)", m_nDecodeResult));
					m_bWantKeyFrame = true;					
				}
			} else {
				m_bVideoDecodeProcess = true;
				if (m_bRunThread) {
					m_nDecodeResult = Global.g_pHWVideDecoder[m_nVideoIndex].decodeVideoData(btVideoData, nSize,
						sWidth, sHeight, sWidth, sHeight,
						btPixelBuffer);
				}
				m_bVideoDecodeProcess = false;
				if (m_nDecodeResult > 0) {
					if (Global.g_bVideoRender && m_bVideoRender) {
						// On the hardware path the decoded pixels are copied into the view's
						// bitmap only when the inherited m_ViewSurface is null.
						if (m_ViewSurface == null) {
							RenderDecodedVideoData(sWidth, sHeight, BtPixelByteBuffer);
						}
					}
				} else if (m_nDecodeResult < 0) {
					VOALogger.error("ChannelView", "decodeVideoData",
							String.format("HWVideDecoder.decodeVideoData failed (%d)", m_nDecodeResult));
					m_bWantKeyFrame = true;					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies decoded pixels into m_VideoBitmap and then triggers a draw. When there is no bitmap
	 * or the frame size changed, it recycles the old bitmap and creates a new one at the frame
	 * size with a forced scale recalculation. Meanwhile m_bBitmapUpdate makes draw paint black and
	 * skips the copy. Example: frames changing from 640x480 to 1280x720 rebuild the bitmap once,
	 * then later frames copy straight in. A null pPixelData only redraws.
	 */
	private void RenderDecodedVideoData(short nBitmapWidth, short nBitmapHeight, ByteBuffer pPixelData) {
		Canvas pCanvas = null;
		try {
			if (!m_bBitmapUpdate && (m_VideoBitmap == null || m_VideoBitmap.bitmap == null || nBitmapWidth != m_nBitmapWidth || nBitmapHeight != m_nBitmapHeight)) {
				m_bBitmapUpdate = true;
				if (StartupParam.m_bDebugMode)
					VOALogger.error("ChannelView", "UpdateBitmap",
							String.format("Bitmap Size: %d x %d -> %d x %d", m_nBitmapWidth, m_nBitmapHeight, nBitmapWidth, nBitmapHeight));
				m_nBitmapWidth = nBitmapWidth;
				m_nBitmapHeight = nBitmapHeight;
				if (m_VideoBitmap != null) {
					m_bBitmapHasImage = false;
					m_VideoBitmap.Clear();
				}
				if (m_VideoBitmap == null)
					m_VideoBitmap = new ChannelBitmap();
				if (m_VideoBitmap != null) {
					m_VideoBitmap.nBitmapWidth = m_nBitmapWidth;
					m_VideoBitmap.nBitmapHeight = m_nBitmapHeight;
					m_VideoBitmap.bitmap = Bitmap.createBitmap(m_VideoBitmap.nBitmapWidth, m_VideoBitmap.nBitmapHeight, Define.VIDEO_DEC_PIXEL_CONFIG);
					m_VideoBitmap.canvas = new Canvas(m_VideoBitmap.bitmap);
					m_VideoBitmap.CalcScale(true);
				}
				m_bBitmapUpdate = false;
				if (m_OscilliscopeHelper != null)
					m_OscilliscopeHelper.surfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight, m_nBitmapWidth, m_nBitmapHeight);
			}
			// The copy holds the bitmap's lock, which draw and GetBitmapDrawable also take, so a
			// frame is never painted half-written.
			if (!m_bBitmapUpdate) {
				if (m_VideoBitmap != null && m_VideoBitmap.bitmap != null && pPixelData != null) {
					synchronized (m_VideoBitmap.bitmap) {
						m_VideoBitmap.bitmap.copyPixelsFromBuffer(pPixelData);
						m_bBitmapHasImage = true;
					}
				}
				if (!m_bDrawWithInvalidate) {
					pCanvas = lockCanvas(null);
					if (m_VideoBitmap != null && m_VideoBitmap.bitmap != null && pCanvas != null) {
						draw(pCanvas);
						unlockCanvasAndPost(pCanvas);
					}
				} else {
					Invalidate();
				}
			}
		} catch (Exception e) {
			if (pCanvas != null)
				unlockCanvasAndPost(pCanvas);
			e.printStackTrace();
		}
	}

	/**
	 * Called from draw only while the overlay is shown, so it counts drawn frames rather than
	 * decoded ones. Once more than FPS_CALC_INTERVAL has passed it computes frames * 1000 /
	 * elapsed, e.g. 31 frames over 1033 ms gives 30. It also samples the sync and queue figures
	 * for the overlay. The mixer backlog is read as 20 ms per queued item.
	 */
	private void measureFps() {
		m_nFrameCounter++;

		final long now = SystemClock.uptimeMillis();
		final long diff = now - m_nLastFpsCalcUptime;
		if (diff > FPS_CALC_INTERVAL) {
			long lastTickCounterValue = m_nFrameCounter;
			m_nFrameCounter = 0;
			m_nLastFpsCalcUptime = now;
			m_nFps = lastTickCounterValue * FPS_CALC_INTERVAL / diff;
			if (Global.g_pAudioMixer != null)
				m_dwAudioMixerTick = Global.g_pAudioMixer.GetCount(m_nIndex) * 20;
			if (m_AVPrcsThread != null) {
				m_dwVideoTimeStamp = m_AVPrcsThread.dwPrevVideoTimeStamp;
				m_dwAudioTimeStamp = m_AVPrcsThread.dwPrevAudioTimeStamp;
				// The same formula avProcess uses to decide whether audio or video goes next; it
				// is kept here only for display.
				m_dwTimeDiff = m_dwVideoTimeStamp + m_dwVideoDelay - (m_dwAudioTimeStamp - m_dwAudioMixerTick - Global.g_nOutputLatency);
			}
			if (m_SocketVideoRingBuffer != null)
				m_nVideoDataCount = m_SocketVideoRingBuffer.count();
			if (m_SocketAudioRingBuffer != null)
				m_nAudioDataCount = m_SocketAudioRingBuffer.count();
			if (Global.g_pAudioMixer != null) {
				m_nAudioMixerCount = Global.g_pAudioMixer.GetCount(m_nIndex);
				m_nAudioRemoveCount = Global.g_pAudioMixer.GetRemoveCount(m_nIndex);
			}
		}
	}

	/**
	 * Lets an outside thread drive processing when AVPrcsThread was created but not started; it
	 * returns false when Init has not created the thread object.
	 */
	public boolean AVProcess(long dwTick) {
		return m_AVPrcsThread != null ? m_AVPrcsThread.avProcess(dwTick) : false;
	}

	/**
	 * Empties both jitter queues. m_bOnClearBuffer makes avProcess return at once, and the queue
	 * flags make the receive methods drop packets until each clear is done.
	 */
	public void ClearBuffer() {
		m_bOnClearBuffer = true;
		if (m_SocketVideoRingBuffer != null) {
			m_bVideoQueueProcess = false;
			m_SocketVideoRingBuffer.clear();
			m_bVideoQueueProcess = true;
		}
		if (m_SocketAudioRingBuffer != null) {
			m_bAudioQueueProcess = false;
			m_SocketAudioRingBuffer.clear();
			m_bAudioQueueProcess = true;
		}
		m_bOnClearBuffer = false;
	}

	/**
	 * Drops queued data and removes the video bitmap so the next draw shows the placeholder.
	 * Exceptions are printed and ignored.
	 */
	public void ClearView() {
		try {
			ClearBuffer();
			Canvas pCanvas = null;
			Paint pPaint;
			if (!m_bDrawWithInvalidate) {
				pCanvas = lockCanvas(null);
				if (pCanvas != null) {
					pPaint = new Paint();
					pPaint.setStyle(Paint.Style.FILL);
					pPaint.setColor(Color.parseColor("#202020"));
					pCanvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, pPaint);
					unlockCanvasAndPost(pCanvas);
				}
			} else {
				// Locks on this view, as Close does, so the bitmap is not cleared and released by
				// both at once.
				synchronized (this) {
					m_bBitmapUpdate = true;
					if (m_VideoBitmap != null) {
						m_bBitmapHasImage = false;
						m_VideoBitmap.Clear();
						m_VideoBitmap = null;
					}
					m_bBitmapUpdate = false;
				}
				Invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shuts the channel down in a fixed order. m_bRunThread is cleared first so decode calls and
	 * the thread loop stop. Then the mixer channel is closed, and each decoder's init flag is
	 * cleared before waiting out any decode in progress. With bClose false the native decoders
	 * stay open while the flags are cleared. Last, the buffers are freed, the thread is joined,
	 * the queues are emptied and the index is released to g_pVideoMain.
	 */
	public void Close(boolean bClose) {
		try {
			m_bRunThread = false;
			if (Global.g_pAudioMixer != null) {
				Global.g_pAudioMixer.CloseChannel(m_nIndex);
			}
			if (m_bVideoDecoderInit) {
				m_bVideoDecoderInit = false;
				while (m_bVideoDecodeProcess) {
					Utility.Sleep(1);
				}
				if (bClose)
					Native.closeVideoDecoder(m_nIndex);
			}
			if (m_bAudioDecoderInit) {
				m_bAudioDecoderInit = false;
				while (m_bAudioDecodeProcess) {
					Utility.Sleep(1);
				}
				if (bClose)
					Native.closeAudioDecoder(m_nIndex);
			}
			synchronized (this) {
				m_btPixelByteBuffer = null;
				m_btPixelBuffer = null;
				m_btAudioDecodeBuffer = null;
				if (m_VideoBitmap != null) {
					m_VideoBitmap.Clear();
					m_VideoBitmap = null;
				}
				if (m_DrawableBitmap != null) {
					m_DrawableBitmap.recycle();
					m_DrawableBitmap = null;
				}
			}
			// The join waits at most 3000 ms, and only while the thread is marked running and has
			// not exited.
			if (m_AVPrcsThread != null) {
				if (m_bAVThreadRunning && !m_bAVThreadKilled) {
					try {
						m_AVPrcsThread.join(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				m_AVPrcsThread = null;
			}
			ClearBuffer();
			// Frees this view's slot in the global table; Init filled it.
			if (Global.g_ChannelView != null) {
				Global.g_ChannelView[m_nIndex] = null;
			}
			if (Global.g_pVideoMain != null && m_nIndex >= 0)
				Global.g_pVideoMain.ReleaseIndex(m_nIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the current frame, scaled and offset as draw would, into a new bitmap of surface
	 * size and wraps it for the caller. It returns null when no live frame exists or when anything
	 * throws. The previous snapshot is recycled first, so a drawable from an earlier call must not
	 * be used after a new one is made.
	 */
	public BitmapDrawable GetBitmapDrawable() {
		BitmapDrawable DrawbleBitmap = null;
		if (m_VideoBitmap != null && m_VideoBitmap.bitmap != null && !m_VideoBitmap.bitmap.isRecycled()) {
			try {
				if (m_DrawableBitmap != null) {
					m_DrawableBitmap.recycle();
					m_DrawableBitmap = null;
				}
				m_DrawableBitmap = Bitmap.createBitmap(m_nSurfaceWidth, m_nSurfaceHeight, Define.VIDEO_DEC_PIXEL_CONFIG);
				if (m_DrawableBitmap != null) {
					Canvas pCanvas = new Canvas(m_DrawableBitmap);
					pCanvas.save();
					pCanvas.scale(m_VideoBitmap.fScaleSx, m_VideoBitmap.fScaleSy);
					synchronized (m_VideoBitmap.bitmap) {
						pCanvas.drawBitmap(m_VideoBitmap.bitmap, m_VideoBitmap.fScaledMoveX, m_VideoBitmap.fScaledMoveY, null);
					}
					pCanvas.restore();
					DrawbleBitmap = new BitmapDrawable(getResources(), m_DrawableBitmap);
				}
			} catch (Exception e) {
			}
		}
		return DrawbleBitmap;
	}

	public short GetVideoIndex() {
		return m_nVideoIndex;
	}

	/**
	 * Prepares the view to receive media. It returns false when g_pVideoMain is missing,
	 * nTextSockH is negative or no index is free. It then opens the audio decoder with the global
	 * codec and, for a real video index, the video decoder. It starts the mixer if it is idle,
	 * registers this channel, sets m_bRunThread and creates AVPrcsThread.
	 */
	public boolean Init(int nTextSockH, short nVideoIndex, short nAudioIndex) {
		if (Global.g_pVideoMain != null) {
			if (nTextSockH >= 0) {
				m_nIndex = (short)Global.g_pVideoMain.GetIndex();
				if (m_nIndex >= 0) {
					Global.g_ChannelView[m_nIndex] = this;
				} else {
					return false;
				}
			} else {
				return false;
			}
			m_nTextSockH = nTextSockH;
			m_nVideoIndex = nVideoIndex;
			m_nAudioIndex = nAudioIndex;
			Native.initAudioDecoder(Global.g_nAudioCodec, m_nIndex);
			m_bAudioDecoderInit = true;
			if (m_nVideoIndex >= 0 && !m_bVideoDecoderInit) {
				InitVideoDecoder(false);
			}
			try {
				if (Global.g_pAudioMixer != null) {
					if (!Global.g_pAudioMixer.IsRunning()) {
						Global.g_pAudioMixer.StartPlay();
						Global.g_pAudioMixer.m_bAudioPlayStart = true;
					}
					Global.g_pAudioMixer.InitChannel(this, m_nIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_bRunThread = true;
			// The thread is started only in sync-thread mode, and in one-thread mode only for
			// index 256. Otherwise the object exists but never runs, and processing depends on
			// AVProcess being called from outside.
			if (m_AVPrcsThread == null) {
				m_AVPrcsThread = new AVPrcsThread();
				if (Global.g_bAVPrcsSyncThread && (!Global.g_bAVPrcsOneThread || m_nVideoIndex == 256)) {
					m_bAVThreadRunning = true;
					m_bAVThreadKilled = false;
					m_AVPrcsThread.start();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Routes one received audio packet. When a sync thread is in use and the video index is 256 or
	 * below g_nMaxVideoCount, the packet is queued for avProcess; otherwise it is decoded at once.
	 * Packets are dropped during shutdown, with audio rendering off, or while the queue is being
	 * cleared. The size argument is only recorded for the overlay.
	 */
	public void OnRemoteAudioData(byte[] btPacket, int dwPacketSize, AVHeader AVHeader, int size) {
		if (Global.g_bWantClose || !Global.g_bAudioRender || !m_bAudioQueueProcess) {
			return;
		}
		if (Global.g_bAVPrcsSyncThread || m_bAVThreadRunning) {
			if (m_nVideoIndex == 256 || m_nVideoIndex < Global.g_nMaxVideoCount) {
				if (m_SocketAudioRingBuffer != null) {
					m_SocketAudioRingBuffer.add(btPacket, dwPacketSize, AVHeader, false);
				}
				// Without this view's own running thread, the outside processor is woken so it can
				// call AVProcess.
				if (!m_bAVThreadRunning) {
					if (Global.g_pVideoMain != null)
						Global.g_pVideoMain.threadNotify(m_nIndex);
				}
			} else {
				// Scales the header's peak value to 0-100, e.g. 16384 gives 16384 * 100 / 32767 =
				// 50.
				final int nPeakValue = AVHeader.nPeakValue * 100 / Short.MAX_VALUE;
				OnRemoteAudioData(AVHeader.nCodecSubType, nPeakValue, (short) dwPacketSize, btPacket, AVHeader.lTimeStamp, AVHeader.cPacketCount);
			}
		} else {
			final int nPeakValue = AVHeader.nPeakValue * 100 / Short.MAX_VALUE;
			OnRemoteAudioData(AVHeader.nCodecSubType, nPeakValue, (short) dwPacketSize, btPacket, AVHeader.lTimeStamp, AVHeader.cPacketCount);
		}
		if (Global.g_bShowFPS || m_bShowFPS) {
			// The overlay counts a fixed 16 bytes per packet on top of the payload.
			m_ulARecvDataSize += (dwPacketSize + 16);
			m_nAudioPacketCount = size;
		}
	}

	/**
	 * Routes one received video frame: it decodes it at once when no sync thread is in use, and
	 * otherwise queues it for avProcess. Frame type 1 is treated as a key frame.
	 */
	public void OnRemoteVideoData(byte[] btPacket, int dwPacketSize, AVHeader AVHeader) {
		if (Global.g_bWantClose || !m_bVideoQueueProcess) {
			return;
		}
		// Skipped frames break the decode chain, so the next decoded frame must be a key frame.
		if (!Global.g_bVideoRender || !m_bVideoRender || (m_nVideoIndex != 256 && m_nVideoIndex >= Global.g_nMaxVideoCount)) {
			m_bWantKeyFrame = true;
			return;
		}
		if (!Global.g_bAVPrcsSyncThread && !m_bAVThreadRunning) {
			OnRemoteVideoData((short)AVHeader.nWidth, (short)AVHeader.nHeight, btPacket, dwPacketSize, AVHeader.lTimeStamp, AVHeader.cFrameType == 1);
		} else {
			if (m_SocketVideoRingBuffer == null) {
				// Created on first use with its own sizing, separate from the audio queue built in
				// the constructor.
				m_SocketVideoRingBuffer = new AVSocketJitterBuffer(Define.MIN_DEC_VIDEO_BUFFER_SIZE, 3, 20);
			}
			if (m_SocketVideoRingBuffer != null) {
				m_SocketVideoRingBuffer.add(btPacket, dwPacketSize, AVHeader, false);
			}
			if (!m_bAVThreadRunning) {
				if (Global.g_pVideoMain != null)
					Global.g_pVideoMain.threadNotify(m_nIndex);
			}
		}
		if (Global.g_bShowFPS || m_bShowFPS) {
			// The overlay counts a fixed 18 bytes per packet on top of the payload.
			m_ulVRecvDataSize += (dwPacketSize + 18);
		}
	}

	/**
	 * Hands decoded audio to the mixer channel for this index and, when g_nOutputVolume is zero or
	 * below, updates the level meter here. For the oscilloscope it copies exactly as many
	 * little-endian samples as m_btMixShortBuffer holds, from the start of the buffer, whatever
	 * nAudioDataSize is.
	 */
	public void PlayDecodedAudioData(byte[] btDecodeAudioData, int nAudioDataSize, int nPeakValue) {
		try {
			if (Global.g_pAudioMixer != null) {
				Global.g_pAudioMixer.PlayDecodedAudioData(m_nIndex, btDecodeAudioData, nAudioDataSize, nPeakValue);
				if (Global.g_nOutputVolume <= 0) {
					UpdateAudioVolume(nPeakValue);
				}
			}
			if (m_bOscDisplay) {
				ByteBuffer.wrap(btDecodeAudioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(m_btMixShortBuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recycles the snapshot from GetBitmapDrawable; it returns true only if one existed.
	 */
	public boolean RecycleBitmapDrawable() {
		boolean bRecycle = false;
		try {
			if (m_DrawableBitmap != null) {
				m_DrawableBitmap.recycle();
				m_DrawableBitmap = null;
				bRecycle = true;
			}
		} catch (Exception e) {
		}
		return bRecycle;
	}

	/**
	 * A new audio slot empties the audio queue so packets of the previous stream are not played.
	 */
	public void SetAudioIndex(short nAudioIndex) {
		try {
			if (m_nAudioIndex != nAudioIndex) {
				m_nAudioIndex = nAudioIndex;
				if (m_SocketAudioRingBuffer != null) {
					m_bAudioQueueProcess = false;
					m_SocketAudioRingBuffer.clear();
					m_bAudioQueueProcess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetAudioOnlyMode(boolean bAudioOnlyMode) {
		m_bAudioOnlyMode = bAudioOnlyMode;
	}

	public void SetChannelInfo(ChannelInfo ChannelInfo) {
		m_ChannelInfo = ChannelInfo;
	}

	/**
	 * Applied in the sync formula of avProcess and measureFps as milliseconds added to each video
	 * timestamp.
	 */
	public void SetVideoDelay(long dwVideoDelay) {
		m_dwVideoDelay = dwVideoDelay;
	}

	/**
	 * Opens the video decoder on the first real video index; a later change of index keeps the
	 * open decoder.
	 */
	public void SetVideoIndex(short nVideoIndex) {
		m_nVideoIndex = nVideoIndex;
		if (m_nVideoIndex >= 0 && !m_bVideoDecoderInit) {
			InitVideoDecoder(false);
		}
	}

	public void SetVideoRender(boolean bVideoRender) {
		m_bVideoRender = bVideoRender;
	}

	/**
	 * Starts playing a local media file as a shared stream. It creates the capture object if
	 * needed, installs the playback, preview and status callbacks, restarts capture, and polls the
	 * preview format 200 times at 10 ms. Formats 17, 19 and 21 are kept and 0 falls back to 21.
	 * Any other value leaves m_nPreviewFormat at 0, which the preview callback converts with its
	 * default branch. Exceptions are printed.
	 */
	public void StartMediaShare(String strLocalDBPath) {
		try {
			if (Global.g_pMediaShare == null) {
				Global.g_pMediaShare = new MediaCapture(false);
			}
			if (m_MediaPlaybackCallback == null) {
				m_MediaPlaybackCallback = new MediaPlaybackCallback();
			}
			if (m_MediaPreviewCallback == null) {
				m_MediaPreviewCallback = new MediaPreviewCallback();
			}
			Global.g_pMediaShare.setPlaybackCallback(m_MediaPlaybackCallback);
			Global.g_pMediaShare.setPreviewCallback(m_MediaPreviewCallback);
			Global.g_pMediaShare.setPlayStatusCallback(m_PlayStatusCallback);
			Global.g_pMediaShare.Stop();
			Global.g_pMediaShare.Start(strLocalDBPath);
			m_MediaVideoSize = Global.g_pMediaShare.GetCaptureSize();
			m_nPreviewFormat = 0;
			int nPixelFormat = 0;
			// wait up to about 2 seconds for the preview format to become known
			for (int nRetry = 0; nRetry < 200; nRetry++) {
				nPixelFormat = Global.g_pMediaShare.GetPreviewFormat();
				if (nPixelFormat > 0)
					break;
				Utility.Sleep(10);
			}
			if (nPixelFormat == 17 || nPixelFormat == 19 || nPixelFormat == 21)
				m_nPreviewFormat = nPixelFormat;
			if (nPixelFormat == 0)
				m_nPreviewFormat = 21;
			if (Global.g_pVOManager != null) {
				Global.g_pVOManager.Send_CMS_OPEN(strLocalDBPath);
			}
			Global.g_bMediaPlayerPlay = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless a share is active. It stops and drops the capture object, stops both
	 * callbacks so their encoders close, and sends the stop command only if playback was reported
	 * as playing.
	 */
	public void StopMediaShare() {
		if (Global.g_bMediaPlayerPlay) {
			Global.g_bMediaPlayerPlay = false;
			if (Global.g_pMediaShare != null) {
				Global.g_pMediaShare.Stop();
				Global.g_pMediaShare = null;
			}
			if (m_MediaPlaybackCallback != null) {
				m_MediaPlaybackCallback.Stop();
				m_MediaPlaybackCallback = null;
			}
			if (m_MediaPreviewCallback != null) {
				m_MediaPreviewCallback.Stop();
				m_MediaPreviewCallback = null;
			}
			if (Global.g_bMediaPlayerPlaying) {
				Global.g_bMediaPlayerPlaying = false;
				if (Global.g_pVOManager != null) {
					Global.g_pVOManager.Send_CMS_STOP_MOVIE(false);
				}
			}
		}
	}

	/**
	 * Updates the level meter and indicator of the channel layout. A non-negative value is a
	 * level; a negative one clears the meter, as avProcess does after a second with no audio. It
	 * is ignored before a layout is set or while the surface is not usable.
	 */
	public void UpdateAudioVolume(int nDBVolume) {
		if (m_ChannelLayout == null || !m_bSurfaceCreated)
			return;
		if (nDBVolume >= 0)
			m_VolumeMeter.CalculateAudioVolume(m_ChannelLayout, nDBVolume);
		else
			m_VolumeMeter.ClearAudioVolume(m_ChannelLayout);
		VolumeIndicator VolumeStatus = m_ChannelLayout != null ? m_ChannelLayout.m_VolumeIndicator : null;
		if (VolumeStatus != null)
			VolumeStatus.setVolume(nDBVolume);
	}

	/**
	 * Paints in layers: an optional background, then the video frame or a placeholder, then the
	 * debug overlay, then the oscilloscope. Nothing is drawn once the app is closing.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (Global.g_bWantClose) {
			return;
		}
		super.draw(canvas);
		try {
			if (m_bDrawBackground) {
				canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, m_BackgroundPaint);
			}
			Paint pPaint = null;
			if (m_VideoBitmap != null && m_VideoBitmap.bitmap != null) {
				// During a bitmap rebuild, or before any pixels arrive, the area is filled black
				// so stale or empty bitmap contents are never shown.
				if (m_bBitmapUpdate || !m_bBitmapHasImage) {
					pPaint = new Paint();
					pPaint.setStyle(Paint.Style.FILL);
					pPaint.setColor(Color.parseColor("#000000"));
					canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, pPaint);
				} else if (m_nSurfaceWidth != m_VideoBitmap.nBitmapWidth || m_nSurfaceHeight != m_VideoBitmap.nBitmapHeight) {
					m_VideoBitmap.CalcScale(false);
					canvas.save();
					canvas.scale(m_VideoBitmap.fScaleSx, m_VideoBitmap.fScaleSy);
					synchronized (m_VideoBitmap.bitmap) {
						canvas.drawBitmap(m_VideoBitmap.bitmap, m_VideoBitmap.fScaledMoveX, m_VideoBitmap.fScaledMoveY, null);
					}
					canvas.restore();
				} else {
					synchronized (m_VideoBitmap.bitmap) {
						canvas.drawBitmap(m_VideoBitmap.bitmap, 0, 0, null);
					}
				}
			} else {
				// With no video bitmap a placeholder is shown, unless the view clears its buffers
				// when the surface is destroyed. Regular channels get an image by user type (1 and
				// 4 versus the rest) scaled to cover the surface. Index 256 gets a music or
				// waiting image scaled to fit over a gray fill.
				BitmapDrawable bitmapDrawable = null;
				boolean bFillBackground = false;
				boolean bDefaultImage = true;
				if (!m_bClearBufferWhenSurfaceDestroyed) {
					if (m_nVideoIndex != 256) {
						int nDrawableResId;
						switch (m_ChannelInfo.m_nUserType) {
							case 1:
							case 4:
								nDrawableResId = R.drawable.default_img_3;
								break;
							default:
								nDrawableResId = R.drawable.default_img_2;
								break;
						}
						bitmapDrawable = (BitmapDrawable) Compat.getDrawable(getResources(), nDrawableResId);
					} else {
						int nDrawableResId;
						if (m_bAudioOnlyMode)
							nDrawableResId = R.drawable.music_playing;
						else
							nDrawableResId = R.drawable.video_waiting;
						bitmapDrawable = (BitmapDrawable) Compat.getDrawable(getResources(), nDrawableResId);
						pPaint = new Paint();
						pPaint.setStyle(Paint.Style.FILL);
						pPaint.setColor(Color.parseColor("#202020"));
						canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, pPaint);
						bFillBackground = true;
					}
					if (bitmapDrawable != null) {
						bDefaultImage = false;
						Bitmap bitmap = bitmapDrawable.getBitmap();
						float fScaleX = (float) m_nSurfaceWidth / bitmap.getWidth();
						float fScaleY = (float) m_nSurfaceHeight / bitmap.getHeight();
						// Example: surface 400x300 and image 200x200 give scales 2 and 1.5. Cover
						// uses 2, so the image becomes 400x400 with Y offset (300 - 400) / 2 / 2 =
						// -25. Fit uses 1.5, so it becomes 300x300 with X offset 50 / 1.5 = 33.3.
						float fScale = Math.max(fScaleX, fScaleY);
						if (bFillBackground)
							fScale = Math.min(fScaleX, fScaleY);
						int nScaledWidth = (int) (bitmap.getWidth() * fScale);
						int nScaledHeight = (int) (bitmap.getHeight() * fScale);
						float fScaledMoveX = (m_nSurfaceWidth - nScaledWidth) / 2 / fScale;
						float fScaledMoveY = (m_nSurfaceHeight - nScaledHeight) / 2 / fScale;
						canvas.save();
						canvas.scale(fScale, fScale);
						canvas.drawBitmap(bitmap, fScaledMoveX, fScaledMoveY, null);
						canvas.restore();
					}
				}
				// Reached when no image was drawn, either because placeholders are off or because
				// the resource could not be loaded.
				if (bDefaultImage) {
					pPaint = new Paint();
					pPaint.setStyle(Paint.Style.FILL);
					pPaint.setColor(Color.parseColor("#202020"));
					canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, pPaint);
				}
			}
			// Overlay lines begin 12 dip from the top and are spaced 12 dip apart.
			int nLeftMargin = Utility.dipToPixels(2.0F);
			int nTopMargin = Utility.dipToPixels(12.0F);
			int nDrawY = nTopMargin, nUpdateY = Utility.dipToPixels(12.0F);
			if (Global.g_bShowFPS || m_bShowFPS) {
				measureFps();
				String strText;
				strText = "ID : " + m_nTextSockH + " [ " + m_nIndex + " ] ";
				canvas.drawText(strText, nLeftMargin, nTopMargin, Global.g_FPSPaint);
				if (m_VideoBitmap != null) {
					nDrawY += nUpdateY;
					strText = String.format("F : %d x %d [ %d, %d, %d, %d ]",
								m_nSurfaceWidth, m_nSurfaceHeight,
								(int) m_VideoBitmap.fScaledMoveX, (int) m_VideoBitmap.fScaledMoveY, 
								m_VideoBitmap.nScaledWidth, m_VideoBitmap.nScaledHeight);
					canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
				} else {
					nDrawY += nUpdateY;
					strText = "F : " + m_nSurfaceWidth + "x" + m_nSurfaceHeight;
					canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
				}
				nDrawY += nUpdateY;
				strText = "FPS : " + m_nFps;
				canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
				nDrawY += nUpdateY;
				strText = String.format("R : %d x %d ( %d x %d )",
						m_nBitmapWidth, m_nBitmapHeight,
						m_nFixedBitmapWidth, m_nFixedBitmapHeight);
				canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
				nDrawY += nUpdateY;
				if (m_SocketVideoRingBuffer != null) {
					strText = String.format("V : %d ( %.2f KB/s ) { %d / %d } { %d, %d }",
							m_nVideoIndex, m_ulVRecvBytePerSec,
							m_nVideoDataCount, m_SocketVideoRingBuffer.totalCount(),
							m_ulVDataTimeDiff, m_SocketVideoRingBuffer.bufferingTime());
					canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
				} else {
					strText = String.format("V : %d ( %.2f KB/s )",
							m_nVideoIndex, m_ulVRecvBytePerSec);
					canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
				}
				nDrawY += nUpdateY;
				if (m_SocketAudioRingBuffer != null) {
					strText = String.format("A : %d ( %.2f KB/s ) [ %s_%d ] { %d / %d } { %d | %d }",
							m_nAudioIndex, m_ulARecvBytePerSec,
							Define.GetAudioCodecName(m_nRecvAudioCodec), m_nAudioPacketCount,
							m_nAudioDataCount, m_SocketAudioRingBuffer.totalCount(),
							m_nAudioMixerCount, m_nAudioRemoveCount);
					canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
				} else {
					strText = String.format("A : %d ( %.2f KB/s ) [ %s_%d ] { %d }",
							m_nAudioIndex, m_ulARecvBytePerSec,
							Define.GetAudioCodecName(m_nRecvAudioCodec), m_nAudioPacketCount, m_nAudioMixerCount);
					canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
				}
				nDrawY += nUpdateY;
				// Shows each term of the sync formula with its result: positive means video is
				// ahead and waits, negative means video is behind and plays.
				strText = String.format("T : (%d + %d) - (%d - %d - %d) = %d",
						m_dwVideoTimeStamp, m_dwVideoDelay,
						m_dwAudioTimeStamp, m_dwAudioMixerTick, Global.g_nOutputLatency,
						m_dwTimeDiff);
				canvas.drawText(strText, nLeftMargin, nDrawY, Global.g_FPSPaint);
			}
			// The oscilloscope takes the volume control's rotating color with its alpha limited by
			// the 0xC8 mask, or white when there is no control.
			if (m_bOscDisplay) {
				int nFgColor = Color.WHITE;
				if (m_ChannelLayout != null && m_ChannelLayout.m_VolumeCtrl != null)
					nFgColor = m_ChannelLayout.m_VolumeCtrl.GetRotateColor() & 0xC8FFFFFF;
				m_OscilliscopeHelper.setData(m_btMixShortBuffer, Global.g_nMixerBUFSIZE / 2, nFgColor);
				m_OscilliscopeHelper.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setMediaPlayStatusCallback(MediaCapture.PlayStatusCallback PlayStatusCallback) {
		m_PlayStatusCallback = PlayStatusCallback;
	}

	/**
	 * Records the new size; the surface counts as created only when both sides exceed 1 pixel, and
	 * UpdateAudioVolume checks this. In lockCanvas mode it repaints at once with the existing
	 * pixels, since a null buffer skips the copy.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		m_nSurfaceWidth = (short) width;
		m_nSurfaceHeight = (short) height;
		if (width > 1 && height > 1) {
			m_bSurfaceCreated = true;
		} else {
			m_bSurfaceCreated = false;
		}
		if (!m_bAudioOnlyMode && !m_bDrawWithInvalidate) {
			RenderDecodedVideoData(m_nBitmapWidth, m_nBitmapHeight, null);
		}
		if (m_OscilliscopeHelper != null)
			m_OscilliscopeHelper.surfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight, m_nBitmapWidth, m_nBitmapHeight);
	};

	/**
	 * setWillNotDraw(false) makes the framework call draw for this surface view, which the
	 * invalidate drawing path depends on. The fixed per-mode size is read again here so it follows
	 * mode changes.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (m_bDrawWithInvalidate)
			setWillNotDraw(false);
		Point pSize = GetModeBitmapSize();
		if (pSize != null) {
			m_nFixedBitmapWidth = (short) pSize.x;
			m_nFixedBitmapHeight = (short) pSize.y;
		} else {
			m_nFixedBitmapWidth = 0;
			m_nFixedBitmapHeight = 0;
		}
	};

	/**
	 * Marks the surface unusable for the volume meter and, if configured, drops queued media so
	 * stale frames are not played on return.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_bSurfaceCreated = false;
		if (m_bClearBufferWhenSurfaceDestroyed)
			ClearBuffer();
	}

	/**
	 * Paces decoding of the queued media. Fields persist between avProcess calls: the previous
	 * timestamps and ticks give the pacing reference, and the audio processing times drive mute
	 * detection.
	 */
	class AVPrcsThread extends Thread {
		AVRingBufferItem recvVideoData = null;
		AVRingBufferItem recvAudioData = null;
		boolean bResult = false;
		boolean bAudioPlay = false;
		boolean bVideoPlay = false;
		boolean bAudioMute = false;
		long dwCurrVideoTimeStamp = 0;
		long dwCurrAudioTimeStamp = 0;
		long dwPrevVideoTimeStamp = 0;
		long dwPrevAudioTimeStamp = 0;
		long dwPrevVideoTick = 0;
		long dwPrevAudioTick = 0;
		long dwTimeDiff = 0;
		long dwMixerPrcsTime = 0;
		int ulVol = 0;
		int nVideoMuteCount = 0;
		long dwPrevAudioPrcsTime = Global.GetTickCount();
		long dwPrevAudioPrcsTime2 = Global.GetTickCount();
		/**
		 * Milliseconds run sleeps after a pass that processed nothing.
		 */
		int nSleep = 2;

		/**
		 * Loops while m_bRunThread is set and sleeps only when a pass did no work; exceptions are
		 * printed in debug mode and the loop continues. On exit it marks the thread as not running
		 * and killed so Close will not join it.
		 */
		@Override
		public void run() {
			m_bAVThreadRunning = true;
			while (m_bRunThread) {
				try {
					if (!avProcess(Global.GetTickCount())) {
						Utility.Sleep(this, nSleep);
					}
				} catch (Exception e) {
					if (StartupParam.m_bDebugMode) {
						e.printStackTrace();
					}
				}
			}
			m_bAVThreadRunning = false;
			m_bAVThreadKilled = true;
		}

		/**
		 * Runs one pacing step and returns true when something was decoded. Each audio item is
		 * removed as soon as it is seen and always plays, while video is only peeked and removed
		 * when its turn comes. Video plays when its time difference to the audio clock is zero or
		 * negative, on the first frame, or while audio is muted. Example: video 1000, delay 0,
		 * audio 980, three mixer items (60) and latency 40 give 1000 - (980 - 60 - 40) = 120, so
		 * video waits; audio at 1200 gives -100 and video plays.
		 */
		public boolean avProcess(long dwTick) {
			if (m_bOnClearBuffer)
				return true;
			recvVideoData = null;
			recvAudioData = null;
			dwTimeDiff = 0;
			dwCurrVideoTimeStamp = 0;
			dwCurrAudioTimeStamp = 0;
			dwMixerPrcsTime = 0;
			bAudioPlay = false;
			bVideoPlay = false;
			bResult = false;
			if (m_bDelayTest) {
				Invalidate();
				return true;
			}
			if (m_SocketVideoRingBuffer != null) {
				recvVideoData = (AVRingBufferItem) m_SocketVideoRingBuffer.peek();
				if (recvVideoData != null) {
					dwCurrVideoTimeStamp = recvVideoData.header.lTimeStamp;
					// When audio is muted, video follows its own timestamps: prev 2000 at tick
					// 5000 and current 2040 plays once more than 40 ms have passed.
					if (bAudioMute && dwPrevVideoTick > 0 && (dwTick - dwPrevVideoTick) > (dwCurrVideoTimeStamp - dwPrevVideoTimeStamp)) {
						bVideoPlay = true;
					}
					nVideoMuteCount = 0;
				} else {
					nVideoMuteCount++;
				}
			}
			if (m_SocketAudioRingBuffer != null) {
				recvAudioData = (AVRingBufferItem) m_SocketAudioRingBuffer.del(true);
				if (recvAudioData != null) {
					dwCurrAudioTimeStamp = recvAudioData.header.lTimeStamp;
					bAudioMute = false;
					dwPrevAudioPrcsTime2 = dwPrevAudioPrcsTime = dwTick;
					bAudioPlay = true;
				} else {
					// After 500 ms without audio the stream counts as muted and the audio clock
					// drops to 0; after 1000 ms the level meter is cleared and this repeats each
					// second.
					if (dwTick - dwPrevAudioPrcsTime > 500) {
						dwCurrAudioTimeStamp = 0;
						bAudioMute = true;
						dwPrevAudioPrcsTime = dwTick;
					}
					if (dwTick - dwPrevAudioPrcsTime2 > 1000) {
						UpdateAudioVolume(-1);
						dwPrevAudioPrcsTime2 = dwTick;
					}
				}
			}
			// Without any timestamp there is nothing to schedule, so the overlay timeout runs
			// instead.
			if (dwCurrVideoTimeStamp != 0 || dwCurrAudioTimeStamp != 0) {
				if (Global.g_pAudioMixer != null)
					dwMixerPrcsTime = Global.g_pAudioMixer.GetCount(m_nIndex) * 20;
				if (dwCurrVideoTimeStamp > 0) {
					dwTimeDiff = dwCurrVideoTimeStamp + m_dwVideoDelay - (dwCurrAudioTimeStamp - dwMixerPrcsTime - Global.g_nOutputLatency);
					if (dwTimeDiff == 0) {
						bVideoPlay = true;
					}
				}
				if (!bAudioPlay && (dwTimeDiff > 0 || !m_bSurfaceCreated || m_bAudioOnlyMode)) {
					bAudioPlay = true;
				}
				if (!bVideoPlay && (dwTimeDiff < 0 || dwPrevVideoTick == 0 || bAudioMute)) {
					bVideoPlay = true;
				}
				if (bAudioPlay || bVideoPlay) {
					if (bAudioPlay && recvAudioData != null) {
						AVHeader AVHeader = recvAudioData.header;
						ulVol = (AVHeader.nPeakValue * 100 / Short.MAX_VALUE);
						OnRemoteAudioData(AVHeader.nCodecSubType,
							ulVol, 
							(short)recvAudioData.nSize,
							recvAudioData.data,
							AVHeader.lTimeStamp,
							AVHeader.cPacketCount);
						dwPrevAudioTimeStamp = recvAudioData.header.lTimeStamp;
						dwPrevAudioTick = dwTick;
						bResult = true;
					}
					if (bVideoPlay && m_SocketVideoRingBuffer != null) {
						recvVideoData = (AVRingBufferItem) m_SocketVideoRingBuffer.del(true);
						if (recvVideoData != null && m_bVideoQueueProcess) {
							AVHeader AVHeader = recvVideoData.header;
							OnRemoteVideoData((short)AVHeader.nWidth, (short)AVHeader.nHeight, 
								recvVideoData.data,
								recvVideoData.nSize, 
								AVHeader.lTimeStamp, 
								AVHeader.cFrameType == 1);
							dwPrevVideoTimeStamp = recvVideoData.header.lTimeStamp;
							dwPrevVideoTick = dwTick;
							bResult = true;
						}
					}
					// About once a second the byte counters become rates: 125000 video bytes
					// counted gives 125.00 KB/s.
					if ((Global.g_bShowFPS || m_bShowFPS) && (dwTick - m_lDataCheckTick) >= 1000) {
						m_ulVRecvBytePerSec = (m_ulVRecvDataSize / 1000.0);
						m_ulARecvBytePerSec = (m_ulARecvDataSize / 1000.0);
						m_ulVRecvDataSize = 0;
						m_ulARecvDataSize = 0;
						m_ulVDataTimeDiff = m_SocketVideoRingBuffer != null ? m_SocketVideoRingBuffer.diff() : 0;
						m_lDataCheckTick = dwTick;
					}
					return bResult;
				}
			}
			InvalidateTimeout();
			return false;
		}
	}

	/**
	 * Plays decoded audio from the shared media file locally and, when more than one channel is in
	 * the session, encodes it and sends it in batches. The constructor opens the sound encoder and
	 * Stop closes it; after Stop the buffers are null and new frames are ignored.
	 */
	class MediaPlaybackCallback implements MediaCapture.PlaybackCallback {
		private AVHeader m_AVHeader = new AVHeader(false);
		private short[] m_nVolume = {0};
		private byte[] m_btEncodeBuffer = null;
		private byte[] m_btMergeBuffer = null;
		private int m_nMergeSize = 0;
		private int m_nMergeIndex = 0;

		public MediaPlaybackCallback() {
			Native.initSoundEncoder(Global.g_nAudioCodec, false, StartupParam.m_nSpeexMaxVBR);
			// Each merged entry takes nEncSize + 1 bytes, and nEncSize is below g_nEncMaxBUFSIZE,
			// so m_nMergeCount entries always fit in the merge buffer.
			m_btEncodeBuffer = new byte[Global.g_nEncMaxBUFSIZE + 1];
			m_btMergeBuffer = new byte[Global.g_nEncMaxBUFSIZE * AudioInputThread.m_nMergeCount];
		}

		public void Stop() {
			m_btEncodeBuffer = null;
			m_btMergeBuffer = null;
			Native.closeSoundEncoder();
		}

		@Override
		public void onPlaybackFrame(byte[] data, int size, long lTimeStamp) {
			if (m_btEncodeBuffer == null || m_btMergeBuffer == null)
				return;
			try {
				if (Global.g_pAudioMixer != null) {
					Global.g_pAudioMixer.PlayDecodedAudioData(m_nIndex, data, size, 0);
				}
				// m_nVolume is passed to the encoder as a one-element array; its first value is
				// then used as a 0-100 level.
				int nEncSize = Native.encodeSoundData(data, (short) size, m_btEncodeBuffer, m_nVolume);
				if (nEncSize > 0 && nEncSize < Global.g_nEncMaxBUFSIZE) {
					if (Global.g_pSocketAudioThread != null && Global.g_nCurrChannelNum > 1) {
						// each merged frame is stored as a one-byte length followed by the encoded data
						m_btMergeBuffer[m_nMergeSize++] = (byte)nEncSize;
						System.arraycopy(m_btEncodeBuffer, 0, m_btMergeBuffer, m_nMergeSize, nEncSize);
						m_nMergeSize += nEncSize;
						// After m_nMergeCount frames the batch is sent with cIndex 255 and the
						// last frame's timestamp, and then the merge state is reset. The peak
						// value reverses the receive scaling, e.g. 50 gives 50 * 32767 / 100 =
						// 16383.
						if (++m_nMergeIndex == AudioInputThread.m_nMergeCount) {
							m_AVHeader.nTextSockH = Global.g_nMySocketH;
							m_AVHeader.nPeakValue = m_nVolume[0] * Short.MAX_VALUE / 100;
							m_AVHeader.nDataSize = m_nMergeSize;
							m_AVHeader.cIndex = 255;
							m_AVHeader.cPacketCount = (short) m_nMergeIndex;
							m_AVHeader.lTimeStamp = lTimeStamp;
							m_AVHeader.nCodecSubType = Global.g_nAudioCodec;
							Global.g_pSocketAudioThread.SendData(m_btMergeBuffer, m_nMergeSize, m_AVHeader);
							m_nMergeIndex = 0;
							m_nMergeSize = 0;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles preview frames of the shared media. It crops and converts each frame to RGB at
	 * 640x480, shows it in this view through RenderDecodedVideoData, encodes it and sends it on
	 * the video socket thread. The constructor opens the media encoder at that size, and Stop
	 * closes it after any encode in progress.
	 */
	class MediaPreviewCallback implements MediaCapture.PreviewCallback {
		private AVHeader m_AVHeader = null;
		private byte[] m_TransBuffer = new byte[11902464];
		private byte[] m_SendBuffer = new byte[3815424];
		private byte[] m_btVideoRGBData = null;
		private ByteBuffer m_btVideoRGBDataBuffer = null;
		private Point m_EncodingSize = new Point(640, 480);
		private short m_nBitmapWidth = 0;
		private short m_nBitmapHeight = 0;
		private short m_nCropWidth = 640;
		private short m_nCropHeight = 480;
		private short m_nCropLeft = 0;
		private short m_nCropTop = 0;
		private int m_nEncoderInputFormat = 6;
		private boolean m_bEncodeProcess = false;
		private boolean m_bInitEncoder = false;
		private long m_dwPrevFpsTick = 0;
		private long m_dwPrevPrcsTime = 0;
		private short m_nVideoQuality = 35;
		private short m_nMediaFPS = 24;
		private boolean m_bKeyframe = false;

		public MediaPreviewCallback() {
			m_AVHeader = new AVHeader(true);
			m_AVHeader.cPackDef1 = -12;
			int nEncodeWidth = m_EncodingSize.x;
			int nEncodeHeight = m_EncodingSize.y;
			Native.initMediaEncoder(false,
				(short)nEncodeWidth, (short)nEncodeHeight,
				(short)nEncodeWidth, (short)nEncodeHeight,
				m_nVideoQuality, (short)15, m_nEncoderInputFormat, Global.g_nVideoEncoderType);
			m_bInitEncoder = true;
		}
		
		/**
		 * Fills the outgoing header and sends the encoded frame, marking key frames as type 1 and
		 * others as 2, the same values the receive side checks. Nothing is sent without a video
		 * socket thread.
		 */
		private void processCaptureMedia(byte[] data, int nSize, short nWidth, short nHeight, long lTimeStamp, boolean bKeyFrame) {
			if (Global.g_pSocketVideoThread != null) {
				m_AVHeader.nTextSockH = Global.g_nMySocketH;
				m_AVHeader.nWidth = nWidth;
				m_AVHeader.nHeight = nHeight;
				m_AVHeader.lTimeStamp = lTimeStamp;
				m_AVHeader.nDataSize = nSize;
				m_AVHeader.cFrameType = (short)(bKeyFrame ? 1 : 2); 
				Global.g_pSocketVideoThread.SendData(data, nSize, m_AVHeader);
				if (Global.g_bShowFPS || m_bShowFPS) {
					Global.g_ulVSendDataSize += (nSize + 18);
				}
			}
		}

		/**
		 * Clears the init flag and waits out any encode in progress before closing the native
		 * encoder, then releases the RGB buffer.
		 */
		public void Stop() {
			if (m_bInitEncoder) {
				m_bInitEncoder = false;
				while (m_bEncodeProcess) {
					Utility.Sleep(1);
				}
				Native.closeMediaEncoder();
			}
			m_btVideoRGBDataBuffer = null;
			m_btVideoRGBData = null;
		}

		@Override
		public void onPreviewFrame(byte[] data, int nDataSize, int width, int height, long tick) {
			final int nEncodeWidth = (short)m_EncodingSize.x;
			final int nEncodeHeight = (short)m_EncodingSize.y;

			try {
				if (m_btVideoRGBData == null) {
					// The RGB buffer is sized from the first frame's width * height * 4 and kept
					// for later frames.
					m_btVideoRGBData = new byte[width * height * 4];
					m_btVideoRGBDataBuffer = ByteBuffer.wrap(m_btVideoRGBData);
				}
				// The crop is recomputed only when the preview size changes; its offsets are half
				// the size difference between the crop and the 640x480 target, centering it.
				if (m_nBitmapWidth != width || m_nBitmapHeight != height) {
					m_nBitmapWidth = (short)width;
					m_nBitmapHeight = (short)height;
					Rect rcRect = Utility.ResizeRectWithAspectRatio(nEncodeWidth, nEncodeHeight, width, height, false);
					m_nCropWidth = (short)(rcRect.right - rcRect.left);
					m_nCropHeight = (short)(rcRect.bottom - rcRect.top);
					m_nCropLeft = (short)(m_nCropWidth > nEncodeWidth ? (m_nCropWidth - nEncodeWidth) / 2 : (nEncodeWidth - m_nCropWidth) / 2);
					m_nCropTop = (short)(m_nCropHeight > nEncodeHeight ? (m_nCropHeight - nEncodeHeight) / 2 : (nEncodeHeight - m_nCropHeight) / 2);
				}

				// frame pacing: process a frame once enough time has passed for the target FPS
				long nMS = (tick - m_dwPrevFpsTick) * m_nMediaFPS;
				boolean bPrcs = nMS >= (900 - m_dwPrevPrcsTime);
				if (bPrcs) {
					if (nMS > 900)
						m_dwPrevPrcsTime = nMS - 900;
					else
						m_dwPrevPrcsTime = 0;
					m_dwPrevFpsTick = tick;

					if (m_btVideoRGBData != null && m_btVideoRGBDataBuffer != null) {
						m_btVideoRGBDataBuffer.rewind();
						synchronized (this) {
							// The conversion is chosen by the format found in StartMediaShare; any
							// value not matched here is converted as 17.
							if (m_nPreviewFormat == 842094169) {
								Native.ConvertToRGB32Crop2(data,
										(short)width, (short)height, nDataSize,
										842094169,
										m_nCropLeft, m_nCropTop,
										m_nCropWidth, m_nCropHeight,
										m_TransBuffer,
										(short)nEncodeWidth, (short)nEncodeHeight,
										m_btVideoRGBData);
							} else if (m_nPreviewFormat == 19) {
								Native.ConvertToRGB32Crop2(data,
										(short)width, (short)height, nDataSize,
										19,
										m_nCropLeft, m_nCropTop,
										m_nCropWidth, m_nCropHeight,
										m_TransBuffer,
										(short)nEncodeWidth, (short)nEncodeHeight,
										m_btVideoRGBData);
							} else if (m_nPreviewFormat == 21) {
								Native.ConvertToRGB32Crop2(data,
										(short)width, (short)height, nDataSize,
										21,
										m_nCropLeft, m_nCropTop,
										m_nCropWidth, m_nCropHeight,
										m_TransBuffer,
										(short)nEncodeWidth, (short)nEncodeHeight,
										m_btVideoRGBData);
							} else {
								Native.ConvertToRGB32Crop2(data,
										(short)width, (short)height, nDataSize,
										17,
										m_nCropLeft, m_nCropTop,
										m_nCropWidth, m_nCropHeight,
										m_TransBuffer,
										(short)nEncodeWidth, (short)nEncodeHeight,
										m_btVideoRGBData);
							}
							// Runs inside the lock on this callback, so the local display shows
							// exactly the pixels that are encoded next.
							RenderDecodedVideoData((short)nEncodeWidth, (short)nEncodeHeight, m_btVideoRGBDataBuffer);
						}
					}
					int nSize = 0;
					if (m_btVideoRGBData != null && m_SendBuffer != null) {
						m_bEncodeProcess = true;
						// The encoder returns -1 when not ready, -2 for an invalid size and -3 for
						// no output; any other negative value is a key frame whose size is its
						// magnitude.
						nSize = Native.encodeMediaData(m_btVideoRGBData, nDataSize, m_SendBuffer);
						m_bEncodeProcess = false;
						if (nSize == -1) {
							VOALogger.error("MediaPreviewCallback",
									"onPreviewFrame",
									"onPreviewFrame() Encoder is not ready");
						} else if (nSize == -2) {
							VOALogger.error("MediaPreviewCallback",
									"onPreviewFrame",
									"onPreviewFrame() Invalid encoding size");
						} else if (nSize == -3) {
							// nothing to send for this frame
						} else {
							// a negative size marks a key frame
							m_bKeyframe = false;
							if (nSize < 0) {
								m_bKeyframe = true;
								nSize *= -1;
							}
							processCaptureMedia(m_SendBuffer, nSize, (short)nEncodeWidth, (short)nEncodeHeight, tick, m_bKeyframe);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Holds the current video bitmap and the scale and offset that fit it to the view's surface;
	 * draw and GetBitmapDrawable read these fields.
	 */
	class ChannelBitmap {
		public Bitmap bitmap = null;
		public Canvas canvas = null;
		public int nBitmapWidth = 320;
		public int nBitmapHeight = 240;
		public int nScaledWidth = 320;
		public int nScaledHeight = 240;
		public int nSurfaceWidth = 0;
		public int nSurfaceHeight = 0;
		public float fScale = 1;
		public float fScaleSx = 1;
		public float fScaleSy = 1;
		public float fScaledMoveX = 0;
		public float fScaledMoveY = 0;

		/**
		 * Recomputes the scale when the surface size has changed or a rebuild forces it. It uses
		 * cover scaling: the larger axis ratio is applied to both axes and the overflow is
		 * centered. Example: a 640x480 bitmap on an 800x450 surface gives ratios 1.25 and 0.9375.
		 * The scale is 1.25, the scaled size 800x600, and the Y offset (450 - 600) / 2 / 1.25 =
		 * -60.
		 */
		public void CalcScale(boolean bForceUpdate) {
			if (m_nSurfaceWidth != nSurfaceWidth || m_nSurfaceHeight != nSurfaceHeight || bForceUpdate) {
				nSurfaceWidth = m_nSurfaceWidth;
				nSurfaceHeight = m_nSurfaceHeight;
				fScale = fScaleSx = (float) nSurfaceWidth / nBitmapWidth;
				fScaleSy = (float) nSurfaceHeight / nBitmapHeight;
				fScale = Math.max(fScaleSx, fScaleSy);
				// Cover scaling always fills the surface, so the outer view's background fill is
				// turned off.
				m_bDrawBackground = false;
				fScaleSx = fScale;
				fScaleSy = fScale;
				nScaledWidth = (int) (nBitmapWidth * fScale);
				nScaledHeight = (int) (nBitmapHeight * fScale);
				fScaledMoveX = (float) (nSurfaceWidth - nScaledWidth) / 2 / fScale;
				fScaledMoveY = (float) (nSurfaceHeight - nScaledHeight) / 2 / fScale;
			}
		}

		/**
		 * Recycles the bitmap and drops the canvas; callers must not use either afterwards.
		 */
		public void Clear() {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			canvas = null;
		}

		/**
		 * Replaces this bitmap with a copy of the source's bitmap, keeping its config and
		 * mutability, and forces a scale recalculation. A null source or source bitmap leaves this
		 * object unchanged.
		 */
		public void Copy(ChannelBitmap srcBitmap) {
			if (srcBitmap == null || srcBitmap.bitmap == null)
				return;
			Clear();
			nBitmapWidth = srcBitmap.bitmap.getWidth();
			nBitmapHeight = srcBitmap.bitmap.getHeight();
			this.bitmap = srcBitmap.bitmap.copy(srcBitmap.bitmap.getConfig(), srcBitmap.bitmap.isMutable());
			CalcScale(true);
		}
	}
}
