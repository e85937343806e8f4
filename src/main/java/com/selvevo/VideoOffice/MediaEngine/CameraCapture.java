/*
 * Turns live camera preview frames, or frames from a MediaCapture source, into encoded video
 * packets, and shows the same picture on screen. Each frame goes through onPreviewFrame: it is
 * rotated to match the display, its size is checked against the current bitmap, it is throttled to
 * the target frame rate, cropped and converted to RGB at the encoding size, drawn by draw(),
 * encoded by the native or hardware encoder, and passed to the socket video thread by
 * processCaptureVideo. GetPreferedCaptureSize picks the capture and encoding sizes from global
 * mode settings and the video index. setCameraCaptureSize applies those sizes and rebuilds the
 * encoder. Busy flags shared across the UI, camera and encoder paths order start, stop and encoder
 * rebuilds, and those steps spin until any in-flight encode finishes.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.Network.AVHeader;
import com.selvevo.VideoOffice.Network.AVRingBufferItem;
import com.selvevo.VideoOffice.Network.AVSocketRingBuffer;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.VideoOffice.UI.OscilliscopeHelper;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.videoschool.standard.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class CameraCapture extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Facing value matched against CameraInfo.facing when choosing a camera id. The constructor
	 * seeds it from Global.g_nCameraFacing and falls back to 0 when no camera has that facing.
	 * Close writes it back to the global.
	 */
	public int			m_nCameraFacing			= 1;
	public int			m_nNumberOfCameras		= 0;

	public ChannelLayout	m_ChannelLayout			= null;
	/**
	 * When true and an audio input exists, draw() overlays the oscilloscope trace on the video.
	 */
	public boolean			m_bOscDisplay			= false;
	/**
	 * Either this or Global.g_bShowFPS turns on the once-per-second stats update in
	 * onPreviewFrame, the send-byte counting in processCaptureVideo, and the text overlay in
	 * draw().
	 */
	public boolean			m_bShowFPS				= false;
	/**
	 * When true, each frame is copied or rotated into m_VideoBuffer, which the constructor
	 * allocates. When false, m_VideoBuffer is simply pointed at the caller's frame array.
	 */
	public boolean			m_bSupportRotation		= true;
	private OscilliscopeHelper m_OscilliscopeHelper	= new OscilliscopeHelper();
	
	/**
	 * Created on demand in StartCameraProcess and dropped in StopCapture, so a fresh callback is
	 * attached on each camera start.
	 */
	private CameraPreviewCallback m_pCameraPreviewCallback = null;
	/**
	 * Created on the first SetMediaCapture call and reused after that.
	 */
	private MediaPreviewCallback m_pMediaPreviewCallback= null;
	
	private Camera		m_Camera				= null;
	/**
	 * Sensor mounting angle from CameraInfo.orientation. onPreviewFrame combines it with the
	 * display rotation to decide how to rotate each frame.
	 */
	private int			m_nCameraOrientation	= 0;
	private SurfaceHolder	m_pHolder			= null;
	private Parameters	m_Parameters			= null;
	/**
	 * Capability lists cached from m_Parameters. StopCapture resets them to null so the next start
	 * queries the newly opened camera again.
	 */
	private List<Camera.Size> m_SupportedPreviewSize = null;
	private List<Integer> m_SupportedPreviewFormat = null;
	/**
	 * null means focus modes have not been queried yet; an empty string means neither continuous
	 * mode is supported, so autofocus is skipped without querying again.
	 */
	private String		m_SupportedFocusModes	= null;
	
	private byte[]		m_VideoBuffer			= null;
	/**
	 * Scratch buffer passed to the native 270-degree rotation and to ConvertToRGB32Crop2.
	 */
	private byte[]		m_TransBuffer			= new byte[11902464];
	/**
	 * Receives the encoded bitstream from every encoder call; processCaptureVideo sends the first
	 * nRet bytes of it.
	 */
	private byte[]		m_SendBuffer			= new byte[3815424];	
	/**
	 * Size requested from the camera preview. The camera preview callback also reports it as the
	 * frame size, because Camera.PreviewCallback does not pass dimensions.
	 */
	private Point		m_CaptureSize			= new Point(320, 240);
	/**
	 * Width and height of the last frame processed, after any rotation. Each frame is compared
	 * with it to detect a size or rotation change.
	 */
	private Point		m_PrcsCaptureSize		= new Point(320, 240);
	/**
	 * Size the encoders are initialised with. The RGB bitmap and the crop target follow it.
	 */
	private Point		m_EncodingSize			= new Point(320, 240);
	/**
	 * The camera's own preview size, recorded just before StartCameraProcess overwrites it.
	 */
	private Point		m_OrgPreviewSize		= new Point(320, 240);

	/**
	 * Current RGB bitmap dimensions. InitVideoBitmap brings them into line with m_EncodingSize.
	 */
	private short		m_nBitmapWidth			= 320;			
	private short		m_nBitmapHeight			= 240;			
	private short		m_nCropWidth			= m_nBitmapWidth;
	private short		m_nCropHeight			= m_nBitmapHeight;
	/**
	 * Crop rectangle handed to ConvertToRGB32Crop2. When the crop starts at 0,0 and equals the
	 * frame size, the encoders are fed the raw NV21 buffer instead of the RGB data.
	 */
	private short		m_nCropLeft				= 0;
	private short		m_nCropTop				= 0;
	
	private HWVideoEncoder	m_HWVideEncoder		= null;	
	private AVHeader  m_AVHeader				= new AVHeader(true);
	/**
	 * Set while StartCameraProcess or StopCapture runs. onPreviewFrame drops frames while either
	 * is set, and IsBusy reports them.
	 */
	private boolean	  m_bOnStartCamaraTask		= false;
	private boolean	  m_bOnStopCamaraTask		= false;
	/**
	 * Timestamp of the most recent frame, taken from the tick count for the camera and from the
	 * source for media capture.
	 */
	private long	  m_dwCurrentTick			= 0;
	/**
	 * Set by the runnable posted from surfaceChanged and cleared in surfaceDestroyed. Both frame
	 * handling and facing switches need it.
	 */
	private boolean	  m_bSurfaceCreated			= false;
	/**
	 * Cleared for the whole of an encoder rebuild or close, so onPreviewFrame rejects frames until
	 * the encoders are ready again.
	 */
	private boolean	  m_bInitEncoder			= false;
	/**
	 * True only for the length of one encode call. reinitEncoder, StopCapture and Close spin until
	 * it drops, so an encoder is never closed mid-frame.
	 */
	private boolean	  m_bEncodeProcess			= false;
	/**
	 * Gates onPreviewFrame. It is cleared to pause processing without releasing the camera, for
	 * example in surfaceDestroyed.
	 */
	private boolean	  m_bStartPreview			= false;
	private boolean	  m_bCameraPreviewCallback	= false;
	/**
	 * Id of the camera whose facing matches m_nCameraFacing; it stays -1 until one is found. When
	 * several cameras match, the lookup loops keep the last one.
	 */
	private int			m_idFrontCamera			= -1;	

	/**
	 * Timestamp of the last frame that passed the rate gate in onPreviewFrame.
	 */
	private long		m_dwPrevFpsTick			= 0;
	/**
	 * Carry-over milliseconds by which the last accepted frame overshot the frame interval.
	 * Subtracting it from the next threshold keeps the average rate on target.
	 */
	private long		m_dwPrevPrcsTime		= 0;

	/**
	 * -1 until SetVideoIndex is called. Many modes in GetPreferedCaptureSize give indexes 0 to 3
	 * larger sizes than the others.
	 */
	private short		m_nVideoIndex			= -1;
	private short		m_nSurfaceWidth			= 320;
	private short		m_nSurfaceHeight		= 240;
	/**
	 * Cover-fit scale of the encoding size onto the surface, set in setCameraCaptureSize.
	 * GetBitmapDrawable and the stats overlay use it; draw() works out its own scale.
	 */
	private float		m_fScaleSx				= 1;
	private float		m_fScaleSy				= 1;
	private float		m_fScale				= 1;
	private float		m_fScaledMoveX			= 0;
	private float		m_fScaledMoveY			= 0;
	private int			m_nScaledWidth			= 0;
	private int			m_nScaledHeight			= 0;
	
	private Bitmap 		m_VideoBitmap			= null;
	/**
	 * Image shown by draw() and encoded when the camera is offline. It comes from a file set
	 * through SetNoCamImage, or from the default drawable.
	 */
	private Bitmap		m_NoCamBitmap			= null;	
	private Bitmap		m_DrawableBitmap		= null;
	/**
	 * True when m_NoCamBitmap was decoded from a file. Only such bitmaps are recycled when
	 * replaced, never the resource bitmap.
	 */
	private boolean		m_bNoCamFromFile		= false;
	private Paint		m_BackgroundPaint		= null;		
	/**
	 * RGBA output of ConvertToRGB32Crop2 at the bitmap size, 4 bytes per pixel.
	 * m_btVideoRGBDataBuffer wraps the same array for copyPixelsFromBuffer.
	 */
	private byte[]		m_btVideoRGBData		= null;
	private ByteBuffer	m_btVideoRGBDataBuffer	= null;
	/**
	 * Always true as initialised. The view paints converted frames itself through postInvalidate
	 * instead of letting the camera draw on its own holder.
	 */
	private boolean		m_bDrawWithInvalidate	= true;
	/**
	 * Set while InitVideoBitmap rebuilds the bitmap and crop, so onPreviewFrame skips frames that
	 * would use half-updated fields.
	 */
	private boolean		m_bOnInitBitmap			= false;	
	/**
	 * Set for the duration of draw(), so onPreviewFrame does not queue another postInvalidate
	 * while a paint is running.
	 */
	private boolean		m_bBitmapDrawing		= false;	
	/**
	 * Always true as initialised. It lets GetPreferedCaptureSize use the mode-specific sizes and
	 * lets setCameraCaptureSize react to encoding-size changes.
	 */
	private boolean		m_bEncodeSizeChange		= true;		
	/**
	 * Set once Camera.setParameters fails. From then on, parameter changes are no longer pushed to
	 * the camera and autofocus is skipped.
	 */
	private boolean		m_bFixCaptureSize		= false;	
	private boolean		m_bBitmapHasImage		= false;
	/**
	 * Set on each camera start so the first frame rebuilds the bitmap and clears stale pixels.
	 */
	private boolean		m_bForceInitBitmap		= false;
	/**
	 * Set for portrait frames, so draw() fills the surface black behind the cover-scaled image.
	 */
	private boolean		m_bDrawBackground		= false;
		
	private int			m_nPreviewFormat		= ImageFormat.NV21;
	/**
	 * Input format passed to both encoder initialisations. The same value 6 tags RGB items in the
	 * ring-buffer path.
	 */
	private int			m_nEncoderInputFormat	= 6;

	/**
	 * Timestamp that starts each one-second stats window in onPreviewFrame.
	 */
	private long		m_lDataCheckTick		= 0;
	private double		m_ulASendBytePerSec		= 0;
	private double		m_ulVSendBytePerSec		= 0;

	private double		m_ulUsedMemorySizeMB	= 0;
	private double		m_ulMaxHeapSizeInMB		= 0;
	private int			m_nVideoSendCount		= 0;
	private int			m_nAudioSendCount		= 0;
	
	private AVHeader				m_VideoHeader		= new AVHeader(true);
	/**
	 * Ring buffer and worker used only when m_bUseVideoPrcsThread is true, which its initial value
	 * is not. In that mode, encoding moves off the preview callback.
	 */
	private AVSocketRingBuffer		m_VideoRingBuffer	= null;	
	private VideoPrcsThread			m_VideoPrcsThread	= null;
	private boolean					m_bThreadRunning	= true;
	private boolean					m_bThreadKilled		= false;
	private boolean					m_bUseVideoPrcsThread = false;
	
	/**
	 * When false, live frames are not converted or drawn. The no-camera image is encoded and shown
	 * instead.
	 */
	private boolean					m_bCameraOnline		= false;
	
	/**
	 * Asks whichever encoder is active for a key frame. makeKeyFrame posts to this handler with a
	 * 100 ms delay, collapsing bursts of requests into one. It does nothing once the app wants to
	 * close.
	 */
	private Handler m_hMakeKeyFrame = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (Global.g_bWantClose) return false;
			if (!Global.g_bUseHWEncoder) {
				Native.makeKeyFrame();
			} else {
				if (m_HWVideEncoder != null) {
					m_HWVideEncoder.makeKeyFrame();
				}
			}
			return true;
		}
	});
	
	/**
	 * Key-frame flag for the frame being sent. It is reset at the start of each frame and set when
	 * an encoder returns a negative length.
	 */
	boolean g_bKeyframe = false;
	
	/**
	 * Switches the camera to the facing given in msg.what; the value 99 keeps the current facing
	 * but forces sizes to be reapplied and the camera restarted. It acts only when no start is
	 * running and the surface exists, and only if media capture is active, the facing changes, or
	 * a switch is forced. Any running media capture is stopped first and the global preview format
	 * restored, because SetMediaCapture overwrote it.
	 */
	public Handler m_hSetCameraFacing = new Handler(new Handler.Callback(){
		@Override public boolean handleMessage(Message msg) {
			int  nCameraFacing = msg.what;
			boolean bSwitch = false;
			if (msg.what == 99) {
				nCameraFacing = Global.g_pCameraCapture.m_nCameraFacing;
				bSwitch = true;
			}
			if (!m_bOnStartCamaraTask && m_bSurfaceCreated && (Global.g_bMediaCapture || (m_nCameraFacing != nCameraFacing || bSwitch))) {
				boolean	bRestartMedia = false;
				if (Global.g_bMediaCapture && Global.g_pMediaCapture != null) {
					Global.g_bMediaCapture = false;
					m_nPreviewFormat = Global.g_nPreviewFormat;
					Global.g_pMediaCapture.Stop();
					bRestartMedia = true;
				}
				m_nCameraFacing = nCameraFacing;
				try {
					// Looks up the id and mounting angle for the new facing. A failure here aborts
					// before the camera is restarted.
					int  cnt = Camera.getNumberOfCameras();
					CameraInfo  info = new CameraInfo();
					for (int i=0;i<cnt;i++) {
						Camera.getCameraInfo(i, info);
						if (info.facing == m_nCameraFacing) {
							m_idFrontCamera = i;
							m_nCameraOrientation = info.orientation;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					m_bOnStartCamaraTask = false;
					return false;
				}
				// Sets HD support back to true so GetPreferedCaptureSize can offer 1280x720 again.
				// StartCameraProcess clears the flag if the new camera does not list the requested
				// size.
				Global.g_bCameraHDSupport = true;	
				
				Point[] pCaptureSize = GetPreferedCaptureSize();
				if (pCaptureSize != null && pCaptureSize[0] != null && pCaptureSize[1] != null) {
					// Sizes are reapplied when they differ, after leaving media capture, or on a
					// forced switch. setCameraCaptureSize still rebuilds the encoder only when a
					// size actually differs.
					if (bRestartMedia || pCaptureSize[0].x != m_CaptureSize.x || pCaptureSize[0].y != m_CaptureSize.y || pCaptureSize[1].x != m_EncodingSize.x || pCaptureSize[1].y != m_EncodingSize.y || bSwitch) {
						setCameraCaptureSize(pCaptureSize[0].x, pCaptureSize[0].y, pCaptureSize[1].x, pCaptureSize[1].y);
					}
					pCaptureSize[0] = null;
					pCaptureSize[1] = null;
				}
								
				// The old camera must be released before one with a different id is opened, so
				// StopCapture comes first. StartCapture would return early if a camera were still
				// previewing.
				StopCapture(true);
				StartCapture();
			}
			return true;
		}
	});

	/**
	 * Runs a deferred StartCapture for StartCaptureDelay, on the thread that created the view.
	 */
	private Handler  m_hStartCapture = new Handler(new Handler.Callback(){
		@Override public boolean handleMessage(Message msg) {
			StartCapture();
			return true;
		}
	});
	
	/**
	 * Returns a two-point array: slot 0 is the camera capture size and slot 1 the encoding size,
	 * both 320x240 by default. In video view mode the pair depends on the global video mode, the
	 * video index, product version (versions below 6 use smaller encoding sizes), HD support and
	 * m_bEncodeSizeChange; in other modes it depends on g_strVideoModeM. Example: mode M5, index
	 * 0, version 5 gives 640x480 capture and 608x464 encoding. Mode M36 with index 2 on version 7
	 * gives 320x240 and 160x128.
	 */
	private Point[] GetPreferedCaptureSize() {
		Point[] pCaptureSize = null;
		try {
			pCaptureSize = new Point[2];
			pCaptureSize[0] = new Point(320, 240);
			pCaptureSize[1] = new Point(320, 240);
		
			// Copies the quality setting into the global that Native.initVideoEncoder reads when
			// ABR mode is off.
			Global.g_nVideoQuality = VideoParameter.g_nVideoQuality;
			if (Global.g_nViewMode == Define.VIEW_MODE_VIDEO) {
				if (Global.g_strVideoModeOrg.equalsIgnoreCase("MHD") || Global.g_strVideoModeOrg.equalsIgnoreCase("M1") || Global.g_strVideoModeOrg.equalsIgnoreCase("M1S")) {
					if (m_nVideoIndex == 0) {
						// HD falls back to 640x480 when a previous StartCameraProcess found
						// 1280x720 unsupported and cleared g_bCameraHDSupport.
						if (Global.g_bCameraHDSupport) {
							pCaptureSize[0].x = 1280;
							pCaptureSize[0].y = 720;
							pCaptureSize[1].x = 1280;
							pCaptureSize[1].y = 720;
						} else {
							pCaptureSize[0].x = 640;
							pCaptureSize[0].y = 480;
							pCaptureSize[1].x = 640;
							pCaptureSize[1].y = 480;
						}
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("MHDP1")) {
					if (m_nVideoIndex == 0 || m_nVideoIndex == 1) {
						pCaptureSize[0].x = 1280;
						pCaptureSize[0].y = 720;
						pCaptureSize[1].x = 1280;
						pCaptureSize[1].y = 720;
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M1P1")) {
					if (m_nVideoIndex == 0 || m_nVideoIndex == 1) {					
						pCaptureSize[0].x = 640;
						pCaptureSize[0].y = 480;
						pCaptureSize[1].x = 640;
						pCaptureSize[1].y = 480;
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M2")) {
					if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 640;
						pCaptureSize[0].y = 480;
						if (Global.g_nProductVersion < 6) {
							pCaptureSize[1].x = 400;
							pCaptureSize[1].y = 320;
						} else {
							pCaptureSize[1].x = 640;
							pCaptureSize[1].y = 480;
						}						
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M4")) {
					if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 640;
						pCaptureSize[0].y = 480;
						if (Global.g_nProductVersion < 6) {
							pCaptureSize[1].x = 400;
							pCaptureSize[1].y = 320;
						} else {
							pCaptureSize[1].x = 640;
							pCaptureSize[1].y = 480;
						}						
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M5")) {
					if (m_nVideoIndex == 0) {
						if (Global.g_nProductVersion < 6) {
						 	if (m_bEncodeSizeChange) {
								pCaptureSize[0].x = 640;
								pCaptureSize[0].y = 480;
								pCaptureSize[1].x = 608;
								pCaptureSize[1].y = 464;
							} else {
								pCaptureSize[0].x = 640;
								pCaptureSize[0].y = 480;
								pCaptureSize[1].x = 640;
								pCaptureSize[1].y = 480;
							}
						} else {
							pCaptureSize[0].x = 1280;
							pCaptureSize[0].y = 720;
							pCaptureSize[1].x = 1280;
							pCaptureSize[1].y = 720;
						}
					} else if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion < 6) {
						 	pCaptureSize[1].x = 208;
						 	pCaptureSize[1].y = 160;
						} else {
							pCaptureSize[1].x = 320;
							pCaptureSize[1].y = 240;
						}						
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M6")) {
					if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 640;
						pCaptureSize[0].y = 480;
						if (Global.g_nProductVersion < 6) {
							pCaptureSize[1].x = 400;
							pCaptureSize[1].y = 320;
						} else {
							pCaptureSize[1].x = 640;
							pCaptureSize[1].y = 480;
						}						
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M8")) {
					if (m_nVideoIndex == 0) {
						if (m_bEncodeSizeChange && Global.g_nProductVersion < 6) {
						 	pCaptureSize[0].x = 640;
						 	pCaptureSize[0].y = 480;
						 	pCaptureSize[1].x = 608;
						 	pCaptureSize[1].y = 464;
						} else {
							pCaptureSize[0].x = 640;
							pCaptureSize[0].y = 480;
							pCaptureSize[1].x = 640;
							pCaptureSize[1].y = 480;
						}
					} else if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion < 6) {
						 	pCaptureSize[1].x = 208;
						 	pCaptureSize[1].y = 160;
						} else {
							pCaptureSize[1].x = 320;
							pCaptureSize[1].y = 240;
						}						
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M10")) {
					if (m_nVideoIndex == 0 || m_nVideoIndex == 1) {
						if (Global.g_nProductVersion < 6) {
							if (m_bEncodeSizeChange) {
								pCaptureSize[0].x = 640;
								pCaptureSize[0].y = 480;
								pCaptureSize[1].x = 400;
								pCaptureSize[1].y = 320;
							} else {
								pCaptureSize[0].x = 320;
								pCaptureSize[0].y = 240;
								pCaptureSize[1].x = 320;
								pCaptureSize[1].y = 240;
							}
						} else {
							pCaptureSize[0].x = 640;
							pCaptureSize[0].y = 480;
							pCaptureSize[1].x = 640;
							pCaptureSize[1].y = 480;
						}
					} else if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion < 6) {
						 	pCaptureSize[1].x = 208;
						 	pCaptureSize[1].y = 160;
						} else {
							pCaptureSize[1].x = 320;
							pCaptureSize[1].y = 240;
						}						
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M13")) {
					if (m_nVideoIndex == 0) {
						if (Global.g_nProductVersion < 6) {
							if (m_bEncodeSizeChange) {
								pCaptureSize[0].x = 640;
								pCaptureSize[0].y = 480;								
								pCaptureSize[1].x = 400;
								pCaptureSize[1].y = 320;
							} else {
								pCaptureSize[0].x = 320;
								pCaptureSize[0].y = 240;
								pCaptureSize[1].x = 320;
								pCaptureSize[1].y = 240;
							}
						} else {
							pCaptureSize[0].x = 640;
							pCaptureSize[0].y = 480;
							pCaptureSize[1].x = 640;
							pCaptureSize[1].y = 480;
						}
					} else if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion < 6) {
						 	pCaptureSize[1].x = 208;
						 	pCaptureSize[1].y = 160;
						} else {
							pCaptureSize[1].x = 320;
							pCaptureSize[1].y = 240;
						}						
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M16")) {
					if (m_bEncodeSizeChange) {					
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion < 6) {
						 	pCaptureSize[1].x = 208;
						 	pCaptureSize[1].y = 160;
						} else {
							pCaptureSize[1].x = 320;
							pCaptureSize[1].y = 240;
						}						
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M25")) {
					if (m_bEncodeSizeChange) {					
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						pCaptureSize[1].x = 160;
						pCaptureSize[1].y = 128;
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M36")) {
					if (m_bEncodeSizeChange) {					
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion < 6) {
							pCaptureSize[1].x = 144;
							pCaptureSize[1].y = 112;
						} else {
							pCaptureSize[1].x = 160;
							pCaptureSize[1].y = 128;
						}
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M46")) {
					if (m_nVideoIndex == 0) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion >= 6) {
							pCaptureSize[1].x = 320;
							pCaptureSize[1].y = 240;
						} else {
							pCaptureSize[1].x = 240;
							pCaptureSize[1].y = 176;
						}
					} else if (m_bEncodeSizeChange) {					
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion >= 6) {
							pCaptureSize[1].x = 160;
							pCaptureSize[1].y = 128;
						} else {
							pCaptureSize[1].x = 128;
							pCaptureSize[1].y = 96;
						}
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M49")) {
					if (m_bEncodeSizeChange) {					
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion >= 6) {
							pCaptureSize[1].x = 160;
							pCaptureSize[1].y = 128;
						} else {
							pCaptureSize[1].x = 128;
							pCaptureSize[1].y = 96;
						}
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M52")) {
					if (m_nVideoIndex == 0 || m_nVideoIndex == 1 || m_nVideoIndex == 2 || m_nVideoIndex == 3) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion >= 6) {
							pCaptureSize[1].x = 320;
							pCaptureSize[1].y = 240;
						} else {
							pCaptureSize[1].x = 208;
							pCaptureSize[1].y = 160;
						}
					} else if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion >= 6) {
							pCaptureSize[1].x = 160;
							pCaptureSize[1].y = 128;
						} else {
							pCaptureSize[1].x = 112;
							pCaptureSize[1].y = 80;
						}
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M64") || Global.g_strVideoModeOrg.equalsIgnoreCase("M72") || Global.g_strVideoModeOrg.equalsIgnoreCase("M90")) {
					if (m_bEncodeSizeChange) {					
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						if (Global.g_nProductVersion >= 6) {
							pCaptureSize[1].x = 160;
							pCaptureSize[1].y = 128;
						} else {
							pCaptureSize[1].x = 112;
							pCaptureSize[1].y = 80;
						}
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("MA")) {
					if (m_bEncodeSizeChange) {					
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						pCaptureSize[1].x = 320;
						pCaptureSize[1].y = 240;
					}
				} else if (Global.g_strVideoModeOrg.equalsIgnoreCase("MB") || Global.g_strVideoModeOrg.equalsIgnoreCase("MC")) {
					if (m_bEncodeSizeChange) {					
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						pCaptureSize[1].x = 160;
						pCaptureSize[1].y = 128;
					}
				} else {
					if (m_bEncodeSizeChange) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						pCaptureSize[1].x = 208;
						pCaptureSize[1].y = 160;
					}
				}
			} else {
				// Outside video view mode, only S9 treats index 0 differently. It gets 160x128
				// encoding, while the other indexes get 112x80.
				if (Global.g_strVideoModeM.equalsIgnoreCase("S9")) {
					if (m_nVideoIndex == 0) {
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						pCaptureSize[1].x = 160;
						pCaptureSize[1].y = 128;
					} else if (m_bEncodeSizeChange) {										
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						pCaptureSize[1].x = 112;
						pCaptureSize[1].y = 80;
					}
				} else {
					if (m_bEncodeSizeChange) {										
						pCaptureSize[0].x = 320;
						pCaptureSize[0].y = 240;
						pCaptureSize[1].x = 160;
						pCaptureSize[1].y = 128;
					}
				}
			}
		
			// Fix mode 1 or 2 overrides every mode and index above, forcing 640x480 or 1280x720
			// for both capture and encoding.
			if (Global.g_nCameraFixMode == 1) {
				pCaptureSize[0].x = 640;
				pCaptureSize[0].y = 480;
				pCaptureSize[1].x = 640;
				pCaptureSize[1].y = 480;
			} else if (Global.g_nCameraFixMode == 2) {
				pCaptureSize[0].x = 1280;
				pCaptureSize[0].y = 720;
				pCaptureSize[1].x = 1280;
				pCaptureSize[1].y = 720;
			}
		
			// During media capture, slot 0 becomes the Point returned by the media source, so
			// capture follows the media dimensions.
			if (Global.g_bMediaCapture && Global.g_pMediaCapture != null) {
				Point MediaSize = Global.g_pMediaCapture.GetCaptureSize();
				pCaptureSize[0] = MediaSize;
			}
			
			// Encoding is never larger than capture: if either encoding dimension exceeds capture,
			// both are copied from capture. Example: capture 640x360 with encoding 640x480 becomes
			// encoding 640x360.
			if (pCaptureSize[0].x < pCaptureSize[1].x || pCaptureSize[0].y < pCaptureSize[1].y) { 
				pCaptureSize[1].x = pCaptureSize[0].x;
				pCaptureSize[1].y = pCaptureSize[0].y;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pCaptureSize;
	}

	/**
	 * Opens the camera if needed, binds the preview display, and, unless preview is already
	 * running with its callback, configures size, format and focus before starting preview.
	 * Returns 0 on success or a negative code per step: -1 open threw, -2 open returned null, -3
	 * display binding failed, -4 no size list, -5 configuration threw, -6 startPreview failed.
	 * Codes -1, -3, -5 and -6 release the camera first.
	 */
	private int	StartCameraProcess() {
		boolean bChanged = false;
		if (m_Camera == null) {
			try {
				// An id of 0 or -1 goes to Camera.open() without an id; only ids above 0 are
				// opened explicitly.
				if (m_idFrontCamera > 0) {
					m_Camera = android.hardware.Camera.open(m_idFrontCamera);
				} else {
					m_Camera = android.hardware.Camera.open();
				}
				if (m_Camera != null) {
					m_Parameters = m_Camera.getParameters();
					bChanged = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (m_Camera != null) {
					m_Camera.release();
					m_Camera = null;					
				}
				return -1;
			}
			if (m_Camera == null) {
				return -2;
			}
		}
						
		try {
			// With invalidate drawing and an activity-level camera surface present, the raw
			// preview goes to that surface, while this view paints the converted frames itself.
			if (m_bDrawWithInvalidate) {
				if (Global.g_pVOMain.m_CameraSurfaceView != null) {
					m_Camera.setPreviewDisplay(Global.g_pVOMain.m_CameraSurfaceView.getHolder());
				} else {
					m_Camera.setPreviewDisplay(m_pHolder);					
				}
			} else {
				m_Camera.setPreviewDisplay(m_pHolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (m_Camera != null) {
				m_Camera.release();
				m_Camera = null;					
			}
			return -3;
		}
						
		// Reconfiguration is skipped only when the callback exists, is attached and preview is
		// running. A camera that is merely reopened is always reconfigured.
		if (m_Parameters != null && (m_pCameraPreviewCallback == null || !m_bCameraPreviewCallback || !m_bStartPreview)) {
			try {
				int nCaptureSizeW = 320;
				int nCaptureSizeH = 240;
				if (m_SupportedPreviewSize == null) m_SupportedPreviewSize = m_Parameters.getSupportedPreviewSizes();
				if (m_SupportedPreviewFormat == null) m_SupportedPreviewFormat = m_Parameters.getSupportedPreviewFormats();
						
				if (m_SupportedPreviewSize == null) return -4;

				boolean bFindSize = false;
				String	strInfo	 = "";
				// Looks for an exact match for m_CaptureSize. The logged list holds every size
				// checked up to the match, or all of them when none matches.
				for (int i=0;i<m_SupportedPreviewSize.size();i++) {
					int x, y;
					x = m_SupportedPreviewSize.get(i).width;
					y = m_SupportedPreviewSize.get(i).height;
					strInfo += m_SupportedPreviewSize.get(i).width + "x" + m_SupportedPreviewSize.get(i).height + ", ";
					if (m_CaptureSize.x == x && m_CaptureSize.y == y) {
						bFindSize = true;
						break;
					}
				}
				VOALogger.info("CameraCapture", "StartCameraProcess", String.format("SupportedPreviewSize : %s", strInfo));

				// Fallback size: 640x480 if listed, otherwise the first listed size. A requested
				// 1280 width or 720 height that is missing also clears HD support for later size
				// choices.
				if (!bFindSize) {
					nCaptureSizeW = 640;
					nCaptureSizeH = 480;
					if (m_CaptureSize.x == 1280  || m_CaptureSize.y == 720) {
						Global.g_bCameraHDSupport = false;
					}
					boolean bWantSupport = false;
					for (int i=0;i<m_SupportedPreviewSize.size();i++) {
						if (640 == m_SupportedPreviewSize.get(i).width && 480 == m_SupportedPreviewSize.get(i).height) {
							bWantSupport = true;
							break;
						}
					}
					if (!bWantSupport) {
						nCaptureSizeW = m_SupportedPreviewSize.get(0).width;
						nCaptureSizeH = m_SupportedPreviewSize.get(0).height;							
					}
				}
						
				// Only YV12 falls back to NV21 when unsupported; any other unsupported format is
				// left as it is. An empty format list counts as supported.
				boolean bSupport = false;
				if (m_SupportedPreviewFormat.size() > 0) {
					for (int i=0;i<m_SupportedPreviewFormat.size();i++) {
						int  nFormat = m_SupportedPreviewFormat.get(i);
						if (nFormat != ImageFormat.YV12 && nFormat != ImageFormat.NV21 && nFormat != ImageFormat.RGB_565) {
							VOALogger.info("CameraCapture", "StartCameraProcess", String.format("SupportedPreviewFormat[%d] : %s", i, m_SupportedPreviewFormat.get(i).toString()));
						}						
						if (nFormat == m_nPreviewFormat) {
							bSupport = true;
						}
					}
					if (!bSupport) {
						if (m_nPreviewFormat == ImageFormat.YV12) {
							m_nPreviewFormat = ImageFormat.NV21;
						}
					}
				} else {
					bSupport = true;
				}
						
				// Forces capture and encoding to the fallback size, which can rebuild the encoder.
				// Example: a camera lacking 1280x720 but listing 640x480 ends with both at
				// 640x480. When the size was found but the format was not, the initial 320x240 is
				// applied.
				if (!bFindSize || !bSupport) {
					if (StartupParam.m_bDebugMode) VOALogger.error("CameraCapture", "initCameraExecute", String.format("Camera not support (%d x %d)", nCaptureSizeW, nCaptureSizeH));
					setCameraCaptureSize(nCaptureSizeW, nCaptureSizeH, nCaptureSizeW, nCaptureSizeH);
				}						

				int  nPreviewFormat = m_Parameters.getPreviewFormat();
				if (nPreviewFormat != m_nPreviewFormat) {
					m_Parameters.setPreviewFormat(m_nPreviewFormat);
					bChanged = true;
				}
						
				Camera.Size  previewSize = m_Parameters.getPreviewSize();
				// Remembers the camera's current preview size before replacing it, so a failed
				// setParameters can fall back to it.
				if (previewSize.width != m_CaptureSize.x || previewSize.height != m_CaptureSize.y) {
					m_OrgPreviewSize.x = previewSize.width;
					m_OrgPreviewSize.y = previewSize.height;
						
					m_Parameters.setPreviewSize(m_CaptureSize.x, m_CaptureSize.y);
					bChanged = true;
				}

				if (bChanged && !m_bFixCaptureSize) {
					try {
						// If the camera rejects the parameters, the size it was already using
						// becomes the capture size and is locked. m_EncodingSize is left as it
						// was.
						m_Camera.setParameters(m_Parameters);
					} catch (Exception e) {
						e.printStackTrace();
						m_CaptureSize.x = previewSize.width;
						m_CaptureSize.y = previewSize.height;
						m_PrcsCaptureSize.x = m_CaptureSize.x;
						m_PrcsCaptureSize.y = m_CaptureSize.y;
						m_bFixCaptureSize = true;
					}					
				}
						
				try {
					// Continuous autofocus is tried only for facing 0 and an unlocked capture
					// size. continuous-picture is preferred over continuous-video, and a rejected
					// focus setting is ignored.
					if (Global.g_bCameraAutoFocus && !m_bFixCaptureSize && m_nCameraFacing == 0) {
						if (m_SupportedFocusModes == null) {
							List<String> focusModes = m_Parameters.getSupportedFocusModes();
							if (focusModes.contains("continuous-picture")) {
								m_SupportedFocusModes = "continuous-picture";
							} else if (focusModes.contains("continuous-video")) {
								m_SupportedFocusModes = "continuous-video";
							} else {
								m_SupportedFocusModes = "";
							}
						}
					
						if (m_SupportedFocusModes != null && !m_SupportedFocusModes.equals("")) {
							m_Parameters.setFocusMode(m_SupportedFocusModes);
							try {
								m_Camera.setParameters(m_Parameters);
							} catch (Exception e) {
							}
						}
					} 			
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (m_Camera != null) {
					m_Camera.release();
					m_Camera = null;
				}
				return -5;
			}
					
			// Makes the first frame after this start rebuild the bitmap, even if the size is
			// unchanged.
			m_bForceInitBitmap = true;
						
			try {
				if (m_pCameraPreviewCallback == null) {
					m_pCameraPreviewCallback = new CameraPreviewCallback();
				}
						
				// The callback is attached before startPreview so the first frame is delivered.
				// The running flags are set only after both calls succeed.
				m_Camera.setPreviewCallback(m_pCameraPreviewCallback);
				m_Camera.startPreview();
				m_bStartPreview = true;
				m_bCameraPreviewCallback = true;
						
				VOALogger.info("CameraCapture", "StartCameraProcess", "startPreview called !!!");
			} catch (Exception e) {
				e.printStackTrace();
				if (m_Camera != null) {
					m_Camera.release();
					m_Camera = null;
				}
				return -6;
			}
		}
		return 0;
	}
	
	/**
	 * With a positive delay, any pending deferred start is replaced by one new one. A zero or
	 * negative delay starts at once on the caller's thread.
	 */
	private void StartCaptureDelay(long delay) {
		if (delay > 0) {
			if (m_hStartCapture.hasMessages(0)) m_hStartCapture.removeMessages(0);
			m_hStartCapture.sendEmptyMessageDelayed(0, delay);
		} else {
			StartCapture();
		}
	}
	
	@SuppressLint("NewApi")
	public CameraCapture(Context context) {
		super(context);
		Global.g_pCameraCapture = this;

		m_pHolder = this.getHolder();
		m_pHolder.addCallback(this);
		
		if (m_bDrawWithInvalidate) {
			setBackgroundColor(Color.TRANSPARENT);
		}

		try {
			m_nCameraFacing = Global.g_nCameraFacing;
			m_nNumberOfCameras = Camera.getNumberOfCameras();			
			if (m_nNumberOfCameras > 0) {
				CameraInfo  info = new Camera.CameraInfo();
				for (int i=0;i<m_nNumberOfCameras;i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == m_nCameraFacing) {
						m_idFrontCamera = i; 
						m_nCameraOrientation = info.orientation;
					}		
				}
				// No camera has the requested facing, so it searches again for facing 0.
				// Exceptions from the camera queries are swallowed, leaving the id at -1.
				if (m_idFrontCamera < 0) {
					m_nCameraFacing = 0;
					for (int i=0;i<m_nNumberOfCameras;i++) {
						Camera.getCameraInfo(i, info);
						if (info.facing == m_nCameraFacing) {
							m_idFrontCamera = i; 
							m_nCameraOrientation = info.orientation;
						}		
					}					
				}
			}
		} catch (Exception e) {
		}

		m_nPreviewFormat = Global.g_nPreviewFormat;
		if (Global.g_bUseHWEncoder) {
			m_HWVideEncoder = new HWVideoEncoder();
			if (m_HWVideEncoder != null) {
				if (m_HWVideEncoder.initVideoEncoder((short)m_EncodingSize.x, (short)m_EncodingSize.y, (short)m_EncodingSize.x, (short)m_EncodingSize.y, m_nEncoderInputFormat)) {
					m_bInitEncoder = true;			
				} else {
					// A hardware init failure turns the hardware encoder off for the whole app, so
					// later rebuilds use only the native encoder.
					Global.g_bUseHWEncoder = false;
					m_HWVideEncoder = null;
				}
			}
		}
		boolean	bABRMode = Global.g_bUseABREncode;
		// In ABR mode the quality argument is fixed at 300; otherwise the global quality is
		// passed.
		Native.initVideoEncoder(bABRMode, (short)m_EncodingSize.x, (short)m_EncodingSize.y, (short)m_EncodingSize.x, (short)m_EncodingSize.y, bABRMode ? (short)300 : (short)Global.g_nVideoQuality, (short)Global.g_nFPS, m_nEncoderInputFormat, Global.g_nVideoEncoderType);
		m_bInitEncoder = true;
		
		m_dwPrevFpsTick = m_lDataCheckTick = Global.GetTickCount();
		
		// A no-camera image path that cannot be loaded is cleared from the globals, so the default
		// drawable is used below.
		if (Global.g_strNoCamImagePath != null && !SetNoCamImage(Global.g_strNoCamImagePath)) {
			Global.g_strNoCamImagePath = null;
		}
		
		if (Global.g_strNoCamImagePath == null) {
			// From Lollipop on, getDrawable takes the activity theme; older releases use the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Drawable d = getResources().getDrawable(R.drawable.default_img_2, Global.g_pVOMain.getTheme());
				m_NoCamBitmap = ((BitmapDrawable)d).getBitmap();
			} else {
				Drawable d = getResources().getDrawable(R.drawable.default_img_2);
				m_NoCamBitmap = ((BitmapDrawable)d).getBitmap();
			}		
		}
		
		if (m_bSupportRotation) m_VideoBuffer = new byte[3815424];
		
		m_BackgroundPaint = new Paint();
		m_BackgroundPaint.setStyle(Paint.Style.FILL);
		m_BackgroundPaint.setColor(Color.BLACK);
		
		// The ring buffer holds 3815424-byte slots, the same size as m_VideoBuffer and
		// m_SendBuffer.
		if (m_bUseVideoPrcsThread && m_VideoPrcsThread == null) {
			m_bThreadKilled = false;
			m_bThreadRunning = true;
			m_VideoRingBuffer = new AVSocketRingBuffer(3815424, 3, 5);
			m_VideoPrcsThread = new VideoPrcsThread();
			m_VideoPrcsThread.start();
		}
		
		m_bCameraOnline = Global.g_bCameraOnline;
	}	

	/**
	 * Applies new capture and encoding sizes. The encoder is rebuilt when the capture size
	 * changes, or when the encoding size changes while m_bEncodeSizeChange is set; otherwise
	 * nothing, including the scale fields, is updated. The scale covers the surface, and offsets
	 * are in unscaled units. Example: surface 1080x1920 and encoding 640x480 give sx 1.6875, sy
	 * 4.0, scale 4.0, scaled 2560x1920, moveX -185 and moveY 0.
	 */
	public void setCameraCaptureSize(int nCaptureWidth, int nCaptureHeight, int nEncodeWidth, int nEncodeHeight) {
        boolean bRestartEncoder = (m_CaptureSize.x != nCaptureWidth || m_CaptureSize.y != nCaptureHeight);
 		if (m_bEncodeSizeChange && (m_EncodingSize.x != nEncodeWidth || m_EncodingSize.y != nEncodeHeight)) {
            bRestartEncoder = true;
        }
        if (bRestartEncoder) {
            m_CaptureSize.x = nCaptureWidth;
            m_CaptureSize.y = nCaptureHeight;
			m_PrcsCaptureSize.x = nCaptureWidth;
			m_PrcsCaptureSize.y = nCaptureHeight;
			            
			m_EncodingSize.x = nEncodeWidth;
			m_EncodingSize.y = nEncodeHeight;
				
			m_fScaleSx = (float)m_nSurfaceWidth / (float)m_EncodingSize.x;
			m_fScaleSy = (float)m_nSurfaceHeight / (float)m_EncodingSize.y;				
			m_fScale = m_fScaleSx > m_fScaleSy ? m_fScaleSx : m_fScaleSy;
			m_nScaledWidth = (int)(m_EncodingSize.x * m_fScale);
			m_nScaledHeight = (int)(m_EncodingSize.y * m_fScale);
			m_fScaledMoveX = (m_nSurfaceWidth - m_nScaledWidth) / 2.0f / m_fScale;
			m_fScaledMoveY = (m_nSurfaceHeight - m_nScaledHeight) / 2.0f / m_fScale;
			
			reinitEncoder();
        }
	}
	
	/**
	 * Records the surface size and re-applies scale with the current bitmap size as the encoding
	 * size, which can itself rebuild the encoder. The first time through only, and only with video
	 * sharing or small video enabled and at least one camera present, it posts the real start-up
	 * to the view's queue.
	 */
	public void surfaceChanged(final SurfaceHolder holder, int format, int w, int h) {
		m_nSurfaceWidth = (short)w;
		m_nSurfaceHeight = (short)h;

		setCameraCaptureSize(m_CaptureSize.x, m_CaptureSize.y, m_nBitmapWidth, m_nBitmapHeight);
		if (StartupParam.m_bUseVideoSharing || StartupParam.m_bUseSmallVideo) {
			if (m_nNumberOfCameras > 0 && !m_bSurfaceCreated) {
				post(new Runnable() {
					public void run() {
						// m_bSurfaceCreated is set here, inside the posted runnable, so frames and
						// facing switches wait until this start-up has run.
						m_bSurfaceCreated = true;
						boolean  bCaptureSizeChanged = false;
						Point[] pSize = GetPreferedCaptureSize();
						if (pSize != null && pSize[0] != null && pSize[1] != null) {
							// Only a capture-size change counts here; an encoding-only change is
							// handled inside setCameraCaptureSize.
							bCaptureSizeChanged = (pSize[0].x != m_CaptureSize.x || pSize[0].y != m_CaptureSize.y);
							if (pSize[0].x != m_CaptureSize.x || pSize[0].y != m_CaptureSize.y || pSize[1].x != m_EncodingSize.x || pSize[1].y != m_EncodingSize.y) {
								setCameraCaptureSize(pSize[0].x, pSize[0].y, pSize[1].x, pSize[1].y);
							}						
							pSize[0] = null;
							pSize[1] = null;
						}
					
						// Without an external camera surface, the camera starts directly.
						// Otherwise, a running camera whose capture size changed is stopped and
						// restarted, and an already attached camera just resumes by setting
						// m_bStartPreview.
						if (!Global.g_bMediaCapture) {
							if (!m_bDrawWithInvalidate || Global.g_pVOMain.m_CameraSurfaceView == null) {
								StartCaptureDelay(0);
							} else if (m_Camera != null && bCaptureSizeChanged) {
								StopCapture(false);
								if (m_Camera != null && m_pCameraPreviewCallback != null && m_bCameraPreviewCallback) {
									m_bStartPreview = true;
								} else {
									StartCaptureDelay(0);
								}
							} else if (m_Camera != null && m_pCameraPreviewCallback != null && m_bCameraPreviewCallback) {
								m_bStartPreview = true;
							} else {
								StartCaptureDelay(0);
							}
						} else {
							// For media capture, the bitmap is rebuilt for the media size and
							// processing resumes; the camera is not touched.
							InitVideoBitmap(m_CaptureSize.x, m_CaptureSize.y, false);
							m_bStartPreview = true;
						}
						// Requests a key frame 100 ms later, so receivers get a complete picture
						// after the surface comes up.
						makeKeyFrame();
					}
				});
			}
		}
		if (m_OscilliscopeHelper != null) {
			m_OscilliscopeHelper.surfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight, m_EncodingSize.x, m_EncodingSize.y);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// With invalidate drawing, setWillNotDraw(false) is required, otherwise draw() is never
		// called for a SurfaceView.
		if (m_bDrawWithInvalidate) setWillNotDraw(false);
		if (!m_bDrawWithInvalidate) {
			// Without invalidate drawing, the view is sized to cover its parent at the encoding
			// aspect ratio. Example: parent 1080x1920 and encoding 320x240 give s 8.0 and a
			// 2560x1920 layout.
			Point[] pSize = GetPreferedCaptureSize();
			View pParent = (View) this.getParent();
			int parentWidth = pParent.getWidth();
	        int parentHeight = pParent.getHeight();			
			float sx = (float)parentWidth / (float)pSize[1].x;
			float sy = (float)parentHeight / (float)pSize[1].y;
			float s = sx > sy ? sx : sy;			
			int nWidth = (int)(pSize[1].x * s);
			int nHeight = (int)(pSize[1].y * s);			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nWidth, nHeight);
			params.leftMargin = (int)((parentWidth - nWidth) / 2.0f / s);
			params.topMargin = (int)((parentHeight - nHeight) / 2.0f / s);
			setLayoutParams(params);
		}
		if (StartupParam.m_bDebugMode) VOALogger.info("CameraCapture", "surfaceCreated", "surfaceCreated");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (StartupParam.m_bDebugMode) VOALogger.info("CameraCapture", "surfaceDestroyed", "surfaceDestroyed");
		m_bSurfaceCreated = false;
		// The camera is released only when it is not feeding an external surface, or when the app
		// is paused. Otherwise processing is just paused, so the preview survives surface
		// recreation.
		if (!Global.g_bMediaCapture && (!m_bDrawWithInvalidate || Global.g_pVOMain.m_CameraSurfaceView == null || Global.g_bAppPaused)) {
			StopCapture(false);
		} else {
			m_bStartPreview = false;
		}
	}
	
	/**
	 * Clears m_bInitEncoder first so onPreviewFrame rejects new frames, waits out any encode in
	 * progress, then rebuilds the encoders at m_EncodingSize. It does nothing if no encoder is
	 * currently initialised, for example after Close.
	 */
	private void reinitEncoder() {
		if (m_bInitEncoder) {
			m_bInitEncoder = false;
			while (m_bEncodeProcess) { 
				Utility.Sleep(1); 
			}
			if (Global.g_bUseHWEncoder) {
				if (m_HWVideEncoder != null) {
					m_HWVideEncoder.closeVideoEncoder();
					m_HWVideEncoder = null;
				}
				m_HWVideEncoder = new HWVideoEncoder();
				if (m_HWVideEncoder != null) {
					if (m_HWVideEncoder.initVideoEncoder((short)m_EncodingSize.x, (short)m_EncodingSize.y, (short)m_EncodingSize.x, (short)m_EncodingSize.y, m_nEncoderInputFormat)) {
						m_bInitEncoder = true;			
					} else {
						Global.g_bUseHWEncoder = false;
						m_HWVideEncoder = null;
					}
				}
			}
			// The native encoder is always closed and reopened, even when the hardware encoder is
			// in use.
			Native.closeVideoEncoder();
			
			boolean	bABRMode = Global.g_bUseABREncode;
			Native.initVideoEncoder(bABRMode, (short)m_EncodingSize.x, (short)m_EncodingSize.y, (short)m_EncodingSize.x, (short)m_EncodingSize.y, bABRMode ? (short)300 : (short)Global.g_nVideoQuality, (short)Global.g_nFPS, m_nEncoderInputFormat, Global.g_nVideoEncoderType);
			m_bInitEncoder = true;
		}
	}
	
	/**
	 * Adapts MediaCapture frames to onPreviewFrame, keeping the source timestamp and dimensions.
	 */
	class MediaPreviewCallback implements MediaCapture.PreviewCallback {
		CameraCapture m_SurfaceView = null;
		
		public MediaPreviewCallback(CameraCapture pSurfaceView) {
			m_SurfaceView = pSurfaceView;
		}
		
		@Override
		public void onPreviewFrame(byte[] data, int size, int w, int h, long lTimeStamp) {
			m_dwCurrentTick = lTimeStamp;
			m_SurfaceView.onPreviewFrame(data, size, w, h, lTimeStamp);
		}
	}
	
	/**
	 * Stamps each camera frame with the tick count and forwards it through the global instance,
	 * using m_CaptureSize as the frame size.
	 */
	class CameraPreviewCallback implements Camera.PreviewCallback {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			m_dwCurrentTick = Global.GetTickCount();
			if (Global.g_pCameraCapture != null) {
				Global.g_pCameraCapture.onPreviewFrame(data, data.length, m_CaptureSize.x, m_CaptureSize.y, m_dwCurrentTick);
			}
		}
	}

	@SuppressLint("NewApi")
	private void onPreviewFrame(byte[] data, int size, int w, int h, long lTimeStamp) {
		if (m_bOnStartCamaraTask || m_bOnStopCamaraTask || m_bOnInitBitmap || data == null || size <= 0 || Global.g_bWantClose || Global.g_bAppPaused || !m_bStartPreview || !m_bInitEncoder || !m_bSurfaceCreated) return;
		try {
			g_bKeyframe = false;
			
			int nEncodeBufferWidth = m_EncodingSize.x;
			int nEncodeBufferHeight = m_EncodingSize.y;
			
			if (m_bSupportRotation) {
				int orientation = 0;
				if (!Global.g_bMediaCapture) {
					// Display rotation in degrees is added to the sensor angle for facing 1 and
					// subtracted for other facings. Example: facing 0 with sensor 90 and display
					// ROTATION_0 gives 90, so a 640x480 frame becomes 480x640. Facing 1 with
					// sensor 270 and ROTATION_90 gives 0, a plain copy.
					final int rotation = Global.getMainActivity().getWindowManager().getDefaultDisplay().getRotation();	
					switch (rotation) {
					case Surface.ROTATION_0:		orientation =   0;	break;
					case Surface.ROTATION_90:		orientation =  90;	break;
					case Surface.ROTATION_180:		orientation = 180;	break;
					case Surface.ROTATION_270:		orientation = 270;	break;
					}
					if (m_nCameraFacing == 1) { orientation = (360 + m_nCameraOrientation + orientation) % 360; }	
					else{ orientation = (360 + m_nCameraOrientation - orientation) % 360;	}	
					
					if (orientation == 90 || orientation == 270) {
						if (orientation == 90) 
							Native.RotateNV21Degree90(data, (short)w, (short)h, m_VideoBuffer);
						else if (orientation == 270) 
							Native.RotateNV21Degree270(data, (short)w, (short)h, m_TransBuffer, m_VideoBuffer);
						// A quarter turn swaps the frame dimensions, so everything downstream uses
						// the rotated size.
						int nTemp = w;
						w = h; 
						h = nTemp;
					} else if (orientation == 180) {
						Native.RotateNV21Degree180(data, (short)w, (short)h, m_VideoBuffer);
					} else {
						System.arraycopy(data, 0, m_VideoBuffer, 0, size);
					}
				} else {
					System.arraycopy(data, 0, m_VideoBuffer, 0, size);
				}
			} else {
				// Without rotation support, the caller's array is used directly and is not copied.
				m_VideoBuffer = data;
			}

			/*
			 * Check image size changed
			 */ 
			if (m_VideoBitmap == null || m_PrcsCaptureSize.x != w || m_PrcsCaptureSize.y != h || m_bForceInitBitmap) {
				InitVideoBitmap(w, h, m_bForceInitBitmap);
				if (m_btVideoRGBData != null) {
					// Clears old pixels so a rebuilt crop never shows leftovers from the previous
					// layout.
					Arrays.fill(m_btVideoRGBData, (byte) 0);
				}
				m_bForceInitBitmap = false;
			}
			
			/*
			 * Show fps & bitrate
			 */
			if (Global.g_bShowFPS || m_bShowFPS) {
				// Once per second of frame time, the byte counters are divided by 1000 to give the
				// KB/s shown in the overlay, and memory use and send counts are sampled.
				if ((lTimeStamp - m_lDataCheckTick) >= 1000) {
					m_ulVSendBytePerSec = (Global.g_ulVSendDataSize / 1000.0);
					m_ulASendBytePerSec = (Global.g_ulASendDataSize / 1000.0);
					Global.g_ulVSendDataSize = 0;
					Global.g_ulASendDataSize = 0;
					m_lDataCheckTick = lTimeStamp;
	
					try {
						Runtime info = Runtime.getRuntime();
						m_ulUsedMemorySizeMB = (double)(info.totalMemory() - info.freeMemory()) / (double)(1024*1024);
						m_ulMaxHeapSizeInMB = (double)info.maxMemory() / (double)(1024*1024);
					} catch (Exception e) {}
					if (Global.g_pSocketVideoThread != null) {
						m_nVideoSendCount = Global.g_pSocketVideoThread.GetSendCount();
					}
					if (Global.g_pSocketAudioThread != null) {
						m_nAudioSendCount = Global.g_pSocketAudioThread.GetSendCount();
					}
				}			
			}
			
			// Rate gate. When online, elapsed milliseconds are multiplied by g_nFPS against a 980
			// ms threshold, less the carried overshoot. Example at 15 fps: a frame 70 ms after the
			// last gives 1050, which passes and carries 70, so the next needs 910/15, about 61 ms.
			// When offline, roughly one frame per 980 ms passes.
			long lDiff = lTimeStamp - m_dwPrevFpsTick;
			if (m_bCameraOnline) lDiff = lDiff * Global.g_nFPS;
			if (lDiff >= ((1000 - 20) - m_dwPrevPrcsTime)) {
				if (lDiff > (1000 - 20)) {
					m_dwPrevPrcsTime = lDiff - (1000 - 20);
				} else {
					m_dwPrevPrcsTime = 0;
				}
				m_dwPrevFpsTick = lTimeStamp;

				/*
				 * Camera offline: encode the no-camera image instead
				 */
				if (!m_bCameraOnline) {
					// Offline and with more than one channel, the no-camera image is cropped to
					// the encoding size if needed and encoded as ARGB, always as a requested key
					// frame. The lock keeps SetNoCamImage from swapping or recycling the bitmap
					// mid-copy. Nothing is drawn here, since draw() shows that image while
					// offline.
					Bitmap noCamBitmap = m_NoCamBitmap;
					if (noCamBitmap != null && Global.g_nCurrChannelNum > 1) {
						boolean bCropped = false;
						ByteBuffer buffer = null;
						synchronized (this) {
							if (m_EncodingSize.x != m_NoCamBitmap.getWidth() || m_EncodingSize.y != m_NoCamBitmap.getHeight()) {
								noCamBitmap = Utility.cropCenterBitmap(m_NoCamBitmap, m_EncodingSize.x, m_EncodingSize.y);
								bCropped = true;
							}
							if (noCamBitmap != null) {
								buffer = ByteBuffer.allocate(noCamBitmap.getByteCount());
								noCamBitmap.copyPixelsToBuffer(buffer);
							}
						}
						int nRet = 0;
						if (noCamBitmap != null && buffer != null) {
							m_bEncodeProcess = true;
							Native.makeKeyFrame();
							nRet = Native.encodeVideoData2(buffer.array(), noCamBitmap.getByteCount(), m_SendBuffer, Define.IMAGE_FORMAT_ARGB_8888);
							m_bEncodeProcess = false;
							// Only a crop made here is recycled; m_NoCamBitmap itself stays owned
							// by the view.
							if (bCropped) noCamBitmap.recycle();
							buffer.clear();
						}
						
						if (nRet == -1) {
							VOALogger.error("CameraCapture", "onPreviewFrame", "onPreviewFrame() Encoder is not ready");
						} else if (nRet == -2) {
							VOALogger.error("CameraCapture", "onPreviewFrame", "onPreviewFrame() Invalid encoding size");
						} else {
							if (nRet < 0) { g_bKeyframe = true; nRet *= -1; }
							processCaptureVideo(m_SendBuffer, nRet, (short)m_EncodingSize.x, (short)m_EncodingSize.y, lTimeStamp, g_bKeyframe);
						}
					}
					return;
				}

				/*
				 * Render bitmap
				 */
				if (m_VideoBitmap != null && m_btVideoRGBData != null && m_btVideoRGBDataBuffer != null) {
					m_btVideoRGBDataBuffer.rewind();
					if (m_nPreviewFormat == ImageFormat.YV12) {
						Native.ConvertToRGB32Crop2(m_VideoBuffer, (short)w, (short)h, size, ImageFormat.YV12, m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight, m_TransBuffer, (short)nEncodeBufferWidth, (short)nEncodeBufferHeight, m_btVideoRGBData);
					} else if (m_nPreviewFormat == 19) {
						Native.ConvertToRGB32Crop2(m_VideoBuffer, (short)w, (short)h, size, 19, m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight, m_TransBuffer, (short)nEncodeBufferWidth, (short)nEncodeBufferHeight, m_btVideoRGBData);
					} else if (m_nPreviewFormat == 21) {
						Native.ConvertToRGB32Crop2(m_VideoBuffer, (short)w, (short)h, size, 21, m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight, m_TransBuffer, (short)nEncodeBufferWidth, (short)nEncodeBufferHeight, m_btVideoRGBData);
					} else { 
						Native.ConvertToRGB32Crop2(m_VideoBuffer, (short)w, (short)h, size, ImageFormat.NV21, m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight, m_TransBuffer, (short)nEncodeBufferWidth, (short)nEncodeBufferHeight, m_btVideoRGBData);
					}
					if (Global.g_bVideoRender) {
						// The bitmap is updated under its own lock, the same lock draw() holds. An
						// invalidate is queued only when no draw is already in progress.
						if (m_bDrawWithInvalidate || ((Global.g_bIsCaptain && g_bKeyframe))) {
							m_bBitmapHasImage = true;
							synchronized (m_VideoBitmap) {
								m_VideoBitmap.copyPixelsFromBuffer(m_btVideoRGBDataBuffer);
							}
							if (!m_bBitmapDrawing) postInvalidate();
						}
					}
				}
				
				if (m_bUseVideoPrcsThread) {
					if (m_VideoRingBuffer != null) {
						// The queue is cleared once it holds more than four items, so encoding
						// never lags far behind capture.
						if (m_VideoRingBuffer.count() > 4) m_VideoRingBuffer.clear();
						
						m_VideoHeader.nWidth = nEncodeBufferWidth;
						m_VideoHeader.nHeight = nEncodeBufferHeight;
						m_VideoHeader.lTimeStamp = lTimeStamp;
						
						// An uncropped full frame is queued as NV21, at width times height times
						// 3/2 bytes (640x480 gives 460800); otherwise RGB is queued, at width
						// times height times 4 (1228800).
						if (m_nCropLeft == 0 && m_nCropTop == 0 && w == m_nCropWidth && h == m_nCropHeight) {
							m_VideoHeader.nImageFormat = ImageFormat.NV21;
							m_VideoRingBuffer.add(m_VideoBuffer, (nEncodeBufferWidth * nEncodeBufferHeight * 3 / 2), m_VideoHeader, true);
						} else {
							m_VideoHeader.nImageFormat = 6;
							m_VideoRingBuffer.add(m_btVideoRGBData, (nEncodeBufferWidth * nEncodeBufferHeight * 4), m_VideoHeader, true);
						}	
					}
					return;				
				}
	
				/*
				 * Encoding
				 */
				byte[] btVideoRGBData = m_btVideoRGBData;
				// Encoding runs only when more than one channel is active, since otherwise nobody
				// receives the video.
				if (btVideoRGBData != null && m_SendBuffer != null && Global.g_nCurrChannelNum > 1) {
					int nRet = 0;
					m_bEncodeProcess = true;
						
					// Both encoders take raw NV21 when no crop is needed; otherwise they take the
					// RGB buffer. The hardware encoder gets format -1 for RGB.
					if (m_HWVideEncoder != null && Global.g_bUseHWEncoder) {
						if (m_nCropLeft==0 && m_nCropTop==0 && w == m_nCropWidth && h == m_nCropHeight) {
							nRet = m_HWVideEncoder.encodeVideoData(m_VideoBuffer, (nEncodeBufferWidth * nEncodeBufferHeight * 3 / 2), m_SendBuffer, ImageFormat.NV21);
						} else {
							nRet = m_HWVideEncoder.encodeVideoData(btVideoRGBData, (nEncodeBufferWidth * nEncodeBufferHeight * 4), m_SendBuffer, -1);
						}
					} else {
						if (m_nCropLeft==0 && m_nCropTop==0 && w == m_nCropWidth && h == m_nCropHeight) {
							nRet = Native.encodeVideoData2(m_VideoBuffer, (nEncodeBufferWidth * nEncodeBufferHeight * 3 / 2), m_SendBuffer, ImageFormat.NV21);
						} else {
							nRet = Native.encodeVideoData(btVideoRGBData, (nEncodeBufferWidth * nEncodeBufferHeight * 4), m_SendBuffer);
						}
					}
					m_bEncodeProcess = false;
					
					// Return convention: -1 encoder not ready, -2 invalid size, -3 nothing to
					// send; any other negative is a key frame whose length is the absolute value.
					if (nRet == -1) {
						VOALogger.error("CameraCapture", "onPreviewFrame", "onPreviewFrame() Encoder is not ready");
					} else if (nRet == -2) {
						VOALogger.error("CameraCapture", "onPreviewFrame", "onPreviewFrame() Invalid encoding size");
					} else if (nRet == -3) {
					} else {
						if (nRet < 0) { g_bKeyframe = true; nRet *= -1; }
						processCaptureVideo(m_SendBuffer, nRet, (short)m_EncodingSize.x, (short)m_EncodingSize.y, lTimeStamp, g_bKeyframe);
					}	
				}
			}
		} catch (Exception e) {
			// Clears the busy flag on failure so StopCapture, reinitEncoder and Close do not spin
			// forever.
			m_bEncodeProcess = false;
			e.printStackTrace();
		} 	
	}

	/**
	 * Encoder loop for ring-buffer mode. It takes one item, encodes it, sends it with the item's
	 * size, dimensions and timestamp, and then waits on the buffer. It stops when m_bThreadRunning
	 * is cleared, close is requested, or the buffer is gone, and sets m_bThreadKilled so Close can
	 * skip the join.
	 */
	class VideoPrcsThread extends Thread {
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			while (m_bThreadRunning && !Global.g_bWantClose && m_VideoRingBuffer != null) {
				AVRingBufferItem  pData = (AVRingBufferItem)m_VideoRingBuffer.del(true);
				if (pData != null) {
					if (m_bInitEncoder && m_SendBuffer != null && Global.g_nCurrChannelNum > 1) {
						int nRet = 0;
						m_bEncodeProcess = true;
						if (m_HWVideEncoder != null && Global.g_bUseHWEncoder) {
							if (pData.header.nImageFormat == ImageFormat.NV21) {
								// Encoding reads from m_VideoBuffer or m_btVideoRGBData, chosen by
								// the item's format tag, with the item's byte count.
								nRet = m_HWVideEncoder.encodeVideoData(m_VideoBuffer, pData.nSize, m_SendBuffer, ImageFormat.NV21);
							} else {
								nRet = m_HWVideEncoder.encodeVideoData(m_btVideoRGBData, pData.nSize, m_SendBuffer, -1);
							}
						} else {
							if (pData.header.nImageFormat == ImageFormat.NV21) {
								nRet = Native.encodeVideoData2(m_VideoBuffer, pData.nSize, m_SendBuffer, ImageFormat.NV21);
							} else {
								nRet = Native.encodeVideoData(m_btVideoRGBData, pData.nSize, m_SendBuffer);
							}
						}
						m_bEncodeProcess = false;
	
						if (nRet == -1) {
							VOALogger.error("CameraCapture", "onPreviewFrame", "onPreviewFrame() Encoder is not ready");
						} else if (nRet == -2) {
							VOALogger.error("CameraCapture", "onPreviewFrame", "onPreviewFrame() Invalid encoding size");
						} else if (nRet == -3) {
						} else {
							if (nRet < 0) { g_bKeyframe = true; nRet *= -1; }
							processCaptureVideo(m_SendBuffer, nRet, (short)pData.header.nWidth, (short)pData.header.nHeight, pData.header.lTimeStamp, g_bKeyframe);
						}
					}
				}
				m_VideoRingBuffer.threadWait();
			}
			m_bThreadKilled = true;
		}
	}
	
	/**
	 * Fills the reused header with socket handle, size, timestamp and frame type (1 for key
	 * frames, 2 otherwise) and passes the packet to the socket video thread. With stats on, 18
	 * bytes are added to each packet's size in the count. Nothing happens when there is no video
	 * socket thread.
	 */
	private void processCaptureVideo(byte[] data, int size, short w, short h, long lTimeStamp, boolean bKeyFrame) {
		if (Global.g_pSocketVideoThread != null) {
			m_AVHeader.nTextSockH	= Global.g_nMySocketH;
			m_AVHeader.nWidth		= w;
			m_AVHeader.nHeight		= h;
			m_AVHeader.lTimeStamp	= lTimeStamp;
			m_AVHeader.nDataSize	= size;
			m_AVHeader.cFrameType	= bKeyFrame ? (short)1 : 2;			
			
			Global.g_pSocketVideoThread.SendData(data, size, m_AVHeader);
			if (Global.g_bShowFPS || m_bShowFPS) Global.g_ulVSendDataSize += (size + 18);
		}		
	}

	/**
	 * Renders the current frame at surface size, using the scale and offsets from
	 * setCameraCaptureSize. The previous snapshot is recycled first, so a drawable returned by an
	 * earlier call becomes unusable. Returns null when there is no live bitmap or rendering fails.
	 */
	public BitmapDrawable GetBitmapDrawable() {
		BitmapDrawable  drawable = null;
		if (m_VideoBitmap != null && !m_VideoBitmap.isRecycled()) {
			try {
				if (m_DrawableBitmap != null) {
					m_DrawableBitmap.recycle();
					m_DrawableBitmap = null;
				}
				m_DrawableBitmap = Bitmap.createBitmap(m_nSurfaceWidth, m_nSurfaceHeight, Bitmap.Config.ARGB_8888);
				if (m_DrawableBitmap != null) {
					Canvas canvas = new Canvas(m_DrawableBitmap);
					canvas.save();
					canvas.scale(m_fScale, m_fScale);
					synchronized (m_VideoBitmap) {
						canvas.drawBitmap(m_VideoBitmap, m_fScaledMoveX, m_fScaledMoveY, null);
					}
					canvas.restore();
								
					drawable = new  BitmapDrawable(getResources(), m_DrawableBitmap);
				}
			} catch (Exception e) { }
		}
		return drawable;
	}
		
	public long GetCurrentTick() {
		return m_dwCurrentTick;
	}
	
	public short GetVideoIndex() {
		return m_nVideoIndex;
	}
	
	public boolean	IsBusy() {
		return m_bOnStartCamaraTask || m_bOnStopCamaraTask;
	}
	
	public boolean IsSurfaceCreated() {
		return m_bSurfaceCreated;
	}

	/**
	 * Records the frame size, then returns early when the bitmap exists and frame, encoding and
	 * bitmap sizes all match. Otherwise, under the view lock, it matches the bitmap size to the
	 * encoding size, recomputes the crop for the frame's aspect ratio, and reallocates the bitmap
	 * and RGB buffer when the encoding size changed or they are missing.
	 */
	public boolean InitVideoBitmap(int w, int h, boolean bForce) {
		try {
			m_PrcsCaptureSize.x = w;
			m_PrcsCaptureSize.y = h;
		
			if (!bForce) {
				if (m_VideoBitmap != null && m_btVideoRGBData != null && m_btVideoRGBDataBuffer != null) {
					if (w == m_EncodingSize.x && h == m_EncodingSize.y) {
						if (m_EncodingSize.x == m_nBitmapWidth && m_EncodingSize.y == m_nBitmapHeight) {
							return true;
						}
					}
				}
			}
		
			m_bOnInitBitmap = true;

			boolean bEncodeSizeChanged = false;			

			synchronized (this) {
				if (m_EncodingSize.x != m_nBitmapWidth || m_EncodingSize.y != m_nBitmapHeight) {
					bEncodeSizeChanged = true;
					m_nBitmapWidth	= (short)m_EncodingSize.x;
					m_nBitmapHeight	= (short)m_EncodingSize.y;
				}
				m_nCropLeft = 0;
				m_nCropTop = 0;
				m_nCropWidth = m_nBitmapWidth;
				m_nCropHeight = m_nBitmapHeight;
		
				// The crop offset is half the difference between crop and bitmap size, whichever
				// is larger. Example: a crop width of 853 against a 640-wide bitmap gives left
				// 106.
				if (w != m_nBitmapWidth || h != m_nBitmapHeight) {
					boolean bPortrait = (w < h);
					m_bDrawBackground = bPortrait;
					
					final Rect rcRest = Utility.ResizeRectWithAspectRatio(m_nBitmapWidth, m_nBitmapHeight, w, h, bPortrait);
					m_nCropWidth = (short)(rcRest.right - rcRest.left);
					m_nCropHeight = (short)(rcRest.bottom - rcRest.top);
					if (m_nCropWidth > m_nBitmapWidth) {
						m_nCropLeft = (short)((m_nCropWidth - m_nBitmapWidth) / 2);
					} else {
						m_nCropLeft = (short)((m_nBitmapWidth - m_nCropWidth) / 2);
					}
					if (m_nCropHeight > m_nBitmapHeight) {
						m_nCropTop = (short)((m_nCropHeight - m_nBitmapHeight) / 2);
					} else {
						m_nCropTop = (short)((m_nBitmapHeight - m_nCropHeight) / 2);
					}
					
					VOALogger.debug("CameraCapture", "InitVideoBitmap", String.format("Bitmap size changed (CAP: %d,%d, ENC: %d,%d, CROP: %d,%d,%d,%d)", w, h, m_nBitmapWidth, m_nBitmapHeight, m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight));					
				}
			
				// The RGB array holds 4 bytes per pixel, 1228800 for 640x480. Wrapping it shares
				// the storage, so converted pixels reach copyPixelsFromBuffer without a copy.
				if (bEncodeSizeChanged || m_VideoBitmap == null || m_btVideoRGBData == null || m_btVideoRGBDataBuffer == null) {
					m_bBitmapHasImage = false;
					if (m_VideoBitmap != null) {
						m_VideoBitmap.recycle();
						m_VideoBitmap = null;
					}
					m_btVideoRGBData = null;
					m_btVideoRGBDataBuffer = null;
	
					m_VideoBitmap = Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
					m_btVideoRGBData = new byte[m_nBitmapWidth * m_nBitmapHeight * 4];
					m_btVideoRGBDataBuffer = ByteBuffer.wrap(m_btVideoRGBData);

					if (m_OscilliscopeHelper != null) {
						m_OscilliscopeHelper.surfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight, m_EncodingSize.x, m_EncodingSize.y);
					}
				}
			}
			
			m_bOnInitBitmap = false;

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true only when a snapshot existed and was recycled.
	 */
	public boolean RecycleBitmapDrawable() {
		try {
			if (m_DrawableBitmap != null) {
				m_DrawableBitmap.recycle();
				m_DrawableBitmap = null;
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Switches input from the camera to the global media source. It stops the camera, attaches the
	 * media callback and starts the source, then adopts the source's capture size. It polls for
	 * the preview format for up to 200 tries 10 ms apart, then recomputes sizes and forces a
	 * bitmap rebuild. It does nothing when no media source exists.
	 */
	public void SetMediaCapture(String strMedia) {
		if (m_Camera != null) {
			StopCapture(true);
		}

		if (Global.g_pMediaCapture != null) {
			Global.g_pMediaCapture.Stop();
			
			if (m_pMediaPreviewCallback == null) m_pMediaPreviewCallback = new MediaPreviewCallback(this);

			Global.g_pMediaCapture.setPreviewCallback(m_pMediaPreviewCallback);			
			try {
				// Preview is marked running before Start, so frames that arrive during start-up
				// are not rejected by that flag.
				m_bStartPreview = true;
				
				Global.g_pMediaCapture.Start(strMedia);
				m_CaptureSize = Global.g_pMediaCapture.GetCaptureSize();
				
				int nPreviewFormat = 0;
				m_nPreviewFormat = 0;
				for (int i=0;i<200;i++) {
					nPreviewFormat = Global.g_pMediaCapture.GetPreviewFormat();
					if (nPreviewFormat > 0) break;
					Utility.Sleep(10);
				}					
				// Accepts NV21, 19 or 21. If no format appeared in time it uses 21; any other
				// positive value leaves 0, which converts as NV21.
				if (nPreviewFormat == ImageFormat.NV21 || nPreviewFormat == 19 || nPreviewFormat == 21) {
					m_nPreviewFormat = nPreviewFormat;
				}
				if (nPreviewFormat == 0) m_nPreviewFormat = 21;
								
				Point[] pSize = GetPreferedCaptureSize();
				if (pSize != null && pSize[0] != null && pSize[1] != null) {
					setCameraCaptureSize(pSize[0].x, pSize[0].y, pSize[1].x, pSize[1].y);
					pSize[0] = null;
					pSize[1] = null;
				}
				InitVideoBitmap(m_CaptureSize.x, m_CaptureSize.y, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Returns true only when the file exists. A file-decoded old bitmap is recycled after the new one is decoded.
	 */
	public boolean SetNoCamImage(String strPath) {
		boolean bSuccess = false;
		// The view lock keeps draw() and the offline encoder from using a bitmap while it is
		// swapped or recycled. If decoding fails, the field may end up null.
		synchronized (this) {
			try {
				Bitmap oldBitmap = m_NoCamBitmap;
				
				File file = new File(strPath);
				if (file.exists()) {
					m_NoCamBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (oldBitmap != null && m_bNoCamFromFile) oldBitmap.recycle();
					m_bNoCamFromFile = true;
					bSuccess = true;
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return bSuccess;
	}
	
	public void SetOnline(boolean bOnline) {
		// A change forces a repaint, so draw() switches between the live frame and the no-camera
		// image.
		if (m_bCameraOnline != bOnline) {
			m_bCameraOnline = bOnline;
			postInvalidate();
		}
	}
	
	public void SetVideoIndex(short nIndex) {
		// Mirrored to the global so other parts see it. Sizes change only when
		// GetPreferedCaptureSize is next applied.
		m_nVideoIndex = nIndex;
		Global.g_nMyVideoIndex = m_nVideoIndex;
	}
	
	/**
	 * Needs camera capture enabled and no start or stop in progress. It returns at once if preview
	 * is already running with its callback. Otherwise it waits up to 30 times 100 ms for a stop to
	 * finish; the result code of StartCameraProcess is not checked.
	 */
	public void StartCapture() {
		if (!Global.g_bCameraCapture || m_bOnStartCamaraTask || m_bOnStopCamaraTask) return;
		try {						 
			if (m_Camera != null && m_pCameraPreviewCallback != null && m_bCameraPreviewCallback && m_bStartPreview) { 
				return;
			}
			
			for (int i=0;i<30;i++) {
				if (!m_bOnStopCamaraTask) {
					m_bOnStartCamaraTask = true;
					StartCameraProcess();
					m_bOnStartCamaraTask = false;
					break;
				} else Utility.Sleep(100);
			}
		} catch (Exception e) {
			m_bOnStartCamaraTask = false;
			e.printStackTrace();
		}
	}
	
	public void StopCapture(boolean bRecycleBitmap) {
		if (m_bOnStopCamaraTask) return;
		
		try {						 
			// Waits for any in-flight encode or start, so the camera is never released under them.
			while (m_bEncodeProcess || m_bOnStartCamaraTask) {
				Utility.Sleep(1);
			}
			
			m_bOnStopCamaraTask = true;
			
			if (m_Camera != null) {
				m_bStartPreview = false;
				m_Camera.stopPreview();
 				// The callback is detached after stopPreview and before release, so no frame
 				// arrives for a released camera.
 				m_Camera.setPreviewCallback(null);
 				
 				m_bCameraPreviewCallback = false;
				m_Camera.release();

				m_Camera = null;
				m_pCameraPreviewCallback = null;
				// Cached capabilities are dropped because the next start may open a different
				// camera.
				m_SupportedPreviewSize = null;
				m_SupportedPreviewFormat = null;
				m_SupportedFocusModes = null;
				m_Parameters = null;
			}
			m_bOnStopCamaraTask = false;
			VOALogger.error("CameraCapture", "StopCapture", "Camera stop capture !!!");
			
			if (m_VideoRingBuffer != null) {
				m_VideoRingBuffer.clearAll();
			}
		} catch (Exception e) {
			m_bOnStopCamaraTask = false;
			e.printStackTrace();
		} 
	}
	
	/**
	 * Final shutdown. It stops the active source, stops the encode thread (waking it and joining
	 * for up to 3 seconds), recycles bitmaps under the view lock, closes the encoders after any
	 * encode finishes, and drops the buffers. The current facing is saved to the global for the
	 * next instance.
	 */
	public void Close() {
		if (StartupParam.m_bDebugMode) VOALogger.info("CameraCapture", "Close", "Close() called");
		
		if (Global.g_bMediaCapture && Global.g_pMediaCapture != null) {
			Global.g_pMediaCapture.Stop();
		} else {
			StopCapture(true);
		}
		
		m_bThreadRunning = false;
		if (m_VideoPrcsThread != null && !m_bThreadKilled) {
			try {
				if (m_VideoRingBuffer != null) m_VideoRingBuffer.threadNotifyAll();
				m_VideoPrcsThread.join(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_VideoPrcsThread = null;
		}
		
		synchronized (this) {
			m_bBitmapHasImage = false;
			if (m_VideoBitmap != null) {
				m_VideoBitmap.recycle();
				m_VideoBitmap = null;
			}
			if (m_DrawableBitmap != null) {
				m_DrawableBitmap.recycle();
				m_DrawableBitmap = null;
			}
		}
		
		if (m_bInitEncoder) {
			m_bInitEncoder = false;
			while (m_bEncodeProcess) { 
				Utility.Sleep(1); 
			}
			if (Global.g_bUseHWEncoder) {
				if (m_HWVideEncoder != null) {
					m_HWVideEncoder.closeVideoEncoder();
					m_HWVideEncoder = null;
				}
			}
			Native.closeVideoEncoder();
		}
		
		m_VideoBuffer = null;
		m_TransBuffer = null;
		m_SendBuffer = null;
		m_CaptureSize = null;
		m_AVHeader = null;
		
		Global.g_nCameraFacing = m_nCameraFacing;
		Global.g_nMyVideoIndex = -1;
	}
	
	/**
	 * Counters for the draw rate shown in the overlay, separate from the encoder frame rate.
	 */
	private	  long	 m_nLastFpsCalcUptime	= SystemClock.uptimeMillis();
	private   long	 m_nFrameCounter		= 0;
	private   long	 m_nFps					= 0;
	private static final long FPS_CALC_INTERVAL = 1000;
	
	/**
	 * Counts a draw and recomputes the rate once more than a second has passed. Example: 31 draws
	 * over 1020 ms gives 31*1000/1020 = 30 in integer division. It is called only while the
	 * overlay is shown.
	 */
	private void measureFps() {
		m_nFrameCounter++;

		long	nCurrUptime = SystemClock.uptimeMillis();
		long	nDiff = (nCurrUptime - m_nLastFpsCalcUptime);
		
		if (nDiff > FPS_CALC_INTERVAL) {
			m_nFps =  m_nFrameCounter * 1000 / nDiff;
			m_nFrameCounter = 0;
			m_nLastFpsCalcUptime = nCurrUptime;
		}
	}	
	
	@SuppressLint("DefaultLocale")
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (Global.g_bWantClose) return;
		m_bBitmapDrawing = true;

		try { 
			if (m_bDrawBackground) {
				canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, m_BackgroundPaint);	
			}
			if (m_VideoBitmap != null && m_bBitmapHasImage && m_bCameraOnline) {
				synchronized (m_VideoBitmap) { 
					// When the surface exactly matches the bitmap, the bitmap is drawn unscaled.
					if (m_nSurfaceWidth == m_nBitmapWidth && m_nSurfaceHeight == m_nBitmapHeight) {
						canvas.drawBitmap(m_VideoBitmap, 0, 0, null);
					} else {
						// Cover scaling: the larger axis ratio fills the surface, and negative
						// offsets crop the overflow equally on both sides.
						float sx = (float)m_nSurfaceWidth / (float)m_VideoBitmap.getWidth();
						float sy = (float)m_nSurfaceHeight / (float)m_VideoBitmap.getHeight();
						float s = sx > sy ? sx : sy;
	
						int nWidth = (int)(m_VideoBitmap.getWidth() * s);
						int nHeight = (int)(m_VideoBitmap.getHeight() * s);
						float moveX = (m_nSurfaceWidth - nWidth) / 2.0f / s;
						float moveY = (m_nSurfaceHeight - nHeight) / 2.0f / s;
	
						canvas.save();
						canvas.scale(s, s);
						canvas.drawBitmap(m_VideoBitmap, moveX, moveY, null);
						canvas.restore();
					}
				}
			} else {
				if (m_NoCamBitmap != null) {
					synchronized (this) { 
						float sx = (float)m_nSurfaceWidth / (float)m_NoCamBitmap.getWidth();
						float sy = (float)m_nSurfaceHeight / (float)m_NoCamBitmap.getHeight();
						float s = sx > sy ? sx : sy;
						
						int nWidth = (int)(m_NoCamBitmap.getWidth() * s);
						int nHeight = (int)(m_NoCamBitmap.getHeight() * s);
						float moveX = (m_nSurfaceWidth - nWidth) / 2.0f / s;
						float moveY = (m_nSurfaceHeight - nHeight) / 2.0f / s;
						
						canvas.save();
						canvas.scale(s, s);
						canvas.drawBitmap(m_NoCamBitmap, moveX, moveY, null);
						canvas.restore();
					}
				}
			}
			
			// The overlay is drawn as text lines spaced 12 dip apart.
			if (Global.g_bShowFPS || m_bShowFPS) {
				int nTopMargine = Utility.dipToPixels(2.0f);
				int nTextSize	= Utility.dipToPixels(12.0f);
				
				measureFps();
				
				int nY = nTextSize;
				String strInfo = "ID : " + Global.g_nMySocketH + " [ " + Global.g_nCurrChannelNum + " ]";
				canvas.drawText(strInfo, nTopMargine, nY, Global.g_FPSPaint);
				nY += Utility.dipToPixels(12.0f);	

				strInfo = String.format("F : %d x %d [ %d, %d, %d, %d ]", m_nSurfaceWidth, m_nSurfaceHeight, (int)m_fScaledMoveX, (int)m_fScaledMoveY, m_nScaledWidth, m_nScaledHeight);
				canvas.drawText(strInfo, nTopMargine, nY, Global.g_FPSPaint);
				nY += Utility.dipToPixels(12.0f);	

				strInfo = "FPS : " + m_nFps + " ( " + Global.g_nFPS + " )";
				canvas.drawText(strInfo, nTopMargine, nY, Global.g_FPSPaint);
				nY += Utility.dipToPixels(12.0f);
				
				strInfo = "R : " + m_EncodingSize.x + "x" + m_EncodingSize.y + " (" + m_CaptureSize.x  + "x" + m_CaptureSize.y + ")";
				canvas.drawText(strInfo, nTopMargine, nY, Global.g_FPSPaint);
				nY += Utility.dipToPixels(12.0f);

				strInfo = String.format("V : %d ( %.2f KB/s ) { %d }", m_nVideoIndex, m_ulVSendBytePerSec, m_nVideoSendCount);
				canvas.drawText(strInfo, nTopMargine, nY, Global.g_FPSPaint);
				nY += Utility.dipToPixels(12.0f);

				if (Global.g_pAudioInput != null) {
					strInfo = String.format("A : %d ( %.2f KB/s ) [ %s ] { %d }", Global.g_pAudioInput.m_nAudioIndex, m_ulASendBytePerSec, Define.GetAudioCodecName(Global.g_nAudioCodec), m_nAudioSendCount);
					canvas.drawText(strInfo, nTopMargine, nY, Global.g_FPSPaint);
				}
				nY += Utility.dipToPixels(12.0f);

				if (Global.g_pVOManager != null && Global.g_pVOManager.m_nLastDelayTime > 0) {
					strInfo = String.format("M : %.2f / %.2f MB (%d ms)", m_ulUsedMemorySizeMB, m_ulMaxHeapSizeInMB, Global.g_pVOManager.m_nLastDelayTime);
					canvas.drawText(strInfo, nTopMargine, nY, Global.g_FPSPaint);
				} else {
					strInfo = String.format("M : %.2f / %.2f MB", m_ulUsedMemorySizeMB, m_ulMaxHeapSizeInMB);
					canvas.drawText(strInfo, nTopMargine, nY, Global.g_FPSPaint);
				}
				nY += Utility.dipToPixels(12.0f);
			}
			
			if (Global.g_pAudioInput != null && m_bOscDisplay) {
				int  nColor = -1;
				if (m_ChannelLayout != null && m_ChannelLayout.m_VolumeCtrl != null) {
					// ANDs the volume control color with 0xC8FFFFFF, keeping RGB and only those
					// alpha bits. Without a volume control, -1 (opaque white) is used.
					nColor = m_ChannelLayout.m_VolumeCtrl.GetRotateColor() & 0xC8FFFFFF;
				}
				m_OscilliscopeHelper.setData(Global.g_pAudioInput.GetOscShortBuffer(), Global.g_nEncInBUFSIZE / 2, nColor);
				m_OscilliscopeHelper.draw(canvas);			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_bBitmapDrawing = false;
	}
	
	/**
	 * Returns 0 when no camera is open, parameters are missing, or zoom is unsupported.
	 */
	public int	getMaxZoom() {
		if (m_Camera != null && m_Parameters != null && m_Parameters.isZoomSupported()) {
			return m_Parameters.getMaxZoom();
		}
		return 0;
	}
	
	public boolean	isZoomSupported() {
		boolean	bRet = false;
		if (m_Camera != null && m_Parameters != null) {
			bRet = m_Parameters.isZoomSupported();
		}
		// When the maximum zoom is at least 50, sets zoom 50 on the cached parameters only. The
		// camera sees it at the next setParameters call.
		if (bRet && m_Parameters.getMaxZoom() >= 50) {
			m_Parameters.getMaxZoom();
			m_Parameters.setZoom(50);
		}
		return	bRet;
	}

	/**
	 * Repeated calls within 100 ms collapse into one key-frame request.
	 */
	public void	makeKeyFrame() {
		if (m_hMakeKeyFrame.hasMessages(0)) m_hMakeKeyFrame.removeMessages(0);
		m_hMakeKeyFrame.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Goes straight to the native encoder; the hardware encoder is not told.
	 */
	public void setFramerate(int nFramerate) {
		Native.setFramerate((short)nFramerate);
	}

	public void setQuality(int nQuality) {
		Native.setQuality((short)nQuality);
	}
	
	/**
	 * Changes the cached parameters and pushes them at once, ignoring a rejection. The value is
	 * not range-checked here against getMaxZoom.
	 */
	public void setZoom(int nVal) {
		if (m_Camera != null && m_Parameters != null && m_Parameters.isZoomSupported()) {
			m_Parameters.setZoom(nVal);
			try { m_Camera.setParameters(m_Parameters); } catch (Exception e) {}
		}
	}
}
