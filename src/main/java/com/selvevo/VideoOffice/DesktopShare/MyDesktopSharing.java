package com.selvevo.VideoOffice.DesktopShare;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.UI.SlidingDrawerEx;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.VideoConfMain;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shares this device's screen: MediaProjection mirrors the display into a 1280-wide ImageReader.
 * Frames go out as whole JPEG key frames or as changed 128 x 128 blocks, and remote pointer events
 * are injected back.
 */
@SuppressLint("NewApi")
public class MyDesktopSharing {

	private MediaProjectionManager 	m_ProjectionManager 	= null;	
	private MediaProjection 		m_MediaProjection 		= null;
	private VirtualDisplay			m_VirtualDisplay 		= null;
	private ImageReader				m_ImageReader 			= null;
	private HandlerThread  			m_HandlerThread 		= null;
	private Handler  				m_ImageHandler 			= null;

	private Instrumentation			m_Instrumentation		= null;

	private int[][]					m_ImageHashTbl1			= null;
	private int[][]					m_ImageHashTbl2			= null;
	private int[][]					m_ImageHashTbl3			= null;
	private int[][]					m_ImageHashTbl4			= null;
	private int[][]					m_ImageHashTbl5			= null;

	private int 					m_nScreenWidth			= 1280;
	private int 					m_nScreenHeight 		= 720;	
	private int 					m_nCellCountW 			= 0;
	private int 					m_nCellCountH 			= 0;
	private int 					m_nCellMergeNum			= 2;					// 2개 블럭을 묶음

	private int 					m_nScreenDensity 		= 320;
	private int 					m_nChannel 				= 0;
	private int 					m_nJpegKeyFrame 		= 30;
	private int 					m_nJpegQuality 			= 60;

	private float 					m_fScaleSx 				= 1.0f;		
	private boolean					m_bCaptureMode			= false;

	private boolean					m_bOnImageAvailable		= false;
	private boolean					m_bTouchDown			= false;
	private boolean 				m_bIsRunning 			= false;
	private boolean					m_bDSPause				= false;
	private boolean 				m_bDSAutoAccept			= false;

	// Resources	
	private ImageView 				m_CloseButton			= null;
	private SlidingDrawerEx			m_Drawer				= null;
	private SeekBar					m_SeekBarKeyframe		= null;
	private SeekBar					m_SeekBarQuality		= null;
	private TextView				m_TitleText				= null;
	private TextView				m_AutoAcceptText		= null;

	private TextView				m_LabelKeyframe			= null;
	private TextView				m_LabelQuality			= null;
	private TextView				m_ValueKeyframe			= null;
	private TextView				m_ValueQuality			= null;

	private CheckBox				m_btnAutoAccept			= null;
	private Button					m_DSPauseButton			= null;
	private Button					m_DSReturnRightButton	= null;
	private Button					m_DSQuitButton			= null;	
	private TextView				m_LogTextView			= null;	

	private boolean					m_bIsOpen				= false;

	private RelativeLayout			m_PreviewLayout         = null;
	private ImageView 				m_PreviewImage          = null;
	private Bitmap					m_PreviewBitmap			= null;
	private Canvas					m_PreviewCanvas			= null;

	// Handlers
	public Handler m_hPrepareDesktopShare = new Handler(new Handler.Callback() {
		// Shows the system capture consent screen; the answer comes back to the main activity
		// under REQ_CODE_PICK_MYDESKTOPSHARE. Below Lollipop m_ProjectionManager stays null and
		// nothing happens.
		public boolean handleMessage(Message msg)
		{
			if (m_ProjectionManager != null)
				Global.getMainActivity().startActivityForResult(m_ProjectionManager.createScreenCaptureIntent(), VideoOfficeActivity.REQ_CODE_PICK_MYDESKTOPSHARE);

			return true;
		}
	});

