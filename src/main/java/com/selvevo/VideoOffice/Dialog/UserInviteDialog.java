/*
 * Shows a full-screen dialog holding a WebView that loads an invite page. The constructor builds
 * the page URL once from the global startup parameters: the invite base URL, an optional language
 * code, the room ID, and the web ID, which is Base64-encoded and then URL-encoded. OpenDialog
 * inflates the layout, configures the WebView, shows the dialog and schedules the page load 500 ms
 * later on m_hLoadInvite. The WebView clients drive the progress bar, and a 5-second message on
 * m_hPageFinishTimeout hides the bar if the page never reports that it finished. CloseDialog
 * cancels both handlers, dismisses the dialog and destroys the WebView, so a later OpenDialog
 * builds everything again.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

import java.net.URLEncoder;

public class UserInviteDialog extends DialogBase {

    private ImageButton m_BackButton = null;
	private Dialog m_PopupDialog = null;
	private ViewGroup m_ParentView = null;
    private ProgressBar m_ProgressBar = null;
    private WebView m_WebView = null;
    /**
     * Built once in the constructor and stays null when no invite URL is set or encoding throws;
     * loadInviteUrl then does nothing and the WebView stays blank.
     */
    private String m_strURL = null;
    /**
     * Set true after show() and cleared only when CloseDialog dismisses an existing dialog, so it
     * tracks whether m_PopupDialog is non-null.
     */
    private boolean m_bIsOpen = false;
    // Runs the delayed page load after the dialog is shown
    private Handler m_hLoadInvite = new Handler();
    // Hides the progress bar if the page does not report completion in time
    private Handler m_hPageFinishTimeout = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message on this handler hides the bar; returning true marks it handled.
            if( m_ProgressBar != null )
                m_ProgressBar.setVisibility(View.INVISIBLE);
            return true;
        }
    });

	public UserInviteDialog(ViewGroup parentView) {
		m_ParentView = parentView;

        // Without an invite URL, m_strURL stays null.
        if( Global.g_pStartupParam.inviteUrl != null ) {
            try {
                String strLangId = null;
                if( Global.g_pStartupParam.langID != null ) {

                    // Only the codes 1 to 5, 7 and 9 map to a three-letter code. Any other langID,
                    // or a null one, leaves strLangId null, and the Use_Language parameter is left
                    // out of the URL.
                    if( Global.g_pStartupParam.langID.equals("1") )
                        strLangId = "KOR";
                    else if( Global.g_pStartupParam.langID.equals("2") )
                        strLangId = "ENG";
                    else if( Global.g_pStartupParam.langID.equals("3") )
                        strLangId = "JPN";
                    else if( Global.g_pStartupParam.langID.equals("4") )
                        strLangId = "CHN";
                    else if( Global.g_pStartupParam.langID.equals("5") )
                        strLangId = "TWN";
                    else if( Global.g_pStartupParam.langID.equals("7") )
                        strLangId = "THA";
                    else if( Global.g_pStartupParam.langID.equals("9") )
                        strLangId = "VNM";
                }

                if( strLangId != null ) {
                    // Base64 output can contain '+', '/' and '=', so the encoded web ID is
                    // URL-encoded as UTF-8 to survive as a query value; for example, langID "2"
                    // yields ...&Use_Language=ENG&roomid=...&userid=....
                    m_strURL = String.format("%s?chkTocken=YOUR_CHECK_TOKEN&Use_Language=%s&roomid=%s&userid=%s", Global.g_pStartupParam.inviteUrl, strLangId, Global.g_pStartupParam.roomID, java.net.URLEncoder.encode(Utility.base64Encoding(Global.g_pStartupParam.webID), "utf-8"));
                }
                else {
                    m_strURL = String.format("%s?chkTocken=YOUR_CHECK_TOKEN&roomid=%s&userid=%s", Global.g_pStartupParam.inviteUrl, Global.g_pStartupParam.roomID, java.net.URLEncoder.encode(Utility.base64Encoding(Global.g_pStartupParam.webID), "utf-8"));
                }
            } catch (Exception e) {
                // An encoding failure is only printed, leaving m_strURL null.
                e.printStackTrace();
            }
        }
    }

    private void loadInviteUrl() {
        // Reached only from the runnable posted in OpenDialog after the WebView was found, and
        // CloseDialog removes that runnable before destroying the WebView, so m_WebView is set
        // here.
        if( m_strURL != null )
            m_WebView.loadUrl(m_strURL);
    }

	public void CloseDialog() {
        // The pending timeout and the load runnable are cancelled first, so neither touches the
        // progress bar or a destroyed WebView after closing.
        if(m_hPageFinishTimeout.hasMessages(0))
            m_hPageFinishTimeout.removeMessages(0);
        m_hLoadInvite.removeCallbacksAndMessages(null);

        if( m_ProgressBar != null )
            m_ProgressBar.setVisibility(View.INVISIBLE);

        // Detaching the chrome client stops further progress callbacks into m_ProgressBar.
        if( m_WebView != null )
            m_WebView.setWebChromeClient(null);

		if( m_PopupDialog != null ) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
            m_bIsOpen = false;
		}

        // The WebView is destroyed after the dialog is dismissed and then nulled, so the next
        // OpenDialog uses a freshly inflated one.
        if( m_WebView != null ) {
            m_WebView.stopLoading();
            m_WebView.destroy();
            m_WebView = null;
        }
	}

    public boolean IsOpen() { return m_bIsOpen; }

	@SuppressLint("SetJavaScriptEnabled")
	public void OpenDialog() {
	    // Does nothing while a dialog already exists.
	    if( m_PopupDialog == null ) {
			LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflater.inflate(R.layout.dialog_user_invite, m_ParentView, false);
            m_ProgressBar = (ProgressBar) m_PopupWindowView.findViewById(R.id.progressbar);
            // A max of 100 matches the 0 to 100 progress that onProgressChanged reports.
            m_ProgressBar.setMax(100);

            m_BackButton = (ImageButton) m_PopupWindowView.findViewById(R.id.btn_img_back);
            m_BackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CloseDialog();
                }
            });

            m_WebView = (WebView)m_PopupWindowView.findViewById(R.id.webview);
            if( m_WebView != null ) {
                m_WebView.setWebViewClient(new WebViewClientImpl());
                m_WebView.setWebChromeClient(new WebChromeClientImpl());

                WebSettings webSettings = m_WebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setSupportMultipleWindows(false);
                webSettings.setSupportZoom(true);
                webSettings.setBlockNetworkImage(false);
                webSettings.setLoadsImagesAutomatically(true);
                // Every load fetches the page from the network, never from the cache.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Load the page shortly after the dialog is shown
                m_hLoadInvite.postDelayed(() -> {
                    // Posting through m_hLoadInvite lets CloseDialog cancel the load if the dialog
                    // closes within 500 ms.
                    loadInviteUrl();
                }, 500);
            }

			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			// A transparent background, no dimming, the fullscreen flag and a MATCH_PARENT layout
			// let the content fill the screen.
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			// Not cancelable, so the system does not close it on Back or an outside touch; the key
			// listener below closes it on Back instead.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
            m_bIsOpen = true;

			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});

			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Volume keys are always consumed and forwarded only on key down, so each
					// press adjusts the volume once.
					if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if (Global.g_pAudioDeviceManager != null) {
							if (event.getAction() == KeyEvent.ACTION_DOWN)
								Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
						return true;
					}
					// Back closes the dialog on key down; returning false leaves every other key
					// to default handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN ) {
						switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								CloseDialog();
								break;
							default:
								break;
						}
					}
					return false;
				}
			});

            // Volume keys pressed while the dialog has focus act on the app's output stream type.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
		}
	}

    private class WebViewClientImpl extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Persists the page's cookies: CookieSyncManager below API 21, CookieManager.flush
            // from 21 on.
            if(Long.valueOf(android.os.Build.VERSION.SDK_INT) < 21)
                CookieSyncManager.getInstance().sync();
            else {
                CookieManager.getInstance().flush();
            }

            // A finished page cancels the timeout and hides the bar.
            if(m_hPageFinishTimeout.hasMessages(0))
                m_hPageFinishTimeout.removeMessages(0);
            if( m_ProgressBar != null )
                m_ProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start resets the bar to 0 and restarts the 5-second timeout, so only the
            // latest page's timeout is pending.
            if( m_ProgressBar != null ) {
                m_ProgressBar.setVisibility(View.VISIBLE);
                m_ProgressBar.setProgress(0);

                if(m_hPageFinishTimeout.hasMessages(0))
                    m_hPageFinishTimeout.removeMessages(0);
                m_hPageFinishTimeout.sendEmptyMessageDelayed(0, 5000);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            VOALogger.error("WebViewClientImpl", "shouldOverrideUrlLoading", String.format("%s", url));
            // Each navigation URL is logged at error level; returning the superclass result leaves
            // loading to the WebView itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class WebChromeClientImpl extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress from the WebView fills the bar, which is shown only between page start and
            // finish or timeout.
            if( m_ProgressBar != null )
                m_ProgressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

}
