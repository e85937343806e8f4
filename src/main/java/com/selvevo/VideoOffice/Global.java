/*
 * Keeps the app's process-wide shared state in public static fields that every part of the program
 * reads and writes directly, with no instances or accessors. Init fills in defaults once per
 * process and creates the role permission table. Clear resets only the per-conference subset.
 * InitPreferences overlays values saved in g_Preferences. SetMyRight and parseAuthority keep
 * g_MyRight, g_MyAuthority and the g_bAuthority/g_bIsCaptain flags consistent with that table.
 * Init must run before SetMyRight or parseAuthority, because both dereference g_AuthorityTbl,
 * which stays null until Init creates it.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.os.Vibrator;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.CPUMonitor;
import com.selvevo.VideoOffice.Common.UI.CircleProgressDialog;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.DesktopShare.MyDesktopSharing;
import com.selvevo.VideoOffice.DesktopShare.SocketDSManager;
import com.selvevo.VideoOffice.DesktopShare.SocketDSThread;
import com.selvevo.VideoOffice.Dialog.AuthoritySettingDialog;
import com.selvevo.VideoOffice.Dialog.ChatDialog;
import com.selvevo.VideoOffice.Dialog.ConfInfoDialog;
import com.selvevo.VideoOffice.Dialog.DebugDialog;
import com.selvevo.VideoOffice.Dialog.FileShareDialog;
import com.selvevo.VideoOffice.Dialog.LobbyChatRequestDialog;
import com.selvevo.VideoOffice.Dialog.LobbyChatResponseDialog;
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
import com.selvevo.VideoOffice.FileShare.SocketFSThread;
import com.selvevo.VideoOffice.Lobby.VideoOfficeLobby;
import com.selvevo.VideoOffice.MediaEngine.AudioDeviceManager;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.MediaEngine.HWVideoDecoder;
import com.selvevo.VideoOffice.MediaEngine.MediaCapture;
import com.selvevo.VideoOffice.MediaEngine.ScreenRecorder;
import com.selvevo.VideoOffice.Network.AudioMixer;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.Network.MediaNetManager;
import com.selvevo.VideoOffice.Network.SocketAudioThread;
import com.selvevo.VideoOffice.Network.SocketVideoThread;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.UI.BaseFragment;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.VideoOffice.UI.ColorPicker.ColorPickerDialog;
import com.selvevo.VideoOffice.UI.MediaPlayerFragment;
import com.selvevo.VideoOffice.UI.VideoConfFullScreen;
import com.selvevo.VideoOffice.UI.VideoConfMain;
import com.selvevo.VideoOffice.UI.WebShareFragment;
import com.selvevo.VideoOffice.Whiteboard.FloatingVideoDialog;
import com.selvevo.VideoOffice.Whiteboard.SocketWBThread;
import com.selvevo.VideoOffice.Whiteboard.StrokeSelectDialog;
import com.selvevo.VideoOffice.Whiteboard.WhiteboardFragment;
import com.selvevo.VideoOffice.Whiteboard.WhiteboardMenu;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member is static, so the values outlive any single activity or conference and are shared
 * by every caller in the process.
 */
@SuppressLint("DefaultLocale")
public class Global {

	/**
	 * Set true by Init, then cleared at the end of Init when the known target SDK is below 23.
	 */
	public static boolean g_bPermissionCheck;
	/**
	 * Guard flag that makes Init run its body only on the first call.
	 */
	public static boolean g_bGlobalInitialized=false;
	public static byte g_nProductVersion;

	public static boolean g_bWantClose=false;
	public static boolean g_bConfClose=false;

	public static boolean g_bModeChange=false;
	public static boolean g_bDualMode=false;
	public static boolean g_bVideoPIPMode=false;
	public static boolean g_bVideoHDMode=false;
	public static boolean g_bCameraHDSupport;
	public static boolean g_bCameraOnline;
	public static boolean g_bAudioOutputMute=false;
	public static boolean g_bAudioInputMute=false;
	public static boolean g_bAudioInputMuteAll=false;
	public static boolean g_bVOInitialized=false;
	public static boolean g_bIsRoomCreate=false;
	public static int g_nFPS;
	public static int g_nVideoQuality;
	public static boolean g_bRegisterEasyLoginService;
	
