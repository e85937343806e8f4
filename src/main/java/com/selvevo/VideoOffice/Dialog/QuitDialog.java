/*
 * Shows a confirmation dialog before the app quits and lets the user choose one of three ways to
 * quit: automatic, hand-over to a chosen participant from a spinner, or forced close. OpenDialog
 * inflates and measures the layout, fills the spinner from the given channel list, wires the radio
 * buttons, shows the dialog and sets the shared flag Global.g_pVOMain.m_bOpenQuitDialog. OK,
 * Cancel, the hidden close icon, the cancel callback and Back all go through CloseDialog, which
 * dismisses the dialog and clears that flag. OK then runs OnOK, which turns the checked radio
 * button into one of the PreFinish calls.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

/**
 * 앱 종료 알림을 표시하는 다이얼로그
 */
public class QuitDialog
{	
	/**
	 * Non-null exactly while a dialog built by OpenDialog has not been closed; OpenDialog refuses
	 * to build a second one while it is set.
	 */
	private Dialog				m_PopupDialog				= null;
	private View				m_PopupWindowView			= null;
	private View				m_ParentView				= null;
	private ImageView			m_CloseButton				= null;
	private TextView			m_TitleText					= null;
	private Button				m_OKButton					= null;
	private Button				m_CancelButton				= null;
	
	private ArrayAdapter<String>	m_arrUserInfo			= null;
	private Spinner					m_UserSelectSpinner		= null;
	private RadioButton				m_RadioButtonAuthorityAuto			= null;
	private RadioButton				m_RadioButtonAuthorityDecide		= null;
	private RadioButton				m_RadioButtonAuthorityForceClose	= null;
	/**
	 * Seeded from the first list entry in OpenDialog and replaced by spinner selections; OnOK
	 * treats a value of 0 or less as no choice.
	 */
	private int						m_nSelectedTSockH					= 0;		// 선택된 상대 TSockH
	
	private boolean				m_bIsOpen					= false;
	/**
	 * Decided once in the constructor: non-tablet devices get a window filling the screen, tablets
	 * a window sized to the measured layout.
	 */
	private boolean				m_bIsFullScreen				= false;
	
	public QuitDialog(View view)
	{
		m_ParentView = view;
		m_bIsFullScreen = !Utility.isTabletDevice();
	}
	
