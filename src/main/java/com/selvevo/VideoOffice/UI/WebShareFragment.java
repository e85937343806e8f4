package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

/**
 * Web share mode (view state WEBMAX/WEBMIN): shows the page the presenter shares. VONetManager
 * keeps the latest shared address (SIA) in m_strURL and sends message 0 to m_hURLChange, which
 * loads it. Shared addresses are taken only once this view exists (Global.g_bSupportWebShare).
 */
public class WebShareFragment extends BaseFragment implements View.OnTouchListener {

	public static String m_strURL = null;

	private WebView m_WebView = null;

	public WebShareFragment() {
	}

	/**
	 * Message 0: load m_strURL.
	 */
	public Handler m_hURLChange = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				LoadSharedURL();
			}
			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Global.g_bSupportWebShare = true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.websharefragment_main, container, false);

		m_WebView = (WebView)rootView.findViewById(R.id.websharefragment_webview);
		// Links open inside the view, not in a browser.
		m_WebView.setWebViewClient(new WebViewClient());
		WebSettings settings = m_WebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		m_WebView.setOnTouchListener(this);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// An address shared before this view existed.
		LoadSharedURL();
	}

	@Override
	public void onDestroyView() {
		m_hURLChange.removeMessages(0);
		if (m_WebView != null) {
			m_WebView.stopLoading();
			m_WebView.destroy();
			m_WebView = null;
		}
		super.onDestroyView();
	}

	private void LoadSharedURL() {
		String strURL = m_strURL;
		if (m_WebView != null && strURL != null && !strURL.isEmpty()) {
			m_WebView.loadUrl(strURL);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen()) {
			Global.g_pSettingsMenu.CloseDialog();
		}

		// While the desktop share sidebar is open, touches do not bring up the bars.
		if (Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen()) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Global.g_pVOMain != null) {
				Global.g_pVOMain.ShowLeftbar();
			}
			ShowBottomToolbar(null);
		}

		// The page still gets the touch (scrolling, zoom, links).
		return false;
	}
}