	public static boolean g_bAuthority=false;
	public static boolean g_bIsCaptain=false;
	public static boolean g_bSystemExit;
	/**
	 * Either one of the entries in g_AuthorityTbl, picked by g_MyRight, or a separate
	 * Authority(false) object created by Init or Clear.
	 */
	public static Authority g_MyAuthority=null;
	/**
	 * Keyed by the exact, case-sensitive strings "Captain", "Speaker", "General" and "Observer".
	 * Only the Speaker and General entries are changed later, by parseAuthority.
	 */
	public static Map<String, Authority> g_AuthorityTbl=null;
	public static String g_MyRight;
	public static byte g_nOrgViewMode=0;
	public static byte g_nViewMode=0;
	public static String g_MyTSockH=null;
	public static String g_LocalIpAddress;
	public static int g_nMySocketH=0;
	/**
	 * Init and Clear set this to -1, and the audio index below is reset the same way.
	 */
	public static int g_nMyVideoIndex;
	public static short g_nMyAudioIndex;

	public static String g_RoomNO=null;
	public static String g_strAPKVersion;
	public static String g_strViewMode;
	public static String g_strVideoModeOrg;
	public static String g_strVideoMode;
	public static String g_strVideoModeM;
	public static int g_nCaptainTSockH=0;

	public static int g_nPreviewFormat;
	public static int g_nCameraFacing;
	public static byte g_nCameraFixMode=0;
	public static int g_nEncSAMPLERATE;
	public static int g_nEncInBUFSIZE=0;
	public static int g_nEncMaxBUFSIZE=0;
	public static int g_nDecSAMPLERATE;
	public static int g_nMixerBUFSIZE=0;
	public static int g_nDecBUFSIZE=0;
	public static short g_nAudioCodec=0;
	public static int g_nScreenDensity=0;
	public static short g_nMaxVideoCount=0;
	public static short g_nMaxVideoCountM=0;
	public static short g_nVideoDelayCnt=0;
	public static int g_nVideoEncoderType;
	public static int g_nOrientation;
	public static int g_nNetworkType;
	public static int g_nNetworkSubType;
	
	public static Calendar g_StartTime=null;
	/**
	 * Monotonic base that GetTickCount subtracts; it stays 0 until Init runs.
	 */
	public static long g_StartTimeMS=0;
	public static long g_dwVideoTick=0;
	public static long g_dwAudioTick=0;
	public static long g_ulVSendDataSize=0;
	public static long g_ulASendDataSize=0;

	public static boolean g_bCameraCapture;
	public static boolean g_bVideoDecoding;
	public static boolean g_bVideoRender;
	public static boolean g_bMicCapture;
	public static boolean g_bAudioRender;
	public static boolean g_bMediaCapture=false;
	public static boolean g_bNotificationOn;
	public static boolean g_bUseScaleMatrix=false;
	public static boolean g_bUseHWEncoder=false;
	public static int g_nHWEncoderBitrate=0;
	public static boolean g_bUseHWDecoder=false;
	public static boolean g_bUseABREncode=false;
	public static boolean g_bUseAndroidAEC;
	public static boolean g_bUseAndroidNS;
	public static boolean g_bUseAndroidAGC=false;
	public static boolean g_bCheckNetwork=false;
	public static boolean g_bCameraAutoFocus;
	public static boolean g_bChangeThreadPrioty;
	public static boolean g_bTotalDocInfoDownloading;
	
	public static boolean g_bIsMainRunning=false;
	public static boolean g_bAppPaused=false;
	public static boolean g_bPhoneCalling=false;
	public static boolean g_bAppStarted=false;
	
	public static boolean g_bUseAudioMixer;
	public static boolean g_bAVPrcsOneThread;
	public static boolean g_bAVPrcsSyncThread;
	
	public static boolean g_bUseSystemVolume=false;
	public static boolean g_bVideoFullScreenMode=false;
	public static boolean g_bAllowDrag=false;
	public static boolean g_bSupportWebShare=false;

	public static boolean g_bHaveSoftkey=false;
	public static boolean g_bHideSoftkey=false;
	public static boolean g_bIsSoftkeyOn=false;
	
	public static boolean g_bAllowDesktopShare;
	public static boolean g_bAllowRemoteAccess;
	public static boolean g_bQuitSendCOA;
	public static boolean g_bResourceManualChange=false;
	public static boolean g_bOpenOtherActivity=false;
	
