/*
 * Shows a room-information popup with the room title, the captain's name, the start time with the
 * time passed since, and the number of participants. OpenDialog builds and shows the dialog only
 * while m_PopupDialog is null, filling each field from Global state, and starts m_hTimer, which
 * rewrites the time line every second until CloseDialog removes its message and dismisses the
 * dialog; the next OpenDialog then builds everything again. RefreshConfInfo lets callers have the
 * captain and participant count re-read. On tablets the dialog is a window the size of its content
 * that can be dragged; on other devices it fills the screen.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.Calendar;

public class ConfInfoDialog extends DialogBase {
	private RelativeLayout 	m_DialogLayout = null;		// 다이얼로그 레이아웃
	private ViewGroup 		m_ParentView = null;

	private ImageView 		m_CloseButton = null;		// 닫기 버튼
	private ImageView 		m_TitleIcon = null;			// 상단 아이콘
	private TextView 		m_TitleText = null;			// 제목
	private Button			m_OKButton = null;			// 확인 버튼
	
	private TextView 		m_ConfTitleText = null;		// 회의 제목
	private TextView 		m_CaptainNameText = null;	// 대표자 이름
	private TextView 		m_ConfTimeText = null;		// 회의 시간
	private TextView 		m_ConfUserNumText = null;	// 참석자

	private boolean			m_bIsOpen = false;
	private boolean			m_bIsFullScreen = false;
	
	/**
	 * Runs on the looper of the thread that creates the dialog. Re-reads the captain as the
	 * channel whose handle is Global.g_nCaptainTSockH, showing the no-authority text when there is
	 * none, and the current channel count; it only touches views that OpenDialog has already
	 * found.
	 */
	private Handler m_hRefreshConfInfo = new Handler(new Handler.Callback() {
		@Override
		@SuppressLint("DefaultLocale")
		public boolean handleMessage(Message msg) {
			if (m_CaptainNameText != null) {
				ChannelInfo captain = Global.g_pVideoMain.GetChannel(Global.g_nCaptainTSockH);
				if (captain != null)
					m_CaptainNameText.setText(captain.m_strName);
				else
					m_CaptainNameText.setText(Utility.getString(R.string.auth_none));
			}

			if (m_ConfUserNumText != null) {
				m_ConfUserNumText.setText(Integer.toString(Global.g_pVideoMain.GetChannelCount()));
			}
			return true;
		}
	});
	
    /**
     * Self-repeating one-second tick: each message redraws the time line and posts the next one.
     * The chain stops when there is no start time or no time view, or when CloseDialog removes
     * message 0.
     */
    Handler m_hTimer = new Handler(new Handler.Callback() {
        @Override
        @SuppressLint("DefaultLocale")
        public boolean handleMessage(Message msg) {
        	if (Global.g_StartTime != null) {
	        	if (m_ConfTimeText != null) {
		            // The tick is divided by 1000 into whole seconds and split for the past-time
		            // format. Example: 3725 seconds gives hour 1, min 2, sec 5.
		            int tick = (int)(Global.GetTickCount() / 1000);
		            int sec = tick % 60;
		            int min = tick / 60 % 60;
		            int hour = tick / 3600;
	
		            // Calendar months count from 0, hence the +1: a month value of 2 prints as 03.
		            String strConfTime = String.format("%04d/%02d/%02d  %02d:%02d~", Global.g_StartTime.get(Calendar.YEAR), Global.g_StartTime.get(Calendar.MONTH) + 1, 
		        			Global.g_StartTime.get(Calendar.DATE), Global.g_StartTime.get(Calendar.HOUR_OF_DAY), Global.g_StartTime.get(Calendar.MINUTE));
		            strConfTime += String.format(Utility.getString(R.string.past_time),hour,min,sec);
		            m_ConfTimeText.setText(strConfTime);
		            
		            m_hTimer.sendEmptyMessageDelayed(0, 1000);
	        	}
        	}
        	return true;
        }
    });

	/**
	 * OK and the close icon both close the dialog; OK then also calls OnOK.
	 */
	private View.OnClickListener m_ButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v == m_OKButton){
				CloseDialog();
				OnOK();
		    } else if (v == m_CloseButton) {
		    	CloseDialog();
			}
		}
	};
	
	public ConfInfoDialog(ViewGroup parent) {
		m_ParentView = parent;
		// Phones get the full-screen layout; only tablets get the movable window.
		m_bIsFullScreen = !Utility.isTabletDevice();
	}
	
	private void OnOK() {
	}
	
	public void CloseDialog() {
		// Stops the time tick first so no message reaches a dismissed dialog. Calling this while
		// closed only removes pending ticks; m_bIsOpen is cleared only when a dialog existed.
		m_hTimer.removeMessages(0);

		if (m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}
	
	public boolean IsOpen() {
		return m_bIsOpen;
	}

	@SuppressLint("DefaultLocale")
	public void OpenDialog() {
		// Does nothing while a dialog exists, so repeated calls never stack two dialogs; after
		// CloseDialog it rebuilds all views and listeners from scratch.
		if (m_PopupDialog == null) {
			LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflater.inflate(R.layout.dialog_confinfo, m_ParentView, false);
			
            try {
        	    // Measures the inflated view with no size limit to learn its natural size, which
        	    // later becomes the window size in windowed mode; a failure is printed and the
        	    // measured size stays as it was.
        	    m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        	    m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        	    m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            } catch (Exception e) {
				e.printStackTrace();
			}
            
            // Only the windowed form gets the shadowed border; full screen keeps the layout's own
            // background.
            if (m_bIsFullScreen == false) {
            	m_DialogLayout = (RelativeLayout)m_PopupWindowView.findViewById(R.id.layout_dialog);
            	m_DialogLayout.setBackgroundResource(R.drawable.dialog_border_shadow);
            }

			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(Utility.getString(R.string.room_info));
			
			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener(m_ButtonListener);
			
			m_TitleIcon = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_icon);
			m_TitleIcon.setImageResource(R.drawable.menu_05);
			
			m_OKButton = (Button)m_PopupWindowView.findViewById(R.id.btn_ok);
			m_OKButton.setOnClickListener(m_ButtonListener);

			// The first time line is built here so the dialog opens with it filled; the timer
			// takes over after one second. Without a start time the line stays empty and the first
			// tick ends the timer.
			int tick = (int)(Global.GetTickCount() / 1000);
	        int sec = tick % 60;
	        int min = tick / 60 % 60;
	        int hour = tick / 3600;
			String strConfTime = "";
			if (Global.g_StartTime != null) {
				strConfTime = String.format("%04d/%02d/%02d  %02d:%02d~", Global.g_StartTime.get(Calendar.YEAR), Global.g_StartTime.get(Calendar.MONTH) + 1, 
						Global.g_StartTime.get(Calendar.DATE), Global.g_StartTime.get(Calendar.HOUR_OF_DAY), Global.g_StartTime.get(Calendar.MINUTE));
				strConfTime += String.format(Utility.getString(R.string.past_time),hour,min,sec);
			}
			
			m_ConfTitleText = (TextView)m_PopupWindowView.findViewById(R.id.room_title);
			m_ConfTitleText.setText(Global.g_pStartupParam.roomTitle);
			
			m_CaptainNameText = (TextView)m_PopupWindowView.findViewById(R.id.captain_name);
			ChannelInfo captain = Global.g_pVideoMain.GetChannel(Global.g_nCaptainTSockH);
			if (captain != null)
				m_CaptainNameText.setText(captain.m_strName);
			else
				m_CaptainNameText.setText(Utility.getString(R.string.auth_none));
			
			m_ConfTimeText = (TextView)m_PopupWindowView.findViewById(R.id.conf_time);
			m_ConfTimeText.setText(strConfTime);

			m_hTimer.sendEmptyMessageDelayed(0, 1000);

			m_ConfUserNumText = (TextView)m_PopupWindowView.findViewById(R.id.conf_user_number);
			m_ConfUserNumText.setText(Integer.toString(Global.g_pVideoMain.GetChannelCount()));
			


            // No title and a transparent window background, so only the inflated layout is drawn;
            // FLAG_FULLSCREEN hides the status bar while it shows.
            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;

            // Windowed mode: nothing is dimmed behind, the window takes the measured content size,
            // and the content can be dragged.
            if (m_bIsFullScreen == false) {
	            // DialogBackdrop Area
	            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);          
	            
	            WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
	            params.width = m_PopupWindowView.getMeasuredWidth();
	            params.height = m_PopupWindowView.getMeasuredHeight();
	            m_PopupDialog.getWindow().setAttributes(params);

	            // Drags the window with the finger. ACTION_DOWN stores where the touch landed
	            // inside the view; each ACTION_MOVE puts the window's top-left corner at the
	            // screen touch point minus that offset, with LEFT|TOP gravity so x and y count
	            // from the screen's top-left. Example: touch at (40, 20) in the view, finger at
	            // (300, 500) on screen, window moves to (260, 480). Every event is consumed.
	            m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() {
	                private int dx;
	                private int dy;

	         	    @SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" })
	                    @Override
	                    public boolean onTouch(View v, MotionEvent event) {

	                        WindowManager.LayoutParams params;

	                        switch (event.getAction()) {
	                            case MotionEvent.ACTION_DOWN:
	                                dx = (int) event.getX();
	                                dy = (int) event.getY();
	                                break;
	                            case MotionEvent.ACTION_MOVE:
	                                int x = (int) event.getRawX();
	                                int y = (int) event.getRawY();
	                                final int x2 = x - dx;
	                                final int y2 = y - dy;

	                            params = m_PopupDialog.getWindow().getAttributes();
	                            params.gravity = Gravity.LEFT | Gravity.TOP;
	                            params.x = x2;
	                            params.y = y2;

	                            m_PopupDialog.getWindow().setAttributes(params);
	                                break;
	                            case MotionEvent.ACTION_UP:
	                                break;
	                        }
	                        return true;
	                    }
	                });
            }
            else {
				// Full-screen mode stretches the window over the whole screen.
				m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }

            // Not cancelable, so back and outside touches never cancel it; the key listener below
            // closes it on back instead, which also stops the timer.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();
            m_bIsOpen = true;
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            // Volume presses go to the audio device manager on key down only, and both down and up
            // are consumed. Back closes on key down; every other key returns false so the dialog
            // handles it as usual.
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            	@Override 
            	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 볼륨 다운 및 업은 동작해야 함
            		if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
            			if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
            			return true;
            		}
            		if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK) {
            			CloseDialog();
            		}
            		return false;
            	}
            });

            // Volume keys the dialog does not consume adjust this output stream while it has
            // focus.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
            
            // Labels and the OK text are filled from string resources after the dialog is shown.
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_room_title2,R.string.room_title2);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_auth_captain,R.string.auth_captain);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_conf_time,R.string.conf_time);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_conf_user_number,R.string.conf_user_number);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_user_unit,R.string.user_unit);

            Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
		}
	}
	
	public void RefreshConfInfo() {
		// Debounces refreshes: each call drops any pending one and schedules a new one 500 ms
		// later. Example: calls at 0, 200 and 400 ms give a single refresh at 900 ms.
		m_hRefreshConfInfo.removeMessages(0);
		m_hRefreshConfInfo.sendEmptyMessageDelayed(0, 500);
	}
}
