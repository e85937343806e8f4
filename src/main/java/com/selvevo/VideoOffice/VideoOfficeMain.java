/*
 * Runs the main full-screen conference screen and the life cycle of almost every object the
 * conference uses, keeping them in static Global fields that other classes read. onCreate prepares
 * the window, the wake lock and the views, then posts m_hPreStartClient, which checks the startup
 * parameters, locale, app version and network and builds long-lived helpers. It then either starts
 * m_hStartClient at once or opens the channel or lobby dialog first. m_hStartClient builds the
 * capture objects, the dialogs and the network manager. ChangeView swaps the single fragment in
 * frame_container between video, whiteboard, web-share and media-player modes. Quitting goes
 * through PreFinish, PreFinishPrcs, PreClose and Close, which either returns to the lobby or tears
 * everything down through onDestroy or the delayed m_hDestroyApp fallback.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.UI.BadgeView;
import com.selvevo.VideoOffice.Common.UI.CircleProgressDialog;
import com.selvevo.VideoOffice.Common.UI.FilePickerParcelObject;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DSGlobal;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.DesktopShare.MyDesktopSharing;
import com.selvevo.VideoOffice.Dialog.AuthoritySettingDialog;
import com.selvevo.VideoOffice.Dialog.ChatDialog;
import com.selvevo.VideoOffice.Dialog.ConfInfoDialog;
import com.selvevo.VideoOffice.Dialog.DebugDialog;
import com.selvevo.VideoOffice.Dialog.FileShareDialog;
import com.selvevo.VideoOffice.Dialog.NetworkStatusDialog;
import com.selvevo.VideoOffice.Dialog.PasswordInputDialog;
import com.selvevo.VideoOffice.Dialog.PhoneCallDialog;
import com.selvevo.VideoOffice.Dialog.QuitDialog;
import com.selvevo.VideoOffice.Dialog.SettingsDialog;
import com.selvevo.VideoOffice.Dialog.SettingsMenu;
import com.selvevo.VideoOffice.Dialog.SipCallDialog;
import com.selvevo.VideoOffice.Dialog.UserInfoDialog;
import com.selvevo.VideoOffice.Dialog.UserInviteDialog;
import com.selvevo.VideoOffice.Dialog.VolumeDialog;
import com.selvevo.VideoOffice.EasyLogin.EasyLoginRegister;
import com.selvevo.VideoOffice.Lobby.VideoOfficeLobby;
import com.selvevo.VideoOffice.MediaEngine.AudioDeviceManager;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.MediaEngine.MediaCapture;
import com.selvevo.VideoOffice.MediaEngine.ScreenRecorder;
import com.selvevo.VideoOffice.Network.AudioMixer;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.UI.BaseFragment;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.MediaPlayerFragment;
import com.selvevo.VideoOffice.UI.VideoConfFragment;
import com.selvevo.VideoOffice.UI.VideoConfFullScreen;
import com.selvevo.VideoOffice.UI.VideoConfMain;
import com.selvevo.VideoOffice.UI.WebShareFragment;
import com.selvevo.VideoOffice.Whiteboard.FloatingVideoDialogDummy;
import com.selvevo.VideoOffice.Whiteboard.FloatingVideoDialogM1;
import com.selvevo.VideoOffice.Whiteboard.WhiteboardFragment;
import com.selvevo.videoschool.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * onCreate stores the activity in Global.g_pVOMain, and onDestroy or m_hDestroyApp clears it
 * again, so other code reaches the activity through that field. The visibility listener is
 * implemented so that a navigation bar the user swipes into view is hidden again after a short
 * delay.
 */
public class VideoOfficeMain extends VideoOfficeActivity implements View.OnSystemUiVisibilityChangeListener {
    public ToggleButton m_ChattingButton = null;
    public BadgeView m_ChattingBadge = null;
    public ToggleButton m_SettingsButton = null;

    /**
     * Each branch of ChangeView sets the field for its own fragment kind and nulls the others.
     * This lets m_hSetAuthority, SetVideoFullScreen and Close null-check these fields to find the
     * fragment that is actually shown.
     */
    public VideoConfFragment m_VideoConfMode = null;
    public WhiteboardFragment m_WhiteboardMode = null;
    public WebShareFragment m_WebShareMode = null;
    public MediaPlayerFragment m_MediaPlayerMode = null;
    public SurfaceView m_CameraSurfaceView = null;

    /**
     * Holds the last state string ChangeView accepted: VIDEOMAX, VIDEOMIN, DOCMAX, DOCMIN, WEBMAX,
     * WEBMIN, MOVIEMAX or MOVIEMIN. The click handler and onConfigurationChanged compare against
     * it, ignoring case, to tell whether a mode is already active.
     */
    public String m_strWBState = "VIDEOMIN";
    /**
     * True only while the yes/no quit AlertDialog is on screen, so that onBackPressed does not
     * stack a second copy. The yes and no buttons, the cancel listener and the back key each set
     * it back to false.
     */
    public boolean m_bOpenQuitDialog = false;

    /**
     * Set by m_hPreStartClient when the selected live-video media route has a presentation
     * display. It is then passed to the AudioDeviceManager constructor.
     */
    public boolean m_bIsScreenMirroring = false;
    private PowerManager m_PowerManager = null;
    private PowerManager.WakeLock m_WakeLock = null;
    /**
     * ChangeView sets this to 0, 1 or 2 for the video, whiteboard and media-player fragments. The
     * web-share branch leaves it as it was.
     */
    private int m_nToobarPosition = -1;

    public ViewGroup m_MainLayout = null;
    private FrameLayout m_FragmentLayout = null;
    /**
     * The left button bar hides itself after a delay through m_hHideLeftbar, unless
     * Global.g_bShowLeftToolbarAlways is set or the settings menu is open.
     */
    private RelativeLayout m_LeftbarLayout = null;
    private ImageView m_LogoButton = null;

    private CheckBox m_VideoButton = null;
    private CheckBox m_WhiteboardButton = null;
    private CheckBox m_MediaButton = null;

    /**
     * The global layout listener in ShowUtilityBar uses both views to move the button strip above
     * the system soft keyboard or the custom KeyboardView.
     */
    private LinearLayout m_ButtonLayout = null;
    private KeyboardView m_KeyboardView = null;

    /**
     * onCreate starts this service alongside the activity. Its only work is to log and stop itself
     * once the user removes the app's task. onBind returns null, so clients cannot bind to it.
     */
    public static class TaskService extends Service {
        @Override
        public IBinder onBind(Intent arg0) { return null; }

        /**
         * onTaskRemoved runs for a started service when its task is swiped away; calling stopSelf
         * keeps the service from outliving the task.
         */
        @Override
        public void onTaskRemoved(Intent rootIntent) {
            VOALogger.error("VideoOfficeMain", "onTaskRemoved", "Task Removed !!!");
            stopSelf();
        }
    }

    /**
     * Preferences and the Global flags are set before super.onCreate, so the base activity's
     * onCreate already finds this instance in Global.g_pVOMain with g_bIsMainRunning true and
     * g_bWantClose false.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Global.g_Preferences = getSharedPreferences("VideoOffice", Context.MODE_PRIVATE);
        if (Global.g_Preferences != null) Global.InitPreferences();
        Global.g_pVOMain = this;
        Global.g_bWantClose = false;
        Global.g_bIsMainRunning = true;
        super.onCreate(savedInstanceState);

        // If Global was not initialized, setup stops right after super.onCreate. Any notification
        // with id 1 left from an earlier run is cancelled and the manager reference is dropped. No
        // content view is set and the startup handler is never posted.
        if (!Global.g_bGlobalInitialized) {
            if (Global.g_pNotificationManager == null) Global.g_pNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Global.g_pNotificationManager != null) {
                try { Global.g_pNotificationManager.cancel(1); } catch (Exception ignore) { }
                Global.g_pNotificationManager = null;
            }
            return;
        }

        // The FPS paint is created once and kept in Global across activity instances: white fill,
        // faked bold, 10 dip text and a black 2-pixel shadow offset by 2,2.
        if (Global.g_bShowFPS && Global.g_FPSPaint == null) {
            Global.g_FPSPaint = new Paint();
            Global.g_FPSPaint.setDither(true);
            Global.g_FPSPaint.setColor(Color.WHITE);
            Global.g_FPSPaint.setStyle(Paint.Style.FILL);
            Global.g_FPSPaint.setTextSize(Utility.dipToPixels(10));
            Global.g_FPSPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            Global.g_FPSPaint.setShadowLayer(2, 2, 2, Color.BLACK);
        }
        // Stores the orientation at start so that onConfigurationChanged can tell a real
        // orientation flip from other configuration changes.
        Global.g_nOrientation = getResources().getConfiguration().orientation;
        Global.g_pProgressManager = new ProgressDialogManager(this);
        // Devices without a hardware menu key get g_bHideSoftkey. The navigation bar is actually
        // hidden only if isHasNavBar also reports one, as checked further down.
        if (!ViewConfiguration.get(this).hasPermanentMenuKey()) { Global.g_bHideSoftkey = true; }
        // The fullscreen flag and requestWindowFeature must run before setContentView below,
        // because Android rejects window features requested after content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(256);
        Global.g_Vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Global.g_AudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // A permit-all thread policy turns off StrictMode disk and network checks for this thread.
        // Every Handler in this class runs on that same main looper.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_main_no_quit);

        // A full wake lock is taken for the whole life of the activity and released only in
        // PreDestroy. A null PowerManager or wake lock simply skips it.
        m_PowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (m_PowerManager != null) {
            m_WakeLock = m_PowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "id:WakeAlways");
            if (m_WakeLock != null) m_WakeLock.acquire();
        }

        m_MainLayout = (ViewGroup) findViewById(R.id.main_layout);
        m_LeftbarLayout = (RelativeLayout) findViewById(R.id.left_bar);
        m_FragmentLayout = (FrameLayout) findViewById(R.id.frame_container);

        m_CameraSurfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);

        // A long press on the logo opens the debug dialog, after a password unless debug mode is
        // on. A long press on the settings button toggles the network status dialog; both go
        // through m_LongClickListener.
        m_LogoButton = (ImageView) findViewById(R.id.btn_logo);
        m_LogoButton.setOnLongClickListener(m_LongClickListener);

        m_VideoButton = (CheckBox) findViewById(R.id.btn_mode_video);
        m_VideoButton.setOnClickListener(m_ClickListener);
        m_WhiteboardButton = (CheckBox) findViewById(R.id.btn_mode_whiteboard);
        m_WhiteboardButton.setOnClickListener(m_ClickListener);
        m_MediaButton = (CheckBox) findViewById(R.id.btn_mode_media);
        m_MediaButton.setOnClickListener(m_ClickListener);
        m_ChattingButton = (ToggleButton) findViewById(R.id.btn_mode_chatting);
        m_ChattingButton.setOnClickListener(m_ClickListener);
        m_SettingsButton = (ToggleButton) findViewById(R.id.btn_settins_menu);
        m_SettingsButton.setOnClickListener(m_ClickListener);
        m_SettingsButton.setOnLongClickListener(m_LongClickListener);

        m_ButtonLayout = (LinearLayout) findViewById(R.id.ds_buttonlayout);
        m_KeyboardView = (KeyboardView) findViewById(R.id.custom_keyboard);

        // The badge is attached to the chatting toggle and uses a text size of 12.
        if (m_ChattingButton != null) {
            m_ChattingBadge = new BadgeView(this, m_ChattingButton);
            if (m_ChattingBadge != null) m_ChattingBadge.setTextSize(12);
        }

        // The navigation bar is hidden only when the device has one and has no hardware menu key.
        // Only then does the activity listen for visibility changes and re-hide the bar.
        Global.g_bHaveSoftkey = isHasNavBar(this);
        VOALogger.error("VideoOfficeMain", "onCreate", String.format("Has Navigation Bar: %s", (Global.g_bHaveSoftkey == true) ? "true" : "false"));

        if (Global.g_bHaveSoftkey && Global.g_bHideSoftkey) {
            if (m_MainLayout != null) {
                m_MainLayout.setOnSystemUiVisibilityChangeListener(this);
                enableFullScreen(true);
            }
        }

        // The heavy startup work in m_hPreStartClient runs 20 ms later on the main looper, after
        // onCreate has returned, rather than inside onCreate.
        m_hPreStartClient.sendEmptyMessageDelayed(0, 20);

        // Starts TaskService so the task-removal callback is delivered. If starting it fails, the
        // exception is only printed.
        try { startService(new Intent(this, TaskService.class)); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Teardown order matters here. Close needs the Global objects, so it runs before PreDestroy
     * and Global.Clear. After clearing, StartupParam is reset, and then Global is re-initialized
     * in easy-login mode; otherwise the process exits if g_bSystemExit is set.
     */
    @Override
    protected void onDestroy() {
        VOALogger.error("VideoOfficeMain", "onDestroy", "onDestroy() called");
        super.onDestroy();

        // PreFinishPrcs schedules m_hDestroyApp 3000 ms after finish() as a fallback. Removing
        // that message here keeps Close and PreDestroy from running a second time after onDestroy
        // has done them.
        if (m_hDestroyApp.hasMessages(0)) m_hDestroyApp.removeMessages(0);

        try {
            // Unregisters with LISTEN_NONE the same listener that m_hStartClient registered with
            // LISTEN_CALL_STATE, so no call callbacks arrive after teardown.
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) telManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) { e.printStackTrace(); }