	public static boolean g_bMediaPlayerPlay=false;
	public static boolean g_bMediaPlayerPlaying=false;
	
	public static BaseFragment g_BaseFragment=null;
	public static ChannelView[] g_ChannelView=null;

	public static MediaNetManager g_pMediaNetManager=null;
	public static ChannelView g_pMediaPlayer=null;
	/**
	 * Init and Clear both replace this with a fresh array of 1025 null slots.
	 */
	public static ChannelLayout[] g_ChannelLayout;
	

	public static VideoOfficeMain g_pVOMain=null;
	public static VONetManager g_pVOManager=null;
	public static CameraCapture g_pCameraCapture=null;
	public static MediaCapture g_pMediaCapture=null;
	public static MediaCapture g_pMediaShare=null;
	public static AudioInputThread g_pAudioInput=null;
	public static VideoConfMain g_pVideoMain=null;
	public static WhiteboardFragment g_pWhiteboardMain=null;
	public static MediaPlayerFragment g_pMediaPlayerView=null;
	public static WebShareFragment g_pWebShareView=null;	
	public static VideoConfFullScreen g_pVideoFullScreen=null;
	public static CPUMonitor g_pCPUMonitor=null;
	public static StartupParam g_pStartupParam;
	public static VideoOfficeChannel g_pVideoOfficeChannel;
	
	public static AuthoritySettingDialog g_pAuthoritySettingDialog=null;
	public static PasswordInputDialog g_pPasswordInputDialog=null;
	public static VideoOfficeLobby g_pVideoOfficeLobby=null;
	public static VideoOfficeWebLogin g_pVideoOfficeWebLogin=null;
	public static EasyLoginRegister g_pEasyLoginRegister=null;
	public static SocketVideoThread g_pSocketVideoThread=null;
	public static SocketAudioThread g_pSocketAudioThread=null;
	public static SocketWBThread g_pSocketWBThread=null;
	public static SocketDSManager g_pSocketDSManager=null;
	public static SocketDSThread g_pSocketDSThread=null;
	public static SocketFSThread g_pSocketFSThread=null;
	public static ChatDialog g_pChatDialog=null;
	public static UserInviteDialog g_pUserInviteDialog=null;
	public static SipCallDialog g_pSipCallDialog=null;
	public static PhoneCallDialog g_pPhoneCallDialog=null;
	public static SettingsDialog g_pSettingsDialog=null;
	public static SettingsMenu g_pSettingsMenu=null;
	public static ConfInfoDialog g_pConfInfoDialog=null;
	public static UserInfoDialog g_pUserInfoDialog=null;
	public static FileShareDialog g_pFileShareDialog=null;
	public static QuitDialog g_pQuitDialog=null;
	public static FloatingVideoDialog g_pFloatingVideoDialog=null;
	public static DebugDialog g_pDebugDialog;
	
	public static WhiteboardMenu g_pWhiteboardMenu=null;
	public static ColorPickerDialog g_pColorPickerDialog=null;
	public static StrokeSelectDialog g_pStrokeSelectDialog=null;
	
	public static NetworkStatusDialog g_pNetworkStatusDialog=null;
	public static DesktopShareSidebar g_pDesktopShareSidebar=null;
	public static MyDesktopSharing g_pMyDesktopSharing=null;
	public static VolumeDialog g_pVolumeDialog=null;
	public static ResourceHandler g_pResourceHandler=null;
	public static ScreenRecorder g_pScreenRecorder=null;
	
	public static CircleProgressDialog g_pCircleProgressDialog=null;
	public static ProgressDialogManager g_pProgressManager=null;
	public static PushAlertActivity g_pPushAlertActivity=null;
	
	public static HWVideoDecoder[] g_pHWVideDecoder=null;
	
	public static int g_nOutputStreamType;
	public static int g_nInputStreamType;
	public static int g_nOutputLatency = 0;
	public static int g_nOutputVolume;
	public static AudioManager g_AudioManager=null;
	public static Vibrator g_Vibrator=null;
	public static AudioDeviceManager g_pAudioDeviceManager=null;
	public static AudioMixer g_pAudioMixer=null;
	public static ConnectivityManager g_pConnectivityManager=null;
	public static NotificationManager g_pNotificationManager=null;
	
