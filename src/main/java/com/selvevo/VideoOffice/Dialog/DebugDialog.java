/*
 * Builds and shows a debug popup whose checkboxes, buttons and radio groups read process-wide
 * state from Global and StartupParam when it opens and change that state when clicked. OpenDialog
 * inflates the layout, measures it at its natural size, wires each control, then shows a
 * title-less Dialog sized to that measurement. CloseDialog dismisses it and drops the reference,
 * so the next OpenDialog rebuilds every control from the current state. Nearly every handler first
 * closes the popup and then acts, so checked states never need refreshing while it is shown. Which
 * controls appear depends on whether the lobby is open, on observer mode and on the platform API
 * level.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.UI.FilePickerActivity;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.HWVideoDecoder;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.Whiteboard.SocketWBThread;
import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.videoschool.standard.R;

import java.io.File;

/**
 * Holds the popup and its controls between OpenDialog and CloseDialog; the view references are
 * reassigned on each open, and the state the controls show comes from shared globals, not from
 * this object.
 */
public class DebugDialog {
	/**
	 * Non-null exactly while the popup exists; OpenDialog does nothing while it is set, and
	 * CloseDialog clears it, which forces the next open to inflate a fresh view.
	 */
	private Dialog m_PopupDialog = null;
	private View m_PopupWindowView = null;
	/**
	 * Supplies the Context for the inflater and the Dialog, and acts as the parent for inflation
	 * so the layout's root params resolve without the view being attached.
	 */
	private ViewGroup m_ParentView = null;
	private CheckBox m_chkToggleSystemInfo = null;
	private CheckBox m_chkShowFPS = null;
	private CheckBox m_chkUseHWEncoder = null;
	private CheckBox m_chkUseHWDecoder = null;
	private CheckBox m_chkUseAudioVBREncode = null;
	private CheckBox m_chkUseAGC = null;
	private CheckBox m_chkUseAEC = null;
	private CheckBox m_chkUseNoiseSuppressor = null;
	private Button m_btnShowFileList = null;
	private Button m_btnSelectFile = null;
	private Button m_btnDownloadAPKInstall = null;
	private Button m_btnGetHostAuthority = null;
	private Button m_btnScreenRecord = null;
	private Button m_btnDesktopSharing = null;
	private Button m_btnMediaSelect = null;
	private Button m_btnScreenCapture = null;
	private Button m_btnVideoReconnect = null;
	private Button m_btnAudioReconnect = null;
	private Button m_btnWhiteboardReconnect = null;
	private Button m_btnDesktopShareReconnect = null;
	private Button m_btnNetworkCrashTest = null;
	private Button m_btnCrashTest = null;
	private RadioButton m_RadioButtonUserTypeMobile = null;
	private RadioButton m_RadioButtonUserTypePC = null;
	private RadioButton m_RadioButtonUserLevelGeneral = null;
	private RadioButton m_RadioButtonUserLevelObserver = null;
	private RadioButton m_RadioButtonAudioCodecSPEEX = null;
	private RadioButton m_RadioButtonAudioCodecOPUS = null;
	private RadioButton m_RadioButtonAudioCodecAMRWB = null;
	private RadioButton m_RadioButtonLanguageEn = null;
	private RadioButton m_RadioButtonLanguageKo = null;
	private RadioButton m_RadioButtonLanguageJa = null;
	private RadioButton m_RadioButtonLanguageZh = null;
	private RadioButton m_RadioButtonLanguageZhTW = null;
	private RadioButton m_RadioButtonLanguageTr = null;
	private RadioButton m_RadioButtonLanguageTh = null;
	private RadioButton m_RadioButtonLanguageVi = null;
	private RadioButton m_RadioButtonLanguageMy = null;
	private RadioButton m_RadioButtonFixCameraNone = null;
	private RadioButton m_RadioButtonFixCameraVGA = null;
	private RadioButton m_RadioButtonFixCameraHD = null;
	/**
	 * Mirrors whether m_PopupDialog has been shown and not yet closed; it is set only after show()
	 * and cleared only in CloseDialog.
	 */
	private boolean m_bIsOpen = false;
	
	/**
	 * Only stores the parent; nothing is inflated until OpenDialog, so constructing this object is
	 * cheap and has no UI effect.
	 */
	public DebugDialog(ViewGroup ParentView) {
		m_ParentView = ParentView;
	}
	
