/*
 * Reads the launch parameters an Android intent URI carries and turns them into connection
 * settings plus process-wide static flags. The constructor calls Parse right away. Parse either
 * splits the URI with splitParamsToKeyValue or, in debug mode without easy login and with no
 * launch data, fills built-in test values. In both cases it then fills missing strings with
 * defaults and derives feature flags, whiteboard sizes, audio buffer sizes and socket addresses,
 * some of them stored on Global, VideoParameter and DSPacket. The outcome is kept as a status
 * code, read through isValidParams and getParamsError. Start is called separately and may fetch a
 * nation list in the background, which HttpRequestTask writes into nationList.
 */
package com.selvevo.VideoOffice;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DSPacket;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

public class StartupParam
{
    /**
     * Whiteboard size in pixels. Parse raises it to at least these values from
     * DefaultSlideWidth/DefaultSlideHeight, caps it at 4096, and resets it to 793x606 when the
     * product level is 1 or lower.
     */
    static public double WHITEBOARD_WIDTH = 793;
    static public double WHITEBOARD_HEIGHT = 606;
    static public double DOCSERVERPAGE_WIDTH = 750.0;
    /**
     * Largest shareable file in bytes. Parse replaces it with FileShareMaxSize read as megabytes,
     * so "50" gives 50 * 1024 * 1024 = 52428800.
     */
    static public double MAXSHAREFILE_SIZE = 100 * 1024 * 1024; //----- 100M -----//

    /**
     * When this is on and m_bUseEasyLoginMode is off, Parse uses built-in test parameters if the
     * intent carries no data.
     */
    static public boolean m_bDebugMode = false;
    static public boolean m_bUseEasyLoginMode = true;

    /**
     * These static flags outlive any single StartupParam. Parse overwrites a flag only when its
     * string parameter is present, and initParams restores most of them to these defaults.
     */
    static public boolean m_bObserverMode = false;
    static public boolean m_bInviteVisible = false;
    static public boolean m_bUseSIPCall = false;
    static public boolean m_bUseIPPBXCall = false;
    static public boolean m_bUseMediaSharing = false;
    static public boolean m_bUseVideoSharing = true;
    static public boolean m_bSupportSmallVideo = false;
    static public boolean m_bUseSmallVideo = true;
    static public boolean m_bUseWhiteboardSharing = true;
    static public boolean m_bSuppoerWebSharing = false;
    static public boolean m_bUseWebSharing = true;
    static public boolean m_bUseDesktopSharing = true;
    static public boolean m_bUseRecording = true;
    static public boolean m_bSupportFileSharing = false;
    static public boolean m_bUseFileSharing = true;
    static public boolean m_bSupportRemoteAccess = false;
    static public boolean m_bUseRemoteAccess = true;
    static public boolean m_bUseDesktopShare = true;
    static public boolean m_bUseMyDesktopSharing = false;
    static public boolean m_bUseScreenRecord = false;
    static public boolean m_bUseLobbyMode = false;
    static public boolean m_bUseChannelLoginMode = false;
    static public boolean m_bUseMessage = true;
    static public boolean m_bUseAudioVBR = true;
    static public boolean m_bUsePantilt = true;

    // Audio/Video mute
    static public boolean m_bSupportMuteProtocol = false;
    /**
     * Set from DefaultMicMute and DefaultSpkMute. If either parameter is present,
     * m_bSupportMuteProtocol is also turned on.
     */
    static public boolean m_bAudioInputMute = false;
    static public boolean m_bAudioOutputMute = false;

    // Volume indicator
    public static boolean m_bShowVolumeIndicator = false;
    /**
     * ARGB color. It is replaced by Color.parseColor(VolumeIndicatorColor) when that string
     * parses; a bad string leaves the previous value.
     */
    public static int m_nVolumeIndicatorColor = 0xFF00FFFF;

    static public boolean m_bShowNameOnFullScreen = true;

    /**
     * Replaced by the parsed SpeexMaxVBR parameter whenever that parameter is present.
     */
    public static int m_nSpeexMaxVBR = 28000;

    /**
     * Locale chosen from LangID, with empty meaning none chosen. Only LangID 5 sets m_strCountry.
     */
    public static String m_strLanguage = "";
    public static String m_strCountry = "";

    static public boolean m_bSupportBottomToolbar = true;
    static public boolean m_bSupportVideoModeToolbar = true;
    static public boolean m_bSupportMediaFilePlay = false;

    static public int m_nTartgetSDKVersion = 0;

    private Activity m_pMainActivity = null;

    /**
     * Status of the last Parse. 1 means at least one socket address was built without error, and
     * -1 means Parse has not reached address building. -2 means splitting failed, -4 and -5 mean
     * the server IP or port is missing, and -6 and -7 mean building the main or share address
     * threw.
     */
    private int m_nParamsValue = -1;
    private String m_strParamsError = "";

    /**
     * Captured again on every Parse from the activity's intent. It may be null.
     */
    public Uri launchData = null;
    /**
     * Scratch map filled by splitParamsToKeyValue. Parse clears it and drops it once the values
     * have been copied into fields.
     */
    public HashMap<String, String> m_mapWebParams = null;  
    /**
     * Scheme of the last URI given to splitParamsToKeyValue. It is set before any parsing, so it
     * holds even when the split later fails.
     */
    public String m_strScheme = null; 
    