	public static boolean g_bShowFPS=false;
	public static Paint g_FPSPaint=null;
	public static int g_nCurrChannelNum=0;
	public static AlertDialog g_pRemoteRequestAlertDlg=null;
	public static LobbyChatRequestDialog g_pLobbyChatRequestDialog=null;
	public static LobbyChatResponseDialog g_pLobbyChatResponseDialog=null;
	public static String g_strLastReqUserName=null;
	public static String g_strLastReqTextSockH=null;
	public static String g_strDispLanguage;
	public static boolean g_bShowEntranceAlarm=false;
	public static boolean g_bMessageBlock=false;
	public static boolean g_bShowToolbarAlways=false;
	public static boolean g_bShowLeftToolbarAlways;
	public static String g_strLastFilePath=null;
	public static String g_strNoCamImagePath=null;
	
	/**
	 * Shared counter created only in Init, so it is null before Init runs.
	 */
	public static AtomicInteger g_ThreadCount=null;

	/**
	 * Read by InitPreferences; it must be assigned before that call, or only the built-in defaults
	 * are used.
	 */
	public static SharedPreferences g_Preferences=null;
	/**
	 * Init allocates this and the next array with 17 slots each, all elements left null.
	 */
	public static ByteBuffer[] g_btPixelByteBuffer=null;
	public static byte[][] g_btPixelBuffer=null;

	/**
	 * Resets the per-conference subset of state, such as role, view and video mode, mute flags,
	 * FPS, quality and channel layouts. Process-level values like g_RoomNO, g_nOrgViewMode, the
	 * permission table and the audio setup are left alone. Unlike Init, it has no guard, so it can
	 * run any number of times.
	 */
	public static void Clear()
	{
		g_bAuthority=false;
		g_bIsCaptain=false;
		g_MyAuthority=null;
		// This is a new object, not the table's "General" entry. Later parseAuthority edits to the
		// table do not reach it until SetMyRight or parseAuthority reassigns g_MyAuthority from
		// the table.
		g_MyAuthority=new Authority(false);
		g_MyRight="General";
		g_nViewMode=Define.VIEW_MODE_NONE;
		g_nMyVideoIndex=-1;
		g_nMyAudioIndex=-1;
		g_strViewMode="";
		g_strVideoMode="";
		// The mobile video mode goes back to "S2" while the other mode strings go back to empty,
		// matching what Init sets.
		g_strVideoModeM="S2";
		g_nCaptainTSockH=0;
		g_bModeChange=false;
		g_bDualMode=false;
		g_bVideoPIPMode=false;
		g_bVideoHDMode=false;
		g_bCameraOnline=true;
		g_bAudioOutputMute=false;
		g_bAudioInputMute=false;
		g_bAudioInputMuteAll=false;
		g_bVOInitialized=false;
		g_bIsRoomCreate=false;
		g_nFPS=15;
		g_nVideoQuality=28;
		g_ChannelLayout=null;
		// Assigning a new array drops every ChannelLayout the previous conference stored, and all
		// 1025 slots start null.
		g_ChannelLayout=new ChannelLayout[1025];
	}

