/*
 * Runs the desktop-share panel: it builds a sliding drawer holding a remote-screen image view, a
 * drawing overlay above it and a row of key buttons, then connects the share socket in the
 * background. StartDesktopShare picks a channel and starts DSConnectTask. If the connection
 * succeeds the drawer opens through m_hDrawerOpen; if it fails, m_hStopDesktopShare tears
 * everything down. The public Handlers let worker threads push new bitmaps, repaints, drawer
 * opening and socket reconnects onto the thread that built this object. The capture-mode flag
 * decides whether the keyboard controls show and which remote-access buttons act. Key input leaves
 * through Global.g_pSocketDSThread with the toggled modifiers folded in.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.UI.SlidingDrawerEx;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.Whiteboard.FloatingVideoDialog;
import com.selvevo.videoschool.standard.R;

public class DesktopShareSidebar
{
    // Member
    private SlidingDrawerEx m_Drawer        = null;
    private ImageView       m_CloseButton   = null;

	private FrameLayout     m_ImageLayout  	= null;
	private FrameLayout		m_DrawLayout	= null;
	private LinearLayout    m_ButtonLayout	= null;
    private DSImageView     m_ScreenView    = null;
    private DSDrawView      m_DrawView      = null;
    private TextView        m_TitleText     = null;

    private ForwardEditText m_ForwardEditText = null;

    private ImageButton     m_DSRequestButton   = null;
    private ImageButton     m_DSReturnButton    = null;
    private ToggleButton    m_ToggleShiftButton = null;
    private ToggleButton    m_ToggleCtrlButton  = null;
    private ToggleButton    m_ToggleAltButton   = null;
    private ToggleButton    m_ToggleWinButton   = null;
    private ImageButton     m_ExtraKeyboardButton	= null;
    private ImageButton     m_KeyMenuButton         = null;
    private Button          m_KeyEscButton          = null;
    private Button          m_KeyTabButton          = null;
    private ImageButton     m_ToggleKeyboardButton  = null;
    private CustomKeyboard  m_ExtraKeyboard			= null;
    /**
     * Added to the title after "  -  " when not null; otherwise the title is the plain label.
     */
    private String          m_strUsername       = null;

    /**
     * Written from any thread through SetCaptureMode; the UI follows it only once
     * m_hSetCaptureMode runs.
     */
    private boolean     m_bCaptureMode          = false;
    
    /**
     * Stores the flag at once and posts the view changes to m_hSetCaptureMode, so callers off the
     * UI thread can use it and IsCaptureMode reflects the new value before the UI catches up.
     */
    public void        	SetCaptureMode(boolean bCaptureMode)	{ m_bCaptureMode = bCaptureMode; m_hSetCaptureMode.sendEmptyMessage(0); }
    public boolean      IsCaptureMode()                       	{ return m_bCaptureMode; }
    
	
	
	// static
    private static boolean  m_bIsOpen = false;

    /**
     * The flag is static, so it is shared by every instance. The drawer open and close listeners
     * and HideSidebar set it.
     */
    public static boolean	IsOpen()	{ return m_bIsOpen; }
    
    
    
    // Thread and timer
    private boolean 	m_bOnDSReconnectTask	= false;		// DSSocketReconnectTask
    /**
     * Blocks a second DSConnectTask. onPreExecute sets it synchronously inside execute(), so a
     * repeated StartDesktopShare on the same thread sees it at once.
     */
    private boolean     m_bOnDSConnectTask		= false;        // DSConnectTask
    /**
     * Written by the background tasks and read in DSSocketReconnectTask.onPostExecute to decide
     * whether to retry.
     */
    private boolean     m_bDSConnected          = false;        // 화면공유 소켓 스레드 접속여부
    /**
     * Passed to both SocketDSManager.Start and SocketDSThread.Start, so a reconnect rejoins the
     * same channel.
     */
    private int         m_nChannel              = 0;            // 화면공유 채널


    /**
     * Milliseconds to wait after changing the soft keyboard before the button row is made visible
     * again.
     */
    private static final int BUTTON_LAYOUT_DISPLAY_DELAY	= 400;




    /**
     * Always returns true; whether the connection worked is only known later, when DSConnectTask
     * opens the drawer or posts the stop message.
     */
    public boolean    StartDesktopShare(boolean bCaptureMode)   {
        SetCaptureMode(bCaptureMode);
        // In capture mode the channel is this client's socket handle; otherwise it is the room
        // number parsed from Global.g_RoomNO.
        m_nChannel = IsCaptureMode()? Global.g_nMySocketH: Utility.parseInt(Global.g_RoomNO);

        if (!m_bOnDSConnectTask)
            new DSConnectTask().execute();

        return true;
    }

	/**
	 * Order matters: Send_CEXIT goes out while the socket is still up, the drawer is hidden, then
	 * the manager is stopped and the views are released.
	 */
	public void StopDesktopShare()
	{
		HideKeyboard();
		try
		{
            if (IsCaptureMode())
            {
                if (Global.g_pSocketDSThread != null)
                    Global.g_pSocketDSThread.Send_CEXIT();
            }

			if (m_Drawer != null)
			{
				m_Drawer.close();
				m_Drawer.setVisibility(View.GONE);
			}

			if (Global.g_pSocketDSManager != null)
			{
                // Blocks the calling thread for 100 ms before the manager is stopped.
                Utility.Sleep(100);
				Global.g_pSocketDSManager.Stop();
				// Clearing the global lets a later DSConnectTask build a fresh manager. It also
				// stops the reconnect loop, which exits when it finds no manager.
				Global.g_pSocketDSManager = null;
			}

            if (m_ScreenView != null)
            {
            	// The view leaves its layout before its bitmap is dropped. After this,
            	// m_hBitmapChange and m_hBitmapUpdate do nothing because m_ScreenView is null.
            	m_ImageLayout.removeAllViews();
                m_ScreenView.setImageBitmap(null);
                m_ScreenView.destroyDrawingCache();
                m_ScreenView = null;
            }

            if (m_DrawView != null)
            {
            	m_DrawLayout.removeAllViews();
            	m_DrawView.Close();
            	m_DrawView = null;
            }
        }
        catch (Exception e)
        {
            // A failure skips the remaining teardown steps; it is only printed.
            e.printStackTrace();
        }
	}

	
	
	/**
	 * The activity's layout must contain every id looked up here. A missing one gives a null
	 * field, and the first call on it throws.
	 */
	public DesktopShareSidebar(Activity activity, String strUsername)
	{		
		m_TitleText = activity.findViewById(R.id.ds_popup_title);
		m_strUsername = strUsername;
		// Example: with a user name the title reads "<MLMSG_771 text>  -  <name>"; with null it is
		// just the MLMSG_771 text.
		m_TitleText.setText((m_strUsername != null)?String.format("%s  -  %s", Utility.getString(R.string.MLMSG_771), m_strUsername):Utility.getString(R.string.MLMSG_771));

        // The custom keyboard is built on the main activity from Global, not on the activity
        // passed in.
        m_ExtraKeyboard = new CustomKeyboard(Global.getMainActivity(), R.id.custom_keyboard, R.xml.extra_keys);

		// Close
		m_CloseButton = (ImageView) activity.findViewById(R.id.img_ds_close);
		m_CloseButton.setOnClickListener(m_ButtonListener);
		
		// ImageLayout
		m_ScreenView = new DSImageView(activity);
		// Placeholder shown until the first frame arrives through m_hBitmapChange.
		m_ScreenView.setImageResource(R.drawable.remote_desktop);
		m_ImageLayout = (FrameLayout) activity.findViewById(R.id.ds_imageview);
		m_ImageLayout.addView(m_ScreenView);

		// DrawLayout
		m_DrawView = new DSDrawView(activity, m_ScreenView);
		m_DrawLayout = (FrameLayout) activity.findViewById(R.id.ds_drawview);
		m_DrawLayout.addView(m_DrawView);		
		
		// Buttons
		m_ButtonLayout = (LinearLayout) activity.findViewById(R.id.ds_buttonlayout);
		// Raises the button row above its siblings so the image and draw layers do not cover it.
		m_ButtonLayout.bringToFront();
		
		// Sidebar
		m_Drawer = (SlidingDrawerEx) activity.findViewById(R.id.desktopshare_drawer);
		m_Drawer.setVisibility(View.VISIBLE);
		
		// Open event
		m_Drawer.setOnDrawerOpenListener(new SlidingDrawerEx.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				m_bIsOpen = true;

				FloatingVideoDialog pFloatingVideoDialog = Global.g_pFloatingVideoDialog;
				// If the floating video dialog is open, video rendering follows whether that
				// dialog can be moved. Otherwise rendering is off while the drawer is open,
				// because !m_bIsOpen is false here.
				Global.g_bVideoRender = (pFloatingVideoDialog != null && pFloatingVideoDialog.IsOpen())? pFloatingVideoDialog.IsMoveable(): !m_bIsOpen;
			}
		});
		
		// Close event
		m_Drawer.setOnDrawerCloseListener(new SlidingDrawerEx.OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				m_bIsOpen = false;
				// Closing always turns video rendering back on, whatever state the floating dialog
				// is in.
				Global.g_bVideoRender = !m_bIsOpen;
			}
		});

		m_DSRequestButton = (ImageButton) activity.findViewById(R.id.btn_ra_request);
		m_DSRequestButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // Only a viewer, not the capturing side, sends the remote-access request.
                if (!m_bCaptureMode && Global.g_pSocketDSThread != null)
                    Global.g_pSocketDSThread.Send_CRR();
			}
		});
        // Shown only when remote access is both supported and enabled. INVISIBLE still keeps the
        // button's space in the row.
        if (StartupParam.m_bSupportRemoteAccess && StartupParam.m_bUseRemoteAccess)
            m_DSRequestButton.setVisibility(View.VISIBLE);
        else
            m_DSRequestButton.setVisibility(View.INVISIBLE);

		m_DSReturnButton = (ImageButton) activity.findViewById(R.id.btn_ra_return);
		m_DSReturnButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts only in capture mode. Choosing Yes sends Send_CRRL, then leaves capture
				// mode, which hides the keyboard button and the key row through m_hSetCaptureMode.
				if (!m_bCaptureMode)
					return;
				
				ContextThemeWrapper ctw = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
				AlertDialog.Builder msg = new AlertDialog.Builder(ctw);
				msg.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
				msg.setMessage(Utility.getString(R.string.DSMSG_21));
				msg.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

                        if (Global.g_pSocketDSThread != null)
                            Global.g_pSocketDSThread.Send_CRRL();

						SetCaptureMode(false);
					}
				});

				msg.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				msg.create().show();
			}
		});
        if (StartupParam.m_bSupportRemoteAccess && StartupParam.m_bUseRemoteAccess)
            m_DSReturnButton.setVisibility(View.VISIBLE);
        else
            m_DSReturnButton.setVisibility(View.INVISIBLE);

        m_ForwardEditText = (ForwardEditText) activity.findViewById(R.id.ds_edittext);

		// 키보드 감추기, 키보드 보이기
		m_ToggleKeyboardButton = (ImageButton) activity.findViewById(R.id.btn_keyboard);
		m_ToggleKeyboardButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The else branch runs only if the ds_buttonlayout lookup returned null.
				if (m_ButtonLayout != null)
				{
					if (m_ButtonLayout.getVisibility() == View.VISIBLE)
						HideKeyboard();
					else
						ShowKeyboard();
				}
				else
				{
					FloatingVideoDialog pFloatingVideoDialog = Global.g_pFloatingVideoDialog;
					if (pFloatingVideoDialog != null && pFloatingVideoDialog.IsOpen())
						pFloatingVideoDialog.toggleIme();
					else
						toggleIme();
				}
			}
		});

		m_ExtraKeyboardButton = (ImageButton) activity.findViewById(R.id.btn_extra_keyboard);
		m_ExtraKeyboardButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_ExtraKeyboard != null)
				{
					// Each branch swaps the system keyboard and the custom keyboard, hides the
					// button row, and shows it again after BUTTON_LAYOUT_DISPLAY_DELAY. The
					// drawable level (0 = system, 1 = custom) tracks which keyboard is up.
					if (m_ExtraKeyboard.isCustomKeyboardVisible())
					{
						m_ButtonLayout.setVisibility(View.GONE);
						m_ExtraKeyboard.hideCustomKeyboard();

						FloatingVideoDialog pFloatingVideoDialog = Global.g_pFloatingVideoDialog;
						if (pFloatingVideoDialog != null && pFloatingVideoDialog.IsOpen())
							pFloatingVideoDialog.showIme(true);
						else
							showIme(true);

						m_hShowButtonLayout.sendEmptyMessageDelayed(0, BUTTON_LAYOUT_DISPLAY_DELAY);
						m_ExtraKeyboardButton.getDrawable().setLevel(0);
					}
					else
					{
						m_ButtonLayout.setVisibility(View.GONE);

						FloatingVideoDialog pFloatingVideoDialog = Global.g_pFloatingVideoDialog;
						if (pFloatingVideoDialog != null && pFloatingVideoDialog.IsOpen())
							pFloatingVideoDialog.showIme(false);
						else
							showIme(false);

						m_ExtraKeyboard.showCustomKeyboard(m_ForwardEditText);
						m_hShowButtonLayout.sendEmptyMessageDelayed(0, BUTTON_LAYOUT_DISPLAY_DELAY);
						m_ExtraKeyboardButton.getDrawable().setLevel(1);
					}
				}
			}
		});
		m_ToggleShiftButton = (ToggleButton) activity.findViewById(R.id.btn_shift);
		m_ToggleShiftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton ctb, boolean bChecked)
			{

			}		
		});
		m_ToggleCtrlButton = (ToggleButton) activity.findViewById(R.id.btn_ctrl);
		m_ToggleCtrlButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton ctb, boolean bChecked)
			{

			}
		});
		m_ToggleAltButton = (ToggleButton) activity.findViewById(R.id.btn_alt);
		m_ToggleAltButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton ctb, boolean bChecked)
			{

			}
		});
		m_ToggleWinButton = (ToggleButton) activity.findViewById(R.id.btn_win);
		m_ToggleWinButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			// Shift, Ctrl and Alt are only folded into the next key in SendKeyboardMsg, but Win
			// sends its down or up state at once on every toggle.
			@Override
			public void onCheckedChanged(CompoundButton ctb, boolean bChecked)
			{
                // 91: 왼쪽 Windows 키, 1: 누름, 2: 뗌
                if (Global.g_pSocketDSThread != null)
                    Global.g_pSocketDSThread.SendKeyboardMsg(91, 0, (byte) (bChecked ? 1 : 2), (byte) 0);
			}
		});

		m_KeyMenuButton = (ImageButton) activity.findViewById(R.id.btn_menu);
		m_KeyMenuButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // Sends this button's key code as a press (1) then a release (2), which the remote
                // side takes as one tap; the Esc and Tab buttons below do the same.
                if (Global.g_pSocketDSThread != null)
                {
                    Global.g_pSocketDSThread.SendKeyboardMsg(93, 0, (byte) 1, (byte) 0);
                    Global.g_pSocketDSThread.SendKeyboardMsg(93, 0, (byte) 2, (byte) 0);
                }
			}
		});
		m_KeyEscButton = (Button) activity.findViewById(R.id.btn_esc);
		m_KeyEscButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                if (Global.g_pSocketDSThread != null)
                {
                    Global.g_pSocketDSThread.SendKeyboardMsg(27, 0, (byte) 1, (byte) 0);
                    Global.g_pSocketDSThread.SendKeyboardMsg(27, 0, (byte) 2, (byte) 0);
                }
			}
		});
		m_KeyTabButton = (Button) activity.findViewById(R.id.btn_tab);
		m_KeyTabButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                if (Global.g_pSocketDSThread != null)
                {
                    Global.g_pSocketDSThread.SendKeyboardMsg(9, 0, (byte) 1, (byte) 0);
                    Global.g_pSocketDSThread.SendKeyboardMsg(9, 0, (byte) 2, (byte) 0);
                }
			}
		});
	}
	
	/**
	 * The open flag and video rendering are set right away instead of waiting for the close
	 * listener, so they are correct while the close animation runs.
	 */
	public void HideSidebar()
	{
		if (m_Drawer != null)
		{
			m_Drawer.animateClose();

			m_bIsOpen = false;
			Global.g_bVideoRender = !m_bIsOpen;
		}

		// Same hide sequence as HideKeyboard, but guarded by a null check instead of an exception
		// handler.
		if (m_ButtonLayout != null && m_ButtonLayout.getVisibility() == View.VISIBLE)
		{
			m_ButtonLayout.setVisibility(View.GONE);
			Global.g_pVOMain.HideUtilityBar();

			FloatingVideoDialog pFloatingVideoDialog = Global.g_pFloatingVideoDialog;
			if (pFloatingVideoDialog != null && pFloatingVideoDialog.IsOpen())
				pFloatingVideoDialog.showIme(false);
			else
				showIme(false);

			if (m_ExtraKeyboard != null && m_ExtraKeyboard.isCustomKeyboardVisible())
				m_ExtraKeyboard.hideCustomKeyboard();
		}
	}
	
	/**
	 * Does nothing if the row is already visible. The soft keyboard and utility bar come up first,
	 * and the row appears 400 ms later through m_hShowButtonLayout.
	 */
	public void ShowKeyboard()
	{
		try
		{
			if (m_ButtonLayout.getVisibility() != View.VISIBLE)
			{
				FloatingVideoDialog pFloatingVideoDialog = Global.g_pFloatingVideoDialog;
				if (pFloatingVideoDialog != null && pFloatingVideoDialog.IsOpen())
					pFloatingVideoDialog.showIme(true);
				else
					showIme(true);

				Global.g_pVOMain.ShowUtilityBar();
				m_hShowButtonLayout.sendEmptyMessageDelayed(0, BUTTON_LAYOUT_DISPLAY_DELAY);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the row before closing either keyboard. The custom keyboard is closed only if it is
	 * showing.
	 */
	public void HideKeyboard()
	{
		try
		{
			if (m_ButtonLayout.getVisibility() == View.VISIBLE)
			{
				m_ButtonLayout.setVisibility(View.GONE);
				Global.g_pVOMain.HideUtilityBar();

				FloatingVideoDialog pFloatingVideoDialog = Global.g_pFloatingVideoDialog;
				if (pFloatingVideoDialog != null && pFloatingVideoDialog.IsOpen())
					pFloatingVideoDialog.showIme(false);
				else
					showIme(false);

				if (m_ExtraKeyboard != null && m_ExtraKeyboard.isCustomKeyboardVisible())
					m_ExtraKeyboard.hideCustomKeyboard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Ignored after StopDesktopShare, because the draw view is null by then.
     */
    public void SetMousePosition(int nX, int nY)
    {
        if (m_DrawView != null)
            m_DrawView.SetMousePosition(nX, nY);
    }
	
	// Close listener
	private View.OnClickListener m_ButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
        {
			// Drawer Close
			if (view == m_CloseButton)
				HideSidebar();
		}
	};

	/**
	 * Swaps in the shared DSGlobal.g_ImageBitmap. A null bitmap leaves the current image in place.
	 */
	public Handler m_hBitmapChange = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (m_ScreenView != null)
            {
				if (DSGlobal.g_ImageBitmap != null)
                	m_ScreenView.setImageBitmap(DSGlobal.g_ImageBitmap);
            }

            return true;
        }
    });
    
    /**
     * what == 1 forces a repaint. Any other value repaints only while the screen view is not busy
     * drawing, so repaint requests that arrive mid-draw are dropped.
     */
    public Handler m_hBitmapUpdate = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (m_ScreenView != null && DSGlobal.g_ImageBitmap != null)
            {
                if (msg.what == 1 || !m_ScreenView.isDrawing())
                {
                    m_ScreenView.invalidate();
                }
            }

            return true;
        }
    });

	/**
	 * Posted with a delay by the keyboard code. It has no check, so it shows the row even if
	 * something hid it during the delay.
	 */
	public Handler m_hShowButtonLayout = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (m_ButtonLayout != null)
				m_ButtonLayout.setVisibility(View.VISIBLE);

			return true;
		}
	});
	
	/**
	 * Posted from DSConnectTask's worker thread so the drawer animation runs on this handler's
	 * thread.
	 */
	public Handler m_hDrawerOpen = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (m_Drawer != null)
			{
				m_Drawer.animateOpen();
			}
			
			return true;
		}
	});

	/**
	 * Besides stopping, it clears the global reference. The next desktop share therefore needs a
	 * new DesktopShareSidebar.
	 */
	public Handler m_hStopDesktopShare = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message message)
		{
			StopDesktopShare();
			Global.g_pDesktopShareSidebar = null;
			return true;
		}
	});

	/**
	 * Runs on the handler's thread after SetCaptureMode. Leaving capture mode restores the
	 * MLMSG_771 title, hides the keyboard button and closes any open keyboard; entering it uses
	 * the MLMSG_772 title and shows the button.
	 */
	private Handler m_hSetCaptureMode = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message message)
		{
			if (m_ScreenView != null)
				m_ScreenView.setCaptureMode(m_bCaptureMode);

			if (m_ToggleKeyboardButton != null)
			{
                if (!m_bCaptureMode)
                {
					m_TitleText.setText((m_strUsername != null)?String.format("%s  -  %s", Utility.getString(R.string.MLMSG_771), m_strUsername):Utility.getString(R.string.MLMSG_771));
                    m_ToggleKeyboardButton.setVisibility(View.GONE);
                    HideKeyboard();
                }
                else
                {
					m_TitleText.setText((m_strUsername != null)?String.format("%s  -  %s", Utility.getString(R.string.MLMSG_772), m_strUsername):Utility.getString(R.string.MLMSG_772));
                    m_ToggleKeyboardButton.setVisibility(View.VISIBLE);
                }
			}

			return true;
		}
	});

    /**
     * At most one reconnect task runs at a time, and none starts once Global.g_bWantClose is set.
     */
    public Handler m_hDSSocketReconnect = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            if (!Global.g_bWantClose && !m_bOnDSReconnectTask)
            {
                m_bOnDSReconnectTask = true;
                new DSSocketReconnectTask().execute();
            }

            return true;
        }
    });

    // 화면공유 소켓 스레드 재접속. 실패 시 3초 후 다시 시도
    class DSSocketReconnectTask extends AsyncTask<Void, Integer, Integer>
    {
        /**
         * Builds a new socket thread and, only if Connect succeeds, starts it on the saved channel
         * with the manager's user type. With no manager it does nothing and reports failure.
         */
        @Override
        protected Integer doInBackground(Void... voids)
        {
            // Read once into a local so the Start call below uses the manager seen at the
            // beginning.
            SocketDSManager pManager = Global.g_pSocketDSManager;
            if (pManager == null)
                return 0;

            Global.g_pSocketDSThread = new SocketDSThread();
            if (Global.g_pSocketDSThread != null)
            {
                m_bDSConnected = Global.g_pSocketDSThread.Connect();
                if (m_bDSConnected)
                    Global.g_pSocketDSThread.Start(m_nChannel, pManager.GetUserType());
            }

            return 0;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Set again here so the guard also holds when the task is run without going through
            // the handler.
            m_bOnDSReconnectTask = true;

            // The old thread is stopped and cleared on the UI thread before the background connect
            // replaces it.
            if (Global.g_pSocketDSThread != null)
            {
                Global.g_pSocketDSThread.Stop();
                Global.g_pSocketDSThread = null;
            }

            m_bDSConnected = false;
            VOALogger.error("DesktopShareSidebar", "ReconnectTask", "Desktop share reconnect start...");
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            m_bOnDSReconnectTask = false;

            // This forms the retry loop: every 3000 ms a new attempt is posted, until one
            // connects, the app is closing, or StopDesktopShare clears the manager.
            if (!m_bDSConnected && !Global.g_bWantClose && Global.g_pSocketDSManager != null)
                m_hDSSocketReconnect.sendEmptyMessageDelayed(0, 3000);

            VOALogger.error("DesktopShareSidebar", "ReconnectTask", "Desktop share reconnect end");
        }
    }

    // PC화면 공유와 데이터 통신 연결을 담당 - Connect
    class DSConnectTask extends AsyncTask<Void, Integer, Integer>
    {
        /**
         * Acts only when no manager exists; if one is already present, nothing is sent and the
         * drawer is not opened. Results go back to the UI through the two Handlers, not through
         * onPostExecute.
         */
        @Override
        protected Integer doInBackground(Void... voids)
		{
            try
            {
                if (Global.g_pSocketDSManager == null)
                {
                    Global.g_pSocketDSManager = new SocketDSManager();
                    // The second argument is passed as given. The return value decides between a
                    // notice plus teardown and opening the drawer.
                    m_bDSConnected = Global.g_pSocketDSManager.Start(m_nChannel, (byte) 2);
                    if (!m_bDSConnected)
					{
						Global.getMainActivity().showNoticeHandler(R.string.MLMSG_771, Utility.getString(R.string.err_msg_server_message), false);
						m_hStopDesktopShare.sendEmptyMessage(0);
					}
					else
						m_hDrawerOpen.sendEmptyMessage(0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            m_bOnDSConnectTask = true;

            if (StartupParam.m_bDebugMode)
                VOALogger.info("DSConnectTask", "onPreExecute", "Connect start...");
        }

        @Override
        protected void onPostExecute(Integer nResult)
        {
            // Cleared even when the connect failed, so a later StartDesktopShare can try again.
            m_bOnDSConnectTask = false;

            if (StartupParam.m_bDebugMode)
                VOALogger.info("DSConnectTask", "onPreExecute", "Connect end.");
        }
    }

	/**
	 * Uses the hidden forwarding edit text as the input target, so typed text goes to it. A null
	 * field makes this a no-op.
	 */
	public void showIme(boolean open)
	{
		try
		{
			if (m_ForwardEditText != null)
			{
				InputMethodManager imm = (InputMethodManager) Global.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (open)
				{
					imm.showSoftInput(m_ForwardEditText, 0);
				}
				else
				{
					// Hiding uses the edit text's window token. If the view is detached, that
					// token may be null.
					imm.hideSoftInputFromWindow(m_ForwardEditText.getWindowToken(), 0);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is toggled or hidden explicitly.
	 */
	public void toggleIme()
	{
		try
		{
			if (m_ForwardEditText != null)
			{
				InputMethodManager imm = (InputMethodManager) Global.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(m_ForwardEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Adds the checked modifiers to the given mask (Shift 1, Alt 2, Ctrl 4). Example: with Shift
     * and Ctrl checked and nKeyModifier 0, the result is 1|4 = 5. Win is not included here.
     */
    public void SendKeyboardMsg(int nKeyValue, int nKeyFlag, byte nBtnState, byte nKeyModifier)
    {
        try
        {
            // 보조키 비트: Shift 1, Alt 2, Ctrl 4
            if (m_ToggleShiftButton.isChecked())
                nKeyModifier |= 1;
            if (m_ToggleCtrlButton.isChecked())
                nKeyModifier |= 4;
            if (m_ToggleAltButton.isChecked())
                nKeyModifier |= 2;

            if (Global.g_pSocketDSThread != null)
                Global.g_pSocketDSThread.SendKeyboardMsg(nKeyValue, nKeyFlag, nBtnState, nKeyModifier);

            // The three modifiers are one-shot: they are cleared after each key, even when no
            // socket thread exists to send it.
            m_ToggleShiftButton.setChecked(false);
            m_ToggleCtrlButton.setChecked(false);
            m_ToggleAltButton.setChecked(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