	public Handler m_hRestartDesktopShare = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg)
		{
			// Stopping also stops the projection, so a restart asks for consent again with the
			// same channel and capture mode.
			StopDesktopShare();
			PrepareDesktopShare(m_nChannel, m_bCaptureMode);

			return true;
		}
	});

	private Handler m_hSetCaptureMode = new Handler(new Handler.Callback() {
		@SuppressLint("SimpleDateFormat")
		public boolean handleMessage(Message msg)
		{
			// m_DSPauseButton and m_DSReturnRightButton are both assigned in StartDesktopShare, so
			// checking one guards both. Before that, only the flag changes.
			if (m_DSPauseButton != null)
			{
				if (m_bCaptureMode)
					m_DSReturnRightButton.setEnabled(true);
				else
				{
					m_DSReturnRightButton.setEnabled(false);
					SetLog(Utility.getString(R.string.DSMSG_22));
				}
			}
			return false;
		}
	});

	private Handler m_hSetLog = new Handler(new Handler.Callback() {
		@SuppressLint("SimpleDateFormat")
		public boolean handleMessage(Message msg)
		{
			String strLog = (String)msg.obj;

			Calendar m_tNow = Calendar.getInstance();
			String pattern = "HH:mm:ss";					
			SimpleDateFormat CurrentTime = new SimpleDateFormat(pattern);

			m_LogTextView.append(String.format("%s :: %s\n", CurrentTime.format(m_tNow.getTime()), strLog));

			return false;
		}
	});

	public Handler m_hImageAvailableListener = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg)
		{
			return false;
		}
	});

	public Handler m_hSRRHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg)
		{
			PacketSRR pAckHeader = (PacketSRR)msg.obj; 

			if (Global.g_pSocketDSThread != null)
			{
				if (!IsAutoAccept())
				{
					ChannelInfo pChannel	= null;
					VideoConfMain pVideoMain= Global.g_pVideoMain;

					if (pVideoMain != null)
						pChannel = pVideoMain.GetChannel(Global.g_nMySocketH);

					// A non-null builder means a consent dialog is already open for this channel.
					// Further requests are dropped until Yes or No clears it.
					if (pChannel != null && pChannel.m_AlertDialogBuilder == null)
					{
						final ContextThemeWrapper wrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
						pChannel.m_AlertDialogBuilder = new AlertDialog.Builder(wrapper);

						pChannel.m_AlertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
						pChannel.m_AlertDialogBuilder.setMessage(String.format(Utility.getString(R.string.DSMSG_12), pAckHeader.ID) + " " + Utility.getString(R.string.DSMSG_50));

						pChannel.m_AlertDialogBuilder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {														
								dialog.dismiss();

								Global.g_pSocketDSThread.Send_CRRR(pAckHeader.ID, pAckHeader.TSockH, "TRUE");

								VideoConfMain pVideoMain = Global.g_pVideoMain;

								if (pVideoMain != null)
								{
									ChannelInfo pChannel = pVideoMain.GetChannel(Global.g_nMySocketH);

									if (pChannel != null)
										pChannel.m_AlertDialogBuilder = null;
								}
								SetCaptureMode(true);
								SetLog(String.format(Utility.getString(R.string.DSMSG_13), pAckHeader.ID));
							}
						}); 

						pChannel.m_AlertDialogBuilder.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								Global.g_pSocketDSThread.Send_CRRR(pAckHeader.ID, pAckHeader.TSockH, "FALSE");

								VideoConfMain pVideoMain = Global.g_pVideoMain;

								if (pVideoMain != null)
								{
									ChannelInfo pChannel = pVideoMain.GetChannel(Global.g_nMySocketH);

									if (pChannel != null)
										pChannel.m_AlertDialogBuilder = null;
								}
								return;
							}
						}); 

						if (pChannel.m_AlertDialogBuilder != null)
							pChannel.m_AlertDialogBuilder.create().show();						
					}				
				}
				else
				{
					// Auto-accept answers TRUE at once and enters capture mode without a dialog.
					Global.g_pSocketDSThread.Send_CRRR(pAckHeader.ID, pAckHeader.TSockH, "TRUE");

					SetCaptureMode(true);
					SetLog(String.format(Utility.getString(R.string.DSMSG_13), pAckHeader.ID));
				}
			}			
			return true;
		}
	}); 

	private int m_nCount = 0;
	private View.OnClickListener m_ButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == m_CloseButton)
			{
				HideSidebar();
			}
		}
	};

	/**
	 * MediaProjection needs API 21; on older versions every field stays null.
	 */
	public MyDesktopSharing() {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;

		m_ProjectionManager = (MediaProjectionManager)Global.getMainActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);	
		m_Instrumentation = new Instrumentation();

		Display display = Global.getMainActivity().getWindowManager().getDefaultDisplay();		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// A later lookup overrides the earlier size only if it succeeds. So getRealSize wins, then
		// getRawWidth/getRawHeight, then the app-area metrics.
		try {
			width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
			height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
		}
		catch (Exception ex)
		{
		}

		try {
			Point size = new Point();
			Display.class.getMethod("getRealSize", Point.class).invoke(display, size);
			width = size.x;
			height = size.y;
		}
		catch (Exception ex)
		{
		}

		// Capture width is fixed at 1280 and height keeps the real aspect ratio; the same factor
		// maps remote coordinates back. Example: a 1920 x 1080 display gives a scale of 1.5 and a
		// capture height of 720.
		m_fScaleSx = (float)width / (float)m_nScreenWidth;
		m_nScreenHeight = (int) (height / m_fScaleSx);

		// 64 x 64 pixel cells
		m_nCellCountW = Math.round((float)m_nScreenWidth / 64.0f);
		m_nCellCountH = Math.round((float)m_nScreenHeight / 64.0f);

		// Each table holds one sample pixel per block from the last delta frame, indexed by the
		// block's top-left cell. All entries start at 0.
		m_ImageHashTbl1 = new int[m_nCellCountH + 1][m_nCellCountW + 1];
		m_ImageHashTbl2 = new int[m_nCellCountH + 1][m_nCellCountW + 1];
		m_ImageHashTbl3 = new int[m_nCellCountH + 1][m_nCellCountW + 1];
		m_ImageHashTbl4 = new int[m_nCellCountH + 1][m_nCellCountW + 1];
		m_ImageHashTbl5 = new int[m_nCellCountH + 1][m_nCellCountW + 1];

		// Settings

		m_Drawer = (SlidingDrawerEx)Global.getMainActivity().findViewById(R.id.mydesktopshare_drawer);
		// m_bIsOpen tracks the drawer so HideSidebar only animates an open drawer.
		m_Drawer.setOnDrawerOpenListener(new SlidingDrawerEx.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				m_bIsOpen = true;
			}
		});

		m_Drawer.setOnDrawerCloseListener(new SlidingDrawerEx.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				m_bIsOpen = false;
			}
		});

		m_CloseButton = (ImageView)Global.getMainActivity().findViewById(R.id.img_myds_close);
		m_CloseButton.setOnClickListener(m_ButtonListener);

		m_btnAutoAccept = (CheckBox)Global.getMainActivity().findViewById(R.id.checkbox_auto_accept);
		m_btnAutoAccept.setChecked(m_bDSAutoAccept);
		m_btnAutoAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// The flag is toggled, not read from the box. It stays in step because the box is
				// changed only by clicks after construction.
				m_bDSAutoAccept = !m_bDSAutoAccept;
			}
		});

		m_ValueKeyframe	= (TextView)Global.getMainActivity().findViewById(R.id.text_keyframe);
		m_ValueQuality = (TextView)Global.getMainActivity().findViewById(R.id.text_quality);

		m_SeekBarKeyframe = (SeekBar)Global.getMainActivity().findViewById(R.id.keyframe_seekbar);
		// Progress 0 to 99 maps to a key frame value of 1 to 100. The listener is attached after
		// setProgress, so the initial value is not changed by it.
		m_SeekBarKeyframe.setMax(99);
		m_SeekBarKeyframe.setProgress(m_nJpegKeyFrame);
		m_SeekBarKeyframe.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar){}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int nValue = progress * 1 + 1;

				if (m_nJpegKeyFrame != nValue)
				{
					m_nJpegKeyFrame = nValue;
					m_ValueKeyframe.setText(Integer.toString(m_nJpegKeyFrame));
				}
			}
		});
		m_ValueKeyframe.setText(Integer.toString(m_SeekBarKeyframe.getProgress()));

		m_SeekBarQuality = (SeekBar)Global.getMainActivity().findViewById(R.id.quality_seekbar);
		// Progress 0 to 18 maps to quality 5 to 95 in steps of 5; the initial 60 is progress 12.
		// Values above 60 show a warning toast.
		m_SeekBarQuality.setMax(18);
		m_SeekBarQuality.setProgress((m_nJpegQuality / 5));
		m_SeekBarQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar){}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int nValue = progress * 5 + 5;

				if (m_nJpegQuality != nValue)
				{
					m_nJpegQuality = nValue;
					m_ValueQuality.setText(Integer.toString(m_nJpegQuality));

					if(m_nJpegQuality > 60)
						Global.getMainActivity().toastMsgInformation(Utility.getString(R.string.DSMSG_39));
				}
			}
		});
		m_ValueQuality.setText(Integer.toString(m_SeekBarQuality.getProgress() * 5));
	}

	/**
	 * Precondition: m_MediaProjection is set, which OnResult checks before calling this.
	 */
	private boolean StartDesktopShare() {
		// UI text

		m_TitleText	= (TextView)Global.getMainActivity().findViewById(R.id.myds_popup_title);
		m_TitleText.setText(Utility.getString(R.string.DSMSG_34));

		m_AutoAcceptText = (TextView)Global.getMainActivity().findViewById(R.id.text_auto_accept);
		m_AutoAcceptText.setText(Utility.getString(R.string.DSMSG_17));

		m_LabelKeyframe	= (TextView)Global.getMainActivity().findViewById(R.id.text_lable_keyframe);
		m_LabelKeyframe.setText(Utility.getString(R.string.DSMSG_47));

		m_LabelQuality = (TextView)Global.getMainActivity().findViewById(R.id.text_label_quality);
		m_LabelQuality.setText(Utility.getString(R.string.DSMSG_48));

		m_DSPauseButton = (Button)Global.getMainActivity().findViewById(R.id.btn_pause);
		m_DSPauseButton.setText(Utility.getString(R.string.DSMSG_0));
		m_DSPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!m_bDSPause)
				{
					m_bDSPause = true;
					m_DSPauseButton.setText(Utility.getString(R.string.DSMSG_3));
				}
				else
				{
					m_bDSPause = false;
					m_DSPauseButton.setText(Utility.getString(R.string.DSMSG_0));
				}
			}		 		 	
		});

		m_DSReturnRightButton = (Button)Global.getMainActivity().findViewById(R.id.btn_return_right);
		m_DSReturnRightButton.setText(Utility.getString(R.string.DSMSG_23));
		m_DSReturnRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.g_pSocketDSThread != null)
					Global.g_pSocketDSThread.Send_CARRL();

				if(m_bCaptureMode)
					SetCaptureMode(false);					 
			}		 		 	
		});

		m_DSQuitButton	= (Button)Global.getMainActivity().findViewById(R.id.btn_myds_quit);
		m_DSQuitButton.setText(Utility.getString(R.string.DSMSG_5));
		m_DSQuitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StopDesktopShare();
			}
		});		

		m_LogTextView = (TextView)Global.getMainActivity().findViewById(R.id.text_log);
		m_LogTextView.setVerticalScrollBarEnabled(true);
		m_LogTextView.setMovementMethod(new ScrollingMovementMethod());

		// The capture pipeline is built only when no DS socket thread exists; otherwise only the
		// controls are rebound. CDSS START is sent only outside capture mode. The method returns
		// true even when setup fails.
		if (Global.g_pSocketDSThread == null)
		{
			if (!m_bCaptureMode)
			{
				if (Global.g_pVOManager != null)
					Global.g_pVOManager.Send_CDSS("START");
			}

			try {
				Global.g_pSocketDSManager = new SocketDSManager();

				if (Global.g_pSocketDSManager.Start(m_nChannel, (byte)1))
				{
					// The reader uses the capture size, not the real size. It holds 2 images so
					// acquireLatestImage can drop stale frames.
					m_ImageReader = ImageReader.newInstance(m_nScreenWidth, m_nScreenHeight, PixelFormat.RGBA_8888, 2);
					m_VirtualDisplay = m_MediaProjection.createVirtualDisplay("ScreenRecorder", m_nScreenWidth, m_nScreenHeight, m_nScreenDensity, 
							DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, m_ImageReader.getSurface(), null, null);				

					if (m_HandlerThread == null)
					{
						m_HandlerThread = new HandlerThread("MyDesktopSharingHandler");
						m_HandlerThread.start();
					}
					m_ImageHandler = new Handler(m_HandlerThread.getLooper());
					m_ImageReader.setOnImageAvailableListener(new ImageAvailableListener(), m_ImageHandler);

					// Set only after every step above succeeded; frames that arrive earlier are
					// ignored by the listener.
					m_bIsRunning = true;

					if (m_Drawer != null)
						m_Drawer.setVisibility(View.VISIBLE);

					SetLog(Utility.getString(R.string.DSMSG_40));	// 여기서 Image Reader 등록 완료!
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return true;
	}

	public boolean PrepareDesktopShare(int nChannel, boolean bCaptureMode)
	{
		SetCaptureMode(bCaptureMode);	
		m_nChannel = nChannel;

		// Posted rather than called, so it runs after the capture-mode update queued by
		// SetCaptureMode.
		m_hPrepareDesktopShare.sendEmptyMessageDelayed(0, 100);
		return true;
	}

	/**
	 * Order matters here. Clearing m_bIsRunning first makes pending image callbacks return at
	 * once. The handler thread is then quit and joined, so no callback is still using the reader
	 * when it is closed. Repeated calls send CEXIT and CDSS STOP only once, because bIsRunning is
	 * false the second time.
	 */
	public void StopDesktopShare()
	{		
		boolean bIsRunning = m_bIsRunning;
		m_bIsRunning = false;

		if (Global.g_pSocketDSThread != null)
		{
			if (bIsRunning)
				Global.g_pSocketDSThread.Send_CEXIT();			
		}

		if (m_Drawer != null)
		{
			m_Drawer.close();
			m_Drawer.setVisibility(View.GONE);
		}

		if (m_HandlerThread != null)
			m_HandlerThread.quitSafely();

		try {
			if (m_HandlerThread != null)
			{
				m_HandlerThread.join();
				m_HandlerThread = null;		
			}
			m_ImageHandler = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (m_VirtualDisplay != null)
			{
				m_VirtualDisplay.release();
				m_VirtualDisplay = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (m_MediaProjection != null)
			{
				m_MediaProjection.stop();	// Projection 캡쳐 Stop
				m_MediaProjection = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {		
			// Waits for a frame that is still being encoded before the reader is closed.
			while (m_bOnImageAvailable)
				Utility.Sleep(10);

			if (m_ImageReader != null)
			{
				m_ImageReader.close();
				m_ImageReader = null;
			}

			if (m_PreviewBitmap != null)
			{
				m_PreviewBitmap.recycle();
				m_PreviewBitmap = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (Global.g_pVOManager != null && bIsRunning)
			Global.g_pVOManager.Send_CDSS("STOP");

		if (Global.g_pSocketDSManager != null)
		{
			Utility.Sleep(100);

			Global.g_pSocketDSManager.Stop();
			Global.g_pSocketDSManager = null;			
		}
	}

	public void HideSidebar()
	{
		if (m_Drawer != null && m_bIsOpen)
		{
			m_Drawer.animateClose();
			m_bIsOpen = false;
		}
	}

	/**
	 * getMediaProjection returns null when the user declined, and then nothing starts. A second
	 * result while a projection exists is ignored.
	 */
	public void OnResult(int resultCode, Intent data) {
		if (m_MediaProjection == null)
		{
			m_MediaProjection = m_ProjectionManager.getMediaProjection(resultCode, data);
			if (m_MediaProjection != null)
				StartDesktopShare();
		}	
	}

	public void SetKeyboardEvent(DSPacket pKbPacket) {		
	}

	public void SetMouseEvent(DSPacket pMousePacket) {		
		if (Global.g_bWantClose)
			return;

		if (DSGlobal.g_MouseService != null) {
			DSGlobal.g_MouseService.SetMouseEvent(pMousePacket, m_fScaleSx); 
		} else {
			try {
				// Every injected event uses the current time as its down time.
				long lDownTime = SystemClock.uptimeMillis();
				long lEventTime = SystemClock.uptimeMillis();

				// Remote coordinates are in the 1280-wide capture space; m_fScaleSx maps them to
				// real pixels. For example, x 640 becomes 960 on a 1920-wide display.
				int sX = (int)(pMousePacket.nCursorX * m_fScaleSx);		// 비율로 조정을 해 줌
				int sY = (int)(pMousePacket.nCursorY * m_fScaleSx);

				if (DSGlobal.g_MouseService != null)
					DSGlobal.g_MouseService.Update(sX, sY, false);

				MotionEvent motionEvent = null;

				// button 0 : left button, state 1 : down, 2 : up, 3 : move
				if (pMousePacket.btKbdMouseButton == 0 && pMousePacket.btKbdMouseState == 2) {
					motionEvent = MotionEvent.obtain(lDownTime, lEventTime, MotionEvent.ACTION_UP, sX, sY, 0);

					if (motionEvent != null) {
						try {
							m_Instrumentation.sendPointerSync(motionEvent);
						} catch (Exception ex) {
							if (Global.g_bShowFPS)
								ex.printStackTrace();
						}
						motionEvent.recycle();			
						motionEvent = null;
					}

					m_bTouchDown = false;
				} else if (pMousePacket.btKbdMouseButton == 0 && pMousePacket.btKbdMouseState == 1) {
					motionEvent = MotionEvent.obtain(lDownTime, lEventTime, MotionEvent.ACTION_DOWN, sX, sY, 0);

					if (motionEvent != null) {
						try {
							m_Instrumentation.sendPointerSync(motionEvent);
						} catch (Exception ex) {
							if (Global.g_bShowFPS)
								ex.printStackTrace();
						}
						motionEvent.recycle();
						motionEvent = null;
					}

					m_bTouchDown = true;					
				}

				// A move is injected only between a down and an up of the left button.
				if (m_bTouchDown && pMousePacket.btKbdMouseState == 3) {
					motionEvent = MotionEvent.obtain(lDownTime, lEventTime, MotionEvent.ACTION_MOVE, sX, sY, 0);
					if (motionEvent != null) {
						try {
							m_Instrumentation.sendPointerSync(motionEvent);
						} catch (Exception ex) {
							if (Global.g_bShowFPS)
								ex.printStackTrace();
						}
						motionEvent.recycle();
						motionEvent = null;
					}
				}
			} catch (Exception ex)
			{			
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The flag changes at once; the buttons follow when the handler runs.
	 */
	public void SetCaptureMode(boolean bCaptureMode) {
		m_bCaptureMode = bCaptureMode;
		m_hSetCaptureMode.sendEmptyMessage(0);
	}

	/**
	 * The line is appended 50 ms later on the handler's thread, so this can be called from the
	 * capture or socket thread.
	 */
	public void SetLog(String strText) {
		Message msg = m_hSetLog.obtainMessage();
		msg.what = 0;
		msg.obj = strText;      		
		m_hSetLog.sendMessageDelayed(msg, 50);
	}

	public boolean IsAutoAccept() {
		return m_bDSAutoAccept;
	}

	public boolean IsCaptureMode() {
		return m_bCaptureMode;
	}

	public boolean IsRunning() {
		return m_bIsRunning;
	}

	class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
		DSImagePacket	m_DSImageHeader 	= new DSImagePacket();			
		byte[]			m_btHeaderBuffer	= new byte[12];
		byte[]			m_btEndianBuff		= new byte[4];
		/**
		 * Buffers are sized for one raw RGBA capture frame and allocated once per listener.
		 */
		byte[]			m_btMergeBuffer		= new byte[m_nScreenWidth * m_nScreenHeight * 4];
		byte[]			m_btInputBuffer		= new byte[m_nScreenWidth * m_nScreenHeight * 4];
		byte[]			m_btOutputBuffer	= new byte[m_nScreenWidth * m_nScreenHeight * 4];

		public ImageAvailableListener()
		{
			// Each new listener, and so each start, begins with two key frames.
			m_nCount = 0;
		}

		@SuppressLint("DefaultLocale")
		public void onImageAvailable(ImageReader reader) {
			if (m_bIsRunning && !Global.g_bWantClose)
			{				
				byte btFrameKind = 0;

				// 1 : key frame, 2 : delta frame
				if (m_nCount < 2)
					btFrameKind = (byte)1;
				else
					btFrameKind = (byte)2;

				m_nCount++;
				if (m_nCount > 20)
					m_nCount = 0;

				Image pImage = null;
				Bitmap pBitmap = null;
				try 
				{
					// acquireLatestImage drops older queued frames, so frames arriving during
					// encoding and the 20 ms sleep are skipped rather than queued.
					pImage = m_ImageReader.acquireLatestImage();
					m_bOnImageAvailable = true;

					if (pImage != null)
					{
						// copyPixelsFromBuffer reads the plane as packed RGBA rows of
						// m_nScreenWidth pixels, matching the reader size set in
						// StartDesktopShare.
						Buffer buffer = pImage.getPlanes()[0].getBuffer();
						buffer.rewind();

						pBitmap = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Bitmap.Config.ARGB_8888);

						pBitmap.copyPixelsFromBuffer(buffer);

						// Key frames do not update the hash tables, so the next delta frame
						// compares against the samples of the previous delta frame.
						if (btFrameKind != 2)	// FT_KEYFRAME
						{
							ByteArrayOutputStream stream = new ByteArrayOutputStream();  
							pBitmap.compress(Bitmap.CompressFormat.JPEG, (byte)m_nJpegQuality, stream);
							byte[] btJpeg = stream.toByteArray();
							int nSize = btJpeg.length;

							if (nSize > 0)
							{
								System.arraycopy(btJpeg, 0, m_btOutputBuffer, 0, nSize);

								// The JPEG is handed over from byte 623 on, and the length passed
								// is the JPEG length minus that offset. Delta blocks below are cut
								// the same way.
								if (Global.g_pSocketDSThread != null)
									Global.g_pSocketDSThread.SendImage(m_nChannel, btFrameKind, m_btOutputBuffer, nSize - 623, 623, (byte)0, (byte)0, (short)m_nScreenWidth, (short)m_nScreenHeight, (byte)m_nJpegQuality);
							}
						}
						else	// FT_DELTAFRAME
						{
							int nHeaderSize = 11;
							int nWidth = 0, nHeight = 0;
							int nMergedSize = 0;
							int nImageSize = 0;
							int nStartX = 0, nStartY = 0;

							// Delta frames walk the grid in blocks of m_nCellMergeNum x
							// m_nCellMergeNum cells (128 x 128 px) and clip the last row and
							// column to the screen edge. At 1280 x 720 that gives 10 x 6 blocks.
							// The bottom row starts at y 640 and is 80 px high, which also covers
							// the 16 px left over by the 11 rounded cells.
							for (int nYPos = 0; nYPos < m_nCellCountH; nYPos += m_nCellMergeNum)
							{
								for (int nXPos = 0; nXPos < m_nCellCountW; nXPos += m_nCellMergeNum)
								{
									nStartX = nXPos * 64;
									nStartY = nYPos * 64;

									if ((nStartX + m_nCellMergeNum * 64) >= m_nScreenWidth) 	nWidth = m_nScreenWidth - nStartX;
									else 														nWidth = m_nCellMergeNum * 64;

									if ((nStartY + m_nCellMergeNum * 64) >= m_nScreenHeight)	nHeight = m_nScreenHeight - nStartY;
									else														nHeight = m_nCellMergeNum * 64;

									// A block counts as changed only if one of these five pixels
									// (the corners inset by one pixel, plus the centre) differs
									// from the last delta frame. Changes elsewhere in the block
									// wait for the next key frame.
									int clr1 = pBitmap.getPixel(nStartX + 1, nStartY + 1);
									int clr2 = pBitmap.getPixel(nStartX + nWidth - 1, nStartY + 1);
									int clr3 = pBitmap.getPixel(nStartX + nWidth - 1, nStartY + nHeight - 1);
									int clr4 = pBitmap.getPixel(nStartX + 1, nStartY + nHeight - 1);
									int clr5 = pBitmap.getPixel(nStartX + nWidth / 2, nStartY + nHeight / 2);

									if (clr1 != m_ImageHashTbl1[nYPos][nXPos] ||
											clr2 != m_ImageHashTbl2[nYPos][nXPos] ||
											clr3 != m_ImageHashTbl3[nYPos][nXPos] ||
											clr4 != m_ImageHashTbl4[nYPos][nXPos] ||
											clr5 != m_ImageHashTbl5[nYPos][nXPos])
									{
										Bitmap pMergeBitmap = Bitmap.createBitmap(pBitmap, nStartX, nStartY, nWidth, nHeight);

										if (pMergeBitmap != null)
										{
											ByteArrayOutputStream stream = new ByteArrayOutputStream();  
											pMergeBitmap.compress(Bitmap.CompressFormat.JPEG, (byte)m_nJpegQuality, stream);
											byte[] btJpeg = stream.toByteArray();
											nImageSize = btJpeg.length;

											if (nImageSize > 0)
											{
												System.arraycopy(btJpeg, 0, m_btOutputBuffer, 0, nImageSize);

												m_DSImageHeader.btXPos 				= (byte)nXPos;
												m_DSImageHeader.btYPos 				= (byte)nYPos;
												m_DSImageHeader.usWidth 			= nWidth;
												m_DSImageHeader.usHeight 			= nHeight;
												m_DSImageHeader.btCompressionQty 	= (byte)m_nJpegQuality;
												m_DSImageHeader.nSize 				= nImageSize - 623;
												DSImagePacket.makeHeader(m_DSImageHeader, m_btHeaderBuffer, m_btEndianBuff);

												// Each changed block adds an 11-byte header, then
												// the block's JPEG from byte 623, to the merge
												// buffer. All changed blocks of one frame go out in
												// a single send.
												System.arraycopy(m_btHeaderBuffer, 0, m_btMergeBuffer, nMergedSize, nHeaderSize);
												nMergedSize += nHeaderSize;

												System.arraycopy(m_btOutputBuffer, 623, m_btMergeBuffer, nMergedSize, m_DSImageHeader.nSize);
												nMergedSize += m_DSImageHeader.nSize;												
											}
											pMergeBitmap.recycle();	
										}

										// The samples are stored even when the block's JPEG came
										// out empty, so that block is not resent until it changes
										// again.
										if (clr1 != m_ImageHashTbl1[nYPos][nXPos])
											m_ImageHashTbl1[nYPos][nXPos] = clr1;

										if (clr2 != m_ImageHashTbl2[nYPos][nXPos])
											m_ImageHashTbl2[nYPos][nXPos] = clr2;

										if (clr3 != m_ImageHashTbl3[nYPos][nXPos])
											m_ImageHashTbl3[nYPos][nXPos] = clr3;

										if (clr4 != m_ImageHashTbl4[nYPos][nXPos])
											m_ImageHashTbl4[nYPos][nXPos] = clr4;

										if (clr5 != m_ImageHashTbl5[nYPos][nXPos])
											m_ImageHashTbl5[nYPos][nXPos] = clr5;
									}
								}
							}

							// Nothing is sent for a frame with no changed block.
							if (nMergedSize > 0)
							{
								if (Global.g_pSocketDSThread != null)
									Global.g_pSocketDSThread.SendImage(m_nChannel, btFrameKind, m_btMergeBuffer, nMergedSize, 0, (byte)0, (byte)0, (short)0, (short)0, (byte)m_nJpegQuality);
							}
						}

						// Limits how often frames are encoded on the capture thread.
						Utility.Sleep(20);
					}
				} 
				catch (Exception ex)
				{
					ex.printStackTrace();
				} 
				finally 
				{
					// The image is always closed here; with maxImages 2 the reader cannot hand out
					// more images while two are still held.
					if (pBitmap != null) 
					{
						pBitmap.recycle();
						pBitmap = null;
					}
					if (pImage != null) 
					{
						pImage.close();
						pImage = null;
					}
					m_bOnImageAvailable = false;
				}
			}			
		}
	}
}