	/**
	 * Sets every field to its starting value and builds the four-role permission table. Because of
	 * the guard below, a second call does nothing while g_bGlobalInitialized stays true.
	 */
	public static void Init()
	{
		// The flag is set before any other work, so a call made while this body is running also
		// returns at once.
		if(g_bGlobalInitialized) return;
		g_bGlobalInitialized=true;
		g_bPermissionCheck=true;

		g_bWantClose=false;
		g_bConfClose=false;
		g_bAuthority=false;
		g_bIsCaptain=false;
		g_bSystemExit=true;
		g_MyAuthority=new Authority(false);
		g_MyRight="General";
		g_nProductVersion=1;
		g_nOrgViewMode=Define.VIEW_MODE_NONE;
		g_nViewMode=Define.VIEW_MODE_NONE;
		g_MyTSockH=null;
		g_LocalIpAddress="127.0.0.1";
		g_nMySocketH=0;
		g_nMyVideoIndex=-1;
		g_nMyAudioIndex=-1;
		g_RoomNO=null;
		g_strViewMode="";
		g_strVideoMode="";
		g_strVideoModeM="S2";
		// The next steps set capture and codec defaults: NV21 preview from the front camera, 16000
		// for both encode and decode sample rates, 320*2 = 640 for the encoder and mixer buffers,
		// and 4096 for the decoder buffer.
		g_nCaptainTSockH=0;
		
		g_nPreviewFormat = ImageFormat.NV21;
		g_nCameraFacing=CameraInfo.CAMERA_FACING_FRONT;
		g_nCameraFixMode=0;
		g_nEncSAMPLERATE=16000;
		g_nEncInBUFSIZE = 320*2;
		g_nEncMaxBUFSIZE = 320*2;
		g_nDecSAMPLERATE = 16000;
		g_nMixerBUFSIZE = 320*2;
		g_nDecBUFSIZE=4096;
		g_nAudioCodec = Define.CODEC_TYPE_SPEEX_WB;
		g_nScreenDensity=0;
		g_nVideoDelayCnt = 0;
		g_nMaxVideoCount=0;
		g_nMaxVideoCountM=0;
		g_nFPS=15;
		g_nVideoQuality=28;
		// Wall-clock and monotonic start times are captured together. GetTickCount uses only the
		// monotonic value, so changes to the device clock do not affect it.
		g_StartTime=Calendar.getInstance();
		g_StartTimeMS=SystemClock.elapsedRealtime();
		g_dwVideoTick=0;
		g_dwAudioTick=0;
		g_ulVSendDataSize=0;
		g_ulASendDataSize=0;
		g_bCameraCapture=true;
		// All capture, decode and render switches start enabled. Camera and microphone capture and
		// audio and video rendering are on unless something turns them off later.
		g_bVideoDecoding=true;
		g_bVideoRender=true; 
		g_bMicCapture=true;
		g_bAudioRender=true;
		g_bCameraOnline=true;
		g_bMediaCapture=false;
		g_bVOInitialized=false;
		g_bNotificationOn=true;
		g_bUseScaleMatrix = false;
		g_bAudioOutputMute = false;
		g_bAudioInputMute = false;
		g_bAudioInputMuteAll = false;
		g_bUseHWEncoder = false;
		g_nHWEncoderBitrate = 0;
		g_bUseHWDecoder = false;
		g_bUseABREncode = false;
		// Platform echo cancellation and noise suppression start on, while automatic gain control
		// starts off.
		g_bUseAndroidAEC = true;
		g_bUseAndroidNS = true;
		g_bUseAndroidAGC = false;		
		g_bCheckNetwork=false;
		g_bCameraAutoFocus=true;
		g_bChangeThreadPrioty=true;
		g_bTotalDocInfoDownloading=true;
		g_bIsRoomCreate=false;
		g_bAppPaused=false;
		g_bPhoneCalling=false;
		g_bAppStarted=false;
		g_bModeChange=false;
		g_bCameraHDSupport=true;
		g_bDualMode=false;
		g_bVideoPIPMode=false;
		g_bVideoHDMode=false;
		g_bUseAudioMixer=true;
		g_bAVPrcsOneThread=true;
		g_bAVPrcsSyncThread=true;
		g_bUseSystemVolume=false;
		g_bVideoFullScreenMode=false;
		g_bAllowDrag=false;
		g_bSupportWebShare=false;
		
		g_bHaveSoftkey=false;
		g_bHideSoftkey=false;
		g_bIsSoftkeyOn=false;
		
		// Desktop sharing, remote access and the quit-time flag g_bQuitSendCOA all default to
		// allowed or on.
		g_bAllowDesktopShare = true;
		g_bAllowRemoteAccess = true;
		g_bQuitSendCOA = true;
		g_bResourceManualChange = false;
		g_bOpenOtherActivity = false;
		g_bMediaPlayerPlay = false;
		g_bMediaPlayerPlaying = false;
		
		g_BaseFragment=null;
		g_ChannelView=null;
		g_pMediaNetManager=null;
		g_pMediaPlayer=null;
		g_ChannelLayout=new ChannelLayout[1025];
		g_pVOMain=null;
		g_pVOManager=null;
		g_pCameraCapture=null;
		g_pMediaCapture=null;
		g_pMediaShare=null;
		g_pAudioInput=null;
		g_pVideoMain=null;
		g_pWhiteboardMain=null;
		g_pMediaPlayerView=null;
		g_pWebShareView=null;
		g_pVideoFullScreen=null;
		g_pCPUMonitor=null;

		g_pAuthoritySettingDialog=null;
		g_pPasswordInputDialog=null;
		g_pVideoOfficeLobby=null;
		g_pVideoOfficeWebLogin=null;
		g_pEasyLoginRegister=null;
		g_pSocketVideoThread=null;
		g_pSocketAudioThread=null;
		g_pSocketWBThread=null;
		g_pSocketDSManager=null;
		g_pSocketDSThread=null;
		g_pSocketFSThread=null;
		g_pChatDialog=null;
		g_pUserInviteDialog=null;
		g_pSipCallDialog=null;
		g_pPhoneCallDialog=null;
		g_pSettingsDialog=null;
		g_pSettingsMenu=null;
		g_pConfInfoDialog=null;
		g_pUserInfoDialog=null;
		g_pFileShareDialog=null;
		g_pQuitDialog=null;
		g_pFloatingVideoDialog=null;

		g_pWhiteboardMenu=null;
		g_pColorPickerDialog=null;
		g_pStrokeSelectDialog=null;

		g_pNetworkStatusDialog=null;
		g_pDesktopShareSidebar=null;
		g_pMyDesktopSharing=null;
		g_pVolumeDialog=null;
		g_pResourceHandler=null;
		g_pScreenRecorder=null;
		
		g_pCircleProgressDialog=null; 
		g_pProgressManager=null;
		g_pPushAlertActivity=null;
		
		g_pHWVideDecoder = null;
		if (g_bUseHWDecoder) 
			HWVideoDecoder.CreateHWDecoder();
		
		// The output stream type is reset to -1 before AudioDeviceManager.SetOutputStreamType runs
		// further down. Any value that call stores in g_nOutputStreamType is therefore not
		// overwritten by this reset.
		g_nOutputStreamType = -1;
		g_nOutputLatency = 0;
		// The output volume starts at 5.
		g_nOutputVolume = 5;
		g_AudioManager=null;
		g_Vibrator=null;
		g_pAudioDeviceManager=null;
		g_pAudioMixer=null;
		g_pConnectivityManager=null;
		g_pNotificationManager=null;

		g_bShowFPS=false;
		g_FPSPaint=null; 
		g_nCurrChannelNum=0;
		g_pRemoteRequestAlertDlg = null;
		g_pLobbyChatRequestDialog = null;
		g_pLobbyChatResponseDialog = null;
		g_strLastReqUserName = null;
		g_strLastReqTextSockH = null;
		g_strDispLanguage = "";
		g_bShowEntranceAlarm = false;
		g_bMessageBlock = false;
		g_bShowToolbarAlways = false;
		// This is the one toolbar flag that defaults to true, and InitPreferences uses the same
		// default when no stored value exists.
		g_bShowLeftToolbarAlways = true;
		g_strLastFilePath = null;
		g_strNoCamImagePath = null;
		g_bRegisterEasyLoginService = true;

		for(int i=0; i<1025; i++)
			g_ChannelLayout[i]=null;

		// Captain and Speaker start with Authority(true), and General and Observer with
		// Authority(false). parseAuthority can later overwrite the Speaker and General entries
		// field by field.
		g_AuthorityTbl = new HashMap<String, Authority>();
		g_AuthorityTbl.put("Captain", new Authority(true));
		g_AuthorityTbl.put("Speaker", new Authority(true));
		g_AuthorityTbl.put("General", new Authority(false));
		g_AuthorityTbl.put("Observer", new Authority(false));
		AudioDeviceManager.SetOutputStreamType();


		// Only the outer arrays are created here; each of the 17 slots stays null until something
		// else fills it.
		g_btPixelByteBuffer=new ByteBuffer[17];
		g_btPixelBuffer=new byte[17][];
	
		// Each Init call that gets past the guard starts the counter at 0.
		g_ThreadCount=new AtomicInteger(0);
		
		// Runtime permission checks only apply when targeting API 23 or later
		if(g_bPermissionCheck)
		{
			// A target SDK of 0 or less counts as unknown, so permission checks stay on. For
			// example, 21 turns them off and 23 keeps them on.
			if(StartupParam.m_nTartgetSDKVersion>0&&StartupParam.m_nTartgetSDKVersion<23) g_bPermissionCheck=false;
		}
	}
	
