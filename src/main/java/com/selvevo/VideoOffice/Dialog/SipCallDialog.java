/*
 * Shows a full-screen dialog that hosts a WebView with a SIP device list page and turns a tapped
 * device link into a SIP connect request. The constructor builds the page address once from the
 * global startup parameters. OpenDialog inflates the layout, configures the WebView and loads that
 * address after a 500 ms delay. The two WebView callback classes watch each requested URL for an
 * "address_info:" marker, send the text after it to the global manager's Send_CSIP_CONNECT and
 * then close the dialog. CloseDialog tears down the WebView, so the next OpenDialog builds a fresh
 * one.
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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

import java.net.URLEncoder;

public class SipCallDialog extends DialogBase
{
    private ImageButton m_BackButton				= null;
    private ViewGroup										m_ParentView			= null;
    private ProgressBar										m_ProgressBar			= null;
    private WebView											m_WebView				= null;
    /**
     * Full page address built once by the constructor; it stays null if the startup URL or web ID
     * is missing or encoding fails, and then loadURL never loads anything.
     */
    private String											m_strURL				= null;

    /**
     * Set true right after show() and reset only inside CloseDialog's dismiss branch; IsOpen
     * reports it.
     */
    private boolean											m_bIsOpen				= false;

    /**
     * Shows the progress bar while a page loads and watches every URL for the device-selection
     * marker.
     */
    private class WebViewClientImpl extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url) 
        {
            if (m_ProgressBar != null) 
            {
                m_ProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Checks for null because CloseDialog clears m_ProgressBar before the WebView is
            // destroyed, and callbacks can still arrive in between.
            if (m_ProgressBar != null)
            {
                m_ProgressBar.setVisibility(View.VISIBLE);
                m_ProgressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }
		
        /**
         * WebView calls this off the main thread for each resource, so the connect request is sent
         * here but closing the dialog has to be posted to the main looper.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) 
        {
            VOALogger.error("WebViewClientImpl", "shouldInterceptRequest", String.format("url: %s", url));
            if (url == null)
            {
                return super.shouldInterceptRequest(view, url);
            }

            if (url.contains("address_info:")) 
            {
                int nAddrInfo = url.indexOf("address_info:");
                if (nAddrInfo >= 0)
                {
                    // 13 is the length of "address_info:", so everything after the marker is kept;
                    // for example "...address_info:abc" yields "abc".
                    String strAddr = url.substring(nAddrInfo + 13, url.length());
                    if (strAddr != null) 
                    {
                        VOALogger.error("WebViewClientImpl", "shouldInterceptRequest", String.format("%s", strAddr));

                        // sip call 
                        if (Global.g_pVOManager != null)
                        {
                            Global.g_pVOManager.Send_CSIP_CONNECT(strAddr);
                        }

                        // dialog close
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            public void run()
                            {
                                // Runs on the main thread because CloseDialog dismisses the dialog
                                // and destroys the WebView.
                                CloseDialog();
                            }
                        });
                    }
                }
            }
			
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Runs on the main thread for navigations, so the dialog can be closed directly here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) 
        {
            VOALogger.error("WebViewClientImpl", "shouldOverrideUrlLoading", String.format("%s", url));
            if (url == null)
            {
                return super.shouldOverrideUrlLoading(webView, url);
            }

            boolean bOverride = false;
			
            if (url.contains("address_info:")) 
            {
                int nAddrInfo = url.indexOf("address_info:");
                if (nAddrInfo >= 0) 
                {
                    String strAddr = url.substring(nAddrInfo + 13, url.length());
                    if (strAddr != null) 
                    {
                        VOALogger.error("WebViewClientImpl", "shouldInterceptRequest", String.format("%s", strAddr));

                        // sip call
                        if (Global.g_pVOManager != null)
                        {
                            Global.g_pVOManager.Send_CSIP_CONNECT(strAddr);
                        }

                        // dialog close
                        CloseDialog();

                        // Returning true cancels the navigation, so the WebView never tries to
                        // load the marker URL after it has been destroyed.
                        bOverride = true;
                    }
                }
            }

            if (bOverride)
            {
                return bOverride;
            }

            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    private class WebChromeClientImpl extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
        {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * newProgress runs from 0 to 100, which matches the setMax(100) in OpenDialog.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            if (m_ProgressBar != null)
            {
                m_ProgressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Only stores the parent and computes m_strURL; no view is created until OpenDialog.
     */
    public SipCallDialog(ViewGroup parentView)
    {
        m_ParentView = parentView;

        if (Global.g_pStartupParam.sIPDeviceListURL != null &&
            Global.g_pStartupParam.webID != null)
        {
            try
            {
                // Product version 5 and later sends the web ID Base64-encoded and then URL-encoded
                // as EncodedUserID, with an optional language code. Older versions send the plain
                // URL-encoded ID as userid.
                if (Global.g_nProductVersion >= 5)
                {
                    String strLangID = null;

                    if (Global.g_pStartupParam.langID != null)
                    {
                        // Only IDs 1, 2, 3, 4, 5, 7 and 9 map to a code; any other value, such as
                        // "6", leaves strLangID null.
                        if (Global.g_pStartupParam.langID.equals("1")) 
                        {
                            strLangID = "KOR";
                        } 
                        else if (Global.g_pStartupParam.langID.equals("2")) 
                        {
                            strLangID = "ENG";
                        } 
                        else if (Global.g_pStartupParam.langID.equals("3")) 
                        {
                            strLangID = "JPN";
                        } 
                        else if (Global.g_pStartupParam.langID.equals("4")) 
                        {
                            strLangID = "CHN";
                        }
                        else if (Global.g_pStartupParam.langID.equals("5")) 
                        {
                            strLangID = "TWN";
                        }
                        else if (Global.g_pStartupParam.langID.equals("7"))
                        {
                            strLangID = "THA";
                        }
                        else if (Global.g_pStartupParam.langID.equals("9"))
                        {
                            strLangID = "VNM";
                        }
                    }

                    // With langID "2" this gives "<list
                    // URL>?Use_Language=ENG&EncodedUserID=<encoded ID>"; without a mapped language
                    // the Use_Language parameter is left out.
                    if (strLangID != null)
                    {
                        m_strURL = String.format("%s?Use_Language=%s&EncodedUserID=%s",
                                Global.g_pStartupParam.sIPDeviceListURL,
                                strLangID,
                                URLEncoder.encode(Utility.base64Encoding(Global.g_pStartupParam.webID), "utf-8"));
                    }
                    else
                    {
                        m_strURL = String.format("%s?EncodedUserID=%s",
                                Global.g_pStartupParam.sIPDeviceListURL,
                                URLEncoder.encode(Utility.base64Encoding(Global.g_pStartupParam.webID), "utf-8"));
                    }
                }
                else
                {
                    m_strURL = String.format("%s?userid=%s",
                        Global.g_pStartupParam.sIPDeviceListURL,
                        URLEncoder.encode(Global.g_pStartupParam.webID, "utf-8"));
                }
            }catch (Exception e)
            {
                // If encoding throws, m_strURL keeps its previous null value and the dialog opens
                // with a blank page.
                e.printStackTrace();
            }
        }
    }

    private void loadURL()
    {
        // Called from a delayed runnable, so the null check covers a dialog that was closed before
        // the delay ran out.
        if (m_strURL != null && m_WebView != null) m_WebView.loadUrl(m_strURL);
    }

    /**
     * Safe to call more than once: after the first call m_PopupDialog is null and only the
     * null-guarded steps run again.
     */
    public void CloseDialog() 
    {
        if (m_WebView != null)
        {
            // Detaching the chrome client first stops further progress callbacks from reaching the
            // bar while teardown is in progress.
            m_WebView.setWebChromeClient(null);
        }

        if (m_ProgressBar != null) m_ProgressBar = null;

        if (m_PopupDialog != null) 
        {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;

            // The WebView is stopped and removed from its parent before destroy(); it is torn down
            // only when a dialog was actually showing.
            if (m_WebView != null)
            {
                m_WebView.stopLoading();
                ViewGroup webParent = (ViewGroup)m_WebView.getParent();
                if (webParent != null) webParent.removeView(m_WebView);
                m_WebView.destroy();
                m_WebView = null;
            }
        }
    }

    public boolean IsOpen()
    {
        return  m_bIsOpen;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void OpenDialog()
    {
        // A second call while the dialog exists does nothing, so only one WebView and one dialog
        // live at a time.
        if (m_PopupDialog == null)
        {
            LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = inflater.inflate(R.layout.dialog_sip_call, m_ParentView, false);

            // back button
            m_BackButton = (ImageButton)m_PopupWindowView.findViewById(R.id.btn_img_back);
            m_BackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CloseDialog();
                }
            });

            // Progress bar
            m_ProgressBar = (ProgressBar)m_PopupWindowView.findViewById(R.id.progressbar);
            m_ProgressBar.setMax(100);

            try
            {
                // Measures and lays out the view once so its size is known before it is placed in
                // the dialog; any failure is logged and opening continues.
                m_PopupWindowView.setLayoutParams(
                    new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            m_WebView = (WebView)m_PopupWindowView.findViewById(R.id.webview);
            if (m_WebView != null)
            {
                m_WebView.setWebViewClient(new WebViewClientImpl());
                m_WebView.setWebChromeClient(new WebChromeClientImpl());

                WebSettings settings = m_WebView.getSettings();
                // JavaScript and multiple windows are enabled for the list page, and caching is
                // turned off so every open fetches a fresh list.
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setSupportMultipleWindows(true);
                settings.setSupportZoom(true);
                settings.setBlockNetworkImage(false);
                settings.setLoadsImagesAutomatically(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                // load the page after a short delay
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // The delay is posted on a Handler bound to the calling thread's looper,
                        // so OpenDialog must run on a thread that has one (normally the main
                        // thread).
                        loadURL();
                    }
                }, 500);
            }

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;

            // Not cancelable, so the default Back handling does nothing and only the key listener,
            // the back button or a device selection closes the dialog.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();

            m_bIsOpen = true;

            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Volume keys are consumed on both down and up so the system does not also
                    // change the volume; only ACTION_DOWN is forwarded to the audio device
                    // manager.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    {
                        if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        }

                        return true;
                    }

                    // Back closes on key-down only, so the matching key-up does not trigger a
                    // second close.
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            CloseDialog();
                        }
                    }

                    return false;
                }
            });

            // Makes the hardware volume keys act on the app's output stream while the dialog has
            // focus.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        }
    }
}
