/*
 * Shows a password prompt with OK, Cancel and close controls and reports the result once to a
 * listener. OpenDialog saves the listener and builds the window only if none exists. The buttons
 * and the Back key first close the dialog and then call the listener. The listener is cleared
 * before it is called, so one opening gives at most one callback. After OK the entered text stays
 * available through GetPassword.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

public class PasswordInputDialog
{
	/**
	 * Cleared just before it is called, so any further button or Back events cannot report a
	 * second result.
	 */
	private OnResultListener m_Listener = null;
	private Dialog m_PopupDialog = null;
	private View m_PopupWindowView = null;
	private View m_ParentView = null;
	private ImageView m_CloseButton = null;
	private TextView m_TitleText = null;
	private Button m_OKButton = null;
	private Button m_CancelButton = null;
	private EditText m_PasswordEdit = null;
	/**
	 * Null until OK is pressed for the first time; after that it holds the text from the most
	 * recent OK.
	 */
	private String m_strPassword = null;

	private boolean m_bIsOpen = false;

	public PasswordInputDialog(View parent)
	{
		m_ParentView = parent;
	}

	public void CloseDialog()
	{
		if (m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}
	
	public String GetPassword()
	{
		return m_strPassword;
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	@SuppressLint("InflateParams")
	public void OpenDialog(OnResultListener listener)
	{
		// The listener is replaced even when the dialog is already open, so that dialog then
		// reports to the newest listener.
		m_Listener = listener;
		if (m_PopupDialog == null) {

			LayoutInflater layoutInflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the measuring below gives the view's own size.
			m_PopupWindowView = layoutInflater.inflate(R.layout.dialog_passward_input, null, false);

			try {	
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				 
				m_PopupWindowView.setLayoutParams(params);
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
						View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED));

				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			m_TitleText = m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(Utility.getString(R.string.MLMSG_283));
			m_CloseButton = m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener(m_ButtonListener);
			m_OKButton = m_PopupWindowView.findViewById(R.id.btn_ok);
			m_OKButton.setOnClickListener(m_ButtonListener);
			m_CancelButton = m_PopupWindowView.findViewById(R.id.btn_cancel);
			m_CancelButton.setOnClickListener(m_ButtonListener);
			m_PasswordEdit = m_PopupWindowView.findViewById(R.id.edit_password);
			
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
			
			lp.width  = m_PopupWindowView.getMeasuredWidth();
			lp.height = m_PopupWindowView.getMeasuredHeight();
			m_PopupDialog.getWindow().setAttributes(lp);
			
			// Not cancelable, so Back is handled only by the key listener below, which closes the
			// dialog and reports a cancel.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			m_bIsOpen = true;

			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
				}
			});
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
						if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						return true;
					}else{
						// Acts on key-down only, so one press gives one cancel; the up event finds
						// the listener already cleared.
						if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
							CloseDialog();
							OnCancel();
						}
						return false;
					}
				}
			});
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_prompt_message, R.string.MLMSG_45);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_cancel, R.string.MLMSG_CANCEL);
		}
	}
	
	private View.OnClickListener m_ButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Closing first sets the dialog reference to null, so a listener that calls OpenDialog
			// from its callback builds a new dialog.
			if(v == m_OKButton){
									
				CloseDialog();
				OnOK();
			}
			else if(v == m_CancelButton || v == m_CloseButton){
				
				CloseDialog();
				OnCancel();
			}
		}
	};
	
	private void OnCancel()
	{
		if(m_Listener != null){
			// Copying and clearing before the call means a new listener set by OpenDialog inside
			// the callback is not wiped out afterward.
			OnResultListener listener = m_Listener;
			m_Listener = null;
			listener.onCancel();
		}
	}
	
	private void OnOK()
	{
		// Reads the field when OK is pressed; an empty field gives an empty string, which is
		// passed to the listener.
		m_strPassword = m_PasswordEdit.getText().toString();
		if(m_strPassword == null)
			m_strPassword = "";
		if(m_Listener != null){
			OnResultListener listener = m_Listener;
			m_Listener = null;
			listener.onOK(m_strPassword);
		}
	}
	
	/**
	 * For each opening, at most one of these methods is called, and only if a listener was given.
	 */
	public interface OnResultListener
	{
		void onOK(String password);
		void onCancel();  
	}
}
