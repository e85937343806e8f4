/*
 * Shows a popup that collects a channel name and an address and returns both through a callback.
 * OpenDialog keeps the caller's listener, inflates and sizes the layout once per opening, and
 * wires the buttons and keys. The shared click listener sends OK to OnOK, and sends Cancel or the
 * close image to CloseDialog followed by OnCancel. OnOK checks the name, then whether the address
 * is empty, then the address pattern, stopping at the first failure with a toast and leaving the
 * popup open. After either callback m_Listener is cleared, so one opening notifies at most once.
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

public class ChannelRegisterSiteDialog {

    /**
     * onOK gets both fields as typed: a non-empty name and an address that matched the web address
     * pattern.
     */
    public interface OnSiteResultListener {
        void onOK(String Name, String url);
        void onCancel();
    }

    /**
     * Set on every OpenDialog call and nulled after onOK or onCancel, so further clicks on the
     * same popup report nothing.
     */
    private OnSiteResultListener    m_Listener              = null;

    /**
     * Non-null only while a popup exists; CloseDialog nulls it, so reopening inflates new views
     * with empty fields, or debug values.
     */
    private Dialog                  m_PopupDialog           = null;
    private View                    m_PopupWindowView   = null;
    private View                    m_ParentView            = null;

    private ImageView               m_CloseButton           = null;
    private TextView                m_TitleText             = null;

    private Button                  m_OKButton              = null;
    private EditText                m_ChannelNameEditText   = null;
    private EditText                m_AddressEditText       = null;
    private Button                  m_CancelButton          = null;

    /**
     * Set just after show() and cleared together with m_PopupDialog in CloseDialog.
     */
    private boolean                 m_bIsOpen                = false;
    /**
     * Starts false and is never set here, so the window is always sized to the measured layout.
     */
    private boolean                 m_bIsFullScreen         = false;

    public ChannelRegisterSiteDialog(View parentView)
    {
        m_ParentView = parentView;
    }

    private void OnOK() {

        String channelName = "";
        if (m_ChannelNameEditText != null) {
            channelName = m_ChannelNameEditText.getText().toString();
        }

        String channelUrl = "";
        if (m_AddressEditText != null) {
            channelUrl = m_AddressEditText.getText().toString();
        }

        // The name is checked before the address, so when both fields are empty only the name
        // message appears; isEmpty does not trim, so a name of only spaces passes.
        if ((channelName == null) || channelName.isEmpty()) {
            Global.getMainActivity().toastMsg(Utility.getString(R.string.channel_err_msg_channel_name), Toast.LENGTH_LONG, false);
            return;
        }

        // An empty address gets the same message as a malformed one; this check just stops it
        // before pattern matching.
        if ((channelUrl == null) || channelUrl.isEmpty()) {
            Global.getMainActivity().toastMsg(Utility.getString(R.string.channel_err_msg_channel_url), Toast.LENGTH_LONG, false);
            return;
        }

        // A failed match returns with the popup open and the listener kept, so the user can edit
        // and press OK again.
        if (isValidUrl(channelUrl) == false) {
            Global.getMainActivity().toastMsg(Utility.getString(R.string.channel_err_msg_channel_url), Toast.LENGTH_LONG, false);
            return;
        }

        if (m_Listener != null) {
            m_Listener.onOK(channelName, channelUrl);
        }
        // Cleared before dismissal, so the close that follows cannot reach this listener again.
        m_Listener = null;

        CloseDialog();
    }

    /**
     * Runs only from the button handler after CloseDialog; dialog cancel and the Back key dismiss
     * without calling it.
     */
    private void OnCancel() {
        if (m_Listener != null) {
            m_Listener.onCancel();
        }
        m_Listener = null;
    }

    /**
     * Guarded by the null check, so repeated calls from buttons, cancel and keys have no further
     * effect.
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
    public void OpenDialog(OnSiteResultListener listener)
    {
        // Replaces any earlier listener even when the popup is already open and is not rebuilt.
        m_Listener = listener;

        // A popup already showing is left as it is; only a closed one is inflated and shown anew.
        if (m_PopupDialog == null) {

            LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            m_PopupWindowView = inflater.inflate(R.layout.dialog_channel_register_site, null, false);

            // measure width and height
            try {
                // Measuring with UNSPECIFIED gives the layout's natural size, which then becomes
                // the window size; any exception here is printed and skipped.
                m_PopupWindowView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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

            m_ChannelNameEditText = (EditText) m_PopupWindowView.findViewById(R.id.edit_channel_name);
            // In debug mode both fields are prefilled with fixed sample values, so OK can be
            // pressed straight away.
            if (StartupParam.m_bDebugMode) {
                m_ChannelNameEditText.setText("디버그 채널");
            }

            m_AddressEditText = (EditText) m_PopupWindowView.findViewById(R.id.edit_channel_url);
            if (StartupParam.m_bDebugMode) {
                m_AddressEditText.setText("http://test.vendor.example/VO/demo/linkage/demo_680.asp");
            }

            // init dialog
            m_PopupDialog = new Dialog(m_ParentView.getContext());

            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // With the flag false the window uses the measured size; content measuring 600 by 500
            // pixels gives a 600 by 500 window.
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

            // Touching outside or another dialog cancel only dismisses the popup; the listener
            // gets no onCancel here.
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    CloseDialog();
                }
            });

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Volume keys return true on both ACTION_DOWN and ACTION_UP, but only
                    // ACTION_DOWN is forwarded to the audio manager, and only when it exists.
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
                        // Back on ACTION_DOWN closes the popup without notifying the listener;
                        // false is returned for all non-volume keys.
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            CloseDialog();
                        }
                    }
                    return false;
                }
            });
            // Hardware volume keys adjust the app's configured output stream while this dialog is
            // focused.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

            // Set Text
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_channel_name, R.string.channel_name);
            Utility.EditText_SetHint(m_PopupWindowView, R.id.edit_channel_name, R.string.channel_name);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_channel_url, R.string.channel_url);
            Utility.EditText_SetHint(m_PopupWindowView, R.id.edit_channel_url, R.string.channel_url);
        }

    }

    /**
     * Built along with the object and shared by all three controls; it compares the clicked view
     * by identity with the fields from the current layout.
     */
    private Button.OnClickListener m_ButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view == m_OKButton) {
                OnOK();
            }
            else if ((view == m_CancelButton) || (view == m_CloseButton)) {
                // Closing before OnCancel means the listener already sees IsOpen return false.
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
            // The whole string must match the pattern; a null argument throws, is caught, and
            // leaves the result false.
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