	/**
	 * OK closes before calling OnOK, so the shared open flag is already cleared when PreFinish
	 * runs; the radio button fields still point at the dismissed views, so their checked state can
	 * still be read.
	 */
	private View.OnClickListener		m_ButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(view == m_OKButton)
			{
				CloseDialog();
				OnOK();
			}
			else if((view == m_CancelButton) || (view == m_CloseButton))
			{
				CloseDialog();
			}
		}
	};
	
	/**
	 * If none of the three radio buttons is checked, nothing is called and OK only closes the
	 * dialog. For the hand-over choice, a handle of 17 that GetChannel resolves gives
	 * PreFinish("1", "17"); a handle of 0 or less, or a null channel, falls back to the
	 * no-argument PreFinish.
	 */
	private void OnOK()
	{
		if(m_RadioButtonAuthorityAuto.isChecked())			// 자동
		{
			// 의장사회권 자동종료 처리
			Global.g_pVOMain.PreFinish();
		}
		else if(m_RadioButtonAuthorityDecide.isChecked())	// 선택
		{
			// 선택된 사용자에게 의장권한 요청
			ChannelInfo selected_channel = null;
			if(m_nSelectedTSockH > 0)
				selected_channel = Global.g_pVideoMain.GetChannel(m_nSelectedTSockH);
			
			if(selected_channel != null)
			{
				// 선택된 사용자를 지정하여 종료처리
				String	strTSockH = Integer.toString(selected_channel.m_nTextSockH);
				Global.g_pVOMain.PreFinish("1", strTSockH);
			}
			else
			{
				// 의장사회권 자동종료 처리
				Global.g_pVOMain.PreFinish();
			}
		}
		else if(m_RadioButtonAuthorityForceClose.isChecked())	// 강제종료
		{
			// 강제 종료
			Global.g_pVOMain.PreFinish("2", "-1");
		}
	}
	
	/**
	 * 다이얼로그를 닫는다
	 */
	public void CloseDialog()
	{
		// The null check lets CloseDialog run more than once, for example Back followed by a
		// cancel callback; a repeat call only clears the global flag again.
		if(m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
		// Cleared even when no dialog was open, so the shared flag always ends false after this
		// call.
		Global.g_pVOMain.m_bOpenQuitDialog = false;
	}
	
	/**
	 * 다이얼로그가 쓰이고 있는지 유무 반환
	 */
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	/**
	 * 앱 종료 알림을 표시하는 다이얼로그를 연다
	 */
	@SuppressLint("InflateParams")
	public void OpenDialog(final ArrayList<ChannelInfo> userInfoList)
	{
		// A call made while a dialog is still up is ignored, and the new user list is dropped.
		if(m_PopupDialog != null)
		{
			return;
		}
		
		// 레이아웃 생성
		LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		m_PopupWindowView = inflater.inflate(R.layout.dialog_quit, null, false);
		try {
			m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			// Measuring with UNSPECIFIED gives the layout's natural size, which the tablet branch
			// later copies into the window attributes.
			m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 사용자 선택 스피너 설정
		m_UserSelectSpinner = (Spinner) m_PopupWindowView.findViewById(R.id.user_select);
		m_UserSelectSpinner.setEnabled(false);	// 처음에는 스피너를 비활성화한다.
        // Preselects the first entry's handle, matching the spinner's initial position 0 before
        // any selection callback arrives.
        m_nSelectedTSockH = userInfoList.get(0).m_nTextSockH;
		if(m_UserSelectSpinner != null && userInfoList != null)
		{
			ArrayList<String> strUserInfo = new ArrayList<String>();
			// Built in step with strUserInfo, so position n in the adapter and in arrChannel refer
			// to the same channel.
			final ArrayList<ChannelInfo> arrChannel = new ArrayList<ChannelInfo>();
			for(int i=0, nLen=userInfoList.size(); i<nLen; ++i)
			{
				ChannelInfo channel = userInfoList.get(i);
				// Null entries are skipped; arrChannel keeps the same positions as the adapter.
				if(channel == null)
				{
					continue;
				}
				strUserInfo.add(channel.m_strName);
				arrChannel.add(channel);
			}
			m_arrUserInfo = new ArrayAdapter<String>(Global.getMainActivity(), android.R.layout.simple_spinner_item, strUserInfo);
			m_arrUserInfo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_UserSelectSpinner.setAdapter(m_arrUserInfo);
			m_UserSelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int nPosition, long id)
				{
					try {
						String strItemName = m_arrUserInfo.getItem(nPosition);
						// Adopts the handle only when the adapter name matches the channel entry at
						// the same position.
						if(arrChannel.get(nPosition).m_strName.equals(strItemName))	{ m_nSelectedTSockH = arrChannel.get(nPosition).m_nTextSockH; }
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> adapterView)
				{
				}
			});
		}
		
		// 라디오 버튼 설정
		m_RadioButtonAuthorityAuto = (RadioButton)m_PopupWindowView.findViewById(R.id.authority_auto);
		// Only the hand-over button enables the spinner; the automatic and forced-close buttons
		// disable it again, so a participant can be picked only when the hand-over choice is
		// active.
		m_RadioButtonAuthorityAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    m_UserSelectSpinner.setEnabled(false);
            }
	    });

		m_RadioButtonAuthorityDecide = (RadioButton)m_PopupWindowView.findViewById(R.id.authority_decide);
		m_RadioButtonAuthorityDecide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		m_UserSelectSpinner.setEnabled(true);
            }
	    });

		m_RadioButtonAuthorityForceClose = (RadioButton)m_PopupWindowView.findViewById(R.id.authority_force_close);
		m_RadioButtonAuthorityForceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		m_UserSelectSpinner.setEnabled(false);
            }
	    });

		// 위젯 설정
		m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
		m_TitleText.setText(Utility.getString(R.string.MLMSG_699));
		m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
		m_CloseButton.setOnClickListener(m_ButtonListener);
		// The close icon is wired to the shared listener but hidden, so in practice Cancel, cancel
		// and Back are the ways out besides OK.
		m_CloseButton.setVisibility(View.GONE);
		m_OKButton = (Button) m_PopupWindowView.findViewById(R.id.btn_ok);
		m_OKButton.setOnClickListener(m_ButtonListener);
		m_CancelButton = (Button) m_PopupWindowView.findViewById(R.id.btn_cancel);
		m_CancelButton.setOnClickListener(m_ButtonListener);
		
		// 팝업 창 설정
		m_PopupDialog = new Dialog(m_ParentView.getContext());
		m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_PopupDialog.setContentView(m_PopupWindowView);
		m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Sets FLAG_FULLSCREEN for the dialog window in both the phone and the tablet layout.
		m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if(m_bIsFullScreen)
		{
			m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
		else
		{
			WindowManager.LayoutParams layoutParams = m_PopupDialog.getWindow().getAttributes();
			layoutParams.width = m_PopupWindowView.getMeasuredWidth();
			layoutParams.height = m_PopupWindowView.getMeasuredHeight();
			m_PopupDialog.getWindow().setAttributes(layoutParams);
		}
		m_PopupDialog.show();
		m_bIsOpen = true;
		Global.g_pVOMain.m_bOpenQuitDialog = true;
		
		// Any cancel of the dialog also goes through CloseDialog, so the global open flag does not
		// stay set.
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
				// 볼륨 처리를 바로 전달하기 위해 볼륨 버튼들은 이 함수에서 데이터를 받은 후 바로 넘겨준다.
				if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
				{
					if(Global.g_pAudioDeviceManager != null)
					{
						// ACTION_DOWN 한번에 반응하고, ACTION_UP 일 때는 무반응
						if(event.getAction() == KeyEvent.ACTION_DOWN)
						{
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
					}
					// Volume keys are consumed for both down and up events, even when no audio
					// device manager exists, so the dialog never applies its own handling to them.
					return true;
				}
				// Back closes the dialog but returns false, leaving the key to default handling; a
				// cancel that results reaches CloseDialog again and only clears the flag.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
				{
					CloseDialog();
				}
				return false;
			}
		});
		
		// Control stream audio volume
		m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
		
		// The labels are filled from string resources after the dialog is shown, replacing
		// whatever text the layout holds.
		Utility.TextView_SetText(m_PopupWindowView, R.id.text_prompt_message, R.string.MLMSG_294);
		Utility.TextView_SetText(m_PopupWindowView, R.id.text_select_method, R.string.MLMSG_700);
		Utility.RadioButton_SetText(m_PopupWindowView, R.id.authority_auto, R.string.MLMSG_701);
		Utility.RadioButton_SetText(m_PopupWindowView, R.id.authority_decide, R.string.MLMSG_702);
		Utility.RadioButton_SetText(m_PopupWindowView, R.id.authority_force_close, R.string.MLMSG_703);
		Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
		Utility.Button_SetText(m_PopupWindowView, R.id.btn_cancel, R.string.MLMSG_CANCEL);
	}
}