	/**
	 * Safe to call repeatedly: the null check makes a second call, such as the cancel callback
	 * after a Back-key close, do nothing. Clearing the field lets the next OpenDialog build a new
	 * popup.
	 */
	public void CloseDialog() {
		if(m_PopupDialog != null) {
			m_PopupDialog.dismiss(); m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}
	
	/**
	 * Reports the flag rather than querying the Dialog, so it turns false as soon as CloseDialog
	 * runs.
	 */
	public boolean IsOpen() {
		return m_bIsOpen;
	}
	
	/**
	 * Lint suppression for newer-API calls; the code still gates its feature checks on
	 * Build.VERSION.SDK_INT by hand.
	 */
	@SuppressLint("NewApi")
	public void OpenDialog() {
		// Re-entry guard: a second call while the popup is up leaves the existing one untouched
		// and does not re-read state.
		if(m_PopupDialog == null) {
			LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false, so the view gets layout params from the parent's type but is
			// not added to it; the Dialog becomes its host below.
			m_PopupWindowView = inflater.inflate(R.layout.dialog_debug, m_ParentView, false);
			try {
				// LayoutParams here is WindowManager.LayoutParams, as imported; WRAP_CONTENT on
				// both axes lets the unspecified measure below report the content's natural size.
				m_PopupWindowView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Measuring with UNSPECIFIED on both axes imposes no limit, so
				// getMeasuredWidth/Height become the size the content wants; those values later
				// size the dialog window.
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			}
			catch(Exception e) { e.printStackTrace(); }
			
			// The two checkbox rows are hidden together in the lobby or in observer mode; the
			// second row is additionally hidden below API 16 by the check that follows, which runs
			// last and so wins.
			LinearLayout m_layoutCheckBox = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_checkbox);
			LinearLayout m_layoutCheckBox2 = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_checkbox2);
			if((Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) || StartupParam.m_bObserverMode) {
				m_layoutCheckBox.setVisibility(View.GONE);
				m_layoutCheckBox2.setVisibility(View.GONE);
			}
			else {
				m_layoutCheckBox.setVisibility(View.VISIBLE);
				m_layoutCheckBox2.setVisibility(View.VISIBLE);
			}
			if(Build.VERSION.SDK_INT < 16) m_layoutCheckBox2.setVisibility(View.GONE);
			
			// Checked state reflects the status window at open time; the click toggles that window
			// rather than trusting the checkbox, so the two cannot drift apart.
			m_chkToggleSystemInfo = (CheckBox)m_PopupWindowView.findViewById(R.id.show_system_status_window_checkbox);
			m_chkToggleSystemInfo.setChecked(Global.g_pNetworkStatusDialog.IsOpen());
			m_chkToggleSystemInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					if(Global.g_pNetworkStatusDialog.IsOpen())
						Global.g_pNetworkStatusDialog.CloseDialog();
					else
						Global.g_pNetworkStatusDialog.OpenDialog();
				}
			});
		
			// One flag drives both the FPS overlay and the debug logging of the network manager,
			// whiteboard socket thread and whiteboard globals, so all of them switch on and off
			// together.
			m_chkShowFPS = (CheckBox)m_PopupWindowView.findViewById(R.id.show_video_fps_checkbox);
			m_chkShowFPS.setChecked(Global.g_bShowFPS);
			m_chkShowFPS.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					Global.g_bShowFPS = !Global.g_bShowFPS;
					
					// The shared Paint is created once, on the first toggle, and reused after
					// that: white filled text at 10 dip with fake bold and a black shadow offset
					// by 2 px right and down with radius 2.
					if(Global.g_FPSPaint == null) {
						Global.g_FPSPaint = new Paint(); Global.g_FPSPaint.setDither(true);
						Global.g_FPSPaint.setColor(Color.WHITE);
						Global.g_FPSPaint.setStyle(Paint.Style.FILL);
						Global.g_FPSPaint.setTextSize(Utility.dipToPixels(10.f));
						Global.g_FPSPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
						Global.g_FPSPaint.setShadowLayer(2, 2, 2, Color.BLACK);
					}
					
					VONetManager.m_bShowDebugLog = Global.g_bShowFPS;
					SocketWBThread.m_bShowDebugLog = Global.g_bShowFPS;
					WBGlobal.g_bDebug = Global.g_bShowFPS;
				}
			});
			
			// Flips the global encoder choice and then posts message 99 to the camera capture's
			// handler, the same message the camera-fix radio buttons send after changing the fix
			// mode.
			m_chkUseHWEncoder = (CheckBox)m_PopupWindowView.findViewById(R.id.use_hw_encoder_checkbox);
			m_chkUseHWEncoder.setChecked(Global.g_bUseHWEncoder);
			m_chkUseHWEncoder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					Global.g_bUseHWEncoder = !Global.g_bUseHWEncoder;
					
					if(Global.g_pCameraCapture != null) Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(99);
				}
			});
			
			// The decoder instance is created on first use before the flag flips, so turning the
			// option on never finds Global.g_pHWVideDecoder missing; turning it off leaves the
			// instance in place.
			m_chkUseHWDecoder = (CheckBox)m_PopupWindowView.findViewById(R.id.use_hw_decoder_checkbox);
			m_chkUseHWDecoder.setChecked(Global.g_bUseHWDecoder);
			m_chkUseHWDecoder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					if(Global.g_pHWVideDecoder == null) {
						HWVideoDecoder.CreateHWDecoder();
					}
					Global.g_bUseHWDecoder = !Global.g_bUseHWDecoder;
				}
			});
			
			// Checked state comes from StartupParam.m_bUseAudioVBR, and the click asks the audio
			// input for the opposite of that value; the click does nothing when there is no audio
			// input.
			m_chkUseAudioVBREncode = (CheckBox)m_PopupWindowView.findViewById(R.id.use_audio_vbr_encode_checkbox);
			m_chkUseAudioVBREncode.setChecked(StartupParam.m_bUseAudioVBR);
			m_chkUseAudioVBREncode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CloseDialog();
					
					if(Global.g_pAudioInput!= null) {
						Global.g_pAudioInput.SetUseVRB(!StartupParam.m_bUseAudioVBR);
					}
				}
			});
			
			// The three audio-effect checkboxes share one pattern: read the live state from the
			// audio input when it exists, toggle it on click, and enable the box only when an
			// audio input exists and API is 16 or higher.
			m_chkUseAEC = (CheckBox)m_PopupWindowView.findViewById(R.id.use_aec_checkbox);
			if(Global.g_pAudioInput != null) { m_chkUseAEC.setChecked(Global.g_pAudioInput.GetEchoCancelerEnabled()); }
			m_chkUseAEC.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					// Enabling below requires a non-null audio input, so this handler reads and
					// writes the echo canceler state directly.
					Global.g_pAudioInput.SetEchoCancelerEnabled(!Global.g_pAudioInput.GetEchoCancelerEnabled());
				}
			});
			if(Global.g_pAudioInput != null && Build.VERSION.SDK_INT >= 16)
				m_chkUseAEC.setEnabled(true);
			else
				m_chkUseAEC.setEnabled(false);
			
			m_chkUseAGC = (CheckBox)m_PopupWindowView.findViewById(R.id.use_agc_checkbox);
			if(Global.g_pAudioInput != null) { m_chkUseAGC.setChecked(Global.g_pAudioInput.GetGainControlEnabled()); }
			m_chkUseAGC.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					// Same toggle pattern as the echo canceler: the new state is the inverse of
					// what the audio input reports at click time.
					Global.g_pAudioInput.SetGainControlEnabled(!Global.g_pAudioInput.GetGainControlEnabled());
				}
			});
			if(Global.g_pAudioInput != null && Build.VERSION.SDK_INT >= 16)
				m_chkUseAGC.setEnabled(true);
			else
				m_chkUseAGC.setEnabled(false);
			
			m_chkUseNoiseSuppressor = (CheckBox)m_PopupWindowView.findViewById(R.id.use_noise_suppressor_checkbox);
			if(Global.g_pAudioInput != null) { m_chkUseNoiseSuppressor.setChecked(Global.g_pAudioInput.GetNoiseSuppressorEnabled()); }
			m_chkUseNoiseSuppressor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CloseDialog();
					// Reads the noise suppressor state at click time and writes its inverse, so
					// the box's own checked state is not used.
					Global.g_pAudioInput.SetNoiseSuppressorEnabled(!Global.g_pAudioInput.GetNoiseSuppressorEnabled());
				}
			});
			if(Global.g_pAudioInput != null && Build.VERSION.SDK_INT >= 16)
				m_chkUseNoiseSuppressor.setEnabled(true);
			else
				m_chkUseNoiseSuppressor.setEnabled(false);
			
			// Opens the file picker with no type filter, in single-selection mode with new-folder
			// and sort buttons hidden; the result returns to the main activity under
			// REQ_CODE_PICK_FILE.
			m_btnShowFileList = (Button)m_PopupWindowView.findViewById(R.id.btn_show_file_list);
			m_btnShowFileList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// Open the file picker
					Intent galleryIntent = new Intent(Global.g_pVOMain.getBaseContext(), FilePickerActivity.class);
					galleryIntent.putExtra("ViewType", 1);
					galleryIntent.putExtra("OnlyOneItem", true);
					galleryIntent.putExtra("DisableNewFolderButton", true);
					galleryIntent.putExtra("DisableSortButton", true);
					galleryIntent.putExtra("EnableCancelButton", true);
					// Reopens the picker in the last folder used when one has been recorded; with
					// null the picker's own start folder is used.
					if(Global.g_strLastFilePath != null) galleryIntent.putExtra("StartDirectory", Global.g_strLastFilePath);
					
					// The flag is raised before launching so the main activity can tell that
					// leaving the foreground is due to its own picker; the transition override
					// then removes the switch animation.
					Global.g_bOpenOtherActivity = true;
					Global.g_pVOMain.startActivityForResult(galleryIntent, VideoOfficeActivity.REQ_CODE_PICK_FILE);
					Global.g_pVOMain.overridePendingTransition(0, 0);
				}
			});
			if(StartupParam.m_bObserverMode) m_btnShowFileList.setVisibility(View.GONE);
			
			// Before picking an image, a user allowed to change the share mode is moved to the
			// minimized document view unless the whiteboard already shows DOCMAX or DOCMIN, so the
			// chosen image has a document view to land in.
			m_btnSelectFile = (Button)m_PopupWindowView.findViewById(R.id.btn_select_file);
			m_btnSelectFile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// Change Document View
					if(Global.g_MyAuthority.bShareModeChange) {
						if(!Global.g_pVOMain.m_strWBState.equalsIgnoreCase("DOCMAX") && !Global.g_pVOMain.m_strWBState.equalsIgnoreCase("DOCMIN")) {
							// The server is told first, when a manager exists, and then the local
							// view is switched, so both sides use the DOCMIN layout.
							if(Global.g_pVOManager != null) Global.g_pVOManager.Send_CWS("DOCMIN", Global.g_strVideoModeM);
							Global.g_pVOMain.ChangeView("DOCMIN", Global.g_strVideoModeM, Global.g_strVideoMode, false);
						}
					}
					
					// Open the file picker for image files
					Intent galleryIntent = new Intent(Global.g_pVOMain.getBaseContext(), FilePickerActivity.class);
					galleryIntent.putExtra("ViewType", 1);
					galleryIntent.putExtra("OnlyOneItem", true);
					galleryIntent.putExtra("DisableNewFolderButton", true);
					galleryIntent.putExtra("DisableSortButton", true);
					galleryIntent.putExtra("EnableCancelButton", true);
					// Limits the picker to jpg, png, bmp and gif; it shares REQ_CODE_PICK_FILE
					// with the unfiltered file-list button, so both results go through the same
					// activity handling.
					galleryIntent.putExtra("FilterListed", new String[]{"jpg", "png", "bmp", "gif"});
					if(Global.g_strLastFilePath != null) galleryIntent.putExtra("StartDirectory", Global.g_strLastFilePath);
					
					Global.g_bOpenOtherActivity = true;
					Global.g_pVOMain.startActivityForResult(galleryIntent, VideoOfficeActivity.REQ_CODE_PICK_FILE);
					Global.g_pVOMain.overridePendingTransition(0, 0);
				}
			});
			if(StartupParam.m_bObserverMode) m_btnSelectFile.setVisibility(View.GONE);
			
			m_btnDownloadAPKInstall = (Button)m_PopupWindowView.findViewById(R.id.btn_download_install_apk);
			m_btnDownloadAPKInstall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
				}
			});
			m_btnDownloadAPKInstall.setEnabled(false);
			
			// Requesting host authority works only in debug mode: a non-captain sends a CAA
			// request with its socket handle and user name, a captain gets an "already have"
			// toast, and outside debug mode a "no authority" toast is shown.
			m_btnGetHostAuthority = (Button)m_PopupWindowView.findViewById(R.id.btn_get_host_authority);
			m_btnGetHostAuthority.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					if(StartupParam.m_bDebugMode) {
						if(!Global.g_bIsCaptain) {
							// The request is skipped without any message when either the manager
							// or the startup parameters are missing.
							if(Global.g_pVOManager != null && Global.g_pStartupParam != null) Global.g_pVOManager.Send_CAA(Global.g_MyTSockH, Global.g_pStartupParam.userName);
						}
						else {
							Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_already_have), Toast.LENGTH_LONG, false);
						}
					}
					else {
						Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
					}
				}
			});
			// Hidden while the lobby is open, then also hidden in observer mode; the observer
			// check runs last, so it overrides the lobby result.
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnGetHostAuthority.setVisibility(View.GONE);
			}
			else {
				m_btnGetHostAuthority.setVisibility(View.VISIBLE);
			}
			if(StartupParam.m_bObserverMode) m_btnGetHostAuthority.setVisibility(View.GONE);
			
			m_btnScreenRecord = (Button)m_PopupWindowView.findViewById(R.id.btn_screen_record);
			// Screen recording needs API 21 or higher and an existing recorder; otherwise the
			// button stays disabled and no listener is attached. The label reflects the recording
			// state at open time.
			if(Build.VERSION.SDK_INT >= 21 && Global.g_pScreenRecorder != null) {
				if(Global.g_pScreenRecorder.IsRecording())
					m_btnScreenRecord.setText(Utility.getString(R.string.stop_screen_record));
				else
					m_btnScreenRecord.setText(Utility.getString(R.string.start_screen_record));
				m_btnScreenRecord.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						CloseDialog();
						
						// Re-checks the recorder state at click time, so a recording that stopped
						// elsewhere after the popup opened is started again, not stopped.
						if(Global.g_pScreenRecorder.IsRecording())
							Global.g_pScreenRecorder.Stop();
						else
							Global.g_pScreenRecorder.Prepare(Global.getMainActivity());
					}
				});
			}
			else {
				m_btnScreenRecord.setEnabled(false);
			}
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnScreenRecord.setVisibility(View.GONE);
			}
			else {
				m_btnScreenRecord.setVisibility(View.VISIBLE);
			}
			
			m_btnDesktopSharing = (Button)m_PopupWindowView.findViewById(R.id.btn_desktop_share);
			// Desktop sharing follows the same API 21 and instance checks as screen recording, and
			// its label reflects whether sharing is running when the popup opens.
			if(Build.VERSION.SDK_INT >= 21 && Global.g_pMyDesktopSharing != null) {
				if(Global.g_pMyDesktopSharing.IsRunning())
					m_btnDesktopSharing.setText(Utility.getString(R.string.stop_desktop_sharing));
				else
					m_btnDesktopSharing.setText(Utility.getString(R.string.start_desktop_sharing));
				m_btnDesktopSharing.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						CloseDialog();
						
						if(Global.g_pMyDesktopSharing.IsRunning())
							Global.g_pMyDesktopSharing.StopDesktopShare();
						else
							Global.g_pMyDesktopSharing.PrepareDesktopShare(Utility.parseInt(Global.g_RoomNO), false);
					}
				});
			}
			else {
				m_btnDesktopSharing.setEnabled(false);
			}
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnDesktopSharing.setVisibility(View.GONE);
			}
			else {
				m_btnDesktopSharing.setVisibility(View.VISIBLE);
			}
			if(StartupParam.m_bObserverMode) m_btnDesktopSharing.setVisibility(View.GONE);
			
			m_btnMediaSelect = (Button)m_PopupWindowView.findViewById(R.id.btn_play_media_file);
			// The label shows stop or play according to Global.g_bMediaCapture when the popup
			// opens.
			m_btnMediaSelect.setText(Utility.getString(Global.g_bMediaCapture ? R.string.stop_media_file_play : R.string.play_media_file));
			m_btnMediaSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// Stopping media playback turns the hardware encoder flag off, re-posts the
					// camera's current facing to its handler, takes the audio input off media
					// capture and turns its VBR on; Global.g_bMediaCapture itself is not changed
					// here.
					if(Global.g_bMediaCapture) {
						Global.g_bUseHWEncoder = false;
						if(Global.g_pCameraCapture != null) Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(Global.g_pCameraCapture.m_nCameraFacing);
						if(Global.g_pAudioInput != null){ Global.g_pAudioInput.SetMediaCapture(false); Global.g_pAudioInput.SetUseVRB(true); }
					}
					else {
						// Open the file picker for video files
						Intent galleryIntent = new Intent(Global.g_pVOMain.getBaseContext(), FilePickerActivity.class);
						galleryIntent.putExtra("OnlyOneItem", true);
						galleryIntent.putExtra("DisableNewFolderButton", true);
						galleryIntent.putExtra("DisableSortButton", true);
						galleryIntent.putExtra("EnableCancelButton", true);
						galleryIntent.putExtra("FilterListed", new String[]{"mp4"});
						if(Global.g_strLastFilePath != null) galleryIntent.putExtra("StartDirectory", Global.g_strLastFilePath);
						
						Global.g_bOpenOtherActivity = true;
						Global.g_pVOMain.startActivityForResult(galleryIntent, VideoOfficeActivity.REQ_CODE_PICK_FILE_VIDEO);
						Global.g_pVOMain.overridePendingTransition(0, 0);
					}
				}
			});
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnMediaSelect.setVisibility(View.GONE);
			}
			else {
				m_btnMediaSelect.setVisibility(View.VISIBLE);
			}
			if(StartupParam.m_bObserverMode) m_btnMediaSelect.setVisibility(View.GONE);
			
			m_btnScreenCapture = (Button)m_PopupWindowView.findViewById(R.id.btn_screen_capture);
			m_btnScreenCapture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// A null result means no capture was made and nothing else happens; otherwise
					// the result is used as a file name in the record directory.
					String strResult = Utility.screenCapture();
					if(strResult != null) {
						// Change Document View
						if(Global.g_MyAuthority.bShareModeChange) {
							if(!Global.g_pVOMain.m_strWBState.equalsIgnoreCase("DOCMAX") && !Global.g_pVOMain.m_strWBState.equalsIgnoreCase("DOCMIN")) {
								if(Global.g_pVOManager != null) Global.g_pVOManager.Send_CWS("DOCMIN", Global.g_strVideoModeM);
								Global.g_pVOMain.ChangeView("DOCMIN", Global.g_strVideoModeM, Global.g_strVideoMode, false);
							}
						}
						
						// The capture is looked up in the record directory, resized by the main
						// activity, and the resized copy is expected in the temp directory under
						// the same name; only when that copy exists and a whiteboard socket thread
						// is running is it inserted as a slide.
						File screenCaptureFile = new File(StorageInfo.GetRecordDirectory(true), strResult);
						if(screenCaptureFile.exists()) {
							if(Global.g_pVOMain.doImageResizeProcess(screenCaptureFile, strResult)) {
								File userImageResizeFile = new File(StorageInfo.GetTempDirectory(false), strResult);
								if(userImageResizeFile.exists() && Global.g_pSocketWBThread != null) {
									Global.g_pSocketWBThread.InsertSlide(userImageResizeFile);
								}
							}
						}
					}
				}
			});
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnScreenCapture.setVisibility(View.GONE);
			}
			else {
				m_btnScreenCapture.setVisibility(View.VISIBLE);
			}
			if(StartupParam.m_bObserverMode) m_btnScreenCapture.setVisibility(View.GONE);
			
			m_btnVideoReconnect = (Button)m_PopupWindowView.findViewById(R.id.btn_video_reconnect);
			m_btnVideoReconnect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// Forces a video socket reconnect through the media network manager; nothing
					// happens when that manager does not exist.
					if(Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.VideoSocketReconnect(true, 0, true);
				}
			});
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnVideoReconnect.setVisibility(View.GONE);
			}
			else {
				m_btnVideoReconnect.setVisibility(View.VISIBLE);
			}
			
			m_btnAudioReconnect = (Button)m_PopupWindowView.findViewById(R.id.btn_audio_reconnect);
			m_btnAudioReconnect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// Audio counterpart of the video reconnect, with the same arguments and the
					// same null guard.
					if(Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.AudioSocketReconnect(true, 0, true);
				}
			});
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnAudioReconnect.setVisibility(View.GONE);
			}
			else {
				m_btnAudioReconnect.setVisibility(View.VISIBLE);
			}
			
			m_btnWhiteboardReconnect = (Button)m_PopupWindowView.findViewById(R.id.btn_whiteboard_reconnect);
			m_btnWhiteboardReconnect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// The whiteboard reconnect is posted as message 0 to the manager's handler, so
					// it runs later on that handler's thread rather than inside this click.
					if(Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.m_hBoardSocketReconnect.sendEmptyMessage(0);
				}
			});
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnWhiteboardReconnect.setVisibility(View.GONE);
			}
			else {
				m_btnWhiteboardReconnect.setVisibility(View.VISIBLE);
			}
			
			m_btnDesktopShareReconnect = (Button)m_PopupWindowView.findViewById(R.id.btn_desktopshare_reconnect);
			// Disabled when no desktop share sidebar exists; the handler checks again at click
			// time because the sidebar can go away after the popup opens.
			m_btnDesktopShareReconnect.setEnabled(Global.g_pDesktopShareSidebar != null);
			m_btnDesktopShareReconnect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					if(Global.g_pDesktopShareSidebar != null) Global.g_pDesktopShareSidebar.m_hDSSocketReconnect.sendEmptyMessage(0);
				}
			});
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
				m_btnDesktopShareReconnect.setVisibility(View.GONE);
			}
			else {
				m_btnDesktopShareReconnect.setVisibility(View.VISIBLE);
			}
			
			m_btnNetworkCrashTest = (Button)m_PopupWindowView.findViewById(R.id.btn_network_crash_test);
			m_btnNetworkCrashTest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// Posts to the main activity's handler, which shows its network-crash restart
					// dialog; this button is not hidden in the lobby or in observer mode.
					Global.g_pVOMain.m_hShowNetworkCrashRestartDialog.sendEmptyMessage(0);
				}
			});
			
			m_btnCrashTest = (Button)m_PopupWindowView.findViewById(R.id.btn_crash_test);
			m_btnCrashTest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseDialog();
					
					// The exception escapes the click callback on the main thread, and nothing
					// here catches it.
					throw new RuntimeException("Test Crash");
				}
			});
			
			// The three camera-fix buttons store 0x00 (none), 0x01 (VGA) or 0x02 (HD) in
			// Global.g_nCameraFixMode and post message 99 so the camera capture picks up the new
			// mode.
			m_RadioButtonFixCameraNone = (RadioButton)m_PopupWindowView.findViewById(R.id.camera_fix_none);
			m_RadioButtonFixCameraNone.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					Global.g_nCameraFixMode = 0x00;
					
					if(Global.g_pCameraCapture != null) Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(99);
				}
			});
			
			m_RadioButtonFixCameraVGA = (RadioButton)m_PopupWindowView.findViewById(R.id.camera_fix_vga);
			m_RadioButtonFixCameraVGA.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					Global.g_nCameraFixMode = 0x01;
					
					if(Global.g_pCameraCapture != null) Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(99);
				}
			});
			
			m_RadioButtonFixCameraHD = (RadioButton)m_PopupWindowView.findViewById(R.id.camera_fix_hd);
			m_RadioButtonFixCameraHD.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					Global.g_nCameraFixMode = 0x02;
					
					if(Global.g_pCameraCapture != null) Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(99);
				}
			});
			
			// Preselects the button matching the current mode; a value other than 0, 1 or 2 leaves
			// all three unchecked.
			if     (Global.g_nCameraFixMode == 0x00) m_RadioButtonFixCameraNone.setChecked(true);
			else if(Global.g_nCameraFixMode == 0x01) m_RadioButtonFixCameraVGA.setChecked(true);
			else if(Global.g_nCameraFixMode == 0x02) m_RadioButtonFixCameraHD.setChecked(true);
			
			LinearLayout m_layoutRdoUserType = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_user_type);
			// The user type and user level groups appear only when the lobby is open and its lobby
			// mode is 0.
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen() && Global.g_pVideoOfficeLobby.GetLobbyMode() == 0) {
				m_layoutRdoUserType.setVisibility(View.VISIBLE);
			}
			else {
				m_layoutRdoUserType.setVisibility(View.GONE);
			}
			
			m_RadioButtonUserTypeMobile = (RadioButton)m_PopupWindowView.findViewById(R.id.user_type_mobile);
			m_RadioButtonUserTypeMobile.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					// Mobile is stored as "2" and PC as "0" in the startup parameters, and the
					// lobby is then asked to restart the client so the new type takes effect.
					if(Global.g_pStartupParam != null) Global.g_pStartupParam.userType = "2";
					if(Global.g_pVideoOfficeLobby != null) Global.g_pVideoOfficeLobby.m_hRestartClient.sendEmptyMessage(0);
				}
			});
			
			m_RadioButtonUserTypePC = (RadioButton)m_PopupWindowView.findViewById(R.id.user_type_pc);
			m_RadioButtonUserTypePC.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					if(Global.g_pStartupParam != null) Global.g_pStartupParam.userType = "0";
					if(Global.g_pVideoOfficeLobby != null) Global.g_pVideoOfficeLobby.m_hRestartClient.sendEmptyMessage(0);
				}
			});
			
			if(Global.g_pStartupParam != null) {
				// A user type other than "2" or "0" leaves both buttons unchecked.
				if     (Global.g_pStartupParam.userType.equals("2")) m_RadioButtonUserTypeMobile.setChecked(true);
				else if(Global.g_pStartupParam.userType.equals("0")) m_RadioButtonUserTypePC.setChecked(true);
			}
			
			LinearLayout m_layoutRdoUserLevel = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_user_level);
			if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen() && Global.g_pVideoOfficeLobby.GetLobbyMode() == 0) {
				m_layoutRdoUserLevel.setVisibility(View.VISIBLE);
			}
			else {
				m_layoutRdoUserLevel.setVisibility(View.GONE);
			}
			
			m_RadioButtonUserLevelGeneral = (RadioButton)m_PopupWindowView.findViewById(R.id.user_level_general);
			m_RadioButtonUserLevelGeneral.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					// General level is stored as "1" and clears observer mode, which also hides
					// the observer-restricted controls the next time this popup opens; a lobby
					// client restart follows.
					if(Global.g_pStartupParam != null) { Global.g_pStartupParam.userLevel = "1"; StartupParam.m_bObserverMode = false; }
					if(Global.g_pVideoOfficeLobby != null) Global.g_pVideoOfficeLobby.m_hRestartClient.sendEmptyMessage(0);
				}
			});
			
			m_RadioButtonUserLevelObserver = (RadioButton)m_PopupWindowView.findViewById(R.id.user_level_observer);
			m_RadioButtonUserLevelObserver.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					// Observer level is stored as "98" and sets observer mode before the client
					// restart.
					if(Global.g_pStartupParam != null) { Global.g_pStartupParam.userLevel = "98"; StartupParam.m_bObserverMode = true; }
					if(Global.g_pVideoOfficeLobby != null) Global.g_pVideoOfficeLobby.m_hRestartClient.sendEmptyMessage(0);
				}
			});
			
			if(Global.g_pStartupParam != null) {
				if     (Global.g_pStartupParam.userLevel.equals("1" )) m_RadioButtonUserLevelGeneral.setChecked(true);
				else if(Global.g_pStartupParam.userLevel.equals("98")) m_RadioButtonUserLevelObserver.setChecked(true);
			}
			
			LinearLayout m_layoutRdoAudioCodec = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_audio_codec);
			// The codec choice is hidden in the lobby and in observer mode, the same rule as the
			// checkbox rows.
			if((Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) || StartupParam.m_bObserverMode) {
				m_layoutRdoAudioCodec.setVisibility(View.GONE);
			}
			else {
				m_layoutRdoAudioCodec.setVisibility(View.VISIBLE);
			}
			
			m_RadioButtonAudioCodecSPEEX = (RadioButton)m_PopupWindowView.findViewById(R.id.codec_speex);
			m_RadioButtonAudioCodecSPEEX.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					// Each codec button updates the global and pushes the same value to the native
					// engine, so the Java side and the native side agree on the active codec.
					Global.g_nAudioCodec = Define.CODEC_TYPE_SPEEX_WB;
					Native.setAudioCodec(Global.g_nAudioCodec);
				}
			});
			
			m_RadioButtonAudioCodecOPUS = (RadioButton)m_PopupWindowView.findViewById(R.id.codec_opus);
			m_RadioButtonAudioCodecOPUS.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					Global.g_nAudioCodec = Define.CODEC_TYPE_OPUS_WB;
					Native.setAudioCodec(Global.g_nAudioCodec);
				}
			});
			
			m_RadioButtonAudioCodecAMRWB = (RadioButton)m_PopupWindowView.findViewById(R.id.codec_amrwb);
			m_RadioButtonAudioCodecAMRWB.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					Global.g_nAudioCodec = Define.CODEC_TYPE_AMR_WB;
					Native.setAudioCodec(Global.g_nAudioCodec);
				}
			});
			
			// Preselects from the global codec value; an unmatched value leaves no codec checked.
			if     (Global.g_nAudioCodec == Define.CODEC_TYPE_SPEEX_WB) m_RadioButtonAudioCodecSPEEX.setChecked(true);
			else if(Global.g_nAudioCodec == Define.CODEC_TYPE_OPUS_WB) m_RadioButtonAudioCodecOPUS.setChecked(true);
			else if(Global.g_nAudioCodec == Define.CODEC_TYPE_AMR_WB) m_RadioButtonAudioCodecAMRWB.setChecked(true);
			
			m_RadioButtonLanguageEn = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_en);
			m_RadioButtonLanguageEn.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					// Each language button sets the language code, and a country only for
					// Traditional Chinese ("zh" with "TW"); the others clear the country so no
					// region from an earlier choice remains.
					StartupParam.m_strLanguage = "en"; StartupParam.m_strCountry = "";
					// After the locale change the manual-change flag is raised, an open lobby is
					// told to refresh, and in video view the channel views are refreshed after a
					// 100 ms delay.
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			m_RadioButtonLanguageKo = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_ko);
			m_RadioButtonLanguageKo.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					StartupParam.m_strLanguage = "ko"; StartupParam.m_strCountry = "";
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			m_RadioButtonLanguageJa = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_ja);
			m_RadioButtonLanguageJa.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					StartupParam.m_strLanguage = "ja"; StartupParam.m_strCountry = "";
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			m_RadioButtonLanguageZh = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_zhcn);
			m_RadioButtonLanguageZh.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					StartupParam.m_strLanguage = "zh"; StartupParam.m_strCountry = "";
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			m_RadioButtonLanguageZhTW = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_zhtw);
			m_RadioButtonLanguageZhTW.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					// The only language whose country is not empty; it shares "zh" with Simplified
					// Chinese, and the country tells the two apart.
					StartupParam.m_strLanguage = "zh"; StartupParam.m_strCountry = "TW";
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			m_RadioButtonLanguageTh = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_th);
			m_RadioButtonLanguageTh.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					StartupParam.m_strLanguage = "th"; StartupParam.m_strCountry = "";
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			m_RadioButtonLanguageTr = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_tr);
			m_RadioButtonLanguageTr.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					StartupParam.m_strLanguage = "tr"; StartupParam.m_strCountry = "";
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			m_RadioButtonLanguageVi = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_vi);
			m_RadioButtonLanguageVi.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					StartupParam.m_strLanguage = "vi"; StartupParam.m_strCountry = "";
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			m_RadioButtonLanguageMy = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_my);
			m_RadioButtonLanguageMy.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CloseDialog();
					
					StartupParam.m_strLanguage = "my"; StartupParam.m_strCountry = "";
					Global.g_pVOMain.ChangeLocale(false);
					Global.g_bResourceManualChange = true;
					if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.SetLocaleChange();
					if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO) Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			});
			
			// Preselects from the displayed language, compared without case; Traditional Chinese
			// is matched by "zhTW", and a value not listed leaves every language unchecked.
			if     (Global.g_strDispLanguage.equalsIgnoreCase("en")) m_RadioButtonLanguageEn.setChecked(true);
			else if(Global.g_strDispLanguage.equalsIgnoreCase("ko")) m_RadioButtonLanguageKo.setChecked(true);
			else if(Global.g_strDispLanguage.equalsIgnoreCase("ja")) m_RadioButtonLanguageJa.setChecked(true);
			else if(Global.g_strDispLanguage.equalsIgnoreCase("zh")) m_RadioButtonLanguageZh.setChecked(true);
			else if(Global.g_strDispLanguage.equalsIgnoreCase("zhTW")) m_RadioButtonLanguageZhTW.setChecked(true);
			else if(Global.g_strDispLanguage.equalsIgnoreCase("th")) m_RadioButtonLanguageTh.setChecked(true);
			else if(Global.g_strDispLanguage.equalsIgnoreCase("tr")) m_RadioButtonLanguageTr.setChecked(true);
			else if(Global.g_strDispLanguage.equalsIgnoreCase("vi")) m_RadioButtonLanguageVi.setChecked(true);
			else if(Global.g_strDispLanguage.equalsIgnoreCase("my")) m_RadioButtonLanguageMy.setChecked(true);
			
		    /* Create dialog and start it */
		    m_PopupDialog = new Dialog(m_ParentView.getContext());
		    // The title feature has to be requested before setContentView, or the Dialog rejects
		    // the request.
		    m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    m_PopupDialog.setContentView(m_PopupWindowView);
		    // Color value 0 is fully transparent, so only the inflated layout's own background
		    // shows.
		    m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		    m_PopupDialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		    LayoutParams Params = m_PopupDialog.getWindow().getAttributes();
		    // The window takes the size measured earlier; if that measurement failed and was only
		    // logged above, these values may not match the content.
		    Params.width = m_PopupWindowView.getMeasuredWidth();
		    Params.height = m_PopupWindowView.getMeasuredHeight();
		    m_PopupDialog.getWindow().setAttributes(Params);
		    m_PopupDialog.show();
		    // The flag is raised only after show() returns, so IsOpen stays false while the popup
		    // is being built.
		    m_bIsOpen = true;
		    
		    // Cancelling through touch outside or Back also runs CloseDialog, which keeps
		    // m_PopupDialog and m_bIsOpen in step with what is on screen.
		    m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CloseDialog();
				}
			});
		    
		    m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    		// Volume keys are always consumed here, but forwarded to the audio device
		    		// manager only on key down, so one press changes the volume once rather than
		    		// twice.
		    		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						return true;
					}
		    		
		    		// Back on key down clears this object's state; returning false lets the Dialog
		    		// still handle Back itself, and the cancel callback that may follow finds
		    		// m_PopupDialog already null and does nothing.
		    		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
		    			CloseDialog();
		    		}
		    		
		    		return false;
		    	}
		    });
		    
		    // Binds the hardware volume controls to the app's output stream type while the popup
		    // has focus, so volume changes apply to that stream.
		    m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
		}
	}
}