        Close();
        PreDestroy();
        Global.Clear();
        Global.g_bGlobalInitialized = false;
        Global.g_bIsMainRunning = false;
        Global.g_pVOMain = null;
        StartupParam.initParams();

        if (StartupParam.m_bUseEasyLoginMode) Global.Init();
        else {
            if (Global.g_bSystemExit) System.exit(0);
        }
    }

    /**
     * Rendering flags are cleared on every pause. Capture and audio are paused only while a
     * conference is running, not closing, and not paused because another activity of this app was
     * opened; that last case is marked by g_bOpenOtherActivity, which onResume resets.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onPause() {
        VOALogger.error("VideoOfficeMain", "onPause", "onPause() called");
        Global.g_bAppPaused = true;
        Global.g_bVideoRender = false;
        super.onPause();

        if (Global.g_bAppStarted && !Global.g_bWantClose && !Global.g_bOpenOtherActivity) {
            Global.g_bAudioRender = false;
            if (Global.g_pCameraCapture != null) Global.g_pCameraCapture.StopCapture(true);
            if (Global.g_pAudioDeviceManager != null) Global.g_pAudioDeviceManager.onPause();
            if (Global.g_pAudioInput != null) Global.g_pAudioInput.onPause();
            if (Global.g_pAudioMixer != null) Global.g_pAudioMixer.onPause();

            // Posts the ongoing notification with id 1 through m_hNotificationHandler. onResume
            // and PreDestroy cancel the same id.
            m_hNotificationHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Rendering flags are restored first. ChangeLocale(false) then re-applies a language that may
     * have changed while the app was in the background, and the notification posted by onPause is
     * removed.
     */
    @Override
    public void onResume() {
        VOALogger.error("VideoOfficeMain", "onResume", "onResume() called");
        Global.g_bAppPaused = false;
        Global.g_bVideoRender = true;
        Global.g_bAudioRender = true;
        super.onResume();

        ChangeLocale(false);

        if (Global.g_pNotificationManager != null) {
            try { Global.g_pNotificationManager.cancel(1); } catch (Exception ignore) { }
            Global.g_pNotificationManager = null;
        }

        if (!Global.g_bWantClose) {
            // When the pause came from opening another app activity, the audio objects were never
            // paused, so only the flag is cleared instead of calling their onResume.
            if (!Global.g_bOpenOtherActivity) {
                if (Global.g_pAudioDeviceManager != null) Global.g_pAudioDeviceManager.onResume();
                if (Global.g_pAudioInput != null) Global.g_pAudioInput.onResume();
                if (Global.g_pAudioMixer != null) Global.g_pAudioMixer.onResume();
            }
            else Global.g_bOpenOtherActivity = false;

            // A key frame is requested on every resume while the conference is not closing,
            // whether or not the audio objects were resumed.
            if (Global.g_pCameraCapture != null) Global.g_pCameraCapture.makeKeyFrame();

            // Unless the system volume is in use, the chosen output stream is forced to its
            // maximum level without playing a sound or vibrating. A negative stream type skips
            // this.
            if (Global.g_bUseSystemVolume == false) {
                if (Global.g_nOutputStreamType >= 0 && Global.g_AudioManager != null) {
                    Global.g_AudioManager.setStreamVolume(Global.g_nOutputStreamType, Global.g_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * When the window regains focus while the navigation bar is being hidden, the 1.5 s re-hide
     * timer is restarted.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (Global.g_bHaveSoftkey && Global.g_bHideSoftkey) {
            if (hasFocus) resetHideTimer();
        }
    }

    /**
     * PreClose stops capture first. Then each dialog in Global is closed and its slot nulled, and
     * the conference view and both hardware decoders are closed. The final branch either returns
     * to the lobby, keeping the audio objects and the network manager, or shuts them down for
     * good.
     */
    private void Close() {
        if (StartupParam.m_bDebugMode) VOALogger.error("VideoOfficeMain", "Close", "Close() called");

        PreClose();

        // The channel dialog is closed and nulled only if it is open; a closed one keeps its
        // Global reference.
        if (Global.g_pVideoOfficeChannel != null && Global.g_pVideoOfficeChannel.IsOpen()) {
            Global.g_pVideoOfficeChannel.CloseDialog();
            Global.g_pVideoOfficeChannel = null;
        }

        if (Global.g_pVideoOfficeWebLogin != null && Global.g_pVideoOfficeWebLogin.IsOpen()) {
            Global.g_pVideoOfficeWebLogin.CloseDialog();
            Global.g_pVideoOfficeWebLogin = null;
        }

        // After the sidebar stops sharing and is dropped, DSGlobal.Init() is called so that
        // desktop-share globals start fresh next time.
        if (Global.g_pDesktopShareSidebar != null) {
            Global.g_pDesktopShareSidebar.StopDesktopShare();
            Global.g_pDesktopShareSidebar = null;

            DSGlobal.Init();
        }

        if (Global.g_pUserInviteDialog != null) {
            Global.g_pUserInviteDialog.CloseDialog();
            Global.g_pUserInviteDialog = null;
        }

        if (Global.g_pSipCallDialog != null) {
            Global.g_pSipCallDialog.CloseDialog();
            Global.g_pSipCallDialog = null;
        }

        if (Global.g_pPhoneCallDialog != null) {
            Global.g_pPhoneCallDialog.CloseDialog();
            Global.g_pPhoneCallDialog = null;
        }

        if (Global.g_pSettingsDialog != null) {
            Global.g_pSettingsDialog.CloseDialog();
            Global.g_pSettingsDialog = null;
        }

        if (Global.g_pSettingsMenu != null) {
            Global.g_pSettingsMenu.CloseDialog();
            Global.g_pSettingsMenu = null;
        }

        if (Global.g_pConfInfoDialog != null) {
            Global.g_pConfInfoDialog.CloseDialog();
            Global.g_pConfInfoDialog = null;
        }

        if (Global.g_pUserInfoDialog != null) {
            Global.g_pUserInfoDialog.CloseDialog();
            Global.g_pUserInfoDialog = null;
        }

        if (Global.g_pFileShareDialog != null) {
            Global.g_pFileShareDialog.CloseDialog();
            Global.g_pFileShareDialog = null;
        }

        if (Global.g_pFloatingVideoDialog != null) {
            Global.g_pFloatingVideoDialog.CloseDialog();
            Global.g_pFloatingVideoDialog = null;
        }

        if (Global.g_pAuthoritySettingDialog != null) {
            Global.g_pAuthoritySettingDialog.CloseDialog();
            Global.g_pAuthoritySettingDialog = null;
        }

        if (Global.g_pVideoMain != null) {
            Global.g_pVideoMain.Close(true);
            Global.g_pVideoMain = null;
        }

        if (Global.g_pHWVideDecoder != null) {
            // The loop always indexes slots 0 and 1, so g_pHWVideDecoder must hold at least two
            // entries whenever it is non-null.
            for (int i = 0; i < 2; i++) {
                if (Global.g_pHWVideDecoder[i] != null) {
                    Global.g_pHWVideDecoder[i].closeVideoDecoder();
                    Global.g_pHWVideDecoder[i] = null;
                }
            }
            Global.g_pHWVideDecoder = null;
        }

        // These three dialogs are only closed here, not nulled. The lobby branch below keeps them
        // for reuse, with chat cleared, while the other branch drops them.
        if (Global.g_pNetworkStatusDialog != null) {
            if (Global.g_pNetworkStatusDialog.IsOpen()) Global.g_pNetworkStatusDialog.CloseDialog();
        }

        if (Global.g_pDebugDialog != null) {
            if (Global.g_pDebugDialog.IsOpen()) Global.g_pDebugDialog.CloseDialog();
        }

        if (Global.g_pChatDialog != null) {
            if (Global.g_pChatDialog.IsOpen()) Global.g_pChatDialog.CloseDialog();
        }

        // PreClose sets g_bWantClose only outside lobby mode, so in lobby mode this branch runs
        // unless something set the flag earlier. One such case is m_hPreStartClient finding no
        // network.
        if (StartupParam.m_bUseLobbyMode && !Global.g_bWantClose) {
            if (Global.g_pChatDialog != null) Global.g_pChatDialog.Clear();

            if (Global.g_pVideoOfficeLobby != null) { if (Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.CloseDialog(); }

            // Reuses an existing lobby object after closing it, or creates one if there is none,
            // and opens it with argument 0.
            if (Global.g_pVideoOfficeLobby == null) Global.g_pVideoOfficeLobby = new VideoOfficeLobby(GetMainLayout());
            if (Global.g_pVideoOfficeLobby != null) Global.g_pVideoOfficeLobby.OpenDialog(0);

            try {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    // Each mode fragment is removed in its own committed transaction. The fragment
                    // container and left bar are then hidden so the lobby shows on its own.
                    if (m_VideoConfMode != null) { fm.beginTransaction().remove(m_VideoConfMode).commit(); }
                    if (m_WhiteboardMode != null) { fm.beginTransaction().remove(m_WhiteboardMode).commit(); }
                    if (m_MediaPlayerMode != null) { fm.beginTransaction().remove(m_MediaPlayerMode).commit(); }
                    if (m_WebShareMode != null) { fm.beginTransaction().remove(m_WebShareMode).commit(); }
                }
                if (m_FragmentLayout != null) m_FragmentLayout.setVisibility(View.INVISIBLE);
                if (m_LeftbarLayout != null) m_LeftbarLayout.setVisibility(View.GONE);
            } catch (Exception e) { e.printStackTrace(); }

            // The meeting is closed while the VONetManager object is kept, and Global.Clear()
            // follows. This happens only when a manager exists.
            if (Global.g_pVOManager != null) {
                Global.g_pVOManager.CloseMeetingOnly();
                Global.Clear();
            }

            // Files under the temporary directory from GetTempDirectory(false) are cleared for the
            // next meeting.
            StorageInfo.ClearApplicationData(StorageInfo.GetTempDirectory(false));
        } else {
            // Full shutdown: the network status and volume dialog references are dropped; the
            // network status dialog was already closed above if it was open. The audio mixer,
            // audio device manager and network manager are then closed in that order.
            Global.g_pNetworkStatusDialog = null;
            Global.g_pVolumeDialog = null;

            if (Global.g_pCircleProgressDialog != null) {
                if (Global.g_pCircleProgressDialog.isShowing()) Global.g_pCircleProgressDialog.Hide();
                Global.g_pCircleProgressDialog = null;
            }

            if (Global.g_pChatDialog != null) {
                Global.g_pChatDialog.CloseDialog();
                Global.g_pChatDialog = null;
            }

            if (Global.g_pAudioMixer != null) {
                Global.g_pAudioMixer.Close();
                Global.g_pAudioMixer = null;
            }

            if (Global.g_pAudioDeviceManager != null) {
                Global.g_pAudioDeviceManager.Close();
                Global.g_pAudioDeviceManager = null;
            }

            if (Global.g_pVOManager != null) {
                Global.g_pVOManager.Close();
                Global.g_pVOManager = null;
            }
        }
    }

    /**
     * The closing flags are set before any capture object is closed. g_bWantClose is set only
     * outside lobby mode, and that is what later sends Close down its full-shutdown branch instead
     * of back to the lobby.
     */
    private void PreClose() {
        if (StartupParam.m_bDebugMode) VOALogger.error("VideoOfficeMain", "PreClose", "PreClose() called");

        if (!StartupParam.m_bUseLobbyMode) Global.g_bWantClose = true;
        Global.g_bConfClose = true;
        Global.g_bAppStarted = false;

        // The screen recorder and desktop sharing objects are created only on API 21 and above, so
        // they are released under the same check.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Global.g_pScreenRecorder != null) { Global.g_pScreenRecorder.Stop(); Global.g_pScreenRecorder = null; }
            if (Global.g_pMyDesktopSharing != null) { Global.g_pMyDesktopSharing.StopDesktopShare(); Global.g_pMyDesktopSharing = null; }
        }

        // Camera, media capture and audio input are closed and nulled. onPause, onResume and the
        // phone listener null-check these fields and so skip them from then on.
        if (Global.g_pCameraCapture != null) { Global.g_pCameraCapture.Close(); Global.g_pCameraCapture = null; }

        if (Global.g_pMediaCapture != null) { Global.g_pMediaCapture.Close(); Global.g_pMediaCapture = null; }

        if (Global.g_pAudioInput != null) { Global.g_pAudioInput.Close(); Global.g_pAudioInput = null; }
    }

    /**
     * Process-level cleanup after Close. It cancels notification 1, closes and drops the lobby,
     * releases the wake lock taken in onCreate, stops the logger and clears the temporary
     * directory.
     */
    private void PreDestroy() {
        if (StartupParam.m_bDebugMode) VOALogger.error("VideoOfficeMain", "PreDestroy", "PreDestroy() called");

        if (Global.g_pNotificationManager != null) {
            try { Global.g_pNotificationManager.cancel(1); } catch (Exception ignore) { }
            Global.g_pNotificationManager = null;
        }

        if (Global.g_pVideoOfficeLobby != null) {
            if (Global.g_pVideoOfficeLobby.IsOpen()) Global.g_pVideoOfficeLobby.CloseDialog();
            Global.g_pVideoOfficeLobby = null;
        }

        try {
            if (m_WakeLock != null) {
                m_WakeLock.release();
                m_WakeLock = null;
            }
        } catch (Exception e) { e.printStackTrace(); }

        VOALogger.stopVOALogger();
        StorageInfo.ClearApplicationData(StorageInfo.GetTempDirectory(false));
    }

    /**
     * In lobby mode, when the app is not quitting, only Close runs and the activity stays alive to
     * show the lobby. Otherwise the notification is cancelled, capture stops and finish() is
     * called. m_hDestroyApp is then armed for 3000 ms, and onDestroy removes it if it arrives
     * first.
     */
    private void PreFinishPrcs() {
        if (StartupParam.m_bDebugMode) VOALogger.error("VideoOfficeMain", "PreFinishPrcs", "PreFinishPrcs() called");

        if (StartupParam.m_bUseLobbyMode && Global.g_bWantClose == false) {
            Close();
        }
        else {
            if (Global.g_pNotificationManager != null) {
                try { Global.g_pNotificationManager.cancel(1); } catch (Exception ignore) { }
                Global.g_pNotificationManager = null;
            }

            PreClose();
            finish();

            m_hDestroyApp.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * When the network manager is initialized, a captain whose transferHostAuthorityMethod is "2"
     * sends COA with "2" and "-1" and finishes without checking g_bQuitSendCOA. Anyone else sends
     * COA with "0" and "-1" only when g_bQuitSendCOA is true. Every path ends in PreFinishPrcs.
     */
    @Override
    public void PreFinish() {
        if (StartupParam.m_bDebugMode) VOALogger.error("VideoOfficeMain", "PreFinish", "PreFinish() called");
        super.PreFinish();

        if (Global.g_pVOManager != null && Global.g_bVOInitialized == true) {
            if (Global.g_bIsCaptain && Global.g_pStartupParam.transferHostAuthorityMethod.equals("2")) {
                Global.g_pVOManager.Send_COA("2", "-1", true);
                PreFinishPrcs();
                return;
            }

            if (Global.g_bQuitSendCOA == true) {
                Global.g_pVOManager.Send_COA("0", "-1", true);
            }
        }

        PreFinishPrcs();
    }

    /**
     * A captain sends the caller's two values with Send_COA. A non-captain ignores them and sends
     * "0" and "-1" only when g_bQuitSendCOA is set. PreFinishPrcs always runs afterwards.
     */
    @Override
    public void PreFinish(String strSendCOA, String strGererateTo) {
        if (StartupParam.m_bDebugMode) VOALogger.error("VideoOfficeMain", "PreFinishPrcs", "PreFinishPrcs() called");
        super.PreFinish(strSendCOA, strGererateTo);

        if (Global.g_pVOManager != null && Global.g_bVOInitialized == true) {
            if (Global.g_bIsCaptain == true) {
                Global.g_pVOManager.Send_COA(strSendCOA, strGererateTo, true);
            }
            else {
                if (Global.g_bQuitSendCOA == true) Global.g_pVOManager.Send_COA("0", "-1", true);
            }
        }

        PreFinishPrcs();
    }

    public void ChangeLocale(boolean bForceChange) {
        // Before m_hPreStartClient has created the startup parameters this returns with no effect,
        // so the first onResume does nothing here.
        if (Global.g_pStartupParam == null) return;
        try {
            boolean bChanged = false;
            String strLanguage = Locale.getDefault().getLanguage();
            String strCountry = Locale.getDefault().getCountry();

            // The device locale is the default. A non-empty StartupParam language or country
            // replaces it when it differs, ignoring case, and that marks the locale as changed.
            if (StartupParam.m_strLanguage != null && !StartupParam.m_strLanguage.isEmpty()) {
                if (!StartupParam.m_strLanguage.equalsIgnoreCase(strLanguage)) {
                    strLanguage = StartupParam.m_strLanguage;
                    bChanged = true;
                }
            }

            if (StartupParam.m_strCountry != null && !StartupParam.m_strCountry.isEmpty()) {
                if (!StartupParam.m_strCountry.equalsIgnoreCase(strCountry)) {
                    strCountry = StartupParam.m_strCountry;
                    bChanged = true;
                }
            }

            VOALogger.error("VideoOfficeMain", "Start", String.format("ScreenType: %s (Density: %d), Language: %s (%s)", Utility.getString(R.string.screen_type), Global.g_nScreenDensity, strLanguage, strCountry));

            // strLanguageFile names the string file to load. Example: with zh and TW it becomes
            // "zhTW", while zh with any other country keeps "zh" and clears the country.
            String strLanguageFile = strLanguage;
            // This branch runs only on a forced change with a language URL. Each listed language
            // gets a new ResourceHandler and its country cleared. Example: ko_KR becomes language
            // ko with an empty country, and strings_ko.xml is read from languageURL. If parsing
            // fails, the handler is set to null.
            if (Global.g_pStartupParam.languageURL != null && strLanguage != null && bForceChange) {
                if (strLanguage.equalsIgnoreCase("en")) {
                    strCountry = "";
                    Global.g_pResourceHandler = new ResourceHandler();
                } else if (strLanguage.equalsIgnoreCase("ko")) {
                    strCountry = "";
                    Global.g_pResourceHandler = new ResourceHandler();
                } else if (strLanguage.equalsIgnoreCase("ja")) {
                    strCountry = "";
                    Global.g_pResourceHandler = new ResourceHandler();
                } else if (strLanguage.equalsIgnoreCase("th")) {
                    strCountry = "";
                    Global.g_pResourceHandler = new ResourceHandler();
                } else if (strLanguage.equalsIgnoreCase("tr")) {
                    strCountry = "";
                    Global.g_pResourceHandler = new ResourceHandler();
                } else if (strLanguage.equalsIgnoreCase("vi")) {
                    strCountry = "";
                    Global.g_pResourceHandler = new ResourceHandler();
                } else if (strLanguage.equalsIgnoreCase("my")) {
                    strCountry = "";
                    Global.g_pResourceHandler = new ResourceHandler();
                } else if (strLanguage.equalsIgnoreCase("zh")) {
                    if (strCountry != null && strCountry.equalsIgnoreCase("TW")) strLanguageFile = strLanguage + "" + strCountry;
                    else strCountry = "";
                    Global.g_pResourceHandler = new ResourceHandler();
                }

                if (Global.g_pResourceHandler != null) {
                    String strFilename = String.format("%s/strings_%s.xml", Global.g_pStartupParam.languageURL, strLanguageFile);
                    if (!Global.g_pResourceHandler.parseResource(strFilename)) Global.g_pResourceHandler = null;
                }
            } else {
                if (strLanguage.equalsIgnoreCase("en")) {
                    strCountry = "";
                } else if (strLanguage.equalsIgnoreCase("ko")) {
                    strCountry = "";
                } else if (strLanguage.equalsIgnoreCase("ja")) {
                    strCountry = "";
                } else if (strLanguage.equalsIgnoreCase("th")) {
                    strCountry = "";
                } else if (strLanguage.equalsIgnoreCase("tr")) {
                    strCountry = "";
                } else if (strLanguage.equalsIgnoreCase("vi")) {
                    strCountry = "";
                } else if (strLanguage.equalsIgnoreCase("my")) {
                    strCountry = "";
                } else if (strLanguage.equalsIgnoreCase("zh")) {
                    if (strCountry != null && strCountry.equalsIgnoreCase("TW")) strLanguageFile = strLanguage + "" + strCountry;
                    else strCountry = "";
                }
            }

            // The locale is also applied when the shown language differs from the file name, or
            // when none has been shown yet, because g_strDispLanguage is null.
            if (Global.g_strDispLanguage == null || (!Global.g_strDispLanguage.equals(strLanguageFile))) bChanged = true;

            if (bChanged) SetLocale(strLanguage, strCountry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent callers cannot interleave fragment swaps. A new fragment is
     * built only when the target mode's sharing is enabled and the mode changes, or when bForce is
     * set; otherwise only the shared mode strings are updated. The swap itself happens once, at
     * the end.
     */
    public synchronized void ChangeView(String strWBState, String strVideoModeM, String strVideoMode, boolean bForce) {
        VOALogger.info("VideoOfficeMain", "ChangeView", String.format("%s / %s / %s", strWBState, strVideoModeM, strVideoMode));
        Global.g_bAllowDrag = false;
        // g_bAllowDrag is cleared even when the call is rejected because of a null state or null
        // strVideoModeM.
        if (strWBState == null || strVideoModeM == null) return;

        Global.g_bVideoFullScreenMode = false;
        m_strWBState = strWBState;

        BaseFragment fragment = null;
        if (strWBState.equalsIgnoreCase("VIDEOMAX") || strWBState.equalsIgnoreCase("VIDEOMIN")) {
            m_WhiteboardMode = null;
            m_MediaPlayerMode = null;
            m_WebShareMode = null;
            Global.g_nOrgViewMode = Define.VIEW_MODE_VIDEO;

            if (StartupParam.m_bUseVideoSharing) {
                String strSupportedMode = getSupportedVideoMode(strVideoModeM);
                // getSupportedVideoMode normalizes the requested mode. Example: when the current
                // mode is M4, a request for M1_320 gives M1, which differs, so the video fragment
                // is rebuilt. A request for M4 while already in video mode is skipped.
                if (bForce || Global.g_nViewMode != Define.VIEW_MODE_VIDEO || !strSupportedMode.equalsIgnoreCase(Global.g_strVideoMode)) {
                    Global.g_bModeChange = true;
                    Global.g_nViewMode = Define.VIEW_MODE_VIDEO;
                    Global.g_strViewMode = strWBState;
                    Global.g_strVideoMode = strSupportedMode;
                    Global.g_strVideoModeOrg = strVideoModeM;

                    m_VideoConfMode = VideoConfFragment.newInstance(Global.g_strVideoMode);
                    fragment = m_VideoConfMode;
                    m_nToobarPosition = 0;

                    m_VideoButton.setChecked(true);
                    m_WhiteboardButton.setChecked(false);
                    m_MediaButton.setChecked(false);
                }
            }
        } else {
            m_VideoConfMode = null;

            // Update the maximum video count when the video mode of the share view changes
            boolean bVideoModeMChanged = false;
            // The share-view mode decides the maximum video count: S1, S2, S4 or S9 give 1, 2, 4
            // or 9. Any other value keeps the old count but still marks a change. g_strVideoModeM
            // is stored only in the enabled branches below, so a disabled mode repeats this
            // comparison on the next call.
            if (!Global.g_strVideoModeM.equals(strVideoModeM)) {
                if (strVideoModeM.equalsIgnoreCase("S1")) Global.g_nMaxVideoCountM = 1;
                else if (strVideoModeM.equalsIgnoreCase("S2")) Global.g_nMaxVideoCountM = 2;
                else if (strVideoModeM.equalsIgnoreCase("S4")) Global.g_nMaxVideoCountM = 4;
                else if (strVideoModeM.equalsIgnoreCase("S9")) Global.g_nMaxVideoCountM = 9;
                bVideoModeMChanged = true;
            }

            if (strWBState.equalsIgnoreCase("DOCMAX") || strWBState.equalsIgnoreCase("DOCMIN")) {
                m_MediaPlayerMode = null;
                m_WebShareMode = null;
                Global.g_nOrgViewMode = Define.VIEW_MODE_WHITEBOARD;

                if (StartupParam.m_bUseWhiteboardSharing) {
                    Global.g_strVideoModeM = strVideoModeM;
                    Global.g_strVideoMode = strVideoMode;
                    Global.g_strVideoModeOrg = strVideoMode;

                    // An existing whiteboard fragment is kept when the mode is already whiteboard.
                    // Only the floating video is refreshed, and only if the share-view mode
                    // changed above.
                    if (Global.g_nViewMode != Define.VIEW_MODE_WHITEBOARD || bForce) {
                        Global.g_bModeChange = true;
                        Global.g_nViewMode = Define.VIEW_MODE_WHITEBOARD;
                        Global.g_strViewMode = strWBState;

                        m_WhiteboardMode = new WhiteboardFragment();
                        fragment = m_WhiteboardMode;
                        Global.g_pWhiteboardMain = m_WhiteboardMode;
                        m_nToobarPosition = 1;

                        m_VideoButton.setChecked(false);
                        m_WhiteboardButton.setChecked(true);
                        m_MediaButton.setChecked(false);
                    } else if (bVideoModeMChanged) {
                        if (Global.g_pFloatingVideoDialog != null) Global.g_pFloatingVideoDialog.UpdateChannelView();
                    }
                }
            } else if (strWBState.equalsIgnoreCase("WEBMAX") || strWBState.equalsIgnoreCase("WEBMIN")) {
                m_WhiteboardMode = null;
                m_MediaPlayerMode = null;
                Global.g_nOrgViewMode = Define.VIEW_MODE_WEBSHARE;

                if (StartupParam.m_bUseWebSharing) {
                    Global.g_strVideoModeM = strVideoModeM;
                    Global.g_strVideoMode = strVideoMode;
                    Global.g_strVideoModeOrg = strVideoMode;

                    if (Global.g_nViewMode != Define.VIEW_MODE_WEBSHARE || bForce) {
                        Global.g_bModeChange = true;
                        Global.g_nViewMode = Define.VIEW_MODE_WEBSHARE;
                        Global.g_strViewMode = strWBState;

                        // There is no web-share mode button, so all three mode check boxes are
                        // cleared and m_nToobarPosition is left as it was.
                        m_WebShareMode = new WebShareFragment();
                        fragment = m_WebShareMode;
                        Global.g_pWebShareView = m_WebShareMode;

                        m_VideoButton.setChecked(false);
                        m_WhiteboardButton.setChecked(false);
                        m_MediaButton.setChecked(false);
                    } else if (bVideoModeMChanged) {
                        if (Global.g_pFloatingVideoDialog != null) Global.g_pFloatingVideoDialog.UpdateChannelView();
                    }
                }
            } else if (strWBState.equalsIgnoreCase("MOVIEMAX") || strWBState.equalsIgnoreCase("MOVIEMIN")) {
                m_WhiteboardMode = null;
                m_WebShareMode = null;
                Global.g_nOrgViewMode = Define.VIEW_MODE_MEDIAPLAYER;

                if (StartupParam.m_bUseMediaSharing) {
                    Global.g_strVideoModeM = strVideoModeM;
                    Global.g_strVideoMode = strVideoMode;
                    Global.g_strVideoModeOrg = strVideoMode;

                    if (Global.g_nViewMode != Define.VIEW_MODE_MEDIAPLAYER || bForce) {
                        Global.g_bModeChange = true;
                        Global.g_nViewMode = Define.VIEW_MODE_MEDIAPLAYER;
                        Global.g_strViewMode = strWBState;

                        m_MediaPlayerMode = new MediaPlayerFragment();
                        fragment = m_MediaPlayerMode;
                        m_nToobarPosition = 2;

                        m_VideoButton.setChecked(false);
                        m_WhiteboardButton.setChecked(false);
                        m_MediaButton.setChecked(true);
                    } else if (bVideoModeMChanged) {
                        if (Global.g_pFloatingVideoDialog != null) Global.g_pFloatingVideoDialog.UpdateChannelView();
                    }
                }
            }
        }

        // The one shown fragment is replaced in frame_container. commitAllowingStateLoss does not
        // throw after the state has been saved, but such a change is lost if the activity is
        // recreated. Reordering is turned off on API 26 and above.
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= 26) transaction.setReorderingAllowed(false);
            transaction.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Only a real orientation flip while in a video state rebuilds the view. It is forced to
     * VIDEOMIN with the current video mode as both mode arguments, so VIDEOMAX is not kept across
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Global.g_nOrientation) {
            Global.g_nOrientation = newConfig.orientation;

            if (m_strWBState.equalsIgnoreCase("VIDEOMAX") || m_strWBState.equalsIgnoreCase("VIDEOMIN")) {
                ChangeView("VIDEOMIN", Global.g_strVideoMode, Global.g_strVideoMode, true);
            }
        }
    }

    /**
     * Back closes only the topmost thing it finds, in a fixed order: the wait dialog, then each
     * open dialog, then the desktop-share sidebar. Only after that does it show the quit dialog.
     * super.onBackPressed is never called, so Back never finishes the activity directly.
     */
    @Override
    public void onBackPressed() {
        if (Global.g_pProgressManager != null) { if (Global.g_pProgressManager.hideWaitDialog(true) == true) return; }

        if (Global.g_pSettingsMenu != null) { if (Global.g_pSettingsMenu.IsOpen()) { Global.g_pSettingsMenu.CloseDialog(); return; } }

        if (Global.g_pChatDialog != null) { if (Global.g_pChatDialog.IsOpen()) { Global.g_pChatDialog.CloseDialog(); return; } }

        if (Global.g_pUserInviteDialog != null) { if (Global.g_pUserInviteDialog.IsOpen()) { Global.g_pUserInviteDialog.CloseDialog(); return; } }

        if (Global.g_pSipCallDialog != null) { if (Global.g_pSipCallDialog.IsOpen()) { Global.g_pSipCallDialog.CloseDialog(); return; } }

        if (Global.g_pPhoneCallDialog != null) { if (Global.g_pPhoneCallDialog.IsOpen()) { Global.g_pPhoneCallDialog.CloseDialog(); return; } }

        if (Global.g_pSettingsDialog != null) { if (Global.g_pSettingsDialog.IsOpen()) { Global.g_pSettingsDialog.CloseDialog(); return; } }

        if (Global.g_pUserInfoDialog != null) { if (Global.g_pUserInfoDialog.IsOpen()) { Global.g_pUserInfoDialog.CloseDialog(); return; } }

        if (Global.g_pFileShareDialog != null) { if (Global.g_pFileShareDialog.IsOpen()) { Global.g_pFileShareDialog.CloseDialog(); return; } }

        if (Global.g_pConfInfoDialog != null) { if (Global.g_pConfInfoDialog.IsOpen()) { Global.g_pConfInfoDialog.CloseDialog(); return; } }

        if (Global.g_pAuthoritySettingDialog != null) { if (Global.g_pAuthoritySettingDialog.IsOpen()) { Global.g_pAuthoritySettingDialog.CloseDialog(); return; } }

        if (Global.g_pQuitDialog != null) { if (Global.g_pQuitDialog.IsOpen()) { Global.g_pQuitDialog.CloseDialog(); return; } }

        if (Global.g_pDesktopShareSidebar != null) { if (DesktopShareSidebar.IsOpen()) { Global.g_pDesktopShareSidebar.HideSidebar(); return; } }

        if (!m_bOpenQuitDialog) ShowQuitDialog();
    }

    /**
     * Restarts the 1.5 s re-hide timer only when the navigation bar goes from hidden to shown.
     * Example: the previous flags had HIDE_NAVIGATION set and the new flags lack it.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((m_nLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            resetHideTimer();
        }
        m_nLastSystemUIVisibility = visibility;
    }

    /**
     * Registered in m_hStartClient. A ringing or off-hook call pauses camera and audio once,
     * guarded by g_bPhoneCalling, and skips it when the app is already paused because onPause did
     * that. Back to idle, the audio and camera resume only if a call was recorded and the app is
     * in the foreground, and the output volume is maxed again.
     */
    private PhoneStateListener m_PhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (StartupParam.m_bDebugMode) VOALogger.error("VideoOfficeMain", "onCallStateChanged", "Phone calling");
                    if (Global.g_bPhoneCalling == false && Global.g_bAppPaused == false) {
                        if (Global.g_pCameraCapture != null) Global.g_pCameraCapture.StopCapture(true);
                        if (Global.g_pAudioDeviceManager != null) Global.g_pAudioDeviceManager.onPause();
                        if (Global.g_pAudioInput != null) Global.g_pAudioInput.onPause();
                        if (Global.g_pAudioMixer != null) Global.g_pAudioMixer.onPause();
                    }
                    Global.g_bPhoneCalling = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (StartupParam.m_bDebugMode) VOALogger.error("VideoOfficeMain", "onCallStateChanged", "Phone offline");
                    if (Global.g_bPhoneCalling == true && Global.g_bAppPaused == false) {
                        if (Global.g_pAudioDeviceManager != null) Global.g_pAudioDeviceManager.onResume();
                        if (Global.g_pAudioInput != null) Global.g_pAudioInput.onResume();
                        if (Global.g_pAudioMixer != null) Global.g_pAudioMixer.onResume();
                        if (Global.g_pCameraCapture != null) Global.g_pCameraCapture.StartCapture();

                        if (Global.g_bUseSystemVolume == false) {
                            if (Global.g_nOutputStreamType >= 0 && Global.g_AudioManager != null) {
                                Global.g_AudioManager.setStreamVolume(Global.g_nOutputStreamType, Global.g_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        }
                    }
                    Global.g_bPhoneCalling = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The three mode buttons need bShareModeChange. Switching to an inactive mode first sends CWS
     * to the server and then changes the view locally. Clicking the active mode's check box
     * re-checks it, because the click has just unchecked it.
     */
    private View.OnClickListener m_ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == m_VideoButton) {
                if (!Global.g_MyAuthority.bShareModeChange) return;
                if (!(m_strWBState.equalsIgnoreCase("VIDEOMAX") || m_strWBState.equalsIgnoreCase("VIDEOMIN"))) {
                    if (Global.g_pVOManager != null) Global.g_pVOManager.Send_CWS("VIDEOMIN", null);
                    ChangeView("VIDEOMIN", Global.g_strVideoMode, Global.g_strVideoMode, false);
                } else m_VideoButton.setChecked(true);
            } else if (view == m_WhiteboardButton) {
                if (!Global.g_MyAuthority.bShareModeChange) return;
                if (!(m_strWBState.equalsIgnoreCase("DOCMAX") || m_strWBState.equalsIgnoreCase("DOCMIN"))) {
                    if (Global.g_pVOManager != null) Global.g_pVOManager.Send_CWS("DOCMIN", Global.g_strVideoModeM);
                    ChangeView("DOCMIN", Global.g_strVideoModeM, Global.g_strVideoMode, false);
                } else m_WhiteboardButton.setChecked(true);
            } else if (view == m_MediaButton) {
                if (!Global.g_MyAuthority.bShareModeChange) return;
                if (!(m_strWBState.equalsIgnoreCase("MOVIEMAX") || m_strWBState.equalsIgnoreCase("MOVIEMIN"))) {
                    if (Global.g_pVOManager != null) Global.g_pVOManager.Send_CWS("MOVIEMIN", Global.g_strVideoModeM);
                    ChangeView("MOVIEMIN", Global.g_strVideoModeM, Global.g_strVideoMode, false);
                } else m_MediaButton.setChecked(true);
            } else if (view == m_ChattingButton) {
                // Chat and the settings menu each toggle between open and closed. The settings
                // button is unchecked again from onSettingsMenuClosed.
                if (Global.g_pChatDialog != null) {
                    if (!Global.g_pChatDialog.IsOpen()) Global.g_pChatDialog.OpenDialog(null, false);
                    else Global.g_pChatDialog.CloseDialog();
                }
            } else if (view == m_SettingsButton) {
                if (Global.g_pSettingsMenu != null) {
                    if (!Global.g_pSettingsMenu.IsOpen()) Global.g_pSettingsMenu.OpenDialog(view);
                    else Global.g_pSettingsMenu.CloseDialog();
                }
            }
        }
    };

    /**
     * Becomes true after the debug password has been entered correctly. Later logo long presses
     * then open the debug dialog directly for the rest of this activity instance.
     */
    private boolean m_bPasswordInput = false;
    private View.OnLongClickListener m_LongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Every handled long press gives 35 ms of vibration feedback before its action.
            if (Global.g_Vibrator != null) Global.g_Vibrator.vibrate(35);

            if (view == m_LogoButton) {
                // A password prompt is shown unless debug mode is on or the password was already
                // accepted. The entry is compared to a fixed string, ignoring case. A null or
                // empty entry never matches, and a wrong one shows the MLMSG_19 toast.
                if (!StartupParam.m_bDebugMode && m_bPasswordInput == false) {
                    Global.g_pPasswordInputDialog = new PasswordInputDialog(m_MainLayout);
                    Global.g_pPasswordInputDialog.OpenDialog(new PasswordInputDialog.OnResultListener() {
                        @Override
                        public void onCancel() {
                            Global.g_pPasswordInputDialog = null;
                        }

                        @Override
                        public void onOK(String strPassword) {
                            if (strPassword != null) {
                                boolean bPasswordMatched = false;
                                if (!strPassword.isEmpty()) {
                                    if (strPassword.equalsIgnoreCase("DEBUG_PASSWORD_PLACEHOLDER")) bPasswordMatched = true;
                                }

                                if (bPasswordMatched) {
                                    m_bPasswordInput = true;
                                    if (Global.g_pDebugDialog != null) Global.g_pDebugDialog.OpenDialog();
                                } else Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_19), 1, false);
                            }

                            Global.g_pPasswordInputDialog = null;
                        }
                    });
                } else { if (Global.g_pDebugDialog != null) Global.g_pDebugDialog.OpenDialog(); }
            }
            else if (view == m_SettingsButton) {
                // g_pNetworkStatusDialog is used without a null check. It exists once
                // m_hPreStartClient has created it, and Close's full-shutdown branch sets it to
                // null.
                if (!Global.g_pNetworkStatusDialog.IsOpen()) Global.g_pNetworkStatusDialog.OpenDialog();
                else Global.g_pNetworkStatusDialog.CloseDialog();
            }

            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    /**
     * A captain whose transferHostAuthorityMethod is "1" gets QuitDialog with the current channel
     * list, when that list is non-empty and the dialog is not already open. All other cases fall
     * through to a plain yes/no AlertDialog.
     */
    public void ShowQuitDialog() {
        boolean bNotifyLayer = true;
        if (Global.g_bIsCaptain) {
            if (Global.g_pStartupParam.transferHostAuthorityMethod.equals("1")) {
                if (Global.g_pQuitDialog != null && !Global.g_pQuitDialog.IsOpen()) {
                    ArrayList<ChannelInfo> arrList = Global.g_pVideoMain.GetChannelInfoArrayList(null, false, false);
                    if (arrList != null && arrList.size() > 0) { Global.g_pQuitDialog.OpenDialog(arrList); bNotifyLayer = false; }
                }
            }
        }

        if (bNotifyLayer) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(Global.g_pVOMain, R.style.DefaultMaterialAlertDialog);
            AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
            alert.setTitle(Utility.getString(R.string.exit));
            alert.setMessage(Utility.getString(R.string.msg_confirmation_for_terminate_msg));
            alert.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_bOpenQuitDialog = false;

                    if (Global.g_pMediaPlayer != null) Global.g_pMediaPlayer.StopMediaShare();

                    // In lobby mode the circle progress dialog is shown and PreFinish is sent
                    // through m_hPreFinish with a 100 ms delay. Outside lobby mode PreFinish runs
                    // at once.
                    if (StartupParam.m_bUseLobbyMode) {
                        if (Global.g_pCircleProgressDialog != null) Global.g_pCircleProgressDialog.Show();
                        m_hPreFinish.sendEmptyMessageDelayed(0, 100);
                    } else PreFinish();
                }
            });

            alert.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_bOpenQuitDialog = false;
                }
            });

            final AlertDialog dialog = alert.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    m_bOpenQuitDialog = false;
                }
            });
            // Volume keys go to AudioDeviceManager on key down only, and both the down and up
            // events are consumed. Back key down dismisses the dialog and clears the open flag.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            }
                        }
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        m_bOpenQuitDialog = false;
                    }
                    return false;
                }
            });
            // The positive and negative buttons are styled in the show listener, because
            // AlertDialog creates its buttons only once it is shown: bold, size 16.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button btnPrimary = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                    btnPrimary.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    btnPrimary.setTextSize(16);
                    Button btnSubmit = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                    btnSubmit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    btnSubmit.setTextSize(16);
                }
            });
            // Hardware volume keys adjust the app's output stream while this dialog has focus.
            dialog.setVolumeControlStream(Global.g_nOutputStreamType);
            dialog.show();

            m_bOpenQuitDialog = true;
        }
    }

    /**
     * Dialogs created in this class get this root layout as their parent view.
     */
    public ViewGroup GetMainLayout() { return m_MainLayout; }

    /**
     * Running on the main looper, this applies Global.g_MyAuthority to the UI. Without
     * bShareModeChange, the mode buttons are disabled and tinted gray with MULTIPLY; with it, the
     * tint is removed. The video and whiteboard toolbars follow their own flags, and an open
     * settings menu is closed.
     */
    public Handler m_hSetAuthority = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (Global.g_MyAuthority.bShareModeChange) {
                    m_VideoButton.setEnabled(true);
                    m_VideoButton.getBackground().setColorFilter(null);
                    m_WhiteboardButton.setEnabled(true);
                    m_WhiteboardButton.getBackground().setColorFilter(null);
                    m_MediaButton.setEnabled(true);
                    m_MediaButton.getBackground().setColorFilter(null);
                }
                else {
                    m_VideoButton.setEnabled(false);
                    m_VideoButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    m_WhiteboardButton.setEnabled(false);
                    m_WhiteboardButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    m_MediaButton.setEnabled(false);
                    m_MediaButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }

                if (Global.g_MyAuthority.bVideoModeChange) { if (m_VideoConfMode != null) m_VideoConfMode.EnableToolbar(); }
                else { if (m_VideoConfMode != null) m_VideoConfMode.DisableToolbar(); }

                if (Global.g_MyAuthority.bWhiteboardDraw) { if (m_WhiteboardMode != null) m_WhiteboardMode.EnableToolbar(); }
                else { if (m_WhiteboardMode != null) m_WhiteboardMode.DisableToolbar(); }

                if (Global.g_pSettingsMenu != null) { if (Global.g_pSettingsMenu.IsOpen()) Global.g_pSettingsMenu.CloseDialog(); }
            } catch (Exception e) { e.printStackTrace(); }

            return true;
        }
    });

    /**
     * Applies the local user's right. A captain sees the full-screen button. Others lose it and
     * any open authority dialog, and the audio volume is cleared for General or Observer. The
     * settings menu is always closed and the file-share list is asked to refresh.
     */
    public Handler m_hChangeMyRight = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                if (Global.g_bIsCaptain) {
                    if (m_VideoConfMode != null && m_VideoConfMode.m_FullScreenButton != null) m_VideoConfMode.m_FullScreenButton.setVisibility(View.VISIBLE);
                }
                else {
                    if (m_VideoConfMode != null && m_VideoConfMode.m_FullScreenButton != null) m_VideoConfMode.m_FullScreenButton.setVisibility(View.GONE);
                    if (Global.g_MyRight.equalsIgnoreCase("General") || Global.g_MyRight.equalsIgnoreCase("Observer")) { if (Global.g_pAudioInput != null) Global.g_pAudioInput.ClearAudioVolume(); }

                    if (Global.g_pAuthoritySettingDialog != null) { if (Global.g_pAuthoritySettingDialog.IsOpen()) Global.g_pAuthoritySettingDialog.CloseDialog(); }
                }

                if (Global.g_pSettingsMenu != null) { if (Global.g_pSettingsMenu.IsOpen()) Global.g_pSettingsMenu.CloseDialog(); }

                if (Global.g_pFileShareDialog != null) { Global.g_pFileShareDialog.m_hRefreshFileInfo.sendEmptyMessage(0); }
            } catch (Exception e) { e.printStackTrace(); }

            return true;
        }
    });

    /**
     * Hides the left bar when the message arrives, unless the settings menu is open at that
     * moment.
     */
    private final Handler m_hHideLeftbar = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                if (Global.g_pSettingsMenu == null || !Global.g_pSettingsMenu.IsOpen()) m_LeftbarLayout.setVisibility(View.GONE);
            } catch (Exception e) { e.printStackTrace(); }
            return true;
        }
    });

    /**
     * Unchecks the settings toggle and schedules the left bar to hide 3000 ms later.
     */
    public void onSettingsMenuClosed() {
        if (m_SettingsButton != null) m_SettingsButton.setChecked(false);

        HideLeftbar(true);
    }

    /**
     * Cancels any pending hide, shows the bar if it was gone and re-arms the 3000 ms hide.
     */
    public void ShowLeftbar() {
        m_hHideLeftbar.removeMessages(0);
        if (m_LeftbarLayout.getVisibility() == View.GONE) m_LeftbarLayout.setVisibility(View.VISIBLE);

        HideLeftbar(true);
    }

    /**
     * Removing pending messages first keeps at most one hide scheduled. bOverlapped true waits
     * 3000 ms and false hides at once. Nothing is scheduled when the bar is set to show always.
     */
    public void HideLeftbar(boolean bOverlapped) {
        m_hHideLeftbar.removeMessages(0);
        if (!Global.g_bShowLeftToolbarAlways) {
            if (bOverlapped) m_hHideLeftbar.sendEmptyMessageDelayed(0, 3000);
            else m_hHideLeftbar.sendEmptyMessage(0);
        }
    }

    /**
     * Holds the system UI flags from the previous callback, so onSystemUiVisibilityChange can
     * detect the bar being revealed.
     */
    private int m_nLastSystemUIVisibility = 0;
    private final Handler m_LeanBackHandler = new Handler();
    private final Runnable m_EnterLeanback = new Runnable() { @Override public void run() { enableFullScreen(true); } };

    /**
     * The stable, hide-navigation and fullscreen layout flags are always set so the content keeps
     * its full-screen layout. Enabling adds the flags that actually hide the bars, and on API 19
     * and above the IMMERSIVE flag.
     */
    @SuppressLint("InlinedApi")
    private void enableFullScreen(boolean bEnable) {
        try {
            int nOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (bEnable) {
                nOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= 19) nOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            if (m_MainLayout != null) m_MainLayout.setSystemUiVisibility(nOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any pending re-hide with a single one 1500 ms from now.
     */
    private void resetHideTimer() {
        m_LeanBackHandler.removeCallbacks(m_EnterLeanback);
        m_LeanBackHandler.postDelayed(m_EnterLeanback, 1500);
    }

    private ViewTreeObserver.OnGlobalLayoutListener m_GlobalLayoutListener = null;

    /**
     * Each call adds a layout listener that measures the keyboard height as root height minus the
     * visible frame height. Example: root 1920 and visible 1000 give 920, which is more than
     * 1920/3 = 640, so the soft keyboard counts as on. The button strip's topMargin is then set to
     * the visible bottom minus the custom keyboard height minus the strip height. Example: bottom
     * 1000 and a strip of 120 give 880.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    public void ShowUtilityBar() {
        try {
            m_GlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private Rect m_LayoutRect = new Rect();

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    try {
                        m_MainLayout.getWindowVisibleDisplayFrame(m_LayoutRect);
                        final int nScreenHeight = m_MainLayout.getRootView().getHeight();
                        final int nKeypadHeight = nScreenHeight - m_LayoutRect.height();

                        int nHeight = (nScreenHeight / 3);
                        Global.g_bIsSoftkeyOn = (nKeypadHeight > nHeight) ? true : false;

                        boolean bKeypad = false;
                        int nKeypadShownHeight = 0;
                        if (m_KeyboardView != null && m_KeyboardView.getVisibility() == View.VISIBLE) {
                            bKeypad = true;
                            nKeypadShownHeight = m_KeyboardView.getMeasuredHeight();
                        }

                        if (m_ButtonLayout != null) {
                            if (Global.g_bIsSoftkeyOn || bKeypad) {
                                FrameLayout.LayoutParams Params = (FrameLayout.LayoutParams) m_ButtonLayout.getLayoutParams();
                                int nMarginBottom = m_LayoutRect.bottom - nKeypadShownHeight - Params.height;
                                // When the custom keyboard is visible, the measured keyboard
                                // height is added back to the margin. With no keyboard of either
                                // kind, a visible strip is hidden.
                                if (bKeypad) nMarginBottom += nKeypadHeight;

                                if (Params.topMargin != nMarginBottom) {
                                    Params.topMargin = nMarginBottom;
                                    m_ButtonLayout.setLayoutParams(Params);
                                }
                            } else {
                                if (m_ButtonLayout.getVisibility() == View.VISIBLE) m_ButtonLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
            };

            m_MainLayout.getViewTreeObserver().addOnGlobalLayoutListener(m_GlobalLayoutListener);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Detaches the listener added by ShowUtilityBar, using the API 16 method name where available
     * and the deprecated one below that.
     */
    @SuppressLint({ "NewApi" })
    public void HideUtilityBar() {
        try {
            if (m_GlobalLayoutListener != null) {
                if (Build.VERSION.SDK_INT >= 16) m_MainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(m_GlobalLayoutListener);
                else m_MainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(m_GlobalLayoutListener);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Works only while the video fragment exists. Enabling pauses the fragment's processing and
     * opens one full-screen dialog. Disabling closes that dialog and resumes the fragment only if
     * bVideoRunning. The Global flag follows bEnable even when the dialog is already in the
     * requested state.
     */
    public void SetVideoFullScreen(final boolean bEnable, final boolean bVideoRunning) {
        if (m_VideoConfMode != null) {
            Global.g_bVideoFullScreenMode = bEnable;

            if (bEnable) {
                if (Global.g_pVideoFullScreen == null) {
                    m_VideoConfMode.onPausePrcs();

                    Global.g_pVideoFullScreen = new VideoConfFullScreen(Global.g_pVOMain.GetMainLayout());
                    Global.g_pVideoFullScreen.OpenDialog();
                }
            } else {
                if (Global.g_pVideoFullScreen != null) {
                    Global.g_pVideoFullScreen.CloseDialog();
                    Global.g_pVideoFullScreen = null;

                    if (bVideoRunning) m_VideoConfMode.onResumePrcs();
                }
            }

        }
    }

    /**
     * Builds the startup parameters and screen density first. Outside channel-login mode, a result
     * of 0 or less from isValidParams stops startup. A value below -1 shows an error with the
     * parameter details, while 0 or -1 shows an information notice.
     */
    public Handler m_hPreStartClient = new Handler(new Handler.Callback() {
        @SuppressWarnings("deprecation")
        @SuppressLint({ "InlinedApi", "NewApi" })
        public boolean handleMessage(Message msg) {
            int nSDKVersion = Build.VERSION.SDK_INT;

            Global.g_pStartupParam = new StartupParam(Global.g_pVOMain);
            Global.g_nScreenDensity = Utility.getScreenDensity(Global.getMainActivity());

            if (Global.g_pStartupParam == null) return false;

            if (!StartupParam.m_bUseChannelLoginMode) {
                if (Global.g_pStartupParam.isValidParams() <= 0) {
                    if (Global.g_pStartupParam.isValidParams() < -1) Global.getMainActivity().showNotice(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_invalid_web_parameters_title) + Global.g_pStartupParam.getParamsError(), true);
                    else Global.getMainActivity().showNotice(R.string.MLMSG_INFORMATION, Utility.getString(R.string.err_msg_invalid_web_parameters_msg), true);
                    return false;
                }
            }

            // Forces a locale load, which may fetch the string file from languageURL, before any
            // dialog is created.
            ChangeLocale(true);

            Global.g_pCircleProgressDialog = new CircleProgressDialog(Global.g_pVOMain);

            // Startup continues when either version string is null or the installed APK version is
            // at least the required one. Otherwise a version-mismatch notice is shown.
            if (Global.g_strAPKVersion == null || Global.g_pStartupParam.apkVersion == null || (Utility.compareVersions(Global.g_strAPKVersion, Global.g_pStartupParam.apkVersion) >= 0)) {
                if (nSDKVersion >= 17) {
                    try {
                        // On API 17 and above, a live-video route with a presentation display
                        // counts as screen mirroring. The user is warned about the audio change
                        // and the AudioDeviceManager is built in mirroring mode.
                        MediaRouter router = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
                        MediaRouter.RouteInfo info = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                        Display display = (info != null) ? info.getPresentationDisplay() : null;
                        if (display != null) {
                            VOALogger.error("VideoOfficeMain", "Start", "Screen mirroring detected: " + display.getName());
                            m_bIsScreenMirroring = true;
                            toastMsgInformation(Utility.getString(R.string.err_msg_detect_screen_mirroring_change_audio));
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }

                Global.g_pAudioDeviceManager = new AudioDeviceManager(Global.g_AudioManager, Global.getMainActivity(), m_bIsScreenMirroring);

                Global.g_pConnectivityManager = (ConnectivityManager) Global.getMainActivity().getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                if (Global.g_pConnectivityManager != null) {
                    NetworkInfo info = Global.g_pConnectivityManager.getActiveNetworkInfo();
                    // With no active network, startup stops with a notice. In lobby mode
                    // g_bWantClose is also set, so a later Close takes the full-shutdown branch
                    // instead of reopening the lobby.
                    if (info == null) { if (StartupParam.m_bUseLobbyMode) Global.g_bWantClose = true; Global.getMainActivity().showNotice(R.string.MLMSG_INFORMATION, Utility.getString(R.string.err_msg_failed_to_no_network_msg), true); return false; }
                    else {
                        Global.g_nNetworkType = info.getType();
                        Global.g_nNetworkSubType = info.getSubtype();

                        String strNetworkType = info.getTypeName(); String strNetworkSubType = info.getSubtypeName();
                        if (strNetworkSubType == null) strNetworkSubType = "none";
                        // Mobile networks log the type and subtype, with "none" when there is no
                        // subtype, and show a warning toast.
                        if (Global.g_nNetworkType == ConnectivityManager.TYPE_MOBILE) {
                            VOALogger.error("VideoOfficeMain", "Start", String.format("Network - > %s (%s)", strNetworkType, strNetworkSubType));
                            toastMsg(Utility.getString(R.string.err_msg_mobile_network_message), 1, true);
                        } else VOALogger.error("VideoOfficeMain", "Start", String.format("Network - > %s", strNetworkType));
                    }

                    Global.g_LocalIpAddress = SocketUtility.getLocalIpAddress();
                }

                Global.g_pAudioMixer = new AudioMixer();

                Global.g_pVolumeDialog = new VolumeDialog(GetMainLayout());
                Global.g_pChatDialog = new ChatDialog(GetMainLayout());
                Global.g_pNetworkStatusDialog = new NetworkStatusDialog(GetMainLayout());
                Global.g_pDebugDialog = new DebugDialog(GetMainLayout());

                // A channel entry is added only when both the channel name and the channel web
                // address are non-empty.
                Global.g_pVideoOfficeChannel = new VideoOfficeChannel(GetMainLayout());

                String strChannelName = Global.g_pStartupParam.channelName;
                if (strChannelName != null && !strChannelName.isEmpty()) {
                    String strChannelWeb = Global.g_pStartupParam.channelWeb;
                    if (strChannelWeb != null && !strChannelWeb.isEmpty()) Global.g_pVideoOfficeChannel.AddChannelInfo(new ChannelItem(false, Global.g_pStartupParam.channelName, Global.g_pStartupParam.channelWeb, null, Global.g_pStartupParam.channelIcon, R.drawable.icon_chrome), false);
                }

                if (Global.g_bRegisterEasyLoginService) {
                    String strEasyLoginRegisterServer = Global.g_pStartupParam.serverInfoURL;
                    if (strEasyLoginRegisterServer != null && !strEasyLoginRegisterServer.isEmpty()) Global.g_pEasyLoginRegister = new EasyLoginRegister(Global.getMainActivity(), Global.g_pStartupParam.serverInfoURL);
                }

                if (nSDKVersion >= 21) {
                    Global.g_pScreenRecorder = new ScreenRecorder(Global.g_pVOMain);
                }

                // Outside lobby mode, the client starts at once when launch data exists or
                // channel-login mode is off; otherwise the channel dialog opens first. In lobby
                // mode the lobby opens instead.
                if (!StartupParam.m_bUseLobbyMode) {
                    if (Global.g_pStartupParam.launchData != null || (StartupParam.m_bUseChannelLoginMode == false)) m_hStartClient.sendEmptyMessage(0);
                    else Global.g_pVideoOfficeChannel.OpenDialog();
                } else {
                    Global.g_pVideoOfficeLobby = new VideoOfficeLobby(GetMainLayout());
                    if (Global.g_pVideoOfficeLobby != null) Global.g_pVideoOfficeLobby.OpenDialog(0);
                }
            } else {
                Global.getMainActivity().showNotice(R.string.MLMSG_INFORMATION, Utility.getString(R.string.err_msg_not_match_version), true);
                return false;
            }

            return true;
        }
    });

    /**
     * If the channel dialog is open, it is closed. In lobby mode this message then only opens the
     * lobby and returns. Otherwise msg.what 0 means open a room, and everything the conference
     * needs is created, mostly in Global.
     */
    public Handler m_hStartClient = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (Global.g_pVideoOfficeChannel != null) {
                if (Global.g_pVideoOfficeChannel.IsOpen()) {
                    Global.g_pVideoOfficeChannel.CloseDialog();
                    Global.g_pVideoOfficeChannel = null;

                    if (StartupParam.m_bUseLobbyMode) {
                        Global.g_pVideoOfficeLobby = new VideoOfficeLobby(GetMainLayout());
                        Global.g_pVideoOfficeLobby.OpenDialog(0);

                        return true;
                    }
                }
            }

            boolean bOpen = (msg.what == 0) ? true : false;
            Global.g_bConfClose = false;
            // The fragment container is shown again, since a return to the lobby in Close hid it.
            // The left bar shows and then hides after its delay.
            if (m_FragmentLayout.getVisibility() != View.VISIBLE) { m_FragmentLayout.setVisibility(View.VISIBLE); }

            ShowLeftbar();

            // Mode buttons for sharing types turned off by startup options are removed from the
            // bar.
            if (!StartupParam.m_bUseVideoSharing) m_VideoButton.setVisibility(View.GONE);
            if (!StartupParam.m_bUseWhiteboardSharing) m_WhiteboardButton.setVisibility(View.GONE);
            if (!StartupParam.m_bUseMediaSharing) m_MediaButton.setVisibility(View.GONE);

            // Both the original and the current video mode start from the startup parameter
            // defaultVideoModeEx.
            Global.g_strVideoModeOrg = Global.g_pStartupParam.defaultVideoModeEx;
            Global.g_strVideoMode = Global.g_pStartupParam.defaultVideoModeEx;
            
            Global.g_pVideoMain = new VideoConfMain(Global.g_pVOMain);

            // Observer mode creates no capture objects, call dialogs or floating video. In every
            // other case g_pFloatingVideoDialog is always assigned, and it is
            // FloatingVideoDialogM1 only when small video is both supported and enabled.
            if (!StartupParam.m_bObserverMode) {
                Global.g_pMediaCapture = new MediaCapture(true);
                Global.g_pCameraCapture = new CameraCapture(getApplicationContext());
                Global.g_pAudioInput = new AudioInputThread();

                if (StartupParam.m_bInviteVisible) Global.g_pUserInviteDialog = new UserInviteDialog(GetMainLayout());

                if (StartupParam.m_bUseSIPCall) Global.g_pSipCallDialog = new SipCallDialog(GetMainLayout());

                if (StartupParam.m_bUseIPPBXCall) {
                    Global.g_pPhoneCallDialog = new PhoneCallDialog(Global.getMainActivity(), GetMainLayout());
                }

                Global.g_pFloatingVideoDialog = (StartupParam.m_bSupportSmallVideo && StartupParam.m_bUseSmallVideo) ? new FloatingVideoDialogM1() : new FloatingVideoDialogDummy();
            }

            Global.g_pSettingsDialog = new SettingsDialog(Global.getMainActivity(), GetMainLayout());

            Global.g_pSettingsMenu = new SettingsMenu(GetMainLayout());
            Global.g_pConfInfoDialog = new ConfInfoDialog(GetMainLayout());
            Global.g_pUserInfoDialog = new UserInfoDialog(Global.getMainActivity(), GetMainLayout());
            Global.g_pAuthoritySettingDialog = new AuthoritySettingDialog(Global.getMainActivity(), GetMainLayout());
            Global.g_pQuitDialog = new QuitDialog(GetMainLayout());

            if (StartupParam.m_bSupportFileSharing && StartupParam.m_bUseFileSharing) Global.g_pFileShareDialog = new FileShareDialog(Global.getMainActivity(), GetMainLayout());

            if (Build.VERSION.SDK_INT >= 21) {
                Global.g_pMyDesktopSharing = new MyDesktopSharing();
            }

            // Applies the current authority to the UI once now. Later authority changes reach the
            // UI through messages sent to this same handler.
            m_hSetAuthority.sendEmptyMessage(0);

            // With a lobby and an existing manager, the room request is built from intent extras.
            // A non-empty lobby_RoomNum sends Send_CER for that room, and an empty one sends
            // Send_CMR. lobby_RoomNum must be present, because isEmpty is called on it.
            if (StartupParam.m_bUseLobbyMode && Global.g_pVOManager != null) {
                if (Global.g_pVideoOfficeLobby != null) Global.g_pVideoOfficeLobby.CloseDialog();
                if (bOpen) {
                    Intent intent = getIntent();
                    String Title = intent.getStringExtra("lobby_RoomTitle");
                    String RoomNum = intent.getStringExtra("lobby_RoomNum");
                    String CompanyIndex = intent.getStringExtra("lobby_CompanyIndex");
                    String MaxPerson = intent.getStringExtra("lobby_MaxPerson");
                    String Password = intent.getStringExtra("lobby_Password");
                    String AutoRight = intent.getStringExtra("lobby_AutoRight");
                    String VideoMode = intent.getStringExtra("lobby_VideoMode");
                    Global.g_pStartupParam.roomTitle = Title;

                    if (Global.g_pVOManager != null) {
                        if (!RoomNum.isEmpty()) {
                            Global.g_pVOManager.Send_CER(Title, "", RoomNum, CompanyIndex, MaxPerson, Password);
                        } else {
                            Global.g_pVOManager.Send_CMR(Title, MaxPerson, Password, AutoRight, VideoMode);
                        }
                    }
                }
            } else {
                // Without a lobby, the network manager is created only once. The startup right
                // state is parsed into the authority before Connect(true) is called.
                if (Global.g_pVOManager == null) {
                    Global.g_pVOManager = new VONetManager(Global.g_pVOMain);
                    Global.parseAuthority(Global.g_pStartupParam.rightState);

                    if (Global.g_pVOManager != null) Global.g_pVOManager.Connect(true);
                }
            }

            // Call-state changes pause and resume media through m_PhoneStateListener; onDestroy
            // unregisters it.
            try {
                TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) { e.printStackTrace(); }

            return true;
        }
    });

    /**
     * Fallback teardown 3000 ms after finish() in case onDestroy has not run; onDestroy removes
     * this message when it runs first. It does the same Close and PreDestroy, but without
     * Global.Clear.
     */
    private Handler m_hDestroyApp = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            VOALogger.error("VideoOfficeMain", "DestroyApp", "DestroyApp() called");
            Close();
            PreDestroy();

            Global.g_pVOMain = null;

            if (StartupParam.m_bUseEasyLoginMode == false) { if (Global.g_bSystemExit) System.exit(0); }
            return true;
        }
    });

    /**
     * Posts the ongoing notification with id 1, or nothing when createNotification returns null.
     */
    public Handler m_hNotificationHandler = new Handler(new Handler.Callback() {
        @SuppressLint("NewApi")
        public boolean handleMessage(Message msg) {
            Notification notification = createNotification();
            if (notification != null) Global.g_pNotificationManager.notify(1, notification);
            return true;
        }
    });

    /**
     * Gets the notification manager lazily. It returns null until the startup parameters exist.
     * Tapping the notification reopens this activity; FLAG_IMMUTABLE is required on API 31 and
     * above. The notification is ongoing and not auto-cancelled, with the room title as its text.
     */
    public Notification createNotification() {
        if (Global.g_pNotificationManager == null) Global.g_pNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        if (Global.g_pStartupParam != null && Global.g_pNotificationManager != null) {
            String strNotificationMessage = Global.g_pStartupParam.roomTitle;
            Intent intentMain = new Intent(getApplicationContext(), VideoOfficeMain.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelId = getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId).setSmallIcon(R.drawable.ic_launcher_small_transperent).setContentTitle(Utility.getString(Global.g_pVOMain, R.string.program_name)).setContentText(strNotificationMessage).setAutoCancel(false).setOngoing(true).setContentIntent(contentIntent);

            // Notification channels exist from API 26 on, so the channel is registered there
            // before the notification is built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                Global.g_pNotificationManager.createNotificationChannel(notificationChannel);
            }

            notification = builder.build();
        }

        return notification;
    }

    /**
     * Prefers the root view height of the main layout, and falls back to Utility.getHeight when no
     * layout is set.
     */
    @SuppressWarnings("deprecation")
    public int getActivityHeight() {
        if (m_MainLayout != null) return m_MainLayout.getRootView().getHeight();
        else return Utility.getHeight(this);
    }

    /**
     * Clears the PIP and HD flags on every call, then maps aliases. Examples: M1_320 and M1_32
     * give M1, M1S_16 gives M1S, MHD sets HD and is kept, MHDP1 sets both flags, and an unknown
     * value such as X gives M16. strMode must be non-null; ChangeView checks this before calling.
     */
    public String getSupportedVideoMode(String strMode) {
        Global.g_bVideoPIPMode = false;
        Global.g_bVideoHDMode = false;

        if (strMode.equalsIgnoreCase("M1") || strMode.equalsIgnoreCase("M1_320") || strMode.equalsIgnoreCase("M1_32")) strMode = "M1";
        else if (strMode.equalsIgnoreCase("MHD")) { Global.g_bVideoHDMode = true; }
        else if (strMode.equalsIgnoreCase("M1S") || strMode.equalsIgnoreCase("M1S_160") || strMode.equalsIgnoreCase("M1S_16")) strMode = "M1S";
        else if (strMode.equalsIgnoreCase("M1P1")) { Global.g_bVideoPIPMode = true; strMode = "M1P1"; }
        else if (strMode.equalsIgnoreCase("MHDP1")) { Global.g_bVideoPIPMode = true; Global.g_bVideoHDMode = true; strMode = "MHDP1"; }
        else if (!strMode.equalsIgnoreCase("M2") && !strMode.equalsIgnoreCase("M4") && !strMode.equalsIgnoreCase("M5") && !strMode.equalsIgnoreCase("M6") &&
				 !strMode.equalsIgnoreCase("M8") && !strMode.equalsIgnoreCase("M10") && !strMode.equalsIgnoreCase("M13") && !strMode.equalsIgnoreCase("M16") && !strMode.equalsIgnoreCase("M25") &&
                 !strMode.equalsIgnoreCase("M36") && !strMode.equalsIgnoreCase("M46") && !strMode.equalsIgnoreCase("M49") && !strMode.equalsIgnoreCase("M52") && !strMode.equalsIgnoreCase("M64") &&
                 !strMode.equalsIgnoreCase("M72") && !strMode.equalsIgnoreCase("M90") && !strMode.equalsIgnoreCase("MA") && !strMode.equalsIgnoreCase("MB") && !strMode.equalsIgnoreCase("MC")) {
            strMode = "M16";
        }

        return strMode;
    }

    /**
     * Only RESULT_OK results are handled, each by its request code. super.onActivityResult is
     * called for every result either way.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_PICK_GALLERY && data != null) {
                // A gallery image is copied into a temporary file and post-processed to the
                // document page width. It is then inserted as a whiteboard slide. Only a failure
                // to create the temporary file shows a toast.
                Uri inputImageUri = data.getData();
                File tempImageFile = getTempImageFile(inputImageUri, null);
                if (tempImageFile != null) {
                    if (copyUriToFile(inputImageUri, tempImageFile)) {
                        if (doFinalProcess(null, StartupParam.DOCSERVERPAGE_WIDTH)) {
                            if (Global.g_pSocketWBThread != null) Global.g_pSocketWBThread.InsertSlide(tempImageFile);
                        }
                    }
                }
                else toastMsg(Utility.getString(R.string.err_msg_failed_to_get_imagefile), 2, false);
                return;
            }
            else if (requestCode == REQ_CODE_PICK_CHANGE_NOCAMERA && data != null) {
                // The new no-camera image is saved as no_camera.jpg in the app files directory and
                // processed at 1280. The path goes to an open settings dialog and to the camera,
                // and is stored under NoCamImagePath.
                Uri inputImageUri = data.getData();
                if (inputImageUri != null) {
                    File outputImageFile = getImageFile(inputImageUri, getFilesDir().getAbsolutePath() + File.separator, "no_camera.jpg");
                    if (outputImageFile != null) {
                        if (copyUriToFile(inputImageUri, outputImageFile)) {
                            if (doFinalProcess(outputImageFile, 1280.0)) {
                                String strOutputFilename = outputImageFile.getAbsolutePath();

                                if (Global.g_pSettingsDialog != null) { if (Global.g_pSettingsDialog.IsOpen()) Global.g_pSettingsDialog.SetNoCamImage(strOutputFilename); }
                                if (Global.g_pCameraCapture != null) Global.g_pCameraCapture.SetNoCamImage(strOutputFilename);

                                SharedPreferences.Editor prefrencesEditor = Global.g_Preferences.edit();
                                if (prefrencesEditor != null) {
                                    Global.g_strNoCamImagePath = strOutputFilename;

                                    prefrencesEditor.putString("NoCamImagePath", Global.g_strNoCamImagePath);
                                    prefrencesEditor.apply();
                                }
                            }
                        }
                    }
                }
            }
            else if (requestCode == REQ_CODE_PICK_VIDEO && data != null) {
                String selectVideoPath = Utility.getRealPathFromURI(this, data.getData());

                if (selectVideoPath != null) {
                    if (Global.g_pMediaPlayer != null) Global.g_pMediaPlayer.StartMediaShare(selectVideoPath);
                }
            }
            else if (requestCode == REQ_CODE_PICK_FILE_VIDEO && data != null) {
                // Exactly one picked file is used. Its folder is saved as LastSelectedFilePath,
                // and camera and audio input switch to media capture from that file with VRB
                // turned off.
                FilePickerParcelObject PPO = (FilePickerParcelObject) data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                if (PPO.m_nCount == 1 && PPO.m_strPath != null) {
                    String filename = PPO.m_strPath + PPO.m_arrNames.get(0);

                    Global.g_strLastFilePath = PPO.m_strPath;

                    SharedPreferences.Editor prefrencesEditor = Global.g_Preferences.edit();
                    if (prefrencesEditor != null) {
                        prefrencesEditor.putString("LastSelectedFilePath", Global.g_strLastFilePath);
                        prefrencesEditor.apply();
                    }

                    Global.g_bMediaCapture = true;
                    if (Global.g_pCameraCapture != null) Global.g_pCameraCapture.SetMediaCapture(filename);
                    if (Global.g_pAudioInput != null) {
                        Global.g_pAudioInput.SetMediaCapture(true);
                        Global.g_pAudioInput.SetUseVRB(false);
                    }
                }
            }
            else if (requestCode == REQ_CODE_PICK_FILE && data != null) {
                // Only a single picked file is handled, and its folder is remembered under
                // LastSelectedFilePath before the file is used.
                FilePickerParcelObject PPO = (FilePickerParcelObject) data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                if (PPO.m_nCount == 1 && PPO.m_strPath != null) {
                    String filename = PPO.m_strPath + PPO.m_arrNames.get(0);

                    Global.g_strLastFilePath = PPO.m_strPath;

                    SharedPreferences.Editor prefrencesEditor = Global.g_Preferences.edit();
                    if (prefrencesEditor != null) {
                        prefrencesEditor.putString("LastSelectedFilePath", Global.g_strLastFilePath);
                        prefrencesEditor.apply();
                    }

                    // The extension, ignoring case, decides the action: jpg, png, gif or bmp go
                    // onto the whiteboard as a slide, mp4 starts media capture, and anything else
                    // only shows its name in a toast.
                    String strExtension = Utility.getFileExtension(PPO.m_arrNames.get(0));
                    if (strExtension.equalsIgnoreCase("jpg") || strExtension.equalsIgnoreCase("png") || strExtension.equalsIgnoreCase("gif") || strExtension.equalsIgnoreCase("bmp")) {
                        File file = new File(filename);
                        Uri imgFileUri = null;
                        // From API 24 on, file URIs cannot be shared across apps, so the image
                        // goes through the FileProvider authority. That authority must match the
                        // provider declared for the app.
                        if (Build.VERSION.SDK_INT >= 24)
                            imgFileUri = FileProvider.getUriForFile(Global.getMainActivity(), "com.selvevo.videoschool.standard.fileprovider", file);
                        else imgFileUri = Uri.fromFile(file);

                        if (imgFileUri != null) {
                            File tempImageFile = getTempImageFile(imgFileUri, file.getName());

                            if (tempImageFile != null) {
                                if (copyUriToFile(imgFileUri, tempImageFile)) {
                                    if (doFinalProcess(null, StartupParam.DOCSERVERPAGE_WIDTH)) {
                                        if (Global.g_pSocketWBThread != null) Global.g_pSocketWBThread.InsertSlide(tempImageFile);
                                    }
                                }
                            }
                        }
                    }
                    else if (strExtension.equalsIgnoreCase("mp4")) {
                        Global.g_bMediaCapture = true;
                        if (Global.g_pCameraCapture != null) Global.g_pCameraCapture.SetMediaCapture(filename);
                        if (Global.g_pAudioInput != null) {
                            Global.g_pAudioInput.SetMediaCapture(true);
                            Global.g_pAudioInput.SetUseVRB(false);
                        }
                    }
                    else toastMsgInformation(filename);
                }
            }
            else if (requestCode == REQ_CODE_PICK_FILE_SHARE && data != null) {
                // The full path and the plain file name are both passed to the file-share thread
                // for upload, after the folder has been saved.
                FilePickerParcelObject PPO = (FilePickerParcelObject) data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                if (PPO.m_nCount == 1 && PPO.m_strPath != null) {
                    String filename = PPO.m_arrNames.get(0);
                    String upload_filename = PPO.m_strPath + filename;

                    Global.g_strLastFilePath = PPO.m_strPath;
                    SharedPreferences.Editor prefrencesEditor = Global.g_Preferences.edit();
                    if (prefrencesEditor != null) {
                        prefrencesEditor.putString("LastSelectedFilePath", Global.g_strLastFilePath);
                        prefrencesEditor.apply();
                    }

                    if (Global.g_pSocketFSThread != null) Global.g_pSocketFSThread.OnUploadFileSelected(upload_filename, filename);
                }
            }
            else if (requestCode == REQ_CODE_PICK_FILE_SHARE_NEW && data != null) {
                String filename_new;
                Uri fileUri = data.getData();
                String strNewPath = Utility.getFilePath(this, fileUri);
                if (strNewPath != null) {
                    File fileTemp = new File(strNewPath);
                    filename_new = fileTemp.getAbsolutePath();
                }
            }
            else if (requestCode == REQ_CODE_PICK_SCREENRECORD) {
                // Screen recording and desktop sharing receive their results here. Because of the
                // RESULT_OK check above, a cancelled request never reaches them.
                if (Global.g_pScreenRecorder != null) Global.g_pScreenRecorder.OnResult(resultCode, data);
            }
            else if (requestCode == REQ_CODE_PICK_MYDESKTOPSHARE) {
                if (Global.g_pMyDesktopSharing != null) Global.g_pMyDesktopSharing.OnResult(resultCode, data);
            }
        }
        // Called for every request code and result, including results not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
