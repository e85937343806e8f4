/*
 * Shows a full-screen settings popup for camera facing, microphone mute and encode volume, the
 * no-camera image, entrance alarms, message blocking and toolbar pinning. OpenDialog takes the
 * current values from shared globals and builds the view once. It then wires listeners, most of
 * which write straight back to the globals and to preferences. Camera-facing and toolbar choices
 * are only recorded as pending flags, and CloseDialog applies them before dismissing. Other code
 * can push a new mic volume to the open dialog through SetMicVolume, which posts to a handler
 * rather than touching the seek bar directly.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.selvevo.VideoOffice.Common.UI.SwitchButton;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import thirdparty.discreteseekbar.DiscreteSeekBar;
import com.github.clans.fab.FloatingActionButton;

public class SettingsDialog {
    private Dialog m_PopupDialog = null;
    private View m_PopupWindowView = null;

    private ImageButton m_BackButton = null;
    private ImageButton m_OKButton = null;

    private ViewGroup	m_ParentView = null;

    /**
     * Becomes true right after show() and goes back to false only when CloseDialog dismisses an
     * existing dialog.
     */
    private boolean  m_bIsOpen = false;

    private RadioButton m_RadioCameraFacingFront = null;
    private RadioButton m_RadioCameraFacingBack = null;
    private DiscreteSeekBar m_SeekBarSettingMic = null;

    private SwitchButton    m_btnEntranceAlarm = null;
    private SwitchButton    m_btnBlockMessage = null;
    private SwitchButton    m_btnFixToolbar = null;
    private SwitchButton    m_btnFixLeftToolbar = null;
    private ImageView       m_btnCameraFacing = null;
    private ImageView       m_btnSpkMute = null;
    private ImageView       m_btnMicMute = null;
    private ImageView       m_NoCamImage = null;
    private FloatingActionButton    m_btnChangeImage = null;

    /**
     * Pending flag set by either facing radio. CloseDialog sends the switch to the camera capture
     * object and clears the flag.
     */
    private Boolean         m_bCameraFacing = false;
    /**
     * Pending flag set when the toolbar switch really changes value, so the main view is re-laid
     * out only on close.
     */
    private Boolean         m_bFixToolbar = false;
    private Boolean         m_bFixLeftToolbar = false;
    /**
     * Uses 1 for front and 0 for rear, as the radio listeners set it. It keeps its last value,
     * initially 1, when no camera capture object exists at open time.
     */
    private int             m_nCameraFacing = 1;
    /**
     * Compared against 1 in OpenDialog: with one camera or none, all facing controls are disabled.
     */
    private int             m_nNumberOfCameras = 0;
    /**
     * The context argument is not stored. Inflation and the Dialog both use the parent view's
     * context instead.
     */
    public SettingsDialog(Context context, ViewGroup viewParent) {
        m_ParentView = viewParent;
    }

    /**
     * Applies pending changes in a fixed order: main toolbar layout, then left toolbar, then
     * camera facing, and only then dismisses. Back button and back key both route here, so pending
     * changes are applied whichever way the user leaves. A second call finds the dialog null and
     * the flags cleared, so it does nothing more.
     */
    public void CloseDialog() {
        // The flag is set even if the switch is toggled on and back off, so ChangeView can run
        // with an unchanged setting.
        if(m_bFixToolbar) {
            if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) {
                // In video mode the two video-mode strings are passed in one order. Whiteboard
                // mode swaps them, and any other view mode skips ChangeView entirely.
                Global.g_pVOMain.ChangeView(Global.g_strViewMode, Global.g_strVideoMode, Global.g_strVideoModeM, true);
            } else if(Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD){
                Global.g_pVOMain.ChangeView(Global.g_strViewMode, Global.g_strVideoModeM, Global.g_strVideoMode, true);
            }
            m_bFixToolbar = false;
        }
        if(m_bFixLeftToolbar) {
            // Reads the value the switch already stored, so the left bar ends up matching the
            // latest choice.
            if(Global.g_bShowLeftToolbarAlways) {
                Global.g_pVOMain.ShowLeftbar();
            } else {
                Global.g_pVOMain.HideLeftbar(false);
            }
            m_bFixLeftToolbar = false;
        }
        if(m_bCameraFacing) {
            CameraCapture cc = Global.g_pCameraCapture;
            if(cc != null) {
                // The message code is the facing value itself: 1 asks for front, 0 for rear.
                cc.m_hSetCameraFacing.sendEmptyMessage(m_nCameraFacing);
                // Cleared only when a capture object exists. Otherwise the flag stays set until
                // the next OpenDialog resets it.
                m_bCameraFacing = false;
            }
        }
        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    public boolean IsOpen() {
        return m_bIsOpen;
    }

    /**
     * Encodes the request as what=1, with arg1 set to 1 for mute and 0 for unmute.
     */
    public void SetMicMute(boolean bMute) {
        Message msg = m_hMicVolumeStatus.obtainMessage();
        if(msg != null) {
            msg.what = 1;
            msg.arg1 = (bMute == true ? 1 : 0);
            m_hMicVolumeStatus.sendMessage(msg);
        }
    }

    /**
     * Encodes the request as what=2 with the volume in arg1. For example, SetMicVolume(40) makes
     * the handler set the seek bar to 40 if the bar exists.
     */
    public void SetMicVolume(int vol) {
        Message msg = m_hMicVolumeStatus.obtainMessage();
        if(msg != null) {
            msg.what = 2;
            msg.arg1 = vol;
            m_hMicVolumeStatus.sendMessage(msg);
        }
    }

    /**
     * Does nothing until OpenDialog has created the image view. If the file cannot be decoded,
     * BitmapFactory returns null and the current image is kept. The view reference survives
     * CloseDialog, so a later call updates a view that is no longer shown.
     */
    public void SetNoCamImage(String path){
        if(m_NoCamImage != null) {
            Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
            if(bitmap != null) {
                m_NoCamImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Resets pending flags and takes a snapshot of the camera state, then builds and shows the
     * dialog. When a dialog already exists, nothing past the snapshot runs, so the open dialog is
     * not refreshed.
     */
    @SuppressLint("InlinedApi")
    public void OpenDialog() {
        // Prevents a change left over from an earlier session from being applied again at the next
        // close.
        m_bCameraFacing = false;
        m_bFixToolbar = false;
        m_bFixLeftToolbar = false;
        CameraCapture cc = Global.g_pCameraCapture;
        if(cc != null) {
            m_nCameraFacing = cc.m_nCameraFacing;
            m_nNumberOfCameras = cc.m_nNumberOfCameras;
        }
        if (m_PopupDialog == null) {
            LayoutInflater layoutInflater = (LayoutInflater) m_ParentView.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = layoutInflater.inflate(R.layout.dialog_settings, m_ParentView, false);
            try {
                // Measures with UNSPECIFIED specs and lays the view out at its natural size before
                // it is attached to any window. A failure here is only printed, and setup
                // continues.
                m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            m_BackButton = (ImageButton) m_PopupWindowView.findViewById(R.id.btn_img_back);
            m_BackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();
                }
            });

            m_btnCameraFacing = (ImageView) m_PopupWindowView.findViewById(R.id.image_camera);
            m_RadioCameraFacingFront = (RadioButton) m_PopupWindowView.findViewById(R.id.radio_camera_facing_front);
            m_RadioCameraFacingBack = (RadioButton) m_PopupWindowView.findViewById(R.id.radio_camera_facing_back);
            // Any value other than 1 is treated as rear-facing.
            if(m_nCameraFacing == 1) {
                m_btnCameraFacing.setImageResource(R.drawable.ic_camera_front);
                m_RadioCameraFacingFront.setChecked(true);
                m_RadioCameraFacingBack.setChecked(false);
            } else {
                m_btnCameraFacing.setImageResource(R.drawable.ic_camera_rear);
                m_RadioCameraFacingFront.setChecked(false);
                m_RadioCameraFacingBack.setChecked(true);
            }
            cc = Global.g_pCameraCapture;
            // Facing controls stay enabled only when a capture object exists, its surface is
            // created and more than one camera is reported. For example, a device reporting 1
            // camera gets disabled controls.
            if(cc == null || (cc != null && (!cc.IsSurfaceCreated() || m_nNumberOfCameras <= 1))) {
                m_btnCameraFacing.setEnabled(false);
                m_RadioCameraFacingFront.setEnabled(false);
                m_RadioCameraFacingBack.setEnabled(false);
            }
            m_RadioCameraFacingFront.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only records the choice and updates the icon. The camera itself switches
                    // when the dialog closes.
                    m_nCameraFacing = 1;
                    m_btnCameraFacing.setImageResource(R.drawable.ic_camera_front);
                    m_bCameraFacing = true;
                }
            });
            m_RadioCameraFacingBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nCameraFacing = 0;
                    m_btnCameraFacing.setImageResource(R.drawable.ic_camera_rear);
                    m_bCameraFacing = true;
                }
            });
            m_btnChangeImage = (FloatingActionButton) m_PopupWindowView.findViewById(R.id.btn_change_image);
            m_btnChangeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.getMainActivity().showGallery(VideoOfficeActivity.REQ_CODE_PICK_CHANGE_NOCAMERA);
                }
            });
            m_NoCamImage = (ImageView) m_PopupWindowView.findViewById(R.id.image_nocam);
            if(m_NoCamImage != null) {
                // Shows the stored no-camera image if a path is set. A file that fails to decode
                // leaves the layout's default image.
                if (Global.g_strNoCamImagePath != null) {
                    Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(Global.g_strNoCamImagePath);
                    if(bitmap != null) {
                        m_NoCamImage.setImageBitmap(bitmap);
                    }
                }
            }
            m_btnMicMute = (ImageView) m_PopupWindowView.findViewById(R.id.image_mic);
            if(m_btnMicMute != null) {
                // The icon is chosen from the global mute state at open time.
                m_btnMicMute.setImageResource(Global.g_bAudioInputMute == false ? R.drawable.ic_mic_none_b : R.drawable.ic_mic_off_b);
                m_btnMicMute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the global mute at once rather than waiting for close, and swaps
                        // the icon to match.
                        Global.g_bAudioInputMute ^= true;
                        if (Global.g_bAudioInputMute == false) {
                            m_btnMicMute.setImageResource(R.drawable.ic_mic_none_b);
                        } else {
                            m_btnMicMute.setImageResource(R.drawable.ic_mic_off_b);
                        }
                    }
                });
            }
            m_SeekBarSettingMic = (DiscreteSeekBar) m_PopupWindowView.findViewById(R.id.seek_mic);
            if(m_SeekBarSettingMic != null) {
                m_SeekBarSettingMic.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Writes every progress change to the native encoder without checking
                        // fromUser.
                        Native.setEncodeVolume(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                // The listener is attached before this initial setProgress. Any callback that call
                // raises only writes back the value just read from Native.
                m_SeekBarSettingMic.setProgress(Native.getEncodeVolume());
            }
            m_btnEntranceAlarm = (SwitchButton) m_PopupWindowView.findViewById(R.id.switch_entrance_alarm);
            if(m_btnEntranceAlarm != null) {
                m_btnEntranceAlarm.setChecked(Global.g_bShowEntranceAlarm);
                m_btnEntranceAlarm.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                        // Acts only on a real change. The value is saved under "ShowEntranceAlarm"
                        // using apply(), which writes asynchronously.
                        if (Global.g_bShowEntranceAlarm != isChecked) {
                            Global.g_bShowEntranceAlarm = isChecked;
                            SharedPreferences.Editor editor = Global.g_Preferences.edit();
                            if (editor != null) {
                                editor.putBoolean("ShowEntranceAlarm", Global.g_bShowEntranceAlarm);
                                editor.apply();
                            }
                        }
                    }
                });
            }
            m_btnBlockMessage = (SwitchButton) m_PopupWindowView.findViewById(R.id.switch_block_message);
            if(m_btnBlockMessage != null) {
                m_btnBlockMessage.setChecked(Global.g_bMessageBlock);
                m_btnBlockMessage.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                        // This setting is not saved to preferences. The manager is sent the
                        // inverse flag, which is true when messages are allowed.
                        if (Global.g_bMessageBlock != isChecked) {
                            Global.g_bMessageBlock = isChecked;
                            if (Global.g_pVOManager != null) {
                                Global.g_pVOManager.Send_CMP(!Global.g_bMessageBlock);
                            }
                        }
                    }
                });
            }
            m_btnFixToolbar = (SwitchButton) m_PopupWindowView.findViewById(R.id.switch_show_toolbar_always);
            if(m_btnFixToolbar != null) {
                m_btnFixToolbar.setChecked(Global.g_bShowToolbarAlways);
                m_btnFixToolbar.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                        // The global and the saved preference change immediately, but the view
                        // change waits for CloseDialog through m_bFixToolbar.
                        if (isChecked != Global.g_bShowToolbarAlways) {
                            Global.g_bShowToolbarAlways = isChecked;
                            m_bFixToolbar = true;
                            SharedPreferences.Editor editor = Global.g_Preferences.edit();
                            if (editor != null) {
                                editor.putBoolean("ShowToolbarAlways", Global.g_bShowToolbarAlways);
                                editor.apply();
                            }
                        }
                    }
                });
            }
            m_btnFixLeftToolbar = (SwitchButton) m_PopupWindowView.findViewById(R.id.switch_show_lefttoolbar_always);
            if(m_btnFixLeftToolbar != null) {
                m_btnFixLeftToolbar.setChecked(Global.g_bShowLeftToolbarAlways);
                m_btnFixLeftToolbar.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                        // Same pattern as the main toolbar switch: saved now, and the left bar is
                        // shown or hidden in CloseDialog.
                        if (isChecked != Global.g_bShowLeftToolbarAlways) {
                            Global.g_bShowLeftToolbarAlways = isChecked;
                            m_bFixLeftToolbar = true;
                            SharedPreferences.Editor editor = Global.g_Preferences.edit();
                            if (editor != null) {
                                editor.putBoolean("ShowLeftToolbarAlways", Global.g_bShowLeftToolbarAlways);
                                editor.apply();
                            }
                        }
                    }
                });
            }

            // Creates a full-screen, borderless dialog with a transparent background and no
            // dimming, sized to match the parent window.
            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
            // Not cancelable, so outside touches do not dismiss it and back does not dismiss it on
            // its own. The key listener closes it through CloseDialog instead.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();
            m_bIsOpen = true;
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                }
            });
            m_PopupDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are passed to the audio device manager on key-down only. Both
                    // down and up return true, which consumes them.
                    if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
                        if( Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN ) {
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        }
                        return true;
                    }
                    // Back closes the dialog on key-down. Returning false still leaves the event
                    // unconsumed.
                    if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                        CloseDialog();
                    }
                    return false;
                }
            });
            // While the dialog has focus, hardware volume keys target the app's configured output
            // stream type.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object, so the seek bar is updated on
     * that thread. Case 2 applies arg1 as the seek bar progress. Every message returns true, which
     * marks it as handled.
     */
    private Handler m_hMicVolumeStatus = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case 1: // mute
                    break;
                case 2: // volume
                    if(m_SeekBarSettingMic != null) {
                        m_SeekBarSettingMic.setProgress(msg.arg1);
                    }
                    break;
            }
            return true;
        }
    });
}