    /**
     * Raw string parameters copied from the launch URI. Null means the key was absent or its value
     * was empty, and Parse replaces many nulls with defaults before deriving flags.
     */
    public String userName = null;
    public String position = null;
    public String webID = null;
    public String endTime = null;    // yyyyMMddHHmmss
    public String alertEndMinutes = null;
    public String userLevel = null;
    public String userType = null;
    public String roomID = null;
    public String roomTitle = null;
    public String maxPerson = null;
    public String autoRight = null;
    public String productVersion = null;
    public String videoCodecType = null;
    public String audioCodecSubType = null;
    public String voServerIP = null;
    public String voServerPort = null;
    public String appSharePort = null;
    public String appShareVersion = null;
    public String companyIndex = null;
    public String audioCount = null;

    public String defaultVideoModeEx = null;
    public String videoModeEx = null;
    public String rightState = null;
    public String apkVersion = null;
    public String sIPDeviceListURL = null;
    public String reqNumberVerificationURL = null;
    public String useVideoSharing = null;
    public String supportSmallVideo = null;
    public String useSmallVideo = null;
    public String useWhiteboardSharing = null;
    public String useWebSharing = null;
    public String useMediaSharing = null;
    public String useRecording = null;
    public String useDesktopShare = null;
    public String useFileSharing = null;
    public String useMessage = null;
    public String useIPPBXCall = null;
    public String useSIPCall = null;
    public String fileShareMaxSize = null;
    public String transferHostAuthorityMethod = null;
    public String defaultVideoQtyLevel = null;
    public String defaultVideoFPS = null;
    public String defaultSpeexUseVBR = null;
    public String speexMaxVBR = null;
    public String languageURL = null;

    public String defaultSlideWidth = null;
    public String defaultSlideHeight = null;
    public String docServerPageWidth = null;
    /**
     * Comma-separated "Name(code)" entries. Parse supplies a built-in list when this is null, and
     * HttpRequestTask can replace it with a list from the server.
     */
    public String nationList = null;

    public String runMethod = null;
    public String requirePW = null;

    public String channelName = null, channelIcon = null, channelWeb = null;
    public String langID = null;
    public String usePantilt = null;
    public String showNameOnFullScreen = null;

    /**
     * One slot per recognised video mode name. Parse clears every slot and then marks slots 0 to
     * 15 from videoModeEx; no branch marks slots 16 to 20.
     */
    public boolean[] bVideoModeEx = new boolean[21];

    public String serverInfoURL = null;
    public String serverInfoRegister = null;

    public String inviteVisible = null;
    public String inviteUrl = null;
    public String appDownloadURL = null;

    // Audio/Video mute
    public String defaultMicMute = null;
    public String defaultSpkMute = null;
    public String defaultCameraOff = null;

    // Volume indicator
    public String showVolumeIndicator = null;
    public String volumeIndicatorColor = null;

    /**
     * Starts as "1". In the URI path Parse overwrites it with the ReporterIndex lookup, which is
     * null when that key is absent.
     */
    public String reporterIndex = "1";

    public int CameraIndex = 1;
    public String roomNumber = "-1";
    /**
     * Built at the end of Parse from VOServerIP, paired with VOServerPort for mwAddress and with
     * AppSharePort for dsAddress.
     */
    public InetSocketAddress mwAddress = null;
	public InetSocketAddress dsAddress = null;

    /**
     * Background task that requests a URL and looks for a "NationList=..." reply. It stores the
     * value, with quotes removed, in the enclosing instance's nationList, and always returns 0.
     */
    class HttpRequestTask extends AsyncTask<Void, Integer, Integer>
    {
        String m_strRequestUrl = null;

