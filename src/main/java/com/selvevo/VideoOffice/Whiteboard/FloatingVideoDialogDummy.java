/*
 * Opens a fixed, two-slot floating video popup in the bottom-right corner and does not allow
 * dragging. OpenDialog inflates the layout and creates ChannelLayout objects in global slots 0 and
 * 1, then binds their video containers and sets the global maximum video count to 2. It then shows
 * a borderless dialog that neither dims nor takes focus and forwards volume and back keys. Next it
 * schedules a refresh of all channel views and puts the local camera into slot 1 when the camera's
 * index is in range. UpdateChannelView repeats that camera placement later. CloseDialog releases
 * the slots and the dialog so OpenDialog can run again.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.videoschool.standard.R;

public class FloatingVideoDialogDummy extends FloatingVideoDialog {
    public final static short MAX_VIDEO_COUNT = 2;

    @Override
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public void OpenDialog(View parenView) {
        // Because this checks m_PopupDialog, a second OpenDialog call while the popup is shown
        // does nothing; CloseDialog clears it.
        if (m_PopupDialog != null)
            return;

        try {
            LayoutInflater inflater = (LayoutInflater) parenView.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = inflater.inflate(R.layout.floating_video_dialog_dummy,
                    null, false);

            if (Global.g_bHideSoftkey && m_PopupWindowView != null) { // To disable navigation bar
                // Full-screen handling is installed only when soft keys are meant to be hidden;
                // the listener restarts the base class's re-hide timer.
                m_PopupWindowView.setOnSystemUiVisibilityChangeListener(this);
                enableFullScreen(true);
            }

            // Set channel ui to container
            if (Global.g_ChannelLayout != null) {
                // Replaces slots 0 and 1 with new ChannelLayout objects; any objects already there
                // are overwritten without being closed.
                for (int nLoop = 0; nLoop < MAX_VIDEO_COUNT; nLoop++)
                    Global.g_ChannelLayout[nLoop] = new ChannelLayout();

                Global.g_ChannelLayout[0].m_VideoLayout = m_PopupWindowView.findViewById(R.id.video_layout_001);
                Global.g_ChannelLayout[1].m_VideoLayout = m_PopupWindowView.findViewById(R.id.video_layout_002);

                Global.g_nMaxVideoCount =  MAX_VIDEO_COUNT;
            }

            m_CameraSurfaceView = m_PopupWindowView.findViewById(R.id.camera_surfaceview);
            m_ForwardEditText = m_PopupWindowView.findViewById(R.id.ds_edittext);

            m_PopupDialog = new Dialog(parenView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // To remove dialog border line
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // To remove black background

            // Not touch-modal, so touches outside the popup reach the windows behind it.
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Not focusable, so the popup does not take input focus away from the window
            // underneath.
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // The popup cannot be cancelled, so it closes only through CloseDialog.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();

            m_bIsOpen = true;

            WindowManager.LayoutParams windowManagerParams = m_PopupDialog.getWindow().getAttributes();
            // Anchors the window to the bottom-right corner with zero offset.
            windowManagerParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            windowManagerParams.x = 0;
            windowManagerParams.y = 0;
            m_PopupDialog.getWindow().setAttributes(windowManagerParams);

            // To prevent block key event by dialog
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are always consumed, whether down or up, so the dialog never
                    // handles them itself. Only ACTION_DOWN is passed to the audio device manager,
                    // so each press is counted once.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null
                                && event.getAction() == KeyEvent.ACTION_DOWN)
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        return true;
                    }

                    // Back is handed to the main activity because this dialog would otherwise
                    // swallow it. Returning false lets the dialog's default handling still run.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
                        Global.getMainActivity().onBackPressed();

                    return false;
                }
            });

            // Update channel view
            if (Global.g_bVOInitialized && Global.g_pVideoMain != null) {
                // Drops any refresh that is already queued and posts a new one 1000 ms later, so
                // repeated opens produce one refresh.
                Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
                Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 1000);
            }

            if (Global.g_pCameraCapture != null) {
                short nChannel = Global.g_pCameraCapture.GetVideoIndex();
                // Attaches the camera only for an index in [1, g_nMaxVideoCountM). For example,
                // with g_nMaxVideoCountM 2, index 1 goes into slot 1, while index 0 or 2 leaves
                // slot 1 empty.
                if (nChannel >= 1 && nChannel < Global.g_nMaxVideoCountM)
                    Global.g_ChannelLayout[1].SetVideoView(Global.g_pCameraCapture, null,
                            null, 0, false);
            }

            // Hardware volume keys pressed while the popup has the keys will adjust the configured
            // output stream.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void CloseDialog() {
        // Closes and nulls each non-null entry among the first 16 global slots, then dismisses the
        // dialog. Clearing m_PopupDialog is what lets OpenDialog run again.
        for (int nLoop = 0; nLoop < 16; nLoop++) {
            if (Global.g_ChannelLayout[nLoop] != null) {
                Global.g_ChannelLayout[nLoop].Close();
                Global.g_ChannelLayout[nLoop] = null;
            }
        }

        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
        }

        m_CameraSurfaceView = null;
        m_bIsOpen = false;
    }

    @Override
    public void UpdateChannelView() {
        if (Global.g_ChannelLayout != null && Global.g_pCameraCapture != null) {
            short nChannel = Global.g_pCameraCapture.GetVideoIndex();
            if (Global.g_ChannelLayout[1] != null) {
                if (nChannel >= 1 && nChannel < Global.g_nMaxVideoCountM) {
                    // Clears slot 1 before adding the camera again, so a repeated update does not
                    // leave two views in the slot. An index out of range just empties the slot.
                    Global.g_ChannelLayout[1].RemoveVideoView(false, false);
                    Global.g_ChannelLayout[1].SetVideoView(Global.g_pCameraCapture,
                            null, null, 0, false);
                }
                else
                    Global.g_ChannelLayout[1].RemoveVideoView(false, false);
            }
        }
    }

    @Override
    public void setVolumeControlStream(int nStreamType) {
        // Applies the stream only when the dialog exists and its stream differs from the one
        // requested.
        if (m_PopupDialog != null && m_PopupDialog.getVolumeControlStream() != nStreamType)
            m_PopupDialog.setVolumeControlStream(nStreamType);
    }
}