	/**
	 * Loads five UI settings from g_Preferences under the keys "ShowEntranceAlarm",
	 * "ShowToolbarAlways", "ShowLeftToolbarAlways", "LastSelectedFilePath" and "NoCamImagePath".
	 * When g_Preferences is null, each field gets the same fallback the getter would use, so
	 * calling this before the preferences exist quietly restores defaults.
	 */
	public static void InitPreferences()
	{
		g_bShowEntranceAlarm = (g_Preferences!=null) ? g_Preferences.getBoolean("ShowEntranceAlarm", false) : false;
		g_bShowToolbarAlways = (g_Preferences!=null) ? g_Preferences.getBoolean("ShowToolbarAlways", false) : false;
		g_bShowLeftToolbarAlways = (g_Preferences!=null) ? g_Preferences.getBoolean("ShowLeftToolbarAlways", true) : true;
		g_strLastFilePath = (g_Preferences!=null) ? g_Preferences.getString("LastSelectedFilePath", null) : null;
		g_strNoCamImagePath = (g_Preferences!=null) ? g_Preferences.getString("NoCamImagePath", null) : null;
	}
	
	/**
	 * Switches the local user's role and updates the derived flags. A null strRight throws
	 * NullPointerException at the first equalsIgnoreCase, after g_MyRight has already been set to
	 * null.
	 */
	@SuppressLint("DefaultLocale")
	public static void SetMyRight(String strRight)
	{
		g_MyRight=strRight;
		// The table lookup is case-sensitive and the role checks below are not. For "captain" the
		// flags become captain, but g_MyAuthority becomes null because no key matches exactly. Any
		// unknown right also gives null.
		g_MyAuthority=Global.g_AuthorityTbl.get(g_MyRight);
		
		// For "Captain", both g_bAuthority and g_bIsCaptain become true.
		if(g_MyRight.equalsIgnoreCase("Captain")) {
			g_bAuthority = true;
			g_bIsCaptain = true;
		}
		else {
			// For "Speaker", g_bAuthority becomes true; for "General" or "Observer", it becomes
			// false. Any other string leaves g_bAuthority as it was.
			if(g_MyRight.equalsIgnoreCase("Speaker"))
				g_bAuthority = true;
			else if(g_MyRight.equalsIgnoreCase("General") || g_MyRight.equalsIgnoreCase("Observer"))
				g_bAuthority = false;
			// Every role other than Captain clears the captain flag, including unknown strings.
			g_bIsCaptain = false;
		}
		
		// The role change is posted as message 0 to the main activity's handler, so UI updates run
		// on that handler's thread. Without a main activity, only the fields change.
		if(Global.g_pVOMain!=null)
			Global.g_pVOMain.m_hChangeMyRight.sendEmptyMessage(0);
	}
	
