/*
 * Collects settings for a new meeting in a custom popup and hands them to an OnResultListener as
 * strings. The settings are a title, a maximum head count, a mode spinner, a checkbox sent as
 * strSendVideo, and an optional password. OpenDialog inflates and wires the views while no dialog
 * exists. OK runs OnOK, which validates, reports onOK and closes. The cancel and close buttons
 * close and report onCancel. Back key and outside-touch cancels only close the dialog.
 * m_btMeetingType is set by OpenDialog and the spinner, and OnOK reads it to choose the video mode
 * code.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

public class MeetingCreateDialog
{
	/**
	 * Set by each OpenDialog and cleared after the first onOK or onCancel, so one open yields at
	 * most one callback.
	 */
	private OnResultListener m_Listener = null;
	private Dialog m_PopupDialog = null;
	private View m_PopupWindowView = null;
	private View m_ParentView = null;;
	private ImageView m_CloseButton = null;
	private TextView m_TitleText = null;
	private Button m_OKButton = null;

	private EditText m_TitleEditText = null;
	private EditText m_UserNumEditText = null;
	private EditText m_PasswordEditText = null;

	private Button m_CancelButton = null;
	
	private ArrayAdapter<CharSequence> m_arrMeetingMode = null;
	private Spinner m_ModeSelectSpinner = null;
	private CheckBox m_AutoRightCheckBox = null;
	private CheckBox m_PasswordCheckBox = null;

	private boolean m_bIsOpen = false;
	/**
	 * True on non-tablet devices; it decides whether the window fills the screen or takes the
	 * measured content size.
	 */
	private boolean m_bIsFullScreen = false;

	/**
	 * Spinner position, forced to 1 when video sharing is off; OnOK maps it to a video mode
	 * string.
	 */
	private byte m_btMeetingType = 0;

	public static interface OnResultListener
	{
		void onOK(String strTitle, String strMaxPerson, String strPassword, String strSendVideo, String strVideoMode);
		void onCancel();
	};

	/**
	 * One listener serves three buttons and dispatches by view identity. OK leaves closing to
	 * OnOK, because failed validation must keep the dialog open.
	 */
	private View.OnClickListener m_ButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == m_OKButton)
			{
				OnOK();
			}
			else if (view == m_CancelButton  || view == m_CloseButton)
			{
				CloseDialog();
				OnCancel();
			}
		}
	};

	public MeetingCreateDialog(View ParentView)
	{
		m_ParentView = ParentView;
		m_bIsFullScreen = !Utility.isTabletDevice();
	}
	
	/**
	 * Does not touch m_Listener, so a close by back key or outside touch leaves the listener set
	 * until the next OpenDialog replaces it.
	 */
	public void CloseDialog()
	{
		if (m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	@SuppressLint("InflateParams")
	public void OpenDialog(OnResultListener Listener)
	{
		m_Listener = Listener;

		// Sets the starting type before any spinner selection callback runs.
		if (!StartupParam.m_bUseVideoSharing)
		{
			m_btMeetingType = 1;
		}
		else
		{
			m_btMeetingType = 0;
		}

		// A call while a dialog is showing only replaces the listener and resets the type.
		if (m_PopupDialog == null)
		{
			LayoutInflater MyInflater  = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = MyInflater.inflate(R.layout.dialog_create_meeting, null, false);

			try
			{
				// Measuring with UNSPECIFIED specs gives the layout's natural size, which later
				// sizes the window on tablets. Any exception is printed and the build continues.
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
				int nMyWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int nMyHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				m_PopupWindowView.measure(nMyWidthSpec, nMyHeightSpec);
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			m_TitleText = m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(Utility.getString(R.string.MLMSG_80));
			
			m_CloseButton = m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener(m_ButtonListener);
			
			m_OKButton = m_PopupWindowView.findViewById(R.id.btn_ok);
			m_OKButton.setOnClickListener(m_ButtonListener);
			
			m_CancelButton = m_PopupWindowView.findViewById(R.id.btn_cancel);
			m_CancelButton.setOnClickListener(m_ButtonListener);

			m_TitleEditText = m_PopupWindowView.findViewById(R.id.edit_meeting_title);

			m_TitleEditText.setTextColor(Color.WHITE);

			// The keyboard only shows up once the title field is tapped
			m_TitleEditText.setInputType(InputType.TYPE_NULL);
			// The first tap switches the field to text input and asks the input method to show;
			// later taps do nothing because the type is no longer TYPE_NULL.
			m_TitleEditText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (m_TitleEditText.getInputType() == InputType.TYPE_NULL)
					{
						m_TitleEditText.setInputType(InputType.TYPE_CLASS_TEXT);

						InputMethodManager inputMethodManager = (InputMethodManager)Global.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(m_TitleEditText, 0);
					}
				}
			});
			
			// Debug mode prefills the title so that OK passes the empty-title check without
			// typing.
			if (StartupParam.m_bDebugMode)
			{
				m_TitleEditText.setText("테스트");
			}
			
			m_UserNumEditText = m_PopupWindowView.findViewById(R.id.edit_max_person);
			// The maximum head count is prefilled from the startup parameters only when that value
			// is non-empty.
			if (Global.g_pStartupParam != null && !Global.g_pStartupParam.maxPerson.isEmpty())
			{
				m_UserNumEditText.setText(Global.g_pStartupParam.maxPerson);
			}
			
			m_PasswordEditText = m_PopupWindowView.findViewById(R.id.edit_password);
			// The password field stays disabled until the password checkbox is checked.
			m_PasswordEditText.setEnabled(false);
			
			m_ModeSelectSpinner = m_PopupWindowView.findViewById(R.id.spinner_mode_select);
			if (m_ModeSelectSpinner != null)
			{
				// With video sharing the full mode list is offered; otherwise the presenter list
				// is offered.
				if (StartupParam.m_bUseVideoSharing)
				{
					m_arrMeetingMode = ArrayAdapter.createFromResource(Global.getMainActivity(), R.array.meeting_mode, android.R.layout.simple_spinner_item);
				}
				else
				{
					m_arrMeetingMode = ArrayAdapter.createFromResource(Global.getMainActivity(), R.array.meeting_mode_presenter, android.R.layout.simple_spinner_item);
				}

				m_arrMeetingMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_ModeSelectSpinner.setAdapter(m_arrMeetingMode);
				m_ModeSelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						// With sharing on, the position is used directly: picking position 3 gives
						// type 3 and later "M1P1". With sharing off, every position becomes 1.
						String strMode = m_arrMeetingMode.getItem(position).toString();
						m_btMeetingType = (byte)position;
						if (!StartupParam.m_bUseVideoSharing)
						{
							m_btMeetingType = 1;
						}

						VOALogger.info("MeetingCreateDialog","onItemSelected",
								String.format("MeetingType: %s (%s)", strMode,m_btMeetingType));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{

					}
				});
				m_ModeSelectSpinner.setSelection(0);
			}
			
			m_AutoRightCheckBox = m_PopupWindowView.findViewById(R.id.checkbox_get_voice_authority);
			// Checked by default, so OnOK sends strSendVideo "1" unless the user unticks it.
			m_AutoRightCheckBox.setChecked(true);
			m_AutoRightCheckBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

				}
			});
			
			m_PasswordCheckBox = m_PopupWindowView.findViewById(R.id.checkbox_set_password);
			m_PasswordCheckBox.setChecked(false);
			// Keeps the password field's enabled state in step with the checkbox on every click.
			m_PasswordCheckBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (m_PasswordEditText != null)
					{
						if (m_PasswordCheckBox.isChecked())
						{
							m_PasswordEditText.setEnabled(true);
						}
						else
						{
							m_PasswordEditText.setEnabled(false);
						}
					}
				}
			});
			
			// A plain Dialog with no title and a transparent background, so only the inflated
			// layout's own drawing is visible; the fullscreen flag is added on top.
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


			// Tablets get a window of the measured content size; other devices get -1
			// (MATCH_PARENT) for both width and height.
			if (!m_bIsFullScreen)
			{
				WindowManager.LayoutParams pAttrs = m_PopupDialog.getWindow().getAttributes();
					pAttrs.width = m_PopupWindowView.getMeasuredWidth();
					pAttrs.height = m_PopupWindowView.getMeasuredHeight();
				m_PopupDialog.getWindow().setAttributes(pAttrs);
			}
			else
			{
				m_PopupDialog.getWindow().setLayout(-1, -1);
			}

			m_PopupDialog.show();
			m_bIsOpen = true;

			// Cancelling only closes the dialog; the listener is not told.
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
					// Volume keys are forwarded on key down only and always consumed, so the
					// dialog does no volume handling of its own. Other keys return false and keep
					// their default handling, with back additionally closing the dialog on key
					// down.
					switch (keyCode)
					{
						case KeyEvent.KEYCODE_VOLUME_DOWN:
						case KeyEvent.KEYCODE_VOLUME_UP:
						{
							if (Global.g_pAudioDeviceManager != null)
							{
								if (event.getAction() == KeyEvent.ACTION_DOWN)
								{
									Global.g_pAudioDeviceManager.onKeyVolume(keyCode,event);
								}
							}

							return true;
						}

						default:
						{
							if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
							{
								CloseDialog();
							}
							break;
						}
					}

					return false;
				}
			});
			
			// Makes hardware volume keys act on the app's output stream while the dialog has
			// focus.
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			
			// Localized labels are applied after the dialog is shown, by view id within the
			// inflated layout.
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_general_setting, R.string.MLMSG_64);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_max_person, R.string.MLMSG_66);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_mode_select, R.string.MLMSG_67);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_security_setting, R.string.MLMSG_75);
			Utility.CheckBox_SetText(m_PopupWindowView, R.id.checkbox_get_voice_authority, R.string.MLMSG_278);
			Utility.CheckBox_SetText(m_PopupWindowView, R.id.checkbox_set_password, R.string.MLMSG_79);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_password, R.string.MLMSG_83);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_cancel, R.string.MLMSG_CANCEL);
		}
	}

	/**
	 * Reports the cancel once and drops the listener so that no later callback reaches it.
	 */
	private void OnCancel()
	{
		if (m_Listener != null)
		{
			m_Listener.onCancel();
			m_Listener = null;
		}
	}
	
	/**
	 * Reads the fields, validates them, fills defaults and maps the meeting type. It then notifies
	 * and closes. Any validation failure shows a toast and returns with the dialog open and the
	 * listener kept.
	 */
	private void OnOK()
	{
		String strTitle = "";
		if (m_TitleEditText != null)
		{
			strTitle = m_TitleEditText.getText().toString();
		}
		
		String strMaxPerson = "";
		if (m_UserNumEditText != null)
		{
			strMaxPerson = m_UserNumEditText.getText().toString();
		}


		// An empty title blocks creation.
		if (strTitle == null || strTitle.isEmpty())
		{
			Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_1), 1, false);
			return;
		}

		// A blank head count becomes the startup maxPerson, or "50" when that is empty, and is
		// written back into the field: a blank field with an empty startup value sends "50".
		if (strMaxPerson == null || strMaxPerson.isEmpty())
		{
			String strTemp = "50";
			if (Global.g_pStartupParam != null && !Global.g_pStartupParam.maxPerson.isEmpty())
			{
				strTemp = Global.g_pStartupParam.maxPerson;
			}
			
			strMaxPerson = strTemp;
			m_UserNumEditText.setText(strMaxPerson);
		}
		
		String strPassword = "";
		// A password is required only when the checkbox is checked; otherwise "" is sent even if
		// text was typed.
		if (m_PasswordCheckBox != null && m_PasswordCheckBox.isChecked())
		{
			if (m_PasswordEditText != null)
			{
				strPassword = m_PasswordEditText.getText().toString();
			}
			
			if (strPassword == null || strPassword.isEmpty())
			{
				Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_364), 1, false);
				return;
			}
		}
		
		String strSendVideo = "0";
		if (m_AutoRightCheckBox != null && m_AutoRightCheckBox.isChecked())
		{
			strSendVideo = "1";
		}

		String strVideoMode = "M10";
		// Type mapping: 0 gives defaultVideoModeEx, or "M10" if that is empty; 1 gives "S9"; 2
		// keeps "M10"; 3 gives "M1P1"; 4 gives "S2"; any other value gives "". With sharing off
		// the type is 1, so "S9" is sent.
		switch (m_btMeetingType)
		{
			case 0:
			{
				strVideoMode = Global.g_pStartupParam.defaultVideoModeEx;
				if (strVideoMode.isEmpty())
				{
					strVideoMode = "M10";
				}

				break;
			}

			case 1:
			{
				strVideoMode = "S9";
				break;
			}

			case 2:
			{
				break;
			}

			case 3:
			{
				strVideoMode = "M1P1";
				break;
			}

			case 4:
			{
				strVideoMode = "S2";
				break;
			}

			default:
			{
				strVideoMode = "";
				break;
			}
		}

		// The listener is notified and cleared before the dialog is closed.
		if (m_Listener != null)
		{
			m_Listener.onOK(strTitle, strMaxPerson, strPassword, strSendVideo, strVideoMode);
			m_Listener = null;
		}
		
		CloseDialog();
	}
}
