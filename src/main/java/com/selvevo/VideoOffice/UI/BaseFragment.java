/*
 * Manages a bottom toolbar of camera, microphone, speaker, online and settings buttons that slides
 * in, hides itself after three seconds without use, and mirrors shared state held in Global.
 * onViewCreated must run first, since it binds the views and listeners that the other methods use.
 * Showing the toolbar, touching it and clicking any button all restart one delayed message on
 * m_hHideBottomToolbar, so the timer always counts from the latest interaction. Showing also posts
 * to m_hChaneVideoStatus, which enables or grays out the camera-dependent buttons and
 * resynchronises the mute toggles.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

public class BaseFragment extends Fragment {
	
	// Bottom Tool
	public 	LinearLayout 	m_layoutBottomToolbar = null;
	public 	Button			m_btnSwitchCamera = null;
	public 	ToggleButton	m_btnSwitchMic = null;
	public 	ToggleButton	m_btnSwitchSpeaker = null;
	public 	ToggleButton	m_btnSwitchOnline = null;
	public 	ImageButton		m_btnShowSettings = null;
	// Means the video draging is processing
	public boolean			m_bVideoDragPrcs = false;
	
	/**
	 * Chooses between hiding and showing. With bShow false, a visible toolbar is hidden at once,
	 * while a hidden one falls through and is shown. With bShow true, it is always shown. For
	 * example, an already visible toolbar with pgroupAddedView GONE and g_bShowToolbarAlways false
	 * is shown again and its three-second hide timer restarts.
	 */
	public void ShowBottomToolbar(ViewGroup pgroupAddedView){
		// Body draging is workling...
		if(m_bVideoDragPrcs)
			return;
		// Observer does not show the Bottom Toolbar
		if(StartupParam.m_bObserverMode)
			return;
		// Not support Bottom Toolbar
		if(StartupParam.m_bSupportBottomToolbar==false)
			return;
		
		// Any exception, such as m_layoutBottomToolbar still being null before onViewCreated, is
		// swallowed, so the toolbar simply stays as it was.
		try{
			// Hide by default
			boolean bShow = false;
			// Show toolbar because pgroupAddedView is hidden
			if(!Global.g_bShowToolbarAlways && pgroupAddedView!=null && pgroupAddedView.getVisibility() == View.GONE)
				bShow = true;
			// Hide Bottom Toolbar if visible
			if(bShow==false && m_layoutBottomToolbar.getVisibility() != View.GONE){
				m_layoutBottomToolbar.setVisibility(View.GONE);
				return;
			}
			
			Animation animHide = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_in_vertical_bottom);
			m_layoutBottomToolbar.setAnimation(animHide);
			m_layoutBottomToolbar.setVisibility(View.VISIBLE);
			
			// Removing the pending message first leaves only one hide request queued, so repeated
			// calls push the hide back instead of stacking up.
			m_hHideBottomToolbar.removeMessages(0);
			m_hHideBottomToolbar.sendEmptyMessageDelayed(0, 3000L);
			
			// Update Video status
			m_hChaneVideoStatus.sendEmptyMessage(0);
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * Copies the global mute flags into the toggles only when they differ, which avoids needless
	 * redraws. setChecked does not fire the click listener below, so no mute command is sent from
	 * here.
	 */
	public void onSettingsChanged(){
		if(m_btnSwitchMic!=null && Global.g_bAudioInputMute!=m_btnSwitchMic.isChecked()){
			m_btnSwitchMic.setChecked(Global.g_bAudioInputMute);
		}
		if(m_btnSwitchSpeaker!=null && Global.g_bAudioOutputMute!=m_btnSwitchSpeaker.isChecked()){
			m_btnSwitchSpeaker.setChecked(Global.g_bAudioOutputMute);
		}
	}
	
	/////////////////////////////////
	///// Bottom Touches Events /////
	/////////////////////////////////
	@SuppressLint("ClickableViewAccessibility")
	@Override public void onViewCreated(View view, final Bundle savedInstanceState){
		// Registers this fragment in Global so other code can reach it, for example to call
		// onSettingsChanged.
		Global.g_BaseFragment = this;
		
		// Reset
		m_layoutBottomToolbar = view.findViewById(R.id.bottom_layout);
		// Update touch event
		m_layoutBottomToolbar.setOnTouchListener(new View.OnTouchListener(){
			// Returning true consumes the touch, so touches on the toolbar's empty area reach
			// nothing beneath it and only keep the toolbar open.
			@SuppressLint("ClickableViewAccessibility")
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Reset because touching
				m_hHideBottomToolbar.removeMessages(0);
				m_hHideBottomToolbar.sendEmptyMessageDelayed(0, 3000L);
				return true;
			}
        });
		// The toolbar starts hidden, and ShowBottomToolbar is what first makes it appear.
		m_layoutBottomToolbar.setVisibility(View.GONE);

		// Update click envet message
		m_btnSwitchCamera = view.findViewById(R.id.btn_switch_camera);		// Camera
		m_btnSwitchCamera.setOnClickListener(m_SwitchbuttonClickListener);
		m_btnSwitchMic = view.findViewById(R.id.btn_switch_mic);			// Microphone
		m_btnSwitchMic.setOnClickListener(m_SwitchbuttonClickListener);
		m_btnSwitchMic.setChecked(Global.g_bAudioInputMute);
		m_btnSwitchSpeaker = view.findViewById(R.id.btn_switch_speaker);	// Speaker
		m_btnSwitchSpeaker.setOnClickListener(m_SwitchbuttonClickListener);
		m_btnSwitchSpeaker.setChecked(Global.g_bAudioOutputMute);
		// The online toggle is inverted: checked means the camera is offline, so the initial state
		// is !g_bCameraOnline.
		m_btnSwitchOnline = view.findViewById(R.id.btn_switch_online);		// Online
		m_btnSwitchOnline.setOnClickListener(m_SwitchbuttonClickListener);
		m_btnSwitchOnline.setChecked(!Global.g_bCameraOnline);
		m_btnShowSettings = view.findViewById(R.id.btn_show_settings);		// Settings
		m_btnShowSettings.setOnClickListener(m_SwitchbuttonClickListener);
	}
	
	// OnClickListener
	View.OnClickListener m_SwitchbuttonClickListener = new View.OnClickListener(){
		// One listener serves all five buttons and tells them apart by comparing the view
		// reference. An open settings menu is closed before any button acts.
		public void onClick(View v){
			if(Global.g_pSettingsMenu!=null && Global.g_pSettingsMenu.IsOpen()){
				Global.g_pSettingsMenu.CloseDialog();
			}
			if(v == m_btnSwitchCamera){
                // Switch camera
				if(Global.g_pCameraCapture!=null && Global.g_pCameraCapture.IsBusy()==false && Global.g_pCameraCapture.IsSurfaceCreated()){
					CameraCapture pCameraCapture = Global.g_pCameraCapture;
					int nFacing = pCameraCapture.m_nCameraFacing;
					// With a single camera nothing is sent. Otherwise front becomes back and any
					// other facing becomes front, and the new facing is passed as the message code
					// to the capture handler.
					if(pCameraCapture.m_nNumberOfCameras>1){
						if(nFacing==Camera.CameraInfo.CAMERA_FACING_FRONT)
							nFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
						else
							nFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
						pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(nFacing);
					}
				}
			}
			else if(v == m_btnSwitchMic){
                // Switch microphone
				Global.g_bAudioInputMute = m_btnSwitchMic.isChecked();
				if(Global.g_pVOManager!=null){
					Global.g_pVOManager.Send_CMICMUTE(Global.g_bAudioInputMute);
				}
			}
			else if(v == m_btnSwitchSpeaker){
                // Switch speaker
				Global.g_bAudioOutputMute = m_btnSwitchSpeaker.isChecked();
				if(Global.g_pVOManager!=null){
					Global.g_pVOManager.Send_CSPKMUTE(Global.g_bAudioOutputMute);
				}
			}
			else if(v == m_btnSwitchOnline){
                // Switch online
				if(Global.g_pCameraCapture!=null && Global.g_pCameraCapture.IsSurfaceCreated()){
					// Toggle online status
					Global.g_bCameraOnline = !Global.g_bCameraOnline;
					Global.g_pCameraCapture.SetOnline(Global.g_bCameraOnline);
				}
			}
			else if(v == m_btnShowSettings){
                //////////////
                // Settings //
                //////////////
                if(Global.g_pSettingsDialog != null){
                    Global.g_pSettingsDialog.OpenDialog();
                }
            }
			// Every button press, including ones that do nothing, restarts the three-second
			// auto-hide timer.
			m_hHideBottomToolbar.removeMessages(0);
			m_hHideBottomToolbar.sendEmptyMessageDelayed(0, 3000L);
		}
	};
	
	// Handler to hide the Bottom Toolbar
	public Handler m_hHideBottomToolbar = new Handler(new Handler.Callback(){
		// Skips the hide when there is no main activity, since the animation needs its context.
		// The message code is ignored.
		public boolean handleMessage(Message msg) {
			try{
				if(Global.getMainActivity()!=null){
					Animation animShow = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_out_vertical_bottom);
					m_layoutBottomToolbar.setAnimation(animShow);
					m_layoutBottomToolbar.setVisibility(View.GONE);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
    });
	
	// Change video status
	public Handler m_hChaneVideoStatus = new Handler(new Handler.Callback(){
		// Both camera buttons are enabled only while the capture surface exists. Otherwise they
		// are disabled and their backgrounds multiplied with gray so they look inactive. A null
		// capture object counts as no surface.
		public boolean handleMessage(Message msg) {
			boolean b = false;
			if(Global.g_pCameraCapture != null){
				b = Global.g_pCameraCapture.IsSurfaceCreated();
			}
			if(b){
				if(m_btnSwitchCamera!=null){
					m_btnSwitchCamera.setEnabled(true);
					m_btnSwitchCamera.getBackground().setColorFilter(null);
				}
				if(m_btnSwitchOnline!=null){
					m_btnSwitchOnline.setEnabled(true);
					m_btnSwitchOnline.getBackground().setColorFilter(null);
				}
			}
			else{
				if(m_btnSwitchCamera!=null){
					m_btnSwitchCamera.setEnabled(false);
					m_btnSwitchCamera.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}
				if(m_btnSwitchOnline!=null){
					m_btnSwitchOnline.setEnabled(false);
					m_btnSwitchOnline.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}
			}
			// The mute toggles are refreshed on every status update as well.
			onSettingsChanged();
			return true;
		}
    });
}
