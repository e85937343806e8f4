/*
 * Shows a small volume popup as a ring and a speaker icon, and closes it by itself 1500 ms after
 * the last open or volume change. OpenDialog builds the window and starts the close timer,
 * SetVolume refreshes the views and restarts that timer, and CloseDialog tears the window down.
 * The fields m_PopupDialog and m_PopupWindowView come from DialogBase. A null m_PopupDialog means
 * no popup is showing, so the next OpenDialog call builds a new one.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvevo.VideoOffice.Common.UI.ProgressWheel;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

public class VolumeDialog extends DialogBase 
{
	private ViewGroup			m_ParentView		= null;
	private ProgressWheel		m_ProgressWheel		= null;
	private ImageView			m_SpeakerImage		= null;
	
	/**
	 * Held as a double so the volume-to-angle division in OpenDialog and SetVolume is done in
	 * floating point rather than integer division.
	 */
	private double				m_nMaxVolume		= 100;
	private int					m_nVolume			= 0;
	private boolean				m_bIsOpen			= false;
	
	/**
	 * Each message here closes the popup. Only message 0 is ever sent, so removeMessages(0)
	 * followed by a delayed send restarts the countdown. The callback runs on the Looper of the
	 * thread that built this object.
	 */
	private Handler m_hCloseDialog = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
		    		
		    		CloseDialog();
	    		
			return true;
		}
	});
	
	public VolumeDialog(ViewGroup ParentView)
	{
		m_ParentView	= ParentView;
	}

	public void CloseDialog()
	{
		// Clearing m_PopupDialog also makes the next OpenDialog build a fresh window instead of
		// reusing the old one.
		if (m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	public void OpenDialog(int nVolume, int nMaxVolume)
	{
		m_nMaxVolume = nMaxVolume;
		m_nVolume = nVolume;
		
		// If the popup already exists, only the stored values change and the views are not
		// redrawn. SetVolume is the call that refreshes an open popup.
		if (m_PopupDialog == null) {
			LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
			m_PopupWindowView = inflater.inflate(R.layout.dialog_volume, m_ParentView, false);
			
			try 
			{
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Measuring with UNSPECIFIED gives the view's natural content size, and that size
				// then becomes the window's width and height below.
				m_PopupWindowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			
			m_SpeakerImage		= (ImageView)m_PopupWindowView.findViewById(R.id.image_speaker);
			m_SpeakerImage.setBackgroundResource(m_nVolume > 0 ? R.drawable.speaker_on : R.drawable.speaker_off);
			
			m_ProgressWheel		= (ProgressWheel)m_PopupWindowView.findViewById(R.id.volume_progresswheel);
			m_ProgressWheel.resetCount();
			m_ProgressWheel.setMaxProgress((int)m_nMaxVolume);
			m_ProgressWheel.setBarColor(Color.parseColor(m_nVolume > 100 ? "#FF0080" : "#0D9BD8"));
			// The ring takes degrees. For example, volume 50 of max 100 gives 50 / 100.0 × 360 =
			// 180, a half circle.
			m_ProgressWheel.setProgress((int)(m_nVolume / m_nMaxVolume * 360.0));
			
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			WindowManager.LayoutParams wmlp = m_PopupDialog.getWindow().getAttributes();
			wmlp.width = m_PopupWindowView.getMeasuredWidth();
	    	wmlp.height = m_PopupWindowView.getMeasuredHeight();
			m_PopupDialog.getWindow().setAttributes(wmlp);
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			m_bIsOpen = true;
			// 위치를 중앙으로 이동
			wmlp = m_PopupDialog.getWindow().getAttributes();
			wmlp.gravity = Gravity.CENTER;
			m_PopupDialog.getWindow().setAttributes(wmlp);
			
			/* 팝업창 터치 드래그로 위치 이동 */
			m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() {
				private int dx=0, dy=0;
					                                                                
				@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" })
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On press, the finger's offset inside the view is stored. On move, that
					// offset is subtracted from the raw screen position, which keeps the grabbed
					// point under the finger. For example, a press at (20,10) followed by a move
					// to raw (300,400) puts the window at (280,390).
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
					   dx = (int) event.getX();
					   dy = (int) event.getY();
					   break;
					                             
					case MotionEvent.ACTION_MOVE:
						int mx = (int) event.getRawX();
						int my = (int) event.getRawY();
						
						int x = mx - dx;
						int y = my - dy;
						
						WindowManager.LayoutParams wmlp = m_PopupDialog.getWindow().getAttributes();
						// Switching from CENTER to TOP|LEFT makes x and y absolute screen offsets,
						// which the drag math needs.
						wmlp.gravity = Gravity.TOP | Gravity.LEFT;
						wmlp.x = x;
						wmlp.y = y;
						m_PopupDialog.getWindow().setAttributes(wmlp);
						break;
					}
					return true;
				}
			});
			
	    	m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CloseDialog();
				}
			});
			
			m_PopupDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Volume keys are forwarded only on key-down, so each press is handled once.
					// Both the down and up events return true, which stops the dialog from
					// handling them itself.
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
						return true;
					} else if(event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Back returns false, but setCancelable(false) keeps the dialog from
							// closing on it. The main activity's back handling runs instead.
							Global.getMainActivity().onBackPressed();
						}
					}
					return false;
				}
			});
			
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			
			m_hCloseDialog.removeMessages(0);
			m_hCloseDialog.sendEmptyMessageDelayed(0, 1500);
		}
	}
	
	public void SetVolume(int nVolume)
	{
		m_nVolume = nVolume;
		// Only the upper bound is clamped. The pink bar colour can appear only when the maximum is
		// above 100.
		if (m_nVolume > m_nMaxVolume) m_nVolume = (int)m_nMaxVolume;
		
		if (m_ProgressWheel != null)
		{
			m_ProgressWheel.setBarColor(Color.parseColor(m_nVolume > 100 ? "#FF0080" : "#0D9BD8"));
			m_ProgressWheel.setProgress((int)(m_nVolume / m_nMaxVolume * 360.0));
		}
		if (m_SpeakerImage != null)
		{
			m_SpeakerImage.setBackgroundResource(m_nVolume > 0 ? R.drawable.speaker_on : R.drawable.speaker_off);
		}
		
		m_hCloseDialog.removeMessages(0);
		m_hCloseDialog.sendEmptyMessageDelayed(0, 1500);
	}
	
	/**
	 * Does nothing while no popup exists or when the stream is already set, so it can be called
	 * repeatedly without redundant window updates.
	 */
	public void setVolumeControlStream(int streamType)
	{
		if (m_PopupDialog == null) return;
		if (m_PopupDialog.getVolumeControlStream() == streamType) return;
		m_PopupDialog.setVolumeControlStream(streamType);
	}
}
