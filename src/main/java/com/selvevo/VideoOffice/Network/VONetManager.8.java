package com.selvevo.VideoOffice.Network;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.videoschool.standard.R;

import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class VONetManager {

    ////////////////////////////////////////////////////////////////////////////
    public static boolean m_bShowDebugLog       = Global.g_bShowFPS || StartupParam.m_bDebugMode;

    public VideoOfficeActivity m_MainActivity   = null;

    /**
     * Starts as "CCA" and is overwritten with the command ID of each CCA sent after a connect.
     */
    public String	m_strLastCmd                = "CCA";				    // pending 명령

    /**
     * Holds the reporter's socket handle, with 0 meaning none is set.
     */
    public int      m_nReporterTSockH           = 0;                    // repoter로 설정한 사람

    private SocketChannel m_CmdSocket           = null;                 // 명령 소켓
    private CmdSocketThread m_CmdSocketThread   = null;                 // 명령 수신 쓰레드
    /**
     * Reused for every packet built here and cleared before each use.
     */
    private StringBuffer m_MsgBuffer            = new StringBuffer(100);// 송신 버터
    private CmdSocketRingBuffer m_CmdSocketBuffer
            = PacketManager.getInstance().getCmdSocketBuffer();         // 송신 버터

    private Queue<Object> m_ChangeViewCmdQueue
            = new LinkedList<Object>();                                 // 화면구성 변경 명령 Queue
    private Queue<Object> m_UserInfoCmdQueue
            = new LinkedList<Object>();                                 // 사용자 정보 명령 Queue

    private ArrayList<String> m_arrFileShareList= null;

    public boolean  m_bVSOK                     = false;                // 비디오 시작 가능
    public boolean  m_bWSOK                     = false;                // 화이트보드 시작 가능

    ////////////////////////////////////////////////////////////////////////////
    private boolean m_bOnVOSConnectTask         = false;
    private boolean m_bVOSConnected             = false;
    private boolean m_bOnMediaConnectTask       = false;
    private boolean m_bMediaConnected           = false;

    ////////////////////////////////////////////////////////////////////////////
    // 시스템 알림 메시지 명령
    public void VoCmdHandler_SSM(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SSM", "<<<< Recv SSM");
        }

        PacketSSM packetSSM = ((PacketSSM)packet);

        try {
            String strMsg   = new String(packetSSM.noticeMsg.getBytes(), StandardCharsets.UTF_8);
            Message msg     = new Message();
            msg.what        = 4;
            msg.arg1        = R.string.err_msg_system_alarm;
            msg.obj         = strMsg;
            vosHandlerSendMessage(msg);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 알림 메시지 명령 (제목이 없으면 기본 제목 사용)
    public void VoCmdHandler_SSM2(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SSM2", "<<<< Recv SSM2");
        }

        final PacketSSM2 packetSSM2 = ((PacketSSM2)packet);
        // A null or empty title is replaced with the alarm string. A null message body, or no main
        // activity, means nothing is shown.
        if (packetSSM2.Title == null || (packetSSM2.Title != null && packetSSM2.Title.isEmpty())) {
            packetSSM2.Title = Utility.getString(R.string.alarm);
        }

        if (m_MainActivity != null && packetSSM2.Msg != null) {
            m_MainActivity.runOnUiThread(() -> a(packetSSM2));
        }
    }

    // 스피커 음소거 명령
    public void VoCmdHandler_SSPKMUTE(Packet packet) {

        final PacketSSPKMUTE packetSSPKMUTE = ((PacketSSPKMUTE)packet);

        // Applies only when the target ID matches this client's socket handle. The global is
        // written, and the log line shown, only when the mute state actually changes.
        int nMySocketH = Utility.parseInt(packetSSPKMUTE.CFGUserID);
        if (nMySocketH == Global.g_nMySocketH) {
            if (Global.g_bAudioOutputMute != packetSSPKMUTE.bMute) {
                if (m_bShowDebugLog) {
                    VOALogger.info("VONetManager", "VoCmdHandler_SSPKMUTE",
                            String.format("<<<< Recv SSPKMUTE (Mute: %s)", packetSSPKMUTE.Mute));
                }
                Global.g_bAudioOutputMute = packetSSPKMUTE.bMute;
            }
        }
    }

    // 발표명령권
    public void VoCmdHandler_SSR(Packet packet) {

        // Integer.parseInt throws NumberFormatException out of this handler on a non-numeric
        // handle. If the new channel is not found, nothing changes, including the stored reporter.
        PacketSSR packetReport = ((PacketSSR)packet);

        int nNewReportSockH = Integer.parseInt(packetReport.UserTSockH);

        ChannelInfo chInfo = Global.g_pVideoMain.GetChannel(nNewReportSockH);
        if (chInfo != null) {
            chInfo.SetReporter(true);

            // A stored handle of 0 means no reporter has been set yet. The previous reporter is
            // cleared only after the new one is marked.
            if (m_nReporterTSockH > 0) {
                chInfo = Global.g_pVideoMain.GetChannel(m_nReporterTSockH);
                if (chInfo != null) {
                    chInfo.SetReporter(false);
                }
            }

            m_nReporterTSockH = nNewReportSockH;
        }
    }

    // 발표명령권 종료
    public void VoCmdHandler_SSRN(Packet packet) {

        @SuppressWarnings("unused")
        PacketSSRN packetSSRN = ((PacketSSRN)packet);
    }

    // STU 명령 (메인 핸들러로 전달)
    public void VoCmdHandler_STU(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_STU", "<<<< Recv STU");
        }

        PacketSTU packetSTU = ((PacketSTU)packet);

        Message msg = new Message();
        msg.what = 7;
        msg.obj = packetSTU;

        vosHandlerSendMessage(msg);
    }

    // 사용자 정보 명령 (Queue에 넣고 handler 호출)
    public void VoCmdHandler_SUA(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SUA", "<<<< Recv SUA");
        }

        PacketSUA packetSUA = ((PacketSUA)packet);

        // The queue is guarded by its own monitor, because the handler woken below drains it.
        synchronized (m_UserInfoCmdQueue) {
            m_UserInfoCmdQueue.add(packetSUA);
        }
        m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
    }

    //마이크Volume명령
    public void VoCmdHandler_SUCCMIC(Packet packet) {

        PacketSUCCMIC packetSUCCMIC = ((PacketSUCCMIC)packet);

        // Applies only to this client. The settings dialog's mic volume is updated only while the
        // dialog is open.
        int nMySocketH = Utility.parseInt(packetSUCCMIC.CFGUserID);
        if (nMySocketH == Global.g_nMySocketH) {
            Native.setEncodeVolume(packetSUCCMIC.nVolume);
            if (Global.g_pSettingsDialog != null && Global.g_pSettingsDialog.IsOpen()) {
                Global.g_pSettingsDialog.SetMicVolume(packetSUCCMIC.nVolume);
            }
        }
    }

    //사용자 정보 수신 종료 명령
    public void VoCmdHandler_SUE(Packet packet) {

        if (Global.g_bWantClose == false && Global.g_pVideoOfficeLobby != null) {
            Global.g_pVideoOfficeLobby.SetMeetingUserInfoEnd(Global.g_pVideoOfficeLobby.IsOpen());
        }
    }

    //사용자 정보 명령
    public void VoCmdHandler_SUG(Packet packet) {

        PacketSUG packetSUG = ((PacketSUG)packet);

        if (Global.g_bWantClose == false
                && Global.g_pVideoOfficeLobby != null) {

            int nUserType = Integer.parseInt(packetSUG.userTypeCode);
            // Only user type codes 0, 2, 3 and 5 reach the lobby, and other codes are dropped.
            // Nothing is passed while a close is pending.
            if (nUserType == 0 || nUserType == 2 || nUserType == 3 || nUserType == 5) {
                Global.g_pVideoOfficeLobby.SetMeetingUserInfo(packetSUG.textSockH, packetSUG.userName,
                        packetSUG.userPos, packetSUG.roomNum, packetSUG.userLevel, packetSUG.userID, packetSUG.userTypeCode);
            }
        }
    }

    //사용자 정보 명령 시작
    public void VoCmdHandler_SUS(Packet packet) {
        if (Global.g_bWantClose == false && Global.g_pVideoOfficeLobby != null) {
            Global.g_pVideoOfficeLobby.SetMeetingUserInfoStart();
        }
    }

    //화면구성 변경 명령
    public void VoCmdHandler_SVA2(Packet packet) {

        PacketSVA2 packetSVA2 = (PacketSVA2)packet;

        // SVA2, SVR2 and SWS all share this queue, so they are handled in arrival order. The empty
        // message only wakes the handler, and the packet itself travels through the queue.
        synchronized (m_ChangeViewCmdQueue) {
            m_ChangeViewCmdQueue.add(packetSVA2);
        }
        //Queue를 처리하는 Handler 호출
        m_hVOSChangeViewMsgHandler.sendEmptyMessage(0);
    }

    //자동화면구성 명령 변경
    public void VoCmdHandler_SVR2(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SVR2", "<<<< Recv SVR2");
        }

        PacketSVR2 packetSVR2 = (PacketSVR2)packet;

        synchronized (m_ChangeViewCmdQueue) {
            m_ChangeViewCmdQueue.add(packetSVR2);
        }
        //Queue를 처리하는 Handler 호출
        m_hVOSChangeViewMsgHandler.sendEmptyMessage(0);
    }

    // 화면 자동 구성 변경
    public void VoCmdHandler_SWAR(Packet packet) {


        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SWAR", "<<<< Recv SWAR");
        }
    }

    // 전체 마이크 음소거 명령
    public void VoCmdHandler_SWM(Packet packet) {

        PacketSWM packetSWM = ((PacketSWM)packet);

        boolean bAllChatMute;
        // Anything other than "Mute", ignoring case and including null, means unmute.
        bAllChatMute = (packetSWM.Mute != null && packetSWM.Mute.equalsIgnoreCase("Mute"));
        // The chat notice is added only when the state flips. The toast and unread badge appear
        // only while the chat dialog is closed.
        if (Global.g_bAudioInputMuteAll != bAllChatMute) {
            Global.g_bAudioInputMuteAll = bAllChatMute;
            if (Global.g_pChatDialog != null) {
                String strMsg = Utility.getString(bAllChatMute ? R.string.MLMSG_116 : R.string.MLMSG_117);
                String strSender = Utility.getString(R.string.auth_captain);
                Global.g_pChatDialog.SetRecvChatMessage(strMsg, strSender, "Captain", Color.BLACK, true, false, 0);
                if (Global.g_pChatDialog.IsOpen() == false) {
                    if (m_MainActivity != null) {
                        m_MainActivity.toastMsg(String.format("%s: %s", strSender, strMsg), 4, false);
                    }
                    Global.g_pChatDialog.IncreaseUnreadMsgAndShowBadge();
                }
            }
        }
    }

    // 와이드 스크린 모드 설정
    public void VoCmdHandler_SWS(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SWS", "<<<< Recv SWS");
        }

        final PacketSWS packetSWS = (PacketSWS) packet;

        // In full-screen mode this message is sent before the packet is queued.
        if (Global.g_bVideoFullScreenMode == true) {
            Message msg = new Message();
            msg.what = 12;
            vosHandlerSendMessage(msg);
        }

        synchronized (m_ChangeViewCmdQueue) {
            m_ChangeViewCmdQueue.add(packetSWS);
        }
        //Queue를 처리하는 Handler 호출
        m_hVOSChangeViewMsgHandler.sendEmptyMessage(0);
    }

    public void VoCmdHandler_SWSP(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SWSP", "<<<< Recv SWSP");
        }
    }

    //비디오 시작 가능 명령
    public void VoCmdHandler_VSOK(Packet packet) {

        VOALogger.info("VONetManager", "VoCmdHandler_VSOK", "<<<< Recv VSOK");

        m_bVSOK = true;
    }

    //화이트보드 시작 가능 명령
    public void VoCmdHandler_WSOK(Packet packet) {

        VOALogger.info("VONetManager", "VoCmdHandler_WSOK", "<<<< Recv WSOK");

        m_bWSOK = true;

        // 화이트보드 문서 정보 요청
        if (Global.g_pSocketWBThread != null) {

            // Set before the request is sent, so the flag is already in place for any reply.
            Global.g_bTotalDocInfoDownloading = true;

            Global.g_pSocketWBThread.Send_MDRADPI();
        }
    }

    private class DialogClickListener implements DialogInterface.OnClickListener {
        public String m_TextSockH;
        public String m_UserName;
        DialogClickListener(String strTextSockH, String strUserName) {
            m_TextSockH = strTextSockH;
            m_UserName = strUserName;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Returns the name unchanged when the list is null or lacks it. Otherwise it inserts the first
     * unused counter before the last dot: "a.pdf" becomes "a(1).pdf", or "a(2).pdf" if that is
     * taken. "a.tar.gz" becomes "a.tar(1).gz", "README" becomes "README(1)" and ".cfg" becomes
     * "(1).cfg". The list stays locked for the whole search.
     */
    @SuppressLint("DefaultLocale")
    public String getFileSahreSameFileRename(String strOrgName) {

        String strNewName = strOrgName;

        if (m_arrFileShareList != null) {
            synchronized (m_arrFileShareList) {
                if (m_arrFileShareList.contains(strNewName)) {
                    int nIndex = strOrgName.lastIndexOf(".");
                    // 확장자가 없는 파일명은 전체를 이름으로 사용
                    String strName = nIndex < 0 ? strOrgName : strOrgName.substring(0, nIndex);
                    String strExt = nIndex < 0 ? "" : strOrgName.substring(nIndex);
                    for (int i = 1; ; i++) {
                        strNewName = String.format("%s(%d)%s", strName, i, strExt);
                        if (m_arrFileShareList.contains(strNewName) == false) {
                            break;
                        }
                    }
                }
            }
        }

        return strNewName;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /* VOS 명령 소켓 connect시 사용
     */
    class VOSConnectTask extends AsyncTask<Void, Integer, Integer> {
        private boolean m_bMediaConnect = false;

        VOSConnectTask(boolean bMediaConnect) {
            m_bMediaConnect = bMediaConnect;
        }

        @Override
        protected void  onPreExecute() {
            super.onPreExecute();

            // Set on the UI thread before doInBackground runs and cleared in onPostExecute, so it
            // stays true for the whole attempt.
            m_bOnVOSConnectTask = true;

            if (m_bShowDebugLog) {
                VOALogger.info("VOSConnectTask", "onPreExecute", "Connect start...");
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            m_bVOSConnected = false;

            // Any exception after this point leaves this id in place, so UnknownHostException and
            // other failures show the generic server message. An id of 0 means no failure notice
            // is posted.
            int nErrMsgId = R.string.err_msg_server_message;

            try {
                if (m_bShowDebugLog) {
                    VOALogger.info("VONetManager", "ConnectVOS", "ConnectVOS");
                }

                // 접속 대기 다이얼로그 표시
                Global.g_pProgressManager.showWaitDialog(R.string.msg_server_connect_wait, 15000, false);

                m_CmdSocket = SocketChannel.open();
                if (m_CmdSocket == null) {
                    // Setting the id to 0 here means a null channel fails silently, because
                    // ShowConnectFail runs only for ids above 0.
                    nErrMsgId = 0;
                }
                else {
                    m_CmdSocket.configureBlocking(false);
                    // non-blocking connect
                    m_CmdSocket.connect(Global.g_pStartupParam.mwAddress);

                    boolean bFinishConnectFailed = false;
                    // Polls the non-blocking connect up to 50 times with a 100 ms sleep, so about
                    // 5 seconds. An exception from finishConnect stops the loop at once and sets
                    // bFinishConnectFailed, which keeps the timeout message from replacing the
                    // generic server message.
                    for (int i = 0; i < 50; i++) {
                        try {
                            if (m_CmdSocket.finishConnect()) {
                                m_bVOSConnected = true;
                                break;
                            }
                        }
                        catch (Exception ex) {
                            VOALogger.info("VONetManager", "ConnectVOS", "finishConnect() Exception");
                            ex.printStackTrace();
                            m_bVOSConnected = false;
                            bFinishConnectFailed = true;
                            break;
                        }
                        Utility.Sleep(100);
                    }

                    if (m_bVOSConnected) {
                        // The receive thread starts only after finishConnect succeeds. The media
                        // connect runs here only for a task built with bMediaConnect true.
                        m_CmdSocketThread = new CmdSocketThread(m_MainActivity, m_CmdSocket);
                        m_CmdSocketThread.Start();

                        // 여기서 한번 미디어 접속 ( 앞에 접속 완료가 되면 Media 접속을 해야함)
                        if (Global.g_pMediaNetManager != null && m_bMediaConnect == true) {
                            m_bMediaConnected = Global.g_pMediaNetManager.Connect();
                        }

                        nErrMsgId = 0;
                    }
                    else if (bFinishConnectFailed == false) {
                        // 접속 시간 초과
                        nErrMsgId = R.string.err_msg_failed_to_connect_mw_timeout;
                    }
                }
            }
            catch (UnknownHostException uhE) {
                VOALogger.info("VONetManager", "ConnectVOS", "UnKnownHostException Exception");
                uhE.printStackTrace();
                m_bVOSConnected = false;
            }
            catch (Exception e) {
                VOALogger.info("VONetManager", "ConnectVOS", "Exception");
                e.printStackTrace();
                m_bVOSConnected = false;
            }

            // 대기 다이얼로그 닫기
            Global.g_pProgressManager.hideWaitDialog(false);

            // 명령 소켓 접속에 성공하면 명령 버터에 command 송신
            if (m_bVOSConnected) {
                // CCA command 송신
                PacketCCA packetCCA = new PacketCCA();
                // Only the web ID, user name and position are Base64-encoded. The other fields go
                // out as plain strings, and mic and speaker volume are always "70".
                packetCCA.webID = Utility.base64Encoding(Global.g_pStartupParam.webID);
                packetCCA.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
                packetCCA.userPos = Utility.base64Encoding(Global.g_pStartupParam.position);
                packetCCA.compIndex = Global.g_pStartupParam.companyIndex;
                packetCCA.userLevel = Global.g_pStartupParam.userLevel;
                packetCCA.userIP = Global.g_LocalIpAddress;
                packetCCA.userSubnetMask = "255.255.255.0";
                packetCCA.version = Global.g_pStartupParam.productVersion;
                packetCCA.micVol = "70";
                packetCCA.spkVol = "70";
                packetCCA.videoQty = Integer.toString(VideoParameter.g_nVideoQuality);
                packetCCA.userTypeCode = Global.g_pStartupParam.userType;

                // 버터에 송신할 명령 put
                m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
                packetCCA.makePacket(null, m_MsgBuffer);
                m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);

                // 마지막 송신명령 보관
                m_strLastCmd = packetCCA.commandID;

                if (m_bShowDebugLog) {
                    VOALogger.info("VONetManager", "VOSConnectTask", "Send CCA >>>");
                }

                // The packet text is already in the send buffer, so clearing these fields does not
                // change what is sent.
                packetCCA.userName = null;
                packetCCA.userPos = null;

                // 10초 wait time out
                m_hConnectTimeoutHandler.sendEmptyMessageDelayed(0, 10000);
            }
            else {

                // 접속 실패
                if (nErrMsgId > 0) {
                    ShowConnectFail(nErrMsgId);
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            m_bOnVOSConnectTask = false;
            if (m_bShowDebugLog) {
                VOALogger.info("VOSConnectTask", "onPreExecute", "Connect end.");
            }
        }

        protected void ShowConnectFail(int nErrMsgId) {
            Global.g_bQuitSendCOA = false;

            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = R.string.err_msg_alarm;
            msg.arg2 = nErrMsgId;
            // Without a main activity, the failure notice is dropped.
            if (m_MainActivity != null) {
                m_MainActivity.m_hShowNoticeFinish.sendMessage(msg);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /* 미디어 전송 connect시 사용
     */
    class MediaConnectTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_bOnMediaConnectTask = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            m_bMediaConnected = false;

            try
            {
                // Media starts only after the command socket is connected, and audio, video and
                // file share start only after a successful media connect.
                if (m_bVOSConnected == true)
                {
                    if (Global.g_pMediaNetManager != null && m_bMediaConnected == false)
                    {
                        m_bMediaConnected = Global.g_pMediaNetManager.Connect();
                    }

                    if (m_bMediaConnected == true)
                    {
                        // Start Media (Video, Whteboard, Audio)
                        StartWhiteboard();
                        // The whiteboard always starts first. Audio and video get 500 instead of 0
                        // when whiteboard sharing is on.
                        StartAudio(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
                        StartVideo(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);

                        StartFileShare();
                    }
                }
            }
            catch (Exception e) {
                VOALogger.info("VONetManager", "ConnectVOS", "Exception");
                e.printStackTrace();
                m_bMediaConnected = false;
            }

            return	0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            m_bOnMediaConnectTask = false;
        }
    }
}
