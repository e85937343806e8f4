/*
 * A draggable, two-slot floating video popup that opens at the bottom-right. OpenDialog inflates
 * the layout and builds ChannelLayout objects, owned by this dialog, in global slots 0 and 1. Slot
 * 0 also gets its volume control, reporter image, user name and, if enabled, a volume indicator.
 * The view is measured ahead of time and shown in a borderless full-screen dialog that neither
 * dims nor takes focus and forwards volume and back keys. After that, an immediate refresh of all
 * channel views is requested. onTouch moves the window by keeping the point where the finger first
 * touched under the finger. CloseDialog releases the slots and the dialog and ends dragging.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.videoschool.standard.R;

public class FloatingVideoDialogM1 extends FloatingVideoDialog {
    public final static short MAX_VIDEO_COUNT = 2;
    /**
     * The touch-down point relative to the popup view. onTouch records it on ACTION_DOWN and
     * subtracts it on each ACTION_MOVE.
     */
    private int dx= 0, dy = 0;

    @Override
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public void OpenDialog(View parentView) {
        // Because this checks m_PopupDialog, OpenDialog does nothing while the popup is shown;
        // CloseDialog resets it.
        if (m_PopupDialog != null)
            return;

        try {
            LayoutInflater inflater = (LayoutInflater) parentView.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = inflater.inflate(R.layout.floating_video_dialog_m1,
                    null, false);

            // Set channel ui to container
            if (Global.g_ChannelLayout != null) {
                for (int nLoop = 0; nLoop < MAX_VIDEO_COUNT; nLoop++)
                    Global.g_ChannelLayout[nLoop] = new ChannelLayout(this, null);

                Global.g_ChannelLayout[0].m_VideoLayout = m_PopupWindowView.findViewById(R.id.video_layout_001);
                Global.g_ChannelLayout[0].m_VolumeCtrl = m_PopupWindowView.findViewById(R.id.video_volume_ctrl_01);
                Global.g_ChannelLayout[0].m_ReporterImage = m_PopupWindowView.findViewById(R.id.video_reporter_image_01);
                // The volume indicator is bound only when the startup option enables it; otherwise
                // m_VolumeIndicator stays as the new ChannelLayout set it.
                if(StartupParam.m_bShowVolumeIndicator)
                    Global.g_ChannelLayout[0].m_VolumeIndicator = m_PopupWindowView.findViewById(R.id.video_volume_indicator_01);
                Global.g_ChannelLayout[0].m_UserName = m_PopupWindowView.findViewById(R.id.video_name_text_01);

                Global.g_ChannelLayout[1].m_VideoLayout = m_PopupWindowView.findViewById(R.id.video_layout_002);

                Global.g_nMaxVideoCount = MAX_VIDEO_COUNT;
            }

            m_CameraSurfaceView = m_PopupWindowView.findViewById(R.id.camera_surfaceview);

            try {
                // important: set the size of the view before calling measure. Otherwise both height and width will be zero.
                m_PopupWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // UNSPECIFIED specs let the view take its own preferred size, since it has no
                // parent to limit it yet.
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // also this call might be mandatory b/c you need to make  sure the layout of the view  gets done
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_PopupDialog = new Dialog(parentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // To remove dialog border line
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // To remove black background
            // Not touch-modal, so touches outside the popup go to the windows behind it.
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Not focusable, so the window underneath keeps input focus.
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();


            m_bIsOpen = true;
            // Dragging is allowed only after the dialog is actually shown; CloseDialog clears this
            // flag again.
            m_bIsMoveable = true;

            int[] location = new int[2];
            parentView.getLocationInWindow(location);

            WindowManager.LayoutParams windowManagerParams = m_PopupDialog.getWindow().getAttributes();
            // Starts in the bottom-right corner. The first drag switches gravity to top-left, and
            // the window then follows the finger.
            windowManagerParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            m_PopupDialog.getWindow().setAttributes(windowManagerParams);

            // To prevent block key event by dialog
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are consumed in both directions. Only ACTION_DOWN goes to the
                    // audio device manager, so each press counts once.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null
                                && event.getAction() == KeyEvent.ACTION_DOWN)
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        return true;
                    }

                    // Back goes to the main activity because the dialog would otherwise swallow
                    // it, and returning false still allows the default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
                        Global.getMainActivity().onBackPressed();

                    return false;
                }
            });

            // The whole popup view serves as the drag handle.
            m_PopupWindowView.setOnTouchListener(this);

            // Update channel view
            if (Global.g_bVOInitialized && Global.g_pVideoMain != null) {
                Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
                // Unlike the dummy popup, the refresh is sent right away rather than after a
                // delay.
                Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessage(0);
            }

            // Any positive camera index puts the local camera into slot 1; this path has no upper
            // bound check.
            if (Global.g_pCameraCapture != null && Global.g_pCameraCapture.GetVideoIndex() > 0)
                Global.g_ChannelLayout[1].SetVideoView(Global.g_pCameraCapture, null,
                        null, 0, false);

            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void CloseDialog() {
        // Closes and nulls each non-null entry among the first 16 global slots, then dismisses the
        // dialog so that OpenDialog can reopen it.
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
        m_bIsMoveable = false;
        m_bIsOpen = false;
    }

    @Override
    public void UpdateChannelView() {
        if (Global.g_ChannelLayout != null && Global.g_pCameraCapture != null) {
            short nChannel = Global.g_pCameraCapture.GetVideoIndex();
            if (Global.g_ChannelLayout[1] != null) {
                // Empties slot 1 before adding the camera again so the view is not added twice. An
                // index outside [1, g_nMaxVideoCountM) only removes it.
                if (nChannel >= 1 && nChannel < Global.g_nMaxVideoCountM) {
                    Global.g_ChannelLayout[1].RemoveVideoView(false, false);
                    Global.g_ChannelLayout[1].SetVideoView(Global.g_pCameraCapture,
                            null, null, 0, false);
                }
                else
                    Global.g_ChannelLayout[1].RemoveVideoView(false, false);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (m_PopupDialog != null) {
            // Example: the finger touches down at (40, 30) inside the popup, so dx = 40 and dy =
            // 30. A later move to the raw screen point (500, 800) places the window at (460, 770),
            // which keeps the grabbed point under the finger.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dx = (int) event.getX();
                    dy = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    int newX = x - dx;
                    int newY = y - dy;

                    WindowManager.LayoutParams windowManagerParams = m_PopupDialog.getWindow().getAttributes();
                    // Top-left gravity makes x and y offsets of the window's top-left corner,
                    // matching the screen coordinates from getRawX and getRawY.
                    windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
                    windowManagerParams.x = newX;
                    windowManagerParams.y = newY;
                    m_PopupDialog.getWindow().setAttributes(windowManagerParams);
                    break;
            }

            // The ACTION_DOWN has to be consumed so that the following ACTION_MOVE events reach
            // this listener. Once the dialog is gone, touches are no longer consumed.
            return true;
        }

        return false;
    }

    @Override
    public void setVolumeControlStream(int nStreamType) {
        // The stream is updated only when the dialog exists and its current stream is different.
        if (m_PopupDialog != null && m_PopupDialog.getVolumeControlStream() != nStreamType)
            m_PopupDialog.setVolumeControlStream(nStreamType);
    }
}
