/*
 * Shows two participants' video in a borderless floating dialog that can be dragged and lets
 * touches outside it reach the screen behind. OpenDialog inflates the layout and binds its two
 * video areas, volume meters, name labels and reporter images into slots 0 and 1 of the shared
 * Global.g_ChannelLayout array. It then shows the dialog at the bottom right and asks the main
 * video screen to redraw all channels a second later. CloseDialog releases the shared channel
 * layouts and dismisses the dialog, after which OpenDialog can build it again.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.VideoOffice.UI.VideoConfMain;
import com.selvevo.VideoOffice.UI.VolumeMeter;
import com.selvevo.videoschool.standard.R;

public class FloatingVideoDialogM2 extends FloatingVideoDialog
{
	/**
	 * Number of channel slots bound in OpenDialog, also written to Global.g_nMaxVideoCount.
	 */
	public static final short MAX_VIDEO_COUNT = 2;
	
	/**
	 * Left empty, so this dialog does nothing when asked to update its channel view.
	 */
	@Override
	public void UpdateChannelView() 
	{
		
	}

	@Override
	@SuppressLint({"RtlHardcoded", "InflateParams"})
	public void OpenDialog(View view)
    {	      
		// Any exception in the steps below is printed and not rethrown, and steps done before it
		// keep their effect.
		try
		{			
			// Already open
			if(m_PopupDialog != null)
				return;
		
			LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflater.inflate(R.layout.floating_video_dialog_m2, null, false);
			// Measuring with 0, 0 (unspecified size) gives the view its natural size before the
			// dialog lays it out.
			m_PopupWindowView.measure(0, 0);
			
			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(R.string.video);
			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setVisibility(View.GONE);
			
			if(Global.g_ChannelLayout != null)
			{
				// Slots 0 and 1 get new ChannelLayout objects, replacing whatever they held, so
				// the array needs at least MAX_VIDEO_COUNT entries.
				for(int i=0; i < MAX_VIDEO_COUNT; i++)
				{
					Global.g_ChannelLayout[i] = new ChannelLayout(null, null);
				}
				
				// Set channel layout
				Global.g_ChannelLayout[0].m_VideoLayout        = 	(RelativeLayout)	m_PopupWindowView.findViewById(R.id.video_layout_001);
				Global.g_ChannelLayout[1].m_VideoLayout        = 	(RelativeLayout)	m_PopupWindowView.findViewById(R.id.video_layout_002);
				Global.g_ChannelLayout[0].m_VolumeCtrl         = 	(VolumeMeter)  		m_PopupWindowView.findViewById(R.id.video_volume_ctrl_01);
				Global.g_ChannelLayout[1].m_VolumeCtrl         = 	(VolumeMeter)  		m_PopupWindowView.findViewById(R.id.video_volume_ctrl_02);
				Global.g_ChannelLayout[0].m_UserName           = 	(TextView)			m_PopupWindowView.findViewById(R.id.video_name_text_01);
				Global.g_ChannelLayout[1].m_UserName           = 	(TextView)			m_PopupWindowView.findViewById(R.id.video_name_text_02);
				Global.g_ChannelLayout[0].m_ReporterImage      =	(ImageView)			m_PopupWindowView.findViewById(R.id.video_reporter_image_01);
				Global.g_ChannelLayout[1].m_ReporterImage      =	(ImageView)			m_PopupWindowView.findViewById(R.id.video_reporter_image_02);
				
				// This is set only when g_ChannelLayout exists, so with a null array the global
				// count keeps its previous value.
				Global.g_nMaxVideoCount = MAX_VIDEO_COUNT;
			}
			
			m_PopupDialog = new Dialog(view.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Not touch-modal passes touches outside the dialog to the windows behind it, and not
			// focusable keeps input focus with those windows.
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); 
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// Not cancelable, so the back key does not dismiss it.
			m_PopupDialog.setCancelable(false);	
			m_PopupDialog.show();
			
			m_bIsMoveable = true;
			m_bIsOpen = true;
			
			// Initially placed at the bottom right corner
			WindowManager.LayoutParams lpWindow = m_PopupDialog.getWindow().getAttributes();
			// With bottom-right gravity, x and y are offsets from that corner.
			lpWindow.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			m_PopupDialog.getWindow().setAttributes(lpWindow);
			
			// Drag the floating window
			m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() 
			{
				// Touch position inside the view at ACTION_DOWN, kept so the window moves with the
				// finger instead of snapping its corner to it.
				private int dx;
				private int dy;
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch(event.getAction()) 
					{
					case MotionEvent.ACTION_DOWN:
						dx = (int)event.getX();
					    dy = (int)event.getY();
						break;
						
					case MotionEvent.ACTION_MOVE:
					    // Raw coordinates are on the screen, and subtracting the grab offset gives
					    // the window's new top-left. Example: grabbed at (30, 20) inside the view
					    // with the finger at (500, 400), the window goes to (470, 380).
					    int curX = (int)event.getRawX();
					    int curY = (int)event.getRawY();
					    
					    int newX = curX - dx;
					    int newY = curY - dy;
					    
					    WindowManager.LayoutParams lpWindow = m_PopupDialog.getWindow().getAttributes();
					    // Switching to top-left gravity makes x and y measure the same way as the
					    // raw coordinates, which drops the initial bottom-right placement.
					    lpWindow.gravity = Gravity.TOP | Gravity.LEFT;
					    lpWindow.x = newX;
					    lpWindow.y = newY;
					    
					    m_PopupDialog.getWindow().setAttributes(lpWindow);
					    
					    break;
					}
					
					// Returning true for every action, DOWN included, keeps the later MOVE events
					// of the gesture coming to this listener.
					return true;
				}
			});
			
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Volume keys
	    			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	    			{
	    				// Only key-down is forwarded, but both down and up return true, so the
	    				// dialog does no default handling of volume keys.
	    				if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
	    					Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
	    				return true;
	    			}    			
					
					// Back presses go to the main activity, and false is returned so the dialog
					// still sees the key.
					if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
					{
						Global.getMainActivity().onBackPressed(); 			    
					}
					
					return false;
				}
			});
			
			// Refresh all channel views shortly after opening
			if(Global.g_bVOInitialized == true)
			{
				if(Global.g_pVideoMain != null)
				{
					// Removing any pending message 0 first keeps repeated opens from queuing
					// several refreshes, and only one runs about 1000 ms later.
					Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
					Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 1000);
				}
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	@Override
	public void CloseDialog() 
	{
		// Walks 16 slots, not just the two filled in OpenDialog, so g_ChannelLayout must be
		// non-null with at least 16 entries. Each non-null slot is closed and then set to null.
		for(int i=0 ; i < 16 ; i++)
		{
			if(Global.g_ChannelLayout[i] != null)
			{
				Global.g_ChannelLayout[i].Close();
				Global.g_ChannelLayout[i] = null;
			}
		}
		
		// Nulling the dialog lets a later OpenDialog rebuild it instead of returning early.
		if(m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
		}
		
		m_bIsMoveable = false;
		m_bIsOpen = false;
	}
	
	private ImageView		m_CloseButton = null;
	private TextView 		m_TitleText = null;	

}