	/**
	 * Returns milliseconds since Init ran, using the monotonic clock that keeps counting during
	 * sleep. For example, if Init ran at 5000 ms after boot and this is called at 8200 ms, the
	 * result is 3200. Before Init, g_StartTimeMS is 0, so the result is the time since boot.
	 */
	public static long GetTickCount()
	{
		return SystemClock.elapsedRealtime()-g_StartTimeMS;
	}
	
	/**
	 * Prefers the registered main instance g_pVOMain and falls back to
	 * VideoOfficeActivity.getInstance() while it is null. Because the ternary returns
	 * VideoOfficeActivity, g_pVOMain's type must be assignable to it.
	 */
	public static VideoOfficeActivity getMainActivity()
	{
		return (g_pVOMain==null) ? VideoOfficeActivity.getInstance() : g_pVOMain;
	}
	
	// Even indices hold Speaker flags, odd indices hold General flags
	@SuppressLint("DefaultLocale")
	public static boolean parseAuthority(String strAuthorityData)
	{
		// Reads per-role permission flags from a string in which each permission takes two
		// adjacent characters, and always returns true. A null string changes nothing. For
		// example, characters 0 and 1 set bShareModeChange for Speaker and General, and characters
		// 30 and 31 set bCallTelephone.
		if(strAuthorityData!=null)
		{
			// These are the live table objects, so the edits below reach anyone already holding
			// them, including g_MyAuthority when it points at one of them.
			Authority pSpeaker=g_AuthorityTbl.get("Speaker");
			Authority pGeneral=g_AuthorityTbl.get("General");

			// At least 32 characters are needed to fill all 16 permission pairs. A shorter string
			// leaves every flag unchanged, but g_MyAuthority is still looked up again below.
			if(strAuthorityData.length()>=32)
			{
				pSpeaker.bShareModeChange=Utility.charToBoolean(strAuthorityData.charAt(0));
				pSpeaker.bVideoModeChange=Utility.charToBoolean(strAuthorityData.charAt(2));
				pSpeaker.bDocumentShare=Utility.charToBoolean(strAuthorityData.charAt(4));
				pSpeaker.bWhiteboardDraw=Utility.charToBoolean(strAuthorityData.charAt(6));
				pSpeaker.bWhiteboardSave=Utility.charToBoolean(strAuthorityData.charAt(8));
				pSpeaker.bWhiteboardPrint=Utility.charToBoolean(strAuthorityData.charAt(10));
				pSpeaker.bShareWeb=Utility.charToBoolean(strAuthorityData.charAt(12));
				pSpeaker.bShareMedia=Utility.charToBoolean(strAuthorityData.charAt(14));
				pSpeaker.bMediaDesktop=Utility.charToBoolean(strAuthorityData.charAt(16));
				pSpeaker.bRemoteControl=Utility.charToBoolean(strAuthorityData.charAt(18));
				pSpeaker.bRecord=Utility.charToBoolean(strAuthorityData.charAt(20));
				pSpeaker.bSendChat=Utility.charToBoolean(strAuthorityData.charAt(22));
				pSpeaker.bSendMessage=Utility.charToBoolean(strAuthorityData.charAt(24));
				pSpeaker.bFileUpload=Utility.charToBoolean(strAuthorityData.charAt(26));
				pSpeaker.bCallPolycom=Utility.charToBoolean(strAuthorityData.charAt(28));
				pSpeaker.bCallTelephone=Utility.charToBoolean(strAuthorityData.charAt(30));
				pGeneral.bShareModeChange=Utility.charToBoolean(strAuthorityData.charAt(1));
				pGeneral.bVideoModeChange=Utility.charToBoolean(strAuthorityData.charAt(3));
				pGeneral.bDocumentShare=Utility.charToBoolean(strAuthorityData.charAt(5));
				pGeneral.bWhiteboardDraw=Utility.charToBoolean(strAuthorityData.charAt(7));
				pGeneral.bWhiteboardSave=Utility.charToBoolean(strAuthorityData.charAt(9));
				pGeneral.bWhiteboardPrint=Utility.charToBoolean(strAuthorityData.charAt(11));
				pGeneral.bShareWeb=Utility.charToBoolean(strAuthorityData.charAt(13));
				pGeneral.bShareMedia=Utility.charToBoolean(strAuthorityData.charAt(15));
				pGeneral.bMediaDesktop=Utility.charToBoolean(strAuthorityData.charAt(17));
				pGeneral.bRemoteControl=Utility.charToBoolean(strAuthorityData.charAt(19));
				pGeneral.bRecord=Utility.charToBoolean(strAuthorityData.charAt(21));
				pGeneral.bSendChat=Utility.charToBoolean(strAuthorityData.charAt(23));
				pGeneral.bSendMessage=Utility.charToBoolean(strAuthorityData.charAt(25));
				pGeneral.bFileUpload=Utility.charToBoolean(strAuthorityData.charAt(27));
				pGeneral.bCallPolycom=Utility.charToBoolean(strAuthorityData.charAt(29));
				pGeneral.bCallTelephone=Utility.charToBoolean(strAuthorityData.charAt(31));
				
				// Characters 32 and 33 are optional and set the pan-tilt permission for Speaker
				// and General. A 33-character string ignores character 32.
				if(strAuthorityData.length()>=34) {
					pSpeaker.bUsePantilt=Utility.charToBoolean(strAuthorityData.charAt(32));
					pGeneral.bUsePantilt=Utility.charToBoolean(strAuthorityData.charAt(33));
				}
			}

			// The lookup again replaces any separate object that Init or Clear stored, so
			// g_MyAuthority ends up as the table entry for the current right. It becomes null if
			// g_MyRight matches no key exactly.
			g_MyAuthority=g_AuthorityTbl.get(g_MyRight);
		}
		// Every path returns true, including null input and strings too short to parse, so callers
		// cannot use the result to detect a failure.
		return true;
	}

}
