/*
 * Runs a full-screen input dialog where the user types either a service code or a site address,
 * then asks a server for that site's login settings and reports back. OpenDialog wires the input
 * views and shows the dialog. Submitting goes through onActionSend, which builds the request URL
 * and parameters in the shared EasyLoginServiceInfo and starts WebConnectTask through WebConnect.
 * The task posts over HTTP on a background thread, fills the service info from the JSON reply, and
 * sends a Message to m_hWebConnectResult. That handler hides the progress layout, re-enables the
 * button, and either calls the listener or shows an error notice. Only one request runs at a time,
 * guarded by m_bOnWebConnectTask.
 */
package com.selvevo.VideoOffice.EasyLogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EasyLoginInputDialog {

	/**
	 * Display modes passed to OpenDialog. MODE_INPUT_CODE and MODE_INPUT_SITE also tag each
	 * request, so the result handler knows which error text to show.
	 */
	public static final byte MODE_INPUT_CODE =     0x00;
	public static final byte MODE_INPUT_SITE =     0x01;
	public static final byte MODE_CHECK_SITE =     0x09;


	/**
	 * Sent to the listener when a site reply carries a non-empty default title;
	 * RESULT_START_MEETING is not sent by this class.
	 */
	public static final byte RESULT_REGISTER_SITE  = 0x0B;
	public static final byte RESULT_START_MEETING  = 0x0C;


	/**
	 * Called on the thread that built this object, once the server reply has been parsed
	 * successfully.
	 */
	public interface OnModeChangeListener {
		void onSetModeChange(byte byType, EasyLoginServiceInfo servInfo);
	}

	private OnModeChangeListener m_Listener = null;

	private Dialog m_PopupDialog = null;
	private View m_PopupWindowView = null;

	private ViewGroup m_ParentView = null;

	private ImageView m_BackButton = null;
	private TextView m_TitleText = null;
	private TextView m_InputText = null;
	private EditText m_InputEdit = null;
	private Button m_ActionButton = null;

	private RelativeLayout m_ProgressLayout = null;

	/**
	 * One info object is reused across requests. It is created on the first submit if OpenDialog
	 * got null, filled with request parameters here, and filled with reply fields by the
	 * background task.
	 */
	private EasyLoginServiceInfo m_SelServiceInfo = null;

	/**
	 * True from the moment the Dialog is shown until CloseDialog dismisses it; OpenDialog uses it
	 * to avoid building a second Dialog.
	 */
	private boolean m_bIsOpen = false;
	

	public EasyLoginInputDialog(ViewGroup parentView, OnModeChangeListener listener) {
		this.m_ParentView = parentView;
		this.m_Listener = listener;
	}
	
	
	/**
	 * Set by WebConnect before the task starts and cleared only in the result handler, so a second
	 * submit while a request is in flight does nothing.
	 */
	private boolean m_bOnWebConnectTask = false;
	
	private int m_nDisplayMode = MODE_INPUT_CODE;
	
	
	@SuppressLint("RtlHardcoded")
	public void OpenDialog(int mode, EasyLoginServiceInfo servInfo) {
		
		// Mode and service info are stored on every call, even when the dialog is already open.
		m_nDisplayMode = mode;
		m_SelServiceInfo = servInfo;

		// inflate a layout and design it
		LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Views are inflated and looked up only when null. CloseDialog nulls them all, so the next
		// OpenDialog after a close builds a fresh layout.
		if (m_PopupWindowView == null) {
			m_PopupWindowView = inflater.inflate(R.layout.dialog_easy_login_input, m_ParentView, false);
		}
		
		// assign values to data fields of the layout
		if (m_TitleText == null) {
			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.text_title);
		}

		if (m_InputText == null) {
			m_InputText = (TextView)m_PopupWindowView.findViewById(R.id.text_input_message);
		}

		if (m_InputEdit == null) {
			m_InputEdit = (EditText)m_PopupWindowView.findViewById(R.id.edit_input);
		}
		// Set text color
		m_InputEdit.setTextColor(Color.parseColor("#212121"));
		
		// A hardware Enter key press submits the same way as the button. It is consumed so no
		// newline reaches the field.
		m_InputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						onActionSend();
						return true;
					}
				}
				return false;
			}
		});

		m_InputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
				// Returning true for these two actions consumes them, so the keyboard does not
				// move focus or close on its own before the submit runs.
				if (keyCode == 0x05 || keyCode == 0x06) {	// 5 = IME_ACTION_NEXT, 6 = IME_ACTION_DONE
					onActionSend();
					return true;
				}
				return false;
			}
		});
		
		m_InputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty. For example "   " trims to "" and keeps
				// the button disabled, while " a " enables it.
				String m_strInput = m_InputEdit.getText().toString();
				m_strInput = m_strInput.trim();
				setActionButtonEnabled(!m_strInput.isEmpty());
			}
		});
		
		if (m_BackButton == null) {
			m_BackButton = (ImageView)m_PopupWindowView.findViewById(R.id.btn_back);
		}

		m_BackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseDialog();
			}
		});

		if (m_ProgressLayout == null) {
			m_ProgressLayout = (RelativeLayout)m_PopupWindowView.findViewById(R.id.progress_layout);
		}
		
		m_ProgressLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // Consume touches while the progress layout is shown
                return true;
            }
		});
		// Progress stays hidden until showProgress's delayed message fires after a submit.
		m_ProgressLayout.setVisibility(View.GONE);

		if (m_ActionButton == null) {
			m_ActionButton = (Button)m_PopupWindowView.findViewById(R.id.btn_input);
		}
		// Set button click listener
		m_ActionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onActionSend();
			}
		});

		// The button starts disabled and is enabled only by the text watcher or after a request
		// finishes.
		setActionButtonEnabled(false);

		// Only the site mode sets the prompt text and focuses the field; other modes keep the
		// prompt from the layout.
		if (m_nDisplayMode == MODE_INPUT_SITE) {
			// 상용모드에서는 사용자 사이트 주소 입력을 받기 위해 입력창을 바로 오픈함
			// In normal mode, open user site input window immediately
			m_InputText.setText(Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_register_service));
			m_InputEdit.requestFocus();
		}

		// A repeat OpenDialog while open only re-binds listeners and mode on the existing views
		// and does not show a new window.
		if (!m_bIsOpen) {
			// create a full screen dialog without title
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);

			// remove background of window to show shadow of popup layout
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Full-screen flags and MATCH_PARENT sizing make the dialog cover the whole screen
			// instead of a centred box.
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			
			// set animation for popup window
			m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

			// 키보드가 보여졌을때 자동으로 화면을 밀어올려서 edittext 보여지도록 함.
			m_PopupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			// Touch-outside and default back cancel are disabled; back is instead routed to
			// CloseDialog by the key listener below, which also clears the view fields.
			m_PopupDialog.setCancelable(false);
			
			// shows window
			m_PopupDialog.show();
			
			m_bIsOpen = true;
			
			// when popup window is dismissed.
			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// 현재 팝업윈도를 창닫기 하지 않도록 함.
				}
			});
			
			// Back on key-down closes through CloseDialog so the view fields are reset. Returning
			// false lets the Dialog see the key too, but it is not cancelable.
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							CloseDialog();
							break;
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Safe to call when already closed: every step checks for null first, and the view fields are
	 * cleared either way.
	 */
	public void CloseDialog() {
		if (m_PopupDialog != null) {
			// Dismiss this popup window
			m_PopupDialog.dismiss();
			m_PopupDialog = null;

			m_bIsOpen = false;
		}
		
		if (m_ProgressLayout != null) {
			if (m_ProgressLayout.getVisibility() != View.GONE) {
				m_ProgressLayout.setVisibility(View.GONE);
			}
			// Dropping the progress view means a late delayed show message finds null and does
			// nothing.
			m_ProgressLayout = null;
		}
		
		// Reset all variables about popup window which is assigned by dynamic allocation.
		m_PopupWindowView = null;
		m_TitleText = null;
		m_InputText = null;
		m_InputEdit = null;
		m_BackButton = null;
		m_ActionButton = null;
	}

	
	public boolean IsOpen() {
		return m_bIsOpen;
	}
	
	
	/**
	 * Shows the progress layout when the delayed message 0 arrives. It is bound to the looper of
	 * the thread that constructs this object, so construction belongs on the UI thread.
	 */
	private Handler m_hShowProgress = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (m_ProgressLayout != null) {
				m_ProgressLayout.setVisibility(View.VISIBLE);
			}
			
			return true;
		}
	});
	
	
    // Cancel a pending show and hide the progress layout
  	public void hideProgress() {
  		// Removing the pending message matters when a reply arrives within the delay. For example,
  		// with a 500 ms delay and a 200 ms reply, the layout never appears.
  		if (m_hShowProgress.hasMessages(0)) {
  			m_hShowProgress.removeMessages(0);
  		}
  		if (m_ProgressLayout != null) {
  			if (m_ProgressLayout.getVisibility() != View.GONE) {
  				m_ProgressLayout.setVisibility(View.GONE);
  			}
  		}
  	}

  	/**
  	 * Any earlier pending show is replaced, so only the latest delay counts.
  	 */
  	public void showProgress(long nDelayMs) {
  		if (m_hShowProgress.hasMessages(0)) {
  			m_hShowProgress.removeMessages(0);
  		}
  		m_hShowProgress.sendEmptyMessageDelayed(0, nDelayMs);
  	}


	/**
	 * The button colour follows its enabled state, so a locked button during a request also looks
	 * disabled.
	 */
	private void setActionButtonEnabled(boolean bEnable) {
		if (m_ActionButton == null) {
			return;
		}
		
		if (bEnable) {
			m_ActionButton.setEnabled(true);
			m_ActionButton.setTextColor(Color.parseColor("#ffffff"));
		}
		else {
			m_ActionButton.setEnabled(false);
			m_ActionButton.setTextColor(Color.parseColor("#7faaca"));
		}
	}
  	
  	
	/**
	 * Decides from the raw, untrimmed text whether it is a site address or a service code, builds
	 * the request URL, fills the request parameters and starts the background request. Returns
	 * true only when a request was started.
	 */
	private boolean onActionSend() {
		String m_strInput = m_InputEdit.getText().toString();
		if (!m_strInput.isEmpty()) {
			String m_strUrl = null;
			String m_strDomain = null;
			String m_strServCode = null;
			int nCheckMode;
			
			if (m_strInput.startsWith("http://") || m_strInput.startsWith("https://")) {
				// 요청 URL만 '/'로 끝나도록 함 / Only the request URL is made to end with '/'
				m_strUrl = (m_strInput.charAt(m_strInput.length()-1) != '/' ? m_strInput + "/" : m_strInput) + "_api/get_server_info/";
				nCheckMode = MODE_INPUT_SITE;
			}
			else if (!m_strInput.contains(".")) {
				m_strUrl = "http://code-lookup.example/";
				m_strServCode = m_strInput;
				m_strInput = "";
				nCheckMode = MODE_INPUT_CODE;
			}
			else {
				if (m_strInput.charAt(m_strInput.length()-1) != '/') {
					m_strInput += "/";		// URL이 항상 '/'로 끝나도록 함 / Make URL end with '/' always
				}
				m_strInput = "https://" + m_strInput;
				m_strUrl = m_strInput + "_api/get_server_info/";
				nCheckMode = MODE_INPUT_SITE;
			}
			
			URL m_UrlObj = null;
			if (m_strUrl != null) {
				try {
					m_UrlObj = new URL(m_strUrl);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// A null URL object means new URL rejected the text. That only happens on the two site
			// paths, because the code path uses a fixed URL.
			if (m_UrlObj != null) {
				if (m_SelServiceInfo == null) {
					m_SelServiceInfo = new EasyLoginServiceInfo();
				}
				
				m_SelServiceInfo.m_strServiceDomain = m_strInput;
				
				// Parameters from any earlier submit are discarded. LangCode is always sent,
				// AuthCode only for site addresses and ServiceCode only for codes.
				m_SelServiceInfo.m_mapParams.clear();
				m_SelServiceInfo.m_mapParams.put("LangCode", EasyLoginActivity.getInstance().getLangCode());
				
				if (m_strServCode == null) {
					m_SelServiceInfo.m_mapParams.put("AuthCode", EasyLoginActivity.getInstance().getAuthCode());
				}
				if (m_strServCode != null) {
					m_SelServiceInfo.m_mapParams.put("ServiceCode", m_strServCode);
				}
				
				// 웹 접속을 시도하고 결과를 처리함.
				if (WebConnect(m_strUrl, m_SelServiceInfo, nCheckMode)) {
					// 버튼을 잠가둠 / Lock the button
					setActionButtonEnabled(false);
					
					// 500ms 후에 진행 표시를 보여줌 / Show progress after 500ms
					showProgress(500);
					
					return true;
				}
				return false;
			}
			else {
				// Shown when the text could not form a URL; no request is made and the button
				// state is unchanged.
				String m_strMsg = Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_invalid_url);
				// 접속에 실패했음을 알림.
				EasyLoginActivity.getInstance().toastMsg(m_strMsg, 2, false);
				
				return false;
			}
		}
		else {
			// Reached when the field is empty, for example an Enter key or editor action on blank
			// text.
			String m_strMsg = Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_register_service);
			// 입력이 비어 있음을 알림.
			EasyLoginActivity.getInstance().toastMsg(m_strMsg, 2, false);
			
			return false;
		}
	}
	
	
	/**
	 * Runs on this object's looper with the task's result. msg.obj is the service info, arg1 the
	 * check mode, arg2 the result code, and the optional bundle string "error_message".
	 */
	private Handler m_hWebConnectResult = new Handler(new Handler.Callback() {
		@SuppressLint("DefaultLocale")
		@Override
		public boolean handleMessage(Message msg) {
			// 사이트 접속 결과임.
			EasyLoginServiceInfo servInfo = (EasyLoginServiceInfo)msg.obj;
			Bundle bundle = msg.getData();
			String m_strErrMsg = bundle.getString("error_message");
			int nSrcMode = msg.arg1;
			int nResultCode = msg.arg2;

			// Cleared before anything else so the user can submit again even if this result is an
			// error.
			m_bOnWebConnectTask = false;
			
			if (servInfo != null) {
				// 접속에 성공하거나 실패했음.
				// 진행 표시를 숨김.
				hideProgress();
				
				// 버튼을 복구시킨다.
				setActionButtonEnabled(true);
				
				// A zero code with an empty default title calls nothing and shows nothing; the
				// button is simply re-enabled.
				if (nResultCode == 0 && m_Listener != null) {	// Normal case
					String m_strTitleDEF = servInfo.m_strTitleDEF;
					if ((m_strTitleDEF != null) && !m_strTitleDEF.isEmpty()) {
						m_Listener.onSetModeChange(RESULT_REGISTER_SITE, servInfo);
					}
				}
				else {	// Error or unknown case
					// The task sets no message in some cases, so the code itself is shown. For
					// example result -1 with no message shows "Unknown error (-1)".
					if ((m_strErrMsg == null) || m_strErrMsg.isEmpty()) {
						m_strErrMsg = String.format("Unknown error (%d)", nResultCode);
					}
					VideoOfficeActivity avPlayer = null;	// 에러를 표시하기 위해 쓰임.
					String m_strErrDetail = null;
					// Only the two input modes pick an error text and show a notice;
					// MODE_CHECK_SITE results are dropped silently.
					switch (nSrcMode) {
					case MODE_INPUT_CODE:
						avPlayer = EasyLoginActivity.getInstance();
						m_strErrDetail = String.format("%s [ %s ]", Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_cannot_connect_input_code), m_strErrMsg);
						break;
					case MODE_INPUT_SITE:
						avPlayer = EasyLoginActivity.getInstance();
						m_strErrDetail = String.format("%s [ %s ]", Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_cannot_connect_input_url), m_strErrMsg);
						break;
					case MODE_CHECK_SITE:	// 사이트 프로토콜 검사 / Site protocol check
						break;
					}
					if (avPlayer != null) {
						avPlayer.showNotice(R.string.MLMSG_ERROR, m_strErrDetail, false);
					}
				}
			}
			
			return true;
		}
	});
	
	
	/**
	 * Background POST to the site-info URL. It writes its outcome into the shared service info and
	 * into nResultCode, then reports through m_hWebConnectResult rather than through
	 * onPostExecute. Result codes: 0 means success; server codes come from ResultCode; -1 means
	 * ResultCode is missing or unreadable; -2 means the title or domain is missing; -3 and -4 are
	 * JSON handling errors; -5 means the body is not JSON; -6 means the body is empty; -7 is an
	 * HTTP status or I/O failure.
	 */
	class WebConnectTask extends AsyncTask<Void, Integer, Integer> {
		// Thread member
		private EasyLoginServiceInfo m_ServiceInfo = null;
		private String m_strSiteInfoURL = null;
		private int m_nCheckMode = MODE_INPUT_CODE;
		
    	// return value
    	private int nResultCode = -1;
    	
		public WebConnectTask(String strSiteInfoURL, EasyLoginServiceInfo servInfo, int nCheckMode) {
			super();

			m_strSiteInfoURL = strSiteInfoURL;
			m_ServiceInfo = servInfo;
			m_nCheckMode = nCheckMode;
		}

		@Override
		protected void onPreExecute() {
			// The flag is set again here on the UI thread; WebConnect has already set it before
			// execute.
			super.onPreExecute();
			
			// 접속을 시작함을 알림
			m_bOnWebConnectTask = true;
		}
		
		@Override
		@SuppressLint("DefaultLocale")
		protected Integer doInBackground(Void... params) {
			URL URLConnector = null;
			URL RedirectConnector = null;
			HttpURLConnection HttpByConnector = null;
			int nHttpResultCode = 0;
			String m_strResultData = null;
			String m_strErrMsg = null;
			
			try {
				URLConnector = new URL(m_strSiteInfoURL);
				// Both branches end with the same HttpURLConnection reference; https only changes
				// the concrete type returned by openConnection.
				if (URLConnector.getProtocol().toLowerCase().equals("https")) {
					// https 연결임.
					HttpsURLConnection https = (HttpsURLConnection) URLConnector.openConnection();
					// Change object HttpsURLConnection to HttpURLConnection
					HttpByConnector = https;
				} else {
					// http 연결임.
					HttpByConnector = (HttpURLConnection) URLConnector.openConnection();
				}
				//set optional settings
				HttpByConnector.setConnectTimeout(5000);
				// Connect waits up to 5000 ms and read up to 10000 ms. A timeout throws and ends
				// in the outer catch with result -7.
				HttpByConnector.setReadTimeout(10000);
				
				//set basic method for POST
				HttpByConnector.setRequestMethod("POST");
				HttpByConnector.setDoInput(true);
				HttpByConnector.setDoOutput(true);

				//Define Request Parameters : set in external site
				OutputStream os = HttpByConnector.getOutputStream();
				// The body is the parameter map encoded by Utility.getURLQuery and written as
				// UTF-8. It has to be written before getResponseCode, which sends the request.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(Utility.getURLQuery(m_ServiceInfo.m_mapParams));
				writer.flush();
				writer.close();
				os.close();
				
				HttpByConnector.connect();
				
				nHttpResultCode = HttpByConnector.getResponseCode();
				boolean m_bIsRedirect = false;
				// Only 301, 302 and 303 count as redirects; any other non-200 status falls
				// straight to the -7 error below.
				if (nHttpResultCode != HttpURLConnection.HTTP_OK) {
					if (nHttpResultCode == HttpURLConnection.HTTP_MOVED_TEMP ||
							nHttpResultCode == HttpURLConnection.HTTP_MOVED_PERM ||
							nHttpResultCode == HttpURLConnection.HTTP_SEE_OTHER) {
						m_bIsRedirect = true;
					}
				}
				// Follows one redirect at most. The POST and the same parameters are sent again to
				// the Location URL. A missing Location header makes new URL throw, which gives
				// result -7.
				if (m_bIsRedirect) {
					// redirect 대상 URL을 얻음.
					String strRedirectUrl = HttpByConnector.getHeaderField("Location");
					RedirectConnector = new URL(strRedirectUrl);
					if (RedirectConnector.getProtocol().toLowerCase().equals("https")) {
						// https 연결임.
						HttpsURLConnection https = (HttpsURLConnection) RedirectConnector.openConnection();
					} else {
						// http 연결임.
						HttpURLConnection http = (HttpURLConnection) RedirectConnector.openConnection();
					}

					// choose a method for connect
					HttpByConnector.disconnect();
					// This is the connection actually used for the redirected request, and the one
					// closed in finally.
					HttpByConnector = (HttpURLConnection)RedirectConnector.openConnection();
					//set optional settings
					HttpByConnector.setConnectTimeout(5000);
					HttpByConnector.setReadTimeout(10000);
					
					//set basic method for POST
					HttpByConnector.setRequestMethod("POST");
					HttpByConnector.setDoInput(true);
					HttpByConnector.setDoOutput(true);

					//Define Request Parameters : set in external site
					OutputStream os2 = HttpByConnector.getOutputStream();
					BufferedWriter writer2 = new BufferedWriter(new OutputStreamWriter(os2, "UTF-8"));
					writer2.write(Utility.getURLQuery(m_ServiceInfo.m_mapParams));
					writer2.flush();
					writer2.close();
					os2.close();
					
					HttpByConnector.connect();
					
					nHttpResultCode = HttpByConnector.getResponseCode();
				}
				// A redirect that itself returns a non-200 status also lands here, for example a
				// second 302 gives "HTTP response error (302)".
				if (nHttpResultCode != HttpURLConnection.HTTP_OK) {
					nResultCode = -7;
					m_strErrMsg = String.format("HTTP response error (%d)", nHttpResultCode);
				}
				else {
					InputStream Returnvalue = new BufferedInputStream(HttpByConnector.getInputStream());
		            BufferedReader RetrievingReader = new BufferedReader(new InputStreamReader(Returnvalue, "utf-8"));
	                StringBuilder org_builder = new StringBuilder();
	                String line;
	                while ((line = RetrievingReader.readLine()) != null)
	                {
	                    // Each line gets a trailing newline, so any body with at least one line is
	                    // non-empty.
	                    org_builder.append(line + "\n");
	                }
	                RetrievingReader.close();
	                
	                m_strResultData = org_builder.toString();
	                
	                if ((m_strResultData != null) && !m_strResultData.isEmpty()) {
	                	JSONObject json = null;
	            		try {
	            			json = new JSONObject(m_strResultData);
	            		}
	            		catch (Exception ex) {
	            			ex.printStackTrace();
	            			json = null;
	            		}
	            		
	            		if (json != null) {
	            			// ResultCode 필드를 직접 접근하여 빠른 에러처리를 수행할 수 있도록 함.
	            			try {
	            				// A missing key or text that is not an integer throws and sets -1.
	            				// An empty string leaves nResultCode at its starting -1.
	            				String strResultCode = json.getString("ResultCode");
		            			if (strResultCode != null) {
		            				if (!strResultCode.isEmpty()) {
		            					nResultCode = Integer.parseInt(strResultCode);
		            				}
		            			}
		            		}
		            		catch (Exception ex) {
		            			ex.printStackTrace();
		            			nResultCode = -1;
		            		}
	            			
	            			// Default message; on the success path it is replaced only by the -2
	            			// checks below.
	            			m_strErrMsg = "Unknown error";
	            			try {
	            			if (nResultCode == 0) {
	            				JSONObject OEMButton = null;
	            				// The title is reset first, so a reply without ButtonCaption or
	            				// DEFAULT leaves it empty and fails the -2 check.
	            				m_ServiceInfo.m_strTitleDEF = "";
	            				try {
	                				OEMButton = json.getJSONObject("ButtonCaption");
		            			}
		            			catch (Exception ex) {
		            			}
	            				
		            			// Each language caption is read separately. A missing key clears
		            			// only that language and does not stop the others.
		            			if (OEMButton != null) {
			            			try {
			                			String strStringTable = OEMButton.getString("DEFAULT");
				            			if (strStringTable != null) {
					            			if (!strStringTable.isEmpty()) {
					            				m_ServiceInfo.m_strTitleDEF = strStringTable;
					            			}
					            			else {
					            				m_ServiceInfo.m_strTitleDEF = "";
					            			}
				            			}
				            		}
				            		catch (Exception ex) {
				            			ex.printStackTrace();
				            			m_ServiceInfo.m_strTitleDEF = "";
				            		}
			            			
			                		try {
			                			String strStringTable = OEMButton.getString("KOR");
				            			if (strStringTable != null) {
					            			if (!strStringTable.isEmpty()) {
					            				m_ServiceInfo.m_strTitleKOR = strStringTable;
					            			}
					            			else {
					            				m_ServiceInfo.m_strTitleKOR = "";
					            			}
				            			}
				            		}
				            		catch (Exception ex) {
				            			ex.printStackTrace();
				            			m_ServiceInfo.m_strTitleKOR = "";
				            		}
			                		
			                		try {
			                			String strStringTable = OEMButton.getString("ENG");
				            			if (strStringTable != null) {
					            			if (!strStringTable.isEmpty()) {
					            				m_ServiceInfo.m_strTitleENG = strStringTable;
					            			}
					            			else {
					            				m_ServiceInfo.m_strTitleENG = "";
					            			}
				            			}
				            		}
				            		catch (Exception ex) {
				            			ex.printStackTrace();
				            			m_ServiceInfo.m_strTitleENG = "";
				            		}
				            		
			                		try {
			                			String strStringTable = OEMButton.getString("JPN");
				            			if (strStringTable != null) {
					            			if (!strStringTable.isEmpty()) {
					            				m_ServiceInfo.m_strTitleJPN = strStringTable;
					            			}
					            			else {
					            				m_ServiceInfo.m_strTitleJPN = "";
					            			}
				            			}
				            		}
				            		catch (Exception ex) {
				            			ex.printStackTrace();
				            			m_ServiceInfo.m_strTitleJPN = "";
				            		}
				            		
			                		try {
			                			String strStringTable = OEMButton.getString("CHN");
				            			if (strStringTable != null) {
					            			if (!strStringTable.isEmpty()) {
					            				m_ServiceInfo.m_strTitleCHN = strStringTable;
					            			}
					            			else {
					            				m_ServiceInfo.m_strTitleCHN = "";
					            			}
				            			}
				            		}
				            		catch (Exception ex) {
				            			ex.printStackTrace();
				            			m_ServiceInfo.m_strTitleCHN = "";
				            		}
				            		
			                		try {
			                			String strStringTable = OEMButton.getString("TWN");
				            			if (strStringTable != null) {
					            			if (!strStringTable.isEmpty()) {
					            				m_ServiceInfo.m_strTitleTWN = strStringTable;
					            			}
					            			else {
					            				m_ServiceInfo.m_strTitleTWN = "";
					            			}
				            			}
				            		}
				            		catch (Exception ex) {
				            			ex.printStackTrace();
				            			m_ServiceInfo.m_strTitleTWN = "";
				            		}
				            		
			                		try {
			                			String strStringTable = OEMButton.getString("THA");
				            			if (strStringTable != null) {
					            			if (!strStringTable.isEmpty()) {
					            				m_ServiceInfo.m_strTitleTHA = strStringTable;
					            			}
					            			else {
					            				m_ServiceInfo.m_strTitleTHA = "";
					            			}
				            			}
				            		}
				            		catch (Exception ex) {
				            			ex.printStackTrace();
				            			m_ServiceInfo.m_strTitleTHA = "";
				            		}
				            		
			                		try {
			                			String strStringTable = OEMButton.getString("VNM");
				            			if (strStringTable != null) {
					            			if (!strStringTable.isEmpty()) {
					            				m_ServiceInfo.m_strTitleVNM = strStringTable;
					            			}
					            			else {
					            				m_ServiceInfo.m_strTitleVNM = "";
					            			}
				            			}
				            		}
				            		catch (Exception ex) {
				            			ex.printStackTrace();
				            			m_ServiceInfo.m_strTitleVNM = "";
				            		}
		            			}
		            		
			            		try {
			            			// The server's ServiceDomain replaces the domain taken from
			            			// the user's input; a missing or empty value clears it and
			            			// triggers -2.
			            			String strServiceDomain = json.getString("ServiceDomain");
			            			if (strServiceDomain != null) {
				            			if (!strServiceDomain.isEmpty()) {
				            				m_ServiceInfo.m_strServiceDomain = strServiceDomain;
				            			}
				            			else {
				            				m_ServiceInfo.m_strServiceDomain = "";
				            			}
			            			}
			            		}
			            		catch (Exception ex) {
			            			ex.printStackTrace();
			            			m_ServiceInfo.m_strServiceDomain = "";
			            		}
			            		
			            		try {
			            			// The three colours fall back to fixed defaults when missing
			            			// or empty instead of failing the request.
			            			String strButtonTextColor = json.getString("ButtonTextColor");
			            			if (strButtonTextColor != null) {
				            			if (!strButtonTextColor.isEmpty()) {
				            				m_ServiceInfo.m_strTextColor = strButtonTextColor;
				            			}
				            			else {
				            				m_ServiceInfo.m_strTextColor = "#FFFFFF";
				            			}
			            			}
			            		}
			            		catch (Exception ex) {
			            			ex.printStackTrace();
			            			m_ServiceInfo.m_strTextColor = "#FFFFFF";
			            		}
			            			
			            		try {
			            			String strButtonBackColor = json.getString("ButtonBackColor");
			            			if (strButtonBackColor != null) {
				            			if (!strButtonBackColor.isEmpty()) {
				            				m_ServiceInfo.m_strBackColor = strButtonBackColor;
				            			}
				            			else {
				            				m_ServiceInfo.m_strBackColor = "#FF6D00";
				            			}
			            			}
			            		}
			            		catch (Exception ex) {
			            			ex.printStackTrace();
			            			m_ServiceInfo.m_strBackColor = "#FF6D00";
			            		}
			            			
			            		try {
			            			String strButtonOverColor = json.getString("ButtonOverColor");
			            			if (strButtonOverColor != null) {
				            			if (!strButtonOverColor.isEmpty()) {
				            				m_ServiceInfo.m_strOverColor = strButtonOverColor;
				            			}
				            			else {
				            				m_ServiceInfo.m_strOverColor = "#FF6D00";
				            			}
			            			}
			            		}
			            		catch (Exception ex) {
			            			ex.printStackTrace();
			            			m_ServiceInfo.m_strOverColor = "#FF6D00";
			            		}

			            		// Both checks run, so when title and domain are both empty the
			            		// ServiceDomain message is the one reported.
			            		if (m_ServiceInfo.m_strTitleDEF.isEmpty()) {
			            			nResultCode = -2;
			            			m_strErrMsg = String.format("%s [Title]", Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_connect_info_error));
			            		}
			            		if (m_ServiceInfo.m_strServiceDomain.isEmpty()) {
			            			nResultCode = -2;
			            			m_strErrMsg = String.format("%s [ServiceDomain]", Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_connect_info_error));
			            		}
	            			}
	            			else {
	            				// 요청한 실행 결과가 에러일 경우에 모든 필드를 실행 결과 리스트에 추가함.
		            			// ErrorMsg field
		            			// 다른 필드도 많지만 여기서는 별다른 처리 없이 에러메시지만 표시함.
	            				
	                            // Create a new Iterator for the object.
	                    		try {
		                            // On a non-zero code, every top-level key with a non-empty
		                            // string value is copied into m_mapResult, which WebConnect
		                            // cleared before the request. ErrorMsg from that map becomes
		                            // the message shown to the user.
		                            Iterator iteratorObj = json.keys();
		                            while(iteratorObj.hasNext()){
		                                String jsonChildObjKey = (String)iteratorObj.next();
		                                String jsonChildObjValue = json.getString(jsonChildObjKey);
		                                if ((jsonChildObjValue != null) && !jsonChildObjValue.isEmpty()) {
		                                	m_ServiceInfo.m_mapResult.put(jsonChildObjKey, jsonChildObjValue);
		                             	}
		                            }
		                            
		                            String m_strErrorMsg = m_ServiceInfo.m_mapResult.get("ErrorMsg");
			            			if (m_strErrorMsg != null) {
				            			if (!m_strErrorMsg.isEmpty()) {
				            				m_strErrMsg = m_strErrorMsg;
				            			}
			            			}
	                    		}
	                    		catch (Exception ex) {
	            	    			ex.printStackTrace();
	            	    			// Reached if reading keys or values throws, for example when
	            	    			// org.json cannot return a key as a string.
	            	    			nResultCode = -3;
	            	    			m_strErrMsg = String.format("JSON parsing error (%d)", -3);
	                    		}
	            			}
	            			}
	            			catch (Exception ex) {
	            				ex.printStackTrace();
	            				// Catches anything thrown while filling the service info that the
	            				// inner per-field handlers did not.
	            				nResultCode = -4;
	            				m_strErrMsg = String.format("JSON exception occured (%d)", -4);
	            			}
	            		}
	            		else {
	            			// The body was read but is not a JSON object, for example an HTML
	            			// error page returned with status 200.
	            			nResultCode = -5;
	            			m_strErrMsg = String.format("JSON parsing error (%d)", nResultCode);
	            		}
	                }
	                else {
	                	// The extra argument does not appear in the text, which has no format
	                	// placeholder.
	                	nResultCode = -6;
	                	m_strErrMsg = String.format("HTTP response data is not valid", nHttpResultCode);
	                }
				}
				
				// 서버와의 접속을 해제한다.
				HttpByConnector.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				// Covers connection, write and read failures. The same code is used for a non-200
				// status.
				nResultCode = -7;
				m_strErrMsg = String.format("HTTP Exception occured (%d)", -7);
			} finally {
				// Disconnect runs on every path; a second call after the normal disconnect above
				// has no further effect on the finished connection.
				if (HttpByConnector != null) {
					HttpByConnector.disconnect();
				}
			}
			
			// 메인 핸들러로 Task 결과를 전송함.
			Message msg = m_hWebConnectResult.obtainMessage();
			// The message always carries the service info, so the result handler's non-null branch
			// runs for every outcome, including failures.
			if (msg != null) {
				msg.what = 0;
				msg.obj = m_ServiceInfo;
				msg.arg1 = m_nCheckMode;
				msg.arg2 = nResultCode;
				if ((m_strErrMsg != null) && !m_strErrMsg.isEmpty()) {
					Bundle data = new Bundle();
					data.putString("error_message", m_strErrMsg);
					msg.setData(data);
				}
				m_hWebConnectResult.sendMessage(msg);
			}
			
			// The return value is not used; onPostExecute only calls super.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Starts a request only if none is running. The flag is set here, before execute, so two quick
	 * submits cannot both start a task. Returns false when one is in flight, and onActionSend then
	 * leaves the button as it is.
	 */
	private boolean WebConnect(String strUrl, EasyLoginServiceInfo servInfo, int nCheckMode) {
		if (servInfo != null) {
			// 진행 중인 접속이 없을 때만 시작함.
			if (!m_bOnWebConnectTask) {
				m_bOnWebConnectTask = true;
				// Result fields from an earlier error reply are cleared so the error path sees
				// only this reply's keys.
				servInfo.m_mapResult.clear();
				new WebConnectTask(strUrl, servInfo, nCheckMode).execute();
				return true;
			}
		}
		return false;
	}
}
