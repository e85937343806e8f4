/*
 * Shows a full-screen dialog with no title and a transparent background that holds one video
 * channel, stored in slot 0 of the shared Global.g_ChannelLayout array, and tears it down again.
 * OpenDialog inflates the layout, fills slot 0, builds and shows the dialog, and routes key
 * presses. When Global.g_bHideSoftkey is set, it also hides the system bars and schedules a
 * re-hide 1.5 s after a tap or after the navigation bar reappears. CloseDialog clears the
 * full-screen flag, closes slots 0 to 15 and dismisses the dialog; for the captain it also calls
 * Send_CRFS.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

public class VideoConfFullScreen implements View.OnSystemUiVisibilityChangeListener
{
	private Dialog	m_PopupDialog			= null;
	private View	m_PopupWindowView		= null;
	private View	m_ParentView			= null;
	
	/**
	 * Flags from the previous visibility callback. It starts at 0, so the hide-navigation bit
	 * counts as clear until the first report arrives.
	 */
	private int m_nLastSystemUIVisibility 	= 0;
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * object, so the re-hide runnable runs on that thread.
	 */
	private final Handler m_LeanBackHandler = new Handler();
    
    private final Runnable m_EnterLeanback = new Runnable() 
    {
        @Override
        public void run() 
        {
        	enableFullScreen(true);
        }
    };
    
    public VideoConfFullScreen(View parentView)
    {
    	m_ParentView = parentView;
    }

    /**
     * Sets system UI flags on the dialog's decor view. True hides both bars; false shows them but
     * keeps the layout flags, so content does not shift when the bars appear. It does nothing
     * while no dialog exists.
     */
    @SuppressLint("InlinedApi")
	private void enableFullScreen(boolean isFullscreen) 
	{		
		try
		{
			if(m_PopupDialog != null)
			{
				int vis = 0;
				if (isFullscreen) 
		        {
			        vis = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			        
			        m_PopupDialog.getWindow().getDecorView().setSystemUiVisibility(vis);
		        } else 
		        {
			        vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			        
			        m_PopupDialog.getWindow().getDecorView().setSystemUiVisibility(vis);
		        }
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
	/**
	 * Restarts a 1500 ms countdown to enableFullScreen(true). Removing the pending runnable first
	 * means a burst of taps gives one re-hide 1.5 s after the last tap, not several.
	 */
	private void resetHideTimer()
	{
		m_LeanBackHandler.removeCallbacks(m_EnterLeanback);
		m_LeanBackHandler.postDelayed(m_EnterLeanback, 1500);
	}

	
	/**
	 * Calling this a second time only repeats the flag clear and the captain's send, because the
	 * slots and the dialog are already null.
	 */
	public void CloseDialog()
	{
		Global.g_bVideoFullScreenMode = false;
		if(Global.g_ChannelLayout != null)
		{
			// The loop walks a fixed 16 slots, so Global.g_ChannelLayout must hold at least 16
			// entries.
			for(int i=0; i<16; i++)
			{
				if(Global.g_ChannelLayout[i] != null)
				{
					Global.g_ChannelLayout[i].Close();
					Global.g_ChannelLayout[i] = null;
				}
			}
		}
		
		if(m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			// Nulling the field lets the next OpenDialog pass its null check and build a new
			// dialog.
			m_PopupDialog = null;
		}
		
		if(Global.g_bIsCaptain)
		{
			if(Global.g_pVOManager != null)
				Global.g_pVOManager.Send_CRFS();
		}
	}
	
	/**
	 * Builds and shows the dialog once; while m_PopupDialog is non-null, a second call does
	 * nothing.
	 */
	@SuppressLint("InflateParams")
	public void OpenDialog()
	{
		if(m_PopupDialog == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        m_PopupWindowView = inflater.inflate(R.layout.fragment_video_fullscreen, null, false);

	        // Only slot 0 is filled and the maximum count is set to 1, so the full-screen view
	        // carries a single video channel.
	        Global.g_ChannelLayout[0] = new ChannelLayout();	
			Global.g_ChannelLayout[0].m_nVideoIndex = 0;
			Global.g_ChannelLayout[0].m_VideoLayout = (RelativeLayout)(m_PopupWindowView.findViewById(R.id.video_layout_001));

	        Global.g_ChannelLayout[0].m_UserName = (TextView)m_PopupWindowView.findViewById(R.id.video_name_text_01);
	        Global.g_nMaxVideoCount = 1;
	        // INVISIBLE, not GONE, so the hidden name label still keeps its space in the layout.
	        if(!StartupParam.m_bShowNameOnFullScreen)
	        	Global.g_ChannelLayout[0].m_UserName.setVisibility(View.INVISIBLE);
			
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			// A transparent background, no dimming, the full-screen flag and MATCH_PARENT size
			// together make the dialog cover the whole screen.
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);			
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			
			// Bar hiding, tap-to-restart and the visibility listener are wired only when soft keys
			// are to be hidden.
			if(Global.g_bHideSoftkey) 
			{
		        m_PopupDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
		        
		        m_PopupWindowView.setOnClickListener(new View.OnClickListener()
		        {
		            @Override 
		            public void onClick(View v) 
		            {
		            	resetHideTimer();
		            }
		        });
		        enableFullScreen(true);
		    }
			// The dialog is not cancelable, so Back does not cancel it. The key listener below
			// turns a Back press into SetVideoFullScreen(false, true) instead.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();	
			
			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
				}
			});
			
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Volume keys are consumed on both press and release but forwarded only on
					// press, so each press changes the volume once.
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
					{
						if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						return true;
					}
					else
					{
						if (event.getAction() == KeyEvent.ACTION_DOWN)
						{
							if (keyCode == KeyEvent.KEYCODE_BACK)
							{
								Global.g_pVOMain.SetVideoFullScreen(false, true);
							}
						}
						// Returning false leaves every other key, Back included, to the dialog's
						// default handling.
						return false;
					}
				}
			});
			
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
						
			// Drops any pending message 0 and reposts it after 100 ms, so the channel views update
			// once after the dialog is shown.
			if (Global.g_bVOInitialized && Global.g_pVideoMain != null)
			{
				Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
				Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
			}
		}
	}
	
	public void onSystemUiVisibilityChange(int visibility) 
	{
        // Example: the last report is 0x2 (hide navigation on) and the new one is 0. The XOR
        // contains 0x2 and the new value lacks it, so the timer restarts. Going from 0 to 0x2 also
        // flips the bit but is ignored, because the bar is now hidden.
        if (((m_nLastSystemUIVisibility ^ visibility) & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 &&
                (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // The navigation bar became visible again, so restart the hide timer.
            resetHideTimer();
        }
        m_nLastSystemUIVisibility = visibility;
    }
}
