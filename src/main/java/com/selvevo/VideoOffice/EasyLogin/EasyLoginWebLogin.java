/*
 * Shows a full-screen dialog with a WebView that loads a service's login site and checks each
 * navigation for a URL carrying VOServerIP and VOServerPort. When one appears, it becomes the main
 * activity's intent data and is parsed as startup parameters. If parsing succeeds and the version
 * check passes or is skipped, the URL is stored in the selected service entry and handed to the
 * listener as mode 12; otherwise an error notice is shown and the dialog closes. A page that opens
 * a new window gets a nested instance, bound through the WebViewTransport message. A handler hides
 * the progress bar if a page has not finished within five seconds.
 */
package com.selvevo.VideoOffice.EasyLogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.m4ntis.blinkingloader.BlinkingLoader;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class EasyLoginWebLogin 
{
	// Receives mode 12 with the selected service when a login URL is accepted; it is passed on to
	// any nested popup.
	private EasyLoginInputDialog.OnModeChangeListener m_Listener = null;
	
	// Nested instance created by onCreateWindow; CloseDialog closes it along with this one.
	private EasyLoginWebLogin m_PopUpLoginDialog = null;
	private Dialog m_PopupDialog 			= null;
	private ImageView m_BackButton 			=  null;
	private ImageView m_RefreshButton 		=  null;
	private TextView m_TitleText			=  null;
	private EasyLoginServiceInfo m_SelServiceInfo = null;	
	private String m_strChannelName 		= null;
	private String m_strSiteURL 			= null;
	private View m_PopupWindowView			= null;
	private View m_ParentView 				= null;
	private ProgressBar m_ProgressBar		= null;
	private BlinkingLoader m_BlinkingLoader = null;
	private WebView m_WebView 				= null;
	// Set true right after the dialog is shown and false when CloseDialog dismisses it.
	private boolean m_bIsOpen				= false;
	// Message 0 is posted 5 s after a page starts. If onPageFinished has not removed it by then,
	// this hides the progress bar so it does not stay visible.
	private Handler m_hPageFinishTimeout	= new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(m_ProgressBar != null)
				m_ProgressBar.setVisibility(View.INVISIBLE);
			
			return true;
		}
	});	

	public EasyLoginWebLogin(View _ParentView, EasyLoginInputDialog.OnModeChangeListener _Listener)
	{
		m_ParentView = _ParentView;
		m_Listener = _Listener;
	}
	
	// Returns true when the URL was handled here, so the WebView does not navigate to it; false
	// leaves loading to the default handling.
	private boolean processUrlLoading(WebView _view, String _url)
	{		
		if(StartupParam.m_bDebugMode && _url != null)
		{
			VOALogger.error("processUrlLoading", "", String.format("url: %s", _url));
		}
		
		if(_url != null && _url.startsWith("intent://"))
		{
			try 
			{
				Intent intent = Intent.parseUri(_url, Intent.URI_INTENT_SCHEME);
				String strData = intent.getDataString();
				
				if(strData != null)
				{
					_url = strData;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		// Only substrings are checked here; Parse(false) decides whether the parameters are valid.
		if(_url != null && _url.contains("VOServerIP") && _url.contains("VOServerPort") && Global.g_pStartupParam != null)
		{
			Global.g_bRegisterEasyLoginService = false;
			// The URL is set as the main activity's intent data before Parse(false) runs.
			Global.getMainActivity().getIntent().setData(Uri.parse(_url));
			
			if(Global.g_pStartupParam.Parse(false)==true)
			{
				if(Global.g_strAPKVersion!=null && Global.g_pStartupParam.apkVersion!=null)
				{
					// Accepts when compareVersions returns zero or more; a negative result shows
					// the version-mismatch notice and falls through to CloseDialog.
					if(Utility.compareVersions(Global.g_strAPKVersion, Global.g_pStartupParam.apkVersion)>=0)
					{
						if(m_SelServiceInfo != null)
						{
							m_SelServiceInfo.m_strParameter = _url;
						}
						
						if(m_Listener != null)
						{
							m_Listener.onSetModeChange((byte) 12, m_SelServiceInfo);
						}
						
						return true;
					}
					else
						EasyLoginActivity.getInstance().showNoticeHandler(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_not_match_version), false);
				}
				else
				{
					// When either version string is null, the version check is skipped and the URL
					// is accepted as is.
					if(m_SelServiceInfo != null)
					{
						m_SelServiceInfo.m_strParameter = _url;
					}
					
					if(m_Listener != null)
					{
						m_Listener.onSetModeChange((byte) 12, m_SelServiceInfo);
					}
					
					return true;
				}
			}
			else
			{
				EasyLoginActivity.getInstance().showNoticeHandler(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_invalid_web_parameters_title) + Global.g_pStartupParam.getParamsError(), false);
			}
			
			// Reached after a version mismatch or a parse failure. The dialog closes but true is
			// still returned, so the page does not load the URL.
			CloseDialog();

			return true;
		}
		
		return false;
	}
	
	// Tears down in order: pending timeout, progress bar, nested popup, WebView, dialog. Each step
	// is null-guarded, so repeated calls are harmless. The nested popup is only closed and cleared
	// if it reports itself open.
	public void CloseDialog()
	{	
		if(m_hPageFinishTimeout.hasMessages(0))
			m_hPageFinishTimeout.removeMessages(0);
		
		if(m_ProgressBar != null)
			m_ProgressBar.setVisibility(View.INVISIBLE);
		
		if(m_PopUpLoginDialog != null)
		{
			if(m_PopUpLoginDialog.IsOpen() == true)
			{
				m_PopUpLoginDialog.CloseDialog();
				m_PopUpLoginDialog = null;
			}
		}
		
		try
		{
			if(m_WebView != null)
			{
				// Clearing the chrome client first stops callbacks such as onCloseWindow or
				// onCreateWindow from reaching this instance while it is torn down.
				m_WebView.setWebChromeClient(null);
				m_WebView.stopLoading();
				// The WebView is detached from its parent before destroy, as Android expects for a
				// WebView that is still attached.
				if(m_WebView.getParent() instanceof ViewGroup)
					((ViewGroup)m_WebView.getParent()).removeView(m_WebView);
				m_WebView.destroy();
				m_WebView = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// m_bIsOpen is reset only when a dialog existed to dismiss.
		if(m_PopupDialog != null)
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
	
	// Builds the dialog only when none exists; a later call just replaces the stored channel, URL
	// and service. A non-null resultMsg marks a nested popup window: its content comes through the
	// transport, and the back key closes it instead of reloading.
	@SuppressLint("SetJavaScriptEnabled")
	public void OpenDialog(final String _strChannelName, final String _strSiteURL, EasyLoginServiceInfo _SelServiceInfo, final Message resultMsg)
	{
		m_strChannelName = _strChannelName;
		m_strSiteURL = _strSiteURL;
		m_SelServiceInfo = _SelServiceInfo;
		
		if(m_PopupDialog == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflater.inflate(R.layout.dialog_easy_web_login, null, false);
			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.text_title);
			if(m_strChannelName != null)
				m_TitleText.setText(m_strChannelName);
			
			m_BackButton = (ImageView)m_PopupWindowView.findViewById(R.id.btn_back);
			m_BackButton.setOnClickListener(new View.OnClickListener()
			{
				@Override 
				public void onClick(View v) 
				{
					CloseDialog();
				}
			});
								
			m_RefreshButton = (ImageView)m_PopupWindowView.findViewById(R.id.btn_refresh);
			m_RefreshButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						if(m_WebView != null)
						{
							m_WebView.reload();
						}
					}
					catch(Exception e)
					{
						
					}
				}
			});
			
			m_ProgressBar = (ProgressBar)m_PopupWindowView.findViewById(R.id.progressbar);
	       	m_ProgressBar.setMax(100);

	        m_BlinkingLoader = (BlinkingLoader) m_PopupWindowView.findViewById(R.id.blinking_loader);
	        
	        m_WebView = (WebView)m_PopupWindowView.findViewById(R.id.webview);
	       	if(m_WebView != null)
	       	{
	       		if(m_strSiteURL != null)
	       			m_WebView.loadUrl(m_strSiteURL);
	        	
	        	m_WebView.setWebViewClient(new	WebViewClientImpl());
	        	m_WebView.setWebChromeClient(new  WebChromeClientImpl());
	        	
	        	WebSettings set = m_WebView.getSettings(); 
	        	set.setJavaScriptEnabled(true);
	        	set.setJavaScriptCanOpenWindowsAutomatically(true);
	        	set.setBuiltInZoomControls(true);
	        	set.setDisplayZoomControls(false);
		        set.setSupportMultipleWindows(true);
	        	set.setSupportZoom(true);
	        	set.setBlockNetworkImage(false);
	    		set.setLoadsImagesAutomatically(true);
	    		set.setUseWideViewPort(true);
	    		set.setLoadWithOverviewMode(true);
	    		// LOAD_NO_CACHE makes every load fetch from the network rather than reuse cached
	    		// pages.
	    		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
	       	}
	       							
	        m_PopupDialog = new Dialog(m_ParentView.getContext());
	        m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        m_PopupDialog.setContentView(m_PopupWindowView);
	        m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	        m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	        // Not cancelable, so the back key never dismisses it directly; the key listener below
	        // decides what back does.
	        m_PopupDialog.setCancelable(false);
	        m_PopupDialog.show();
	        
	        m_bIsOpen = true;
	        
	        m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	        {
	            @Override 
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	            {
	                // In the top-level dialog, back reloads the start URL. In a popup it closes
	                // the dialog. Returning false does not dismiss, because the dialog is not
	                // cancelable.
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) 
	                {
	                	if(resultMsg == null)
	                	{
	                		if(m_WebView != null && m_strSiteURL != null)
		                	{
	                			m_WebView.loadUrl(m_strSiteURL);
	                		}
	                	}
	                	else
	                	{
	                		CloseDialog();
	                	}
	                }
	                
	                return false;
	            }
	        });
	        
	        if(resultMsg != null)
	        {
	        	// resultMsg.obj carries the transport from the opener's onCreateWindow. Attaching
	        	// this WebView and sending the message makes the new window's content load here.
	        	WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(m_WebView);
                resultMsg.sendToTarget();
	        }
		}
	}
	
	private class WebChromeClientImpl extends WebChromeClient	
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			return super.onJsAlert(view, url, message, result);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			if(m_ProgressBar != null)
				m_ProgressBar.setProgress(newProgress);
			
			super.onProgressChanged(view, newProgress);
		}		
		
		@Override
        public void onCloseWindow(android.webkit.WebView window)
		{
			// A page calling window.close() closes this dialog.
			CloseDialog();
		}
		
		@Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
		{
			m_PopUpLoginDialog = new EasyLoginWebLogin(m_ParentView, m_Listener);
			// The "*" suffix marks the popup title. The URL is null because the opener supplies
			// the content, and returning true tells the WebView that a window is being created.
			m_PopUpLoginDialog.OpenDialog(m_strChannelName + "*", null, m_SelServiceInfo, resultMsg);
			
			return true;
		}
	}

	private class WebViewClientImpl extends WebViewClient	
	{
		@Override 
		public void onPageFinished(WebView view, String url) 
		{
			// Before API 21, cookies are persisted through CookieSyncManager; from 21 on,
			// CookieManager.flush writes them to storage.
			if(Build.VERSION.SDK_INT < 21)
			{
				CookieSyncManager.getInstance().sync();
			}	
			else
			{	
				CookieManager.getInstance().flush();
			}	
			
			if(m_hPageFinishTimeout.hasMessages(0))
				m_hPageFinishTimeout.removeMessages(0);
			
			if(m_ProgressBar != null)
				m_ProgressBar.setVisibility(View.INVISIBLE);
		}
		
		@Override 
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			// The blinking loader is stopped and hidden 1 s after a page starts; later page starts
			// post again, and the null check keeps that harmless.
			if(m_BlinkingLoader != null)
			{
				// delay in 1 second
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if(m_BlinkingLoader != null)
						{
							m_BlinkingLoader.stoptBlinking();
			            	m_BlinkingLoader.setVisibility(View.GONE);
						}
					}
				}, 1000);
			}
			
			if(m_ProgressBar != null)
			{
				m_ProgressBar.setVisibility(View.VISIBLE);				
				m_ProgressBar.setProgress(0);
				
				if(m_hPageFinishTimeout.hasMessages(0))
					m_hPageFinishTimeout.removeMessages(0);
				
				// Restarts the timeout: a page started at t=0 that never finishes has its bar
				// hidden at t=5 s.
				m_hPageFinishTimeout.sendEmptyMessageDelayed(0, 5000);
			}
		}
				
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			// In debug mode, every resource request URL is logged.
			if(StartupParam.m_bDebugMode && url != null)
			{
				VOALogger.error("shouldInterceptRequest", "", String.format("url: %s", url));
			}
			
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String _url)
		{
			// URLs consumed by processUrlLoading stop here; all others go to the default
			// WebViewClient handling.
			if(processUrlLoading(view, _url) == true)
				return true;
			
			return super.shouldOverrideUrlLoading(view, _url);
		}
	}	
}