        public HttpRequestTask(String url)
        {
            m_strRequestUrl = url;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Runs on the AsyncTask worker thread, so the blocking HTTP call stays off the UI
            // thread.
            String result = Utility.getHttpConnect( m_strRequestUrl );
            if (result != null &&  result.contains("NationList"))
            {
                // Splits at the first '='. For example, the reply NationList="USA(1),Japan(81),"
                // gives key NationList and value USA(1),Japan(81), once the quotes are stripped.
                int n = result.indexOf("=");
                if (n < 0) return 0;
                String key = result.substring(0, n);
                String val = result.substring(n + 1);
                if (key.equalsIgnoreCase("NationList"))
                {
                    nationList = val.replace("\"", "");
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
        }
    }

    /**
     * Parses right away but discards the boolean result, so callers must check isValidParams or
     * getParamsError afterwards.
     */
    public StartupParam(Activity mainActivity)
    {
        m_pMainActivity = mainActivity;
        Parse(true);
    }

    /**
     * Restores the static feature flags and language so the next Parse starts from defaults. It
     * leaves the mute flags, volume color, whiteboard and page sizes, MAXSHAREFILE_SIZE,
     * m_nSpeexMaxVBR, m_bUseChannelLoginMode and the debug flags untouched.
     */
    public static void initParams()
    {
        m_bObserverMode = false;
        m_bInviteVisible = false;
        m_bUseSIPCall = false;
        m_bUseIPPBXCall = false;
        m_bUseMediaSharing = false;
        m_bUseVideoSharing = true;
        m_bSupportSmallVideo = false;
        m_bUseSmallVideo = true;
        m_bUseWhiteboardSharing = true;
        m_bSuppoerWebSharing = false;
        m_bUseWebSharing = true;
        m_bUseDesktopSharing = true;
        m_bUseRecording = true;
        m_bSupportFileSharing = false;
        m_bUseFileSharing = true;
        m_bSupportRemoteAccess = false;
        m_bUseRemoteAccess = true;
        m_bUseDesktopShare = true;
        m_bUseMyDesktopSharing = false;
        m_bUseScreenRecord = false;
        m_bUseLobbyMode = false;
        m_bUseMessage = true;
        m_bUseAudioVBR = true;
        m_bUsePantilt = true;
        m_bShowVolumeIndicator = false;
        m_bShowNameOnFullScreen = true;
        m_strLanguage = "";
        m_strCountry = "";
    }
    
    /**
     * Works in a fixed order: gather raw strings, fill defaults, derive static flags and Global
     * settings, then validate the server fields and build the addresses. On failure it returns
     * false and leaves a status code; static flags set before the failing step stay changed.
     */
    public boolean Parse(boolean bCreated)
    {
        if (m_pMainActivity == null) return false;
        
        // Resets the status so a false return for missing launch data leaves -1. Each later
        // failure then sets its own code.
        m_nParamsValue = -1;

        launchData = m_pMainActivity.getIntent().getData();

        // In debug mode without easy login, the built-in test parameters are used unless launch data exists
        boolean bParsing = true;
        if (m_bDebugMode && !m_bUseEasyLoginMode)
        {
        	bParsing = false;

        	if (launchData != null) bParsing = true;
        }

        if (bParsing)
        {
        	// When URI parsing is required and the intent has no data, Parse stops before changing
        	// any field or flag.
        	if (launchData == null) return false;

            // The map is reused if it still exists, and cleared so no keys from an earlier launch
            // remain.
            if (m_mapWebParams == null)
                m_mapWebParams = new HashMap<>();
            else
                m_mapWebParams.clear();

            // Keys match exactly as they appear in the URI, so "Webid" and "Roomid" must use that
            // casing. A missing key reads as null.
            if (this.splitParamsToKeyValue(launchData, m_mapWebParams, "WebParamsParse.txt"))
            {
                userName = m_mapWebParams.get("UserName");
                position = m_mapWebParams.get("Position");
                webID = m_mapWebParams.get("Webid");
                endTime = m_mapWebParams.get("EndTime");
                alertEndMinutes = m_mapWebParams.get("AlertEndMinutes");
                userLevel = m_mapWebParams.get("Userlevel");
                roomID = m_mapWebParams.get("Roomid");
                roomTitle = m_mapWebParams.get("Roomtitle");
                maxPerson = m_mapWebParams.get("MaxPerson");
                autoRight = m_mapWebParams.get("AutoRight");
                productVersion = m_mapWebParams.get("ProductVersion");
                videoCodecType = m_mapWebParams.get("VideoCodecType");
                audioCodecSubType = m_mapWebParams.get("AudioCodecSubType");
                voServerIP = m_mapWebParams.get("VOServerIP");
                voServerPort = m_mapWebParams.get("VOServerPort");
                companyIndex = m_mapWebParams.get("CompanyIndex");
                audioCount = m_mapWebParams.get("AudioCount");
                defaultVideoModeEx = m_mapWebParams.get("DefaultVideoModeEx");
                videoModeEx = m_mapWebParams.get("VideoModeEx");
                rightState = m_mapWebParams.get("Right_State");
                apkVersion = m_mapWebParams.get("APKVERSION");
                defaultSlideWidth = m_mapWebParams.get("DefaultSlideWidth");
                defaultSlideHeight = m_mapWebParams.get("DefaultSlideHeight");
                appSharePort = m_mapWebParams.get("AppSharePort");
                appShareVersion = m_mapWebParams.get("AppShareVersion");
                sIPDeviceListURL = m_mapWebParams.get("SIPDeviceListURL");
                reqNumberVerificationURL = m_mapWebParams.get("ReqNumberVerificationURL");
                useSIPCall = m_mapWebParams.get("UseSIPCall");
                useIPPBXCall = m_mapWebParams.get("UseIPPBXCall");
                transferHostAuthorityMethod = m_mapWebParams.get("TransferHostAuthorityMethod");
                defaultVideoQtyLevel = m_mapWebParams.get("DefaultVideoQtyLevel");
                defaultVideoFPS = m_mapWebParams.get("DefaultVideoFPS");
                languageURL = m_mapWebParams.get("MobileLanguageURL");

                runMethod = m_mapWebParams.get("RunMethod");
                requirePW = m_mapWebParams.get("RequirePW");
                langID = m_mapWebParams.get("LangID");

                usePantilt = m_mapWebParams.get("UsePantilt");
                showNameOnFullScreen = m_mapWebParams.get("ShowNameOnFullScreen");
                docServerPageWidth = m_mapWebParams.get("DocServerPageWidth");

                useVideoSharing = m_mapWebParams.get("UseVideoSharing");
                useWhiteboardSharing = m_mapWebParams.get("UseWhiteboardSharing");
                useMediaSharing = m_mapWebParams.get("UseMediaSharing");
                useWebSharing = m_mapWebParams.get("UseWebSharing");
                supportSmallVideo = m_mapWebParams.get("SupportSmallVideo");
                useSmallVideo = m_mapWebParams.get("UseSmallVideo");
                useMessage = m_mapWebParams.get("UseMessage");
                useRecording = m_mapWebParams.get("UseRecording");
                channelName = m_mapWebParams.get("channel_name");
                channelIcon = m_mapWebParams.get("channel_icon");
                channelWeb = m_mapWebParams.get("channel_web");
                useFileSharing = m_mapWebParams.get("UseFileSharing");
                useDesktopShare = m_mapWebParams.get("UseDesktopShare");
                fileShareMaxSize = m_mapWebParams.get("FileShareMaxSize");

                defaultSpeexUseVBR = m_mapWebParams.get("DefaultSpeexUseVBR");
                speexMaxVBR = m_mapWebParams.get("SpeexMaxVBR");

                inviteVisible = m_mapWebParams.get("InviteVisible");
                inviteUrl = m_mapWebParams.get("InviteUrl");
                appDownloadURL = m_mapWebParams.get("AppDownloadURL");

                // Audio/Video mute
                defaultMicMute = m_mapWebParams.get("DefaultMicMute");
                defaultSpkMute = m_mapWebParams.get("DefaultSpkMute");
                defaultCameraOff = m_mapWebParams.get("DefaultCameraOff");

                // Volume indicator
                showVolumeIndicator = m_mapWebParams.get("ShowVolumeIndicator");
                volumeIndicatorColor = m_mapWebParams.get("VolumeIndicatorColor");

                serverInfoRegister = m_mapWebParams.get("ServerInfoRegister");
                // ServerInfoURL is read only when ServerInfoRegister is "true" in any case;
                // otherwise serverInfoURL keeps its earlier value.
                if (serverInfoRegister != null && serverInfoRegister.equalsIgnoreCase("true"))
                    serverInfoURL = m_mapWebParams.get("ServerInfoURL");

                reporterIndex = m_mapWebParams.get("ReporterIndex");

                // Whiteboard size extension
                if (defaultSlideWidth != null)
                	WHITEBOARD_WIDTH = Math.max(Utility.parseInt(defaultSlideWidth), 793.0);
                // A parameter below the base size is raised to the base. For example,
                // DefaultSlideHeight "480" gives 606, while "5000" gives 5000, which is capped to
                // 4096 below.
                if (defaultSlideHeight != null) 
                	WHITEBOARD_HEIGHT = Math.max(Utility.parseInt(defaultSlideHeight), 606.0);
                if (docServerPageWidth != null) 
                	DOCSERVERPAGE_WIDTH = Math.max(Utility.parseInt(docServerPageWidth), 750.0);
                
                // The caps run after the lower bounds, so a width read from the parameters always
                // ends between 793 and 4096.
                if (WHITEBOARD_WIDTH > 4096) WHITEBOARD_WIDTH = 4096;
                if (WHITEBOARD_HEIGHT > 4096) WHITEBOARD_HEIGHT = 4096;
                if (DOCSERVERPAGE_WIDTH > 4096) DOCSERVERPAGE_WIDTH = 4096;

                // The map is dropped here; splitParamsToKeyValue clears it again anyway on the
                // next Parse.
                if (m_mapWebParams != null)
                {
                    m_mapWebParams.clear();
                    m_mapWebParams = null;
                }
            }
            else
            {
                // Any exception or bad URI inside splitParamsToKeyValue lands here with status -2.
                m_strParamsError = " (Parameter split error)";
                m_nParamsValue = -2;
                return false;
            }
        }
        else
        {
            // Built-in test parameters. Several fields are assigned more than once in this block
            // and the last assignment wins, so the result is productVersion 6.8.4 (level 5),
            // voServerPort 6845, appSharePort 6846 and the longer rightState string.
            position = "";  // faked position
            webID = android.os.Build.MODEL;
            endTime = "20991231120000";
            userLevel = "1";
            maxPerson = "50";
            autoRight = "1";
            videoCodecType = "1";
            audioCodecSubType = "3";
            voServerIP = "203.0.113.18";
            companyIndex = "DEMO";
            audioCount = "255";
            roomTitle = "VideoOffice 모바일 테스트 (1234567890)";
            rightState = "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTF";

            videoModeEx = "MHD, MHDP1, M2, M4, M5, M6, M8, M10, M13, M16, M25, M36, M46, M49, M52, M64, MA, MB, MC,S9,S2";
            defaultVideoModeEx = "M16";

            companyIndex = "DEMO";
            roomID = "2016112309144200";
            StartupParam.WHITEBOARD_WIDTH = 793.0; 
            StartupParam.WHITEBOARD_HEIGHT = 606.0;
            voServerIP = "203.0.113.51";
           	productVersion = "6.8.1";
           	voServerPort = "6810";
           	appSharePort = "6811";
            rightState = "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTFFF";
            
            sIPDeviceListURL = "http://203.0.113.31:2100/menu/sip/sip_invite.php";
            reqNumberVerificationURL = "http://203.0.113.31:2100/_call_check/vo_call_man.php";

            voServerIP = "203.0.113.51";
           	productVersion = "6.8.2";
           	voServerPort = "6820";
           	appSharePort = "6821";            

           	roomID = "2017051613225900";        
        	companyIndex = "DEMO";

           	voServerIP = "203.0.113.51";
           	productVersion = "6.8.3";
           	voServerPort = "6830";
           	appSharePort = "6831";   
           	
           	roomID = "2017092809170800";

           	voServerIP = "203.0.113.51";
           	productVersion = "6.8.4";
           	voServerPort = "6845";
           	appSharePort = "6846";   
           	
           	roomID = "2017092809170800"; 

            inviteVisible = "true";
            inviteUrl = "http://203.0.113.31:2100/menu/conference/participant_invite.php";
        	
            defaultCameraOff = "false";

            showVolumeIndicator = "true";
            volumeIndicatorColor = "#00FF00";

            supportSmallVideo = "true";
            transferHostAuthorityMethod = "1";

            defaultVideoQtyLevel = "1";
            defaultVideoFPS = "15";
            
            // Lobby launch without channel login clears the room title, which also makes the lobby
            // check further down set m_bUseLobbyMode.
            if (m_bUseLobbyMode && !m_bUseChannelLoginMode)
            {
            	runMethod = "voffice";
            	roomTitle = "";
            }

            // All features enabled
            useSIPCall = "true";
            useIPPBXCall = "true";
            useVideoSharing = "true";
            useSmallVideo = "true";
            useWhiteboardSharing = "true";
            useWebSharing = "true";
            useMediaSharing = "true";
            useFileSharing = "true";
            defaultSpeexUseVBR = "true";
            speexMaxVBR = "28000";
            useMessage = "true";
            useRecording = "true";
            usePantilt = "true";
            showNameOnFullScreen = "false";

            // Overrides the earlier webID so the test identity carries a prefix and the device
            // model.
            webID = "mobile_" + android.os.Build.MODEL;
            userName = "모바일_" + android.os.Build.MODEL;
        }
       
        // Without ProductVersion, the version is taken as 6.8.0, which maps to level 5.
        if (productVersion == null) productVersion = "6.8.0";
        
        // Dots are removed before parsing, so "6.8.4" becomes 684 (level 5) and "6.8.5" becomes
        // 685 (level 6). A longer version such as "6.8.10" becomes 6810 and also lands in the top
        // level.
        int nProductVersion = Utility.parseInt(productVersion.replace(".", ""));
        
        // Thresholds are checked from highest to lowest, so each version gets the first level it
        // reaches. For example, 677 is below 678 and at least 676, which gives level 3.
        if (nProductVersion >= 685)
        	Global.g_nProductVersion = 6;
        else if (nProductVersion >= 680)
        	Global.g_nProductVersion = 5;
        else if (nProductVersion >= 678)
        	Global.g_nProductVersion = 4;
        else if (nProductVersion >= 676)
        	Global.g_nProductVersion = 3;
        else if (nProductVersion >= 670)
        	Global.g_nProductVersion = 2;
        else if (nProductVersion >= 660)
        	Global.g_nProductVersion = 1;
        else
        	Global.g_nProductVersion = 0;

        if (userName == null) userName = "";
        if (position == null) position = "";
        if (webID == null) webID = "";
        if (endTime == null) endTime = "";
        if (alertEndMinutes == null) alertEndMinutes = "";
        // Only levels 0, 1, 98 and 99 are accepted; any other value, or a missing one, becomes
        // "1".
        if (userLevel == null || (userLevel != null && (!userLevel.equals("0") && !userLevel.equals("1") && !userLevel.equals("98") && !userLevel.equals("99")))) userLevel = "1";
        if (userType == null) userType = "2";
        if (roomTitle == null) roomTitle = "";
        if (maxPerson == null) maxPerson = "50";
        if (autoRight == null) autoRight = "1";
        if (videoCodecType == null) videoCodecType = "1";
        if (audioCodecSubType == null) audioCodecSubType = "3";
        if (companyIndex == null) companyIndex = "0";
        if (audioCount == null) audioCount = "";
        if (defaultVideoModeEx == null) defaultVideoModeEx = "M16";
        
        // Without Right_State, level 5 and above get the longer default rights string and lower
        // levels get the shorter one.
        if (rightState == null) 
        	rightState = (Global.g_nProductVersion >= 5) ? "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTFFF" : "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTF";

        if (videoModeEx == null) videoModeEx = "MHD,MHDP1,M2,M4,M5,M6,M8,M10,M13,M16,MA,MB,MC";
        if (transferHostAuthorityMethod == null) transferHostAuthorityMethod = "0";
        if (defaultVideoQtyLevel == null) defaultVideoQtyLevel = "1";
        if (defaultVideoFPS == null) defaultVideoFPS = "15";
        if (runMethod == null) runMethod = "";
        if (requirePW == null) requirePW = "-1";

        // Maps LangID to a language code. An unknown ID leaves m_strLanguage as it was after
        // initParams or an earlier Parse.
        if (langID != null)
        {
            if (langID.equals("1")) m_strLanguage = "ko";
            else if (langID.equals("2")) m_strLanguage = "en";
            else if (langID.equals("3")) m_strLanguage = "ja";
            else if (langID.equals("4")) m_strLanguage = "zh";
            else if (langID.equals("5"))
            {
                m_strLanguage = "zh";
                m_strCountry = "TW";
            }
            else if (langID.equals("7")) m_strLanguage = "th";
            else if (langID.equals("9")) m_strLanguage = "vi";
            else if (langID.equals("10")) m_strLanguage = "my";
        }

        // Volume indicator
        if (showVolumeIndicator != null)
        {
            if (showVolumeIndicator.equalsIgnoreCase("true"))
            {
                m_bShowVolumeIndicator = true;
            }
            else m_bShowVolumeIndicator = false;
        }

        // A string Color.parseColor rejects is logged and ignored, keeping the previous color.
        if (volumeIndicatorColor != null)
        {
            try
            {
                m_nVolumeIndicatorColor = Color.parseColor(volumeIndicatorColor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The invite button is shown only when InviteVisible is "true" and InviteUrl is present.
        if (inviteVisible != null)
        {
            if (inviteVisible.equalsIgnoreCase("true"))
            {
                m_bInviteVisible = true;
            }
            else m_bInviteVisible = false;

            if (inviteUrl == null) m_bInviteVisible = false;
        }

        // Audio/Video mute
        if (defaultMicMute != null)
        {
            if (defaultMicMute.equalsIgnoreCase("true"))
                m_bAudioInputMute = true;
            else m_bAudioInputMute = false;

            // The presence of either mute parameter, whatever its value, marks the mute protocol
            // as supported. Nothing in Parse clears this flag again.
            m_bSupportMuteProtocol = true;
        }
        if (defaultSpkMute != null)
        {
            if (defaultSpkMute.equalsIgnoreCase("true"))
                m_bAudioOutputMute = true;
            else m_bAudioOutputMute = false;

            m_bSupportMuteProtocol = true;
        }
        // DefaultCameraOff "true" starts with the camera offline; any other present value puts it
        // online; if absent, Global.g_bCameraOnline is untouched.
        if (defaultCameraOff != null)
        {
            if (defaultCameraOff.equalsIgnoreCase("true"))
            {
                Global.g_bCameraOnline = false;
            }
            else Global.g_bCameraOnline = true;
        }


        // SIP calling also needs SIPDeviceListURL; without it the flag ends false even when
        // UseSIPCall is "true".
        if (useSIPCall != null)
        {
            if (useSIPCall.equalsIgnoreCase("true"))
            {
                m_bUseSIPCall = true;
            }
            else m_bUseSIPCall = false;

            if (sIPDeviceListURL == null) m_bUseSIPCall = false;
        }

        // Used when no list has been fetched yet. A list fetched after Start stays in place
        // through later Parse calls because it is no longer null.
        if (nationList == null)
        	nationList = "USA(1),Canada(1),England(44),Germany(49),Singapore(65),Thailand(66),Japan(81)," +
        			 	 "*Korea(82)," +
        			 	 "Hongkong(852),China(86),Turkey(90),";

        // Each toggle block from here on works the same way: "true" in any case sets the flag, any
        // other present value clears it, and an absent parameter leaves it unchanged.
        if (useIPPBXCall != null)
        {
            if (useIPPBXCall.equalsIgnoreCase("true"))
            {
                m_bUseIPPBXCall = true;
            }
            else m_bUseIPPBXCall = false;
        }

        if (useVideoSharing != null)
        {
            if (useVideoSharing.equalsIgnoreCase("true"))
            {
                m_bUseVideoSharing = true;
            }
            else m_bUseVideoSharing = false;
        }

        if (supportSmallVideo != null)
        {
            if (supportSmallVideo.equalsIgnoreCase("true"))
            {
                m_bSupportSmallVideo = true;
            }
            else m_bSupportSmallVideo = false;
        }

        if (useSmallVideo != null)
        {
            if (useSmallVideo.equalsIgnoreCase("true"))
            {
                m_bUseSmallVideo = true;
            }
            else m_bUseSmallVideo = false;
        }

        if (useWhiteboardSharing != null)
        {
            if (useWhiteboardSharing.equalsIgnoreCase("true"))
            {
                m_bUseWhiteboardSharing = true;
            }
            else m_bUseWhiteboardSharing = false;
        }

        if (useWebSharing != null)
        {
            if (useWebSharing.equalsIgnoreCase("true"))
            {
                m_bUseWebSharing = true;
            }
            else m_bUseWebSharing = false;
        }

        if (useMediaSharing != null)
        {
            if (useMediaSharing.equalsIgnoreCase("true"))
            {
                m_bUseMediaSharing = true;
            }
            else m_bUseMediaSharing = false;
        }

        if (useDesktopShare != null)
        {
            if (useDesktopShare.equalsIgnoreCase("true"))
            {
                m_bUseDesktopShare = true;
            }
            else m_bUseDesktopShare = false;
        }

        if (useRecording != null)
	    {
	        if (useRecording.equalsIgnoreCase("true"))
	        {
                m_bUseRecording = true;
            }
	        else m_bUseRecording = false;
	    }

	    if (useFileSharing != null)
	    {
	        if (useFileSharing.equalsIgnoreCase("true"))
	        {
                m_bUseFileSharing = true;
            }
	        else m_bUseFileSharing = false;
	    }

        // Converts megabytes to bytes with a long multiplier, so large values such as 4096 MB do
        // not overflow int arithmetic.
        if (fileShareMaxSize != null) MAXSHAREFILE_SIZE = (Utility.parseInt(fileShareMaxSize) * 1024L * 1024);

        if (useMessage != null)
        {
            if (useMessage.equalsIgnoreCase("true"))
            {
                m_bUseMessage = true;
            }
            else m_bUseMessage = false;
        }

        if (usePantilt != null)
        {
            if (usePantilt.equalsIgnoreCase("true"))
            {
                m_bUsePantilt = true;
            }
            else m_bUsePantilt = false;
        }
        if (Global.g_nProductVersion < 5) // Version 6.8 미만 버전 Pantilt 기능 생략
	        m_bUsePantilt = false;

        if (showNameOnFullScreen != null)
        {
            if (showNameOnFullScreen.equalsIgnoreCase("true"))
            {
                m_bShowNameOnFullScreen = true;
            }
            else m_bShowNameOnFullScreen = false;
        }

        if (defaultSpeexUseVBR != null)
        {
            if (defaultSpeexUseVBR.equalsIgnoreCase("true"))
            {
                m_bUseAudioVBR = true;
            }
            else m_bUseAudioVBR = false;
        }

        if (speexMaxVBR != null)
            m_nSpeexMaxVBR = Utility.parseInt(speexMaxVBR);

        if (audioCodecSubType != null)
        {
            // The codec subtype picks the audio sample rate and buffer size shared by encoder,
            // decoder and mixer.
            Global.g_nAudioCodec = (short)Utility.parseInt(audioCodecSubType);

            // Codec-dependent sample rate and buffer sizes
            int nAudioSampleRate = 16000;
            int nAudioBufferSize = 640;
            // Each buffer size equals the sample rate divided by 25, for example 8000 gives 320
            // and 48000 gives 1920. Subtypes not listed, including the default 3, keep 16000 and
            // 640.
            switch(Global.g_nAudioCodec)
            {
	            case 2:
	            case 5:
	            	nAudioSampleRate = 8000;
	            	nAudioBufferSize = 320;
	            	break;
	            case 7:
	            	nAudioSampleRate = 24000;
	            	nAudioBufferSize = 960;
	            	break;
	            case 4:
	            	nAudioSampleRate = 32000;
	            	nAudioBufferSize = 1280;
	            	break;
	            case 8:
	            	nAudioSampleRate = 48000;
	            	nAudioBufferSize = 1920;
	            	break;
	            default:
            }
            
            // Encoder input, encoder maximum, decoder and mixer buffers all get the same size, so
            // the audio paths stay at one frame length.
            Global.g_nEncSAMPLERATE = nAudioSampleRate;
            Global.g_nEncInBUFSIZE = nAudioBufferSize;
            Global.g_nEncMaxBUFSIZE = nAudioBufferSize;
            
            Global.g_nDecSAMPLERATE = nAudioSampleRate;
            Global.g_nDecBUFSIZE = nAudioBufferSize;
            Global.g_nMixerBUFSIZE = nAudioBufferSize;
        }
        
        // runMethod and roomTitle were given defaults above, so neither can be null here. An empty
        // room title alone is enough to enter lobby mode.
        if (runMethod.equalsIgnoreCase("voffice") || roomTitle.isEmpty())
            m_bUseLobbyMode = true;
        else
            m_bUseLobbyMode = false;

        if (roomID == null) roomID = "";
        // The server IP and port have no defaults. A missing one fails here after the static flags
        // above have already been updated.
        if (voServerIP == null)
        {
            m_strParamsError = " (VOServerIP not defined)";
            m_nParamsValue = -4;
            return false;
        }
        if (voServerPort == null)
        {
            m_strParamsError = " (VOServerPort not defined)";
            m_nParamsValue = -5;
            return false;
        }

        // Whitespace is stripped before splitting, so the test list "MHD, MHDP1, ..." matches.
        // Names not listed below, such as M25 or S9, are ignored.
        if (bVideoModeEx != null)
        {
            videoModeEx = videoModeEx.replaceAll("\\s","");  // Remove all white spaces
            String[] array = videoModeEx.split(",");

            // Clearing first keeps modes enabled by an earlier Parse from carrying over.
            for (int i = 0; i < bVideoModeEx.length; i++)
                bVideoModeEx[i] = false;

            for (int i = 0; i < array.length; i++)
            {
                if (array[i].equalsIgnoreCase("MHD")) bVideoModeEx[0] = true;
                else if (array[i].equalsIgnoreCase("M1")) bVideoModeEx[1] = true;
                else if (array[i].equalsIgnoreCase("M1S")) bVideoModeEx[2] = true;
                else if (array[i].equalsIgnoreCase("M1P1")) bVideoModeEx[3] = true;
                else if (array[i].equalsIgnoreCase("MHDP1")) bVideoModeEx[4] = true;
                else if (array[i].equalsIgnoreCase("M2")) bVideoModeEx[5] = true;
                else if (array[i].equalsIgnoreCase("M4")) bVideoModeEx[6] = true;
                else if (array[i].equalsIgnoreCase("M5")) bVideoModeEx[7] = true;
                else if (array[i].equalsIgnoreCase("M6")) bVideoModeEx[8] = true;
                else if (array[i].equalsIgnoreCase("M8")) bVideoModeEx[9] = true;
                else if (array[i].equalsIgnoreCase("M10")) bVideoModeEx[10] = true;
                else if (array[i].equalsIgnoreCase("M13")) bVideoModeEx[11] = true;
                else if (array[i].equalsIgnoreCase("M16")) bVideoModeEx[12] = true;
                else if (array[i].equalsIgnoreCase("MA")) bVideoModeEx[13] = true;
                else if (array[i].equalsIgnoreCase("MB")) bVideoModeEx[14] = true;
                else if (array[i].equalsIgnoreCase("MC")) bVideoModeEx[15] = true;
            }
         }

        // "posw" counts as no position. Otherwise the position is appended, so userName "A" with
        // position "Lead" becomes "A(Lead)".
        if (position.equals("posw"))
            position = "";
        if (position.length() > 0)
        {
            userName += "(" + position + ")";
        }

        // Levels 0 and 1 always use the base whiteboard size, overriding any
        // DefaultSlideWidth/DefaultSlideHeight values.
        if (Global.g_nProductVersion <= 1)
        {
            StartupParam.WHITEBOARD_WIDTH = 793.0;
            StartupParam.WHITEBOARD_HEIGHT = 606.0;
        }

        Global.g_nFPS = Utility.parseInt(defaultVideoFPS);
        
        int nQtyLevel = Utility.parseInt(defaultVideoQtyLevel);
        // Quality levels 0 to 3 map to 15, 28, 33 and 40. Any other level falls to the default
        // branch and gets 33, the same as level 2.
        switch(nQtyLevel)
        {
        	case 0:
                VideoParameter.g_nVideoQuality = 15;
        		break;
        	case 1:
        		VideoParameter.g_nVideoQuality = 28;
        		break;
        	case 2:
        	default:
                VideoParameter.g_nVideoQuality = 33;
        		break;
        	case 3:
                VideoParameter.g_nVideoQuality = 40;
        		break;
        }

        // Screen recording is enabled from API 21 onward; Parse never clears this flag, though
        // initParams does.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            m_bUseScreenRecord = true;

        // Levels 98 and 99 put the user in observer mode, which also turns off sharing of their
        // own desktop.
        if (userLevel.equals("98") || userLevel.equals("99"))
        {
            m_bObserverMode = true;
        }

    	if (m_bObserverMode)
    		m_bUseMyDesktopSharing = false;

    	if (voServerIP != null && voServerPort != null)
    	{
    		try
    		{
    			// Status becomes 1 only when the main address is built without an exception; an
    			// exception sets -6.
    			mwAddress = new InetSocketAddress( voServerIP, Utility.parseInt(voServerPort) );
    			m_nParamsValue = 1;
    		}
    		catch (Exception e)
    		{
    			VOALogger.error("StartupParam","StartupParam","InetSocketAdress Exception");
    			m_nParamsValue = -6;
    	        m_strParamsError = " (Socket address exception)";
    		}
    	}
    	if (voServerIP != null && appSharePort != null)
	    {
    		try
    		{
    			dsAddress = new InetSocketAddress(voServerIP, Utility.parseInt(appSharePort));
    			// Does not hide a main-address failure, because -6 is kept. A failure here sets
    			// -7, replacing any earlier code.
    			if (m_nParamsValue != -6) m_nParamsValue = 1;
    		}
    		catch (Exception e)
			{
				VOALogger.error("StartupParam","StartupParam","InetSocketAdress Exception");
				m_nParamsValue = -7;
				m_strParamsError = " (DSSocket address exception)";
			}
	    }

    	// Share protocol version "2" switches DSPacket to a 28-byte header; other versions leave
    	// the header size as it was.
    	if (appShareVersion != null && appShareVersion.equals("2"))
    		DSPacket.HEADER_SIZE = 28;

    	// Returns true even when building an address failed with -6 or -7, so isValidParams is
    	// what distinguishes those cases.
    	return true;
	}
    	
	public void Start()
	{
        // The nation list is fetched only for IP-PBX calls with a verification URL and outside
        // debug mode. The request adds ReqType=nationlist to that URL.
        if (m_bUseIPPBXCall && reqNumberVerificationURL != null && !m_bDebugMode)
        {
            HttpRequestTask httpTask = new HttpRequestTask(reqNumberVerificationURL + "?ReqType=nationlist");
            httpTask.execute();
        }        
	}

    public String getParamsError()
    {
        return m_strParamsError;
    }

    public int isValidParams()
    {
        return m_nParamsValue;
    }

    /**
     * The URI host holds the first key=value pair, and each path segment containing '=' adds
     * another. Values are base64-decoded, then unescaped, and an empty value is stored as null.
     * The URI and each decoded pair are also written to fileName in the log directory. Any
     * exception, for example a host without '=', makes this return false.
     */
    public boolean splitParamsToKeyValue(Uri uri, HashMap<String, String> paramsMap, String fileName)
    {
        try
        {
            if (uri == null) return false;
            StringBuffer strbuf = new StringBuffer();
            
            m_strScheme = uri.getScheme();

            int n;
            String param;
            String key, val;
            String host = uri.getHost();
            // With a "launch" host the encoded parameters are re-parsed from the whole URI
            if (host.equalsIgnoreCase("launch"))
            {
                host = uri.toString();
                param = host.replace("%2F", "/").replace("%3D", "=");
                param = param.replace("launch?", "");
                uri = Uri.parse(param);
                host = uri.getHost();
            }
            else
            {
                host = host.replace("%2F", "/").replace("%3D", "=");
            }

            // If the host has no '=', indexOf returns -1, substring throws, and the catch below
            // returns false.
            n = host.indexOf("=");
            key = host.substring(0, n);
            param = host.substring(n + 1);
            String decodedMessage = null;
            if (param.length() > 0)
            {
                decodedMessage = Utility.base64Decoding(param);
                decodedMessage = Utility.unescape(decodedMessage);
            }

            // The map is cleared only after the host pair decodes, so a failure before this line
            // leaves the caller's map as it was.
            paramsMap.clear();
            strbuf.append(uri.toString() + "\r\n\r\n");
            if (decodedMessage == null)
                strbuf.append(key + " = null\r\n");
            else
                strbuf.append(key + " = " + decodedMessage + "\r\n");

            // HashMap accepts a null value, so an empty parameter reads the same as a missing key
            // in Parse.
            paramsMap.put(key, decodedMessage);
            
            List<String> pathSegmentList = uri.getPathSegments();
            // Segments without '=' are skipped. A key that repeats overwrites the earlier value,
            // and the log records both.
            for (int i = 0; i < pathSegmentList.size(); i++)
            {
                param = pathSegmentList.get(i);
                n = param.indexOf("=");
                if (n >= 0)
                {
                    key = param.substring(0, n);
                    param = param.substring(n + 1);
                    
                    decodedMessage = null;
                    if (param.length() > 0)
                    {
                        decodedMessage = Utility.base64Decoding(param);
                        decodedMessage = Utility.unescape(decodedMessage);                  
                    }

                    if (decodedMessage == null)
                    	strbuf.append(key + " = null\r\n");
                    else
                    	strbuf.append(key + " = " + decodedMessage + "\r\n");
                    	
                    paramsMap.put(key, decodedMessage);
                }
            }

            if (fileName != null)
            {
            	// The log holds the decoded values, and its bytes come from the platform default
            	// charset.
            	Utility.saveToFile(StorageInfo.GetLogDirectory(true) + fileName, strbuf.toString().getBytes(), strbuf.toString().getBytes().length);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }


        return true;
    }
}
