/*
 * Full-screen web login dialog. OpenDialog builds and shows a WebView dialog once; it does nothing
 * while a dialog already exists. WebViewClientImpl watches navigation for a URL carrying both
 * VOServerIP and VOServerPort. It puts that URL into the main activity's intent, parses it through
 * Global.g_pStartupParam, checks the APK version and tells g_pVOMain to start the client. On a
 * version or parse failure it shows an error and closes. CloseDialog tears down the WebView,
 * progress bar and dialog. The close button, the back key and the failure paths also clear
 * Global.g_pVideoOfficeWebLogin after closing.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.SmoothProgressBar;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videoschool.standard.R;

/*******************************************************************************
 * @short 웹뷰 로그인 API
 *******************************************************************************/

public class VideoOfficeWebLogin{
	private Dialog m_PopupDialog = null;
	private View m_PopupWindowView = null;
	/**
	 * Supplies the Context for the inflater and the Dialog.
	 */
	private View m_ParentView = null;
	private TextView m_TitleText = null;
	private ImageView m_CloseButton = null;
	private SmoothProgressBar m_ProgressBar = null;
	private WebView m_WebView = null;
	/**
	 * True from show() until CloseDialog dismisses the dialog.
	 */
	private boolean m_bIsOpen = false;

	/**
	 * Constructor
	 */
	public VideoOfficeWebLogin( View rootview){
		m_ParentView = rootview;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void OpenDialog( String nTitle, String nURL ) {

		// Building happens only when no dialog exists; a second call while open ignores the new
		// title and URL.
		if( m_PopupDialog == null ){
			LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			m_PopupWindowView = inflater.inflate(R.layout.dialog_web_login, null, false );
			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(nTitle);

			m_ProgressBar = (SmoothProgressBar)m_PopupWindowView.findViewById(R.id.progressbar);
			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CloseDialog();
					Global.g_pVideoOfficeWebLogin = null;
				}
			});


			m_WebView = (WebView)m_PopupWindowView.findViewById(R.id.webview);
			if( m_WebView!=null ){

				// A null URL leaves the WebView blank.
				if( nURL != null )
					m_WebView.loadUrl(nURL);

				m_WebView.setWebViewClient( new VideoOfficeWebLogin.WebViewClientImpl() );
				m_WebView.setWebChromeClient( new VideoOfficeWebLogin.WebChromeClientImpl() );


				WebSettings st = m_WebView.getSettings();


				st.setJavaScriptEnabled(true);
				st.setJavaScriptCanOpenWindowsAutomatically(true);

				st.setBuiltInZoomControls(true); //줌 지원
				st.setDisplayZoomControls(false); //줌 컨트롤 컨트롤 표시 안함
				st.setSupportMultipleWindows(false); // 새창 띄우기 불필요
				st.setSupportZoom(true);
				st.setBlockNetworkImage(false);
				st.setLoadsImagesAutomatically(true);
				st.setUseWideViewPort(true);
				st.setLoadWithOverviewMode(true);

				// LOAD_NO_CACHE makes every page load come from the network.
				st.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}



			m_PopupDialog = new Dialog( m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);

			// 다이어 로그를 전체화면으로
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
					, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_PopupDialog.getWindow().setLayout(-1,-1);

			// Not cancelable, so the back key and outside touches do not dismiss it; back is
			// handled by the key listener below.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();

			m_bIsOpen = true;

			// 취소 이벤트 리스너 등록
			m_PopupDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

