/*
 * Shows a popup where the user types one channel address and hands it back through a callback.
 * OpenDialog stores the caller's listener, then inflates, measures and shows the layout and wires
 * its buttons and keys. The shared click listener sends OK to OnOK, and sends Cancel or the close
 * image to CloseDialog followed by OnCancel. OnOK passes the text to the listener and closes only
 * when it matches the web address pattern; otherwise it shows a toast and the popup stays open.
 * Both callback paths clear m_Listener, so one opening notifies a listener at most once.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

public class ChannelRegisterDialog {

    /**
     * Supplied on each OpenDialog call; onOK receives the address exactly as typed, already
     * matched against the web address pattern.
     */
    public interface OnResultListener {
        void onOK(String url);
        void onCancel();
    }

    /**
     * Cleared after either callback fires, so later clicks on the same popup report nothing.
     */
    private OnResultListener    m_Listener          = null;

    /**
     * Non-null only while a popup exists; CloseDialog nulls it, so the next OpenDialog inflates a
     * fresh view with its fields reset.
     */
    private Dialog              m_PopupDialog       = null;
    private View                m_PopupWindowView   = null;
    private View                m_ParentView        = null;

    private ImageView           m_CloseButton       = null;
    private TextView            m_TitleText         = null;

    private Button              m_OKButton          = null;
    private EditText            m_AddressEditText     = null;
    private Button              m_CancelButton      = null;

    /**
     * Set just after show() and cleared in CloseDialog, so it tracks whether m_PopupDialog is
     * showing.
     */
    private boolean             m_bIsOpen            = false;
    /**
     * Starts false and is not changed here, so OpenDialog sizes the window to the measured layout.
     */
    private boolean             m_bIsFullScreen     = false;

    public ChannelRegisterDialog(View parentView)
    {
        m_ParentView = parentView;
    }

    private void OnOK() {

        String channelUrl = "";
        if (m_AddressEditText != null) {
            channelUrl = m_AddressEditText.getText().toString();
        }

        // An empty or malformed entry fails the pattern; the early return keeps the dialog open
        // and the listener attached so the user can correct it.
        if (isValidUrl(channelUrl) == false) {
            Global.getMainActivity().toastMsg(Utility.getString(R.string.channel_err_msg_channel_url), Toast.LENGTH_LONG, false);
            return;
        }

        if (m_Listener != null) {
            m_Listener.onOK(channelUrl);
        }
        // Cleared before CloseDialog, so the dismissal that follows runs with no listener
        // attached.
        m_Listener = null;

        CloseDialog();
    }

    /**
     * Reached only from the button handler, after CloseDialog; the dialog's own cancel and the
     * Back key call CloseDialog alone and never get here.
     */
    private void OnCancel() {
        if (m_Listener != null) {
            m_Listener.onCancel();
        }
        m_Listener = null;
    }

    /**
     * Does nothing when no popup exists, so repeated calls from buttons, the cancel listener and
     * the key handler have no further effect.
     */
    public void CloseDialog()
    {
        if (m_PopupDialog != null) {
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
    public void OpenDialog(OnResultListener listener)
    {
        // Assigned even when a popup is already open; a second call then swaps the listener
        // without rebuilding the view.
        m_Listener = listener;

        if (m_PopupDialog == null) {

            LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the root gets WRAP_CONTENT layout params just below
            // before it is measured.
            m_PopupWindowView = inflater.inflate(R.layout.dialog_channel_register, null, false);

            // measure width and height
            try {
                m_PopupWindowView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                // UNSPECIFIED specs let the view report its natural size; any exception is printed
                // and ignored, and the measured size is still used for the window below.
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
            m_TitleText.setText(Utility.getString(R.string.channel_register));

            m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
            m_CloseButton.setOnClickListener(m_ButtonListener);

            m_OKButton = (Button)m_PopupWindowView.findViewById(R.id.btn_ok);
            m_OKButton.setOnClickListener(m_ButtonListener);

            m_CancelButton = (Button)m_PopupWindowView.findViewById(R.id.btn_cancel);
            m_CancelButton.setOnClickListener(m_ButtonListener);

            m_AddressEditText = (EditText) m_PopupWindowView.findViewById(R.id.edit_channel_url);
            // In debug mode the address field is prefilled with a fixed sample address.
            if (StartupParam.m_bDebugMode) {
                m_AddressEditText.setText("http://203.0.113.10:270/webformobile/channel.asp");
            }

            // init dialog
            m_PopupDialog = new Dialog(m_ParentView.getContext());

            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The window takes the measured content size; a layout measuring 600 by 400 pixels
            // gives a 600 by 400 window. The other branch fills the parent instead.
            if (!m_bIsFullScreen) {
                LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
                lp.width = m_PopupWindowView.getMeasuredWidth();
                lp.height = m_PopupWindowView.getMeasuredHeight();
                m_PopupDialog.getWindow().setAttributes(lp);
            }
            else {
                m_PopupDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }

            m_PopupDialog.show();
            m_bIsOpen = true;

            // Cancelling through the dialog itself only dismisses it; no listener callback fires
            // on this path.
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    CloseDialog();
                }
            });

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Volume keys are always consumed, but only ACTION_DOWN reaches the audio
                    // manager, so one press changes the volume once rather than on both down and
                    // up.
                    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                        if (Global.g_pAudioDeviceManager != null) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            }
                        }
                        return true;
                    }

                    // close dialog
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back on ACTION_DOWN closes through CloseDialog without notifying the
                        // listener; every non-volume key returns false.
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            CloseDialog();
                        }
                    }
                    return false;
                }
            });
            // While the dialog has focus, hardware volume changes apply to the app's configured
            // output stream.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

            // Set Text
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_channel_url, R.string.channel_url);
            Utility.EditText_SetHint(m_PopupWindowView, R.id.edit_channel_url, R.string.channel_url);
        }

    }

    /**
     * Created along with the object, before any OpenDialog, and compares the clicked view by
     * identity with the buttons from the current layout.
     */
    private Button.OnClickListener m_ButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view == m_OKButton) {
                OnOK();
            }
            else if ((view == m_CancelButton) || (view == m_CloseButton)) {
                // Dismisses first and then notifies, so the listener already sees IsOpen return
                // false.
                CloseDialog();
                OnCancel();
            }

        }
    };

    public boolean isValidUrl(String urlString)
    {
        boolean bret = false;
        try
        {
            // matches() requires the whole string to fit the pattern; a null argument throws, is
            // caught, and yields false.
            bret = Patterns.WEB_URL.matcher(urlString).matches();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bret = false;
        }

        return bret;
    }
}
