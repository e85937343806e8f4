/*
 * Shows a small popup with a title, a close icon and OK and Cancel buttons, and reports
 * cancellation through an OnResultListener passed to OpenDialog. OpenDialog inflates the layout
 * and measures it at its natural size. Unless full-screen mode is set, it then sizes the dialog
 * window to that measurement. One shared click listener routes the buttons: OK closes the dialog,
 * while Cancel and the close icon close it and then call the listener's onCancel once, clearing
 * the listener afterwards. The back key and framework cancel events close the window without
 * calling the listener.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

public class ChannelLoginDialog 
{
	//------------------------------------------------------------------------------
	// 인터페이스 선언
	//------------------------------------------------------------------------------
	public interface OnResultListener
	{
		public void onOK(String channelURL, String nickName);
		public void onCancel();
	};

	//------------------------------------------------------------------------------
	// 멤버변수 선언
	//------------------------------------------------------------------------------
	private OnResultListener m_Listener;
	
	private View m_ParentView = null;
	
	private Dialog m_PopupDialog = null;    // 다이얼로그
	private View m_PopupWindowView = null;  // 다이얼로그 뷰
	
	private ImageView m_CloseButton = null; // 닫기 버튼
	private TextView m_TitleText = null;     // 타이틀 텍스트
	
	private Button m_OKButton = null;     // OK 버튼
	private Button m_CancelButton = null; // 취소 버튼

	private boolean m_bIsOpen = false; // 다이얼로그 열림 여부
	/**
	 * Set false in the constructor; OpenDialog uses it to choose between a window sized to the
	 * measured view and a MATCH_PARENT window.
	 */
	private boolean m_bIsFullScreen = false;
	
	//------------------------------------------------------------------------------
	// 생성자 및 소멸자
	//------------------------------------------------------------------------------
	
	public ChannelLoginDialog(View parentView) 
	{
		m_ParentView = parentView;
		m_bIsFullScreen = false;
	}
	
    //------------------------------------------------------------------------------
    // OK/Cancel 리스너 구현
    //------------------------------------------------------------------------------
    private void OnOK()
    {
    	// OK only closes the dialog; m_Listener is kept.
    	CloseDialog();
    }
    private void OnCancel()
    {
		// The listener is cleared after one call, so a second cancel reports nothing until
		// OpenDialog supplies a listener again.
		if (m_Listener != null)
		{
			m_Listener.onCancel();
			m_Listener = null;
		}
    }

	//------------------------------------------------------------------------------
    // 다이얼로그 닫기
    //------------------------------------------------------------------------------
	public void CloseDialog() 
	{
 		// 채널관리 다이얼로그 Close
 		if(m_PopupDialog != null) 
 		{
 			// Guarded by the null check, so repeated calls from the back-key, cancel and button
 			// paths do nothing after the first.
 			m_PopupDialog.dismiss();
 			m_PopupDialog = null;
 			
 			m_bIsOpen = false;
 		}
	}
	
	public boolean IsOpen() 
	{
		return m_bIsOpen;
	}
	
	//------------------------------------------------------------------------------
	//  다이얼로그 생성
	//------------------------------------------------------------------------------
    @SuppressLint("InflateParams")
	public void OpenDialog(OnResultListener listener)
    {
		// Stored even when the dialog is already open, replacing the earlier listener; the rest of
		// the method runs only for a new dialog.
		m_Listener = listener;
		
		// 다이얼로그가 열려있지 않다면...
    	if(m_PopupDialog == null)
    	{
    		// 채널 로그인 화면 구성		
    		LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// Inflated without a parent, so the view's layout params come only from the
    		// setLayoutParams call below.
    		m_PopupWindowView = inflater.inflate(R.layout.dialog_channel_login, null, false);

			try 
			{
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		 		
				// UNSPECIFIED specs yield the content's natural size, which becomes the window
				// size when not in full-screen mode.
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			}

			// 팝업창 명칭 
			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(Utility.getString(R.string.channel_register));
			
			// 팝업창 닫기 버튼
			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener(m_ButtonListener);
			
			// OK 버튼 
			m_OKButton = (Button)m_PopupWindowView.findViewById(R.id.btn_ok);
			m_OKButton.setOnClickListener(m_ButtonListener);
			
			// 취소 버튼
			m_CancelButton = (Button)m_PopupWindowView.findViewById(R.id.btn_cancel);
			m_CancelButton.setOnClickListener(m_ButtonListener);
			
    		// Popup Dialog
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);            
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// 전체 화면 모드 여부에 따라 다이얼로그 화면 조절
    		if(m_bIsFullScreen == false)
    		{
    			// With the constructor's false value this branch runs, so a layout measuring
    			// 600x400 px produces a 600x400 window.
    			WindowManager.LayoutParams attributes = m_PopupDialog.getWindow().getAttributes(); 
    			
    			attributes.width = m_PopupWindowView.getMeasuredWidth(); 
    			attributes.height = m_PopupWindowView.getMeasuredHeight(); 
    			
    			m_PopupDialog.getWindow().setAttributes(attributes);
    		}
			else
				m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			
			m_PopupDialog.show();
			m_bIsOpen = true;
			
    		// A framework cancel only closes the window; the listener is not notified on this
    		// path.
    		m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    		{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					CloseDialog();
				}
    		});
    		
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
     			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    			{
     				if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || 
    				   (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
     				{
	                	// Volume keys are forwarded on ACTION_DOWN only, and both down and up
	                	// return true so the system does not change the volume as well.
	                	if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
	                	{
	                		Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
	                	}
	                	
	                	return true;
     				} 
     				else 
     				{
	                    if(event.getAction() == KeyEvent.ACTION_DOWN)
	                    {
                    		// BACK 키 눌렀을 경우
	       		    		if(keyCode == KeyEvent.KEYCODE_BACK)
	       		    		{
	       		    			// Closes without calling the listener; the method still returns
	       		    			// false, leaving further handling to the dialog.
	       		    			CloseDialog();
	       					}
	                    }
	                    
     					return false;
     				} 
    			} 
            });	 
            
    		// 볼륨 조절하는 스트림 속성 설정
    		m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
    		
    		// These texts are set after show, from string resources into the inflated view.
    		Utility.TextView_SetText(m_PopupWindowView, R.id.text_general_setting, R.string.MLMSG_64);
    		Utility.TextView_SetText(m_PopupWindowView, R.id.text_max_person, R.string.MLMSG_66);
    	}
    }
        
	//------------------------------------------------------------------------------
    //  Button 클릭 리스너
    //------------------------------------------------------------------------------
    private View.OnClickListener m_ButtonListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{	 			
			// Matched by identity against the stored views; CloseDialog runs before OnCancel, so
			// the window is gone by the time the listener is called.
			if(v == m_OKButton)
				OnOK();
			else if(v == m_CancelButton || v == m_CloseButton)
			{
				CloseDialog();
				OnCancel();
			}
		}
	};
}