			// 키 이벤트 리스너 등록
			m_PopupDialog.setOnKeyListener( new DialogInterface.OnKeyListener(){
				// Volume keys go to the audio device manager only on ACTION_DOWN, but both down
				// and up return true, so the dialog's default volume handling never runs.
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if( keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP ){
						if( Global.g_pAudioDeviceManager!=null ){
							if( event.getAction() == KeyEvent.ACTION_DOWN ){
								Global.g_pAudioDeviceManager.onKeyVolume( keyCode, event);
							}
						}
						return true;
					}
					else if( event.getAction() == KeyEvent.ACTION_DOWN ){
						// 백키: 이전 페이지로 이동하거나 창을 닫는다.
						if( keyCode==KeyEvent.KEYCODE_BACK ){

							// Back steps through web history first; the dialog closes only when
							// there is no page to go back to.
							if(m_WebView!=null && m_WebView.canGoBack()){
									m_WebView.goBack();
							}else {
								CloseDialog();
								//자기 자신은 즉시 클리어 함.
								Global.g_pVideoOfficeWebLogin = null;
							}
						}
					}

					return false;
				}
			});

			// Sets the audio stream that this dialog's window tracks for volume.
			m_PopupDialog.setVolumeControlStream( Global.g_nOutputStreamType );
		}
	}


	public void CloseDialog(){

		// Each step checks for null, so calling CloseDialog again does nothing. The progress bar
		// is nulled so later page callbacks skip it. The WebView is destroyed only after the
		// dialog is dismissed.
		if (m_WebView!=null) {
			m_WebView.setWebChromeClient(null);
			m_WebView.stopLoading();
		}

		if (m_ProgressBar != null) {
			m_ProgressBar.progressiveStop();
			m_ProgressBar = null;
		}

		if( m_PopupDialog != null ){
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}

		if (m_WebView != null) {
			m_WebView.destroy();
			m_WebView = null;
		}
	}

	public boolean IsOpen(){
		return m_bIsOpen;
	}

	private class WebViewClientImpl extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView v, String url) {
			if( url != null ){

				if ( url.startsWith("intent://")) {
					 try {
						 Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
						 String scheme = intent.getDataString();
						 if( scheme != null )
						 	url = scheme;

					 } catch(Exception e){
						e.printStackTrace();
					 }
				}
				// The URL is written into the main activity's intent because Parse(false) reads
				// its parameters from there.
				if (url.contains("VOServerIP") && url.contains("VOServerPort") && Global.g_pStartupParam !=null) {

					Global.getMainActivity().getIntent().setData(Uri.parse(url));

					if( Global.g_pStartupParam.Parse(false) ){
						if (Global.g_strAPKVersion != null
								&& Global.g_pStartupParam.apkVersion != null) {
							// A negative compareVersions result means the installed version is
							// lower than the apkVersion parameter.
							if (Utility.compareVersions(Global.g_strAPKVersion, Global.g_pStartupParam.apkVersion) < 0)
							{
								//버전이 구 버전임.
								Global.getMainActivity().showNoticeHandler(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_not_match_version), false);
								CloseDialog();
								Global.g_pVideoOfficeWebLogin = null;
								return false;
							}
						}

						// Message 0 asks the main activity's handler to start the client with the
						// parsed parameters.
						Global.g_pVOMain.m_hStartClient.sendEmptyMessage(0);
					} else {
						// 잘못된 URL 파라미터 전달에 대한 오류 메시지 출력
						Global.getMainActivity().showNoticeHandler(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_invalid_web_parameters_title) + Global.g_pStartupParam.getParamsError(), false);
						CloseDialog();
						Global.g_pVideoOfficeWebLogin = null;

						return false;
					}

					// Returning true stops the WebView from loading the login URL itself.
					return true;
				}

			}
			return super.shouldOverrideUrlLoading( v, url );

		}

		/**
		 * Load errors are ignored; the dialog stays open on the failed page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if( m_ProgressBar != null ){
				m_ProgressBar.setVisibility(View.VISIBLE);
				m_ProgressBar.progressiveStart();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Writes the session cookies to persistent storage after each page finishes.
			CookieSyncManager.getInstance().sync();
			if( m_ProgressBar != null ){
				m_ProgressBar.progressiveStop();
				m_ProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class  WebChromeClientImpl extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	
}
