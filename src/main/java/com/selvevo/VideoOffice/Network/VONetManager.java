/*
 * Manages the client's command connection to the main server and turns the server's commands into
 * app state and UI changes. Connect starts VOSConnectTask, which opens a non-blocking
 * SocketChannel, hands it to a CmdSocketThread and queues a CCA packet. The SCO reply stores this
 * client's socket handle, sends the room or lobby commands and starts a ping loop that repeats
 * every 5 seconds; SER or SMR then starts media through MediaNetManager. Outgoing Send_* methods
 * build a packet and add its text to the PacketManager ring buffer, and incoming VoCmdHandler_*
 * methods either update Global fields directly or pass work to three Handlers: one for notices and
 * dialogs, and two that drain the user-info and view-change queues under each queue's own lock.
 * Close tears all of this down, while CloseMeetingOnly leaves only the meeting and keeps the
 * command socket open.
 */
package com.selvevo.VideoOffice.Network;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Dialog.LobbyChatResponseDialog;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.MediaPlayerFragment;
import com.selvevo.VideoOffice.UI.WebShareFragment;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.videoschool.standard.R;

import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * One object holds the command socket, the reference to the shared outgoing buffer and the
 * incoming command queues. Its Handlers are built with the one-argument Handler constructor, so
 * they bind to the looper of the thread that constructs this object, and every handler callback in
 * this class runs on that thread.
 */
public class VONetManager {

    // VOActivity Class
    public VideoOfficeActivity m_MainActivity = null;

    /**
     * These are the what codes for m_hVOSMsgHandler, and each one selects one case in its switch.
     * The notice codes expect a title string ID in arg1 and a message string ID in arg2.
     * HANDLER_MSG_ALERT_NOTICE_STRING is the exception: it expects the message text itself in obj.
     */
    public static final int HANDLER_MSG_ALERT_NOTICE = 1;
    public static final int HANDLER_MSG_ALERT_NOTICE_EXIT = 2;
    public static final int HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE = 3;
    public static final int HANDLER_MSG_ALERT_NOTICE_STRING = 4;
    public static final int HANDLER_MSG_ALERT_SELECT = 5;
    public static final int HANDLER_MSG_ALERT_SELECT_EXIT = 6;
    /**
     * From here on, the codes carry a packet or a user name in msg.obj. The handler casts obj to
     * the type its case expects, so each code must always be posted with that exact packet class
     * or a ClassCastException is printed and the message is lost.
     */
    public static final int HANDLER_MSG_TYPE_CHAT = 7;
    public static final int HANDLER_MSG_TYPE_MESSAGE = 8;
    public static final int HANDLER_MSG_TYPE_RSSI_CHANGED = 9;
    public static final int HANDLER_MSG_TYPE_TIME_UPDATE = 10;
    public static final int HANDLER_MSG_TYPE_SET_FULLSCREEN = 11;
    public static final int HANDLER_MSG_TYPE_REL_FULLSCREEN = 12;
    public static final int HANDLER_MSG_TYPE_AUTHORITY_REQUEST = 13;
    public static final int HANDLER_MSG_TYPE_DESKTOP_SHARING = 15;
    public static final int HANDLER_MSG_TYPE_START_REMOTEACCESS = 16;
    public static final int HANDLER_MSG_TYPE_REQUEST_REMOTEACCESS = 17;
    public static final int HANDLER_MSG_TYPE_REQUEST_LOBBYCHAT = 18;
    public static final int HANDLER_MSG_TYPE_START_LOBBYCHAT = 19;
    public static final int HANDLER_MSG_TYPE_HOST_REQUEST = 20;

    public static final int DEFAULT_SOCKET_TIMEOUT = 1000 * 10; // 10seconds

    ////////////////////////////////////////////////////////////////////////////
    // Debug Mode.
    /**
     * Evaluated once, when the class is loaded; later changes to either source flag do not update
     * it.
     * Evaluated once at class load; later changes to either flag do not switch logging on or off.
     * Computed once when the class loads, so later changes to g_bShowFPS or m_bDebugMode do not
     * switch logging on or off.
     * Evaluated once, when the class loads. Later changes to Global.g_bShowFPS or the debug mode
     * do not turn logging on or off.
     * This is evaluated once, when the class loads. Changing the global FPS or debug flags later
     * has no effect unless this field is reassigned.
     * This is evaluated once, when the class loads. Later changes to either flag do not affect
     * logging.
     * Evaluated once when the class loads, so changing Global.g_bShowFPS or
     * StartupParam.m_bDebugMode later does not turn this logging on or off.
     */
    public static boolean m_bShowDebugLog = Global.g_bShowFPS || StartupParam.m_bDebugMode;

    /**
     * Starts as "CCA" and is overwritten with the command ID of each CCA sent after a connect.
     * Holds the commandID of the most recent packet that set it. Send_CLS, Send_CPC, Send_CPCR and
     * Send_CRA leave it unchanged.
     * Holds "CCA" until the first command that records its code has been sent.
     */
    public String m_strLastCmd = "CCA";
    /**
     * Random value from 0 to 9999 that Send_CALIVE2 placed in the last CALIVE2 packet it sent.
     */
    public int m_nLastRandomNum = 0;
    /**
     * Round-trip time, in GetTickCount units, measured by VoCmdHandler_SALIVE2 and sent as
     * DelayTime in the next CALIVE2. It stays 0 until the first SALIVE2 for this client arrives.
     */
    public int m_nLastDelayTime = 0;
    /**
     * Socket handle of the channel that VoCmdHandler_SSR marked as reporter. 0 means no reporter
     * is marked, and CloseMeetingOnly resets it to 0 when the meeting ends.
     */
    public int m_nReporterTSockH = 0;

    /**
     * Command channel opened by VOSConnectTask and then used by m_CmdSocketThread. Close closes it
     * and sets it back to null.
     */
    private SocketChannel

        m_CmdSocket = null  // 메인 Media서버와의 커맨트 소켓 채널

    ;

    /**
     * Thread built on m_CmdSocket once the connection completes. Send_COA and Send_CSCM write
     * through it directly, the ping loop asks it for receive timeouts, and Close stops it before
     * the channel is closed.
     */
    private CmdSocketThread m_CmdSocketThread = null;

    /**
     * Reused for every packet built here, except the ping tick's own packets, and cleared before
     * each use.
     */
    private StringBuffer m_MsgBuffer = new StringBuffer(100);
    /**
     * The ring buffer comes from the shared PacketManager instance, so it is the same buffer other
     * users of that instance see.
     * Taken from the PacketManager instance when this object is built, so every packet goes to
     * that one queue.
     * The queue comes from the PacketManager singleton, so every instance of this class writes to
     * the same command buffer.
     */
    private CmdSocketRingBuffer m_CmdSocketBuffer = PacketManager.getInstance().getCmdSocketBuffer();

    /**
     * Every access in this file synchronizes on the queue object itself, and producers must hold
     * the same lock.
     * SOU, SSCO and SSCS packets are queued here and handled by m_hVOSUserInfoMsgHandler. Every
     * access must hold this queue's own lock, because the handlers that add to it and the handler
     * that drains it can run on different threads.
     */
    private Queue<Object>

        m_ChangeViewCmdQueue = new LinkedList<Object>()  // 채널변경을 위한 변경대기 큐
        ,m_UserInfoCmdQueue = new LinkedList<Object>()   // CUI 커맨드대기 큐
    ;

    /**
     * Names of the files known to be shared in the room. SFUI or SSFL creates the list lazily, and
     * CloseMeetingOnly clears and drops it. Every access locks the list object itself, and
     * getFileSahreSameFileRename checks it to avoid handing out a duplicate name.
     */
    private ArrayList<String>

        m_arrFileShareList = null // 파일공유리스트
    ;

    /**
     * VoCmdHandler_ASOK, VSOK and WSOK set these flags. The ping loop pings or checks the audio,
     * video or whiteboard socket only when that socket's flag is set. Nothing in this class sets
     * them back to false.
     */
    public boolean

        m_bASOK = false            // Audio Recv Socket Flag
        ,m_bVSOK = false           // Video Recv Socket Flag
        ,m_bWSOK = false           // WhiteBoard Socket Flag

    ;
    public boolean m_bFSOK = false;

    ////////////////////////////////////////////////////////////////////////////
    private boolean

        m_bOnVOSConnectTask = false      // Assynch. Task('CONNECT TO MAIN') Flag
        ,m_bOnMediaConnectTask = false   // Assynch. Task('CONNECT TO MEDIA') Flag

        ,m_bMediaConnected = false       // MAIN Media서버 Connected Flag
    ;
    /**
     * Set true by VOSConnectTask once finishConnect succeeds, and reset at the start of every
     * attempt. MediaConnectTask tries to connect media only while this flag is true.
     */
    private boolean m_bVOSConnected = false;

    /**
     * Raised for the length of one handleMessage call and cleared in its finally block.
     * vosHandlerSendMessage polls this flag so that it can delay posting while a message is being
     * handled.
     */
    private boolean m_bVOSMsgHandlerPrcs = false; // m_hVOSMsgHandler에서 메세지 처리 flag
    /**
     * Runs the UI side of incoming commands; each case reads arg1, arg2 or obj as the posting
     * VoCmdHandler method set them. Any exception is printed and swallowed, and the finally block
     * drops obj and clears the busy flag even when a case throws, so a failing case never leaves
     * the flag raised.
     */
    public Handler m_hVOSMsgHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            try {

                m_bVOSMsgHandlerPrcs = true;

                switch (msg.what) {
                    // The notice and exit cases differ only in the last argument to showNotice:
                    // false here, and true in the two EXIT cases.
                    case HANDLER_MSG_ALERT_NOTICE : { // 일반 알림
                        if (m_MainActivity != null) {
                            m_MainActivity.showNotice(msg.arg1, Utility.getString(msg.arg2), false);
                        }
                        break;
                    }
                    case HANDLER_MSG_ALERT_NOTICE_EXIT : { // 에러 -> 강제 종료
                        if (m_MainActivity != null) {
                            m_MainActivity.showNotice(msg.arg1, Utility.getString(msg.arg2), true);
                        }
                        break;
                    }
                    // Same as the EXIT case above, except that the notice is shown with a 5000 ms
                    // auto-hide time.
                    case HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE : { // 에러 -> 5초 후 강제 종료
                        if (m_MainActivity != null) {
                            m_MainActivity.showNoticeAutoHide(msg.arg1, Utility.getString(msg.arg2), true, 5000);
                        }
                        break;
                    }
                    // The message text comes ready-made in obj instead of as a string ID, and arg2
                    // is ignored.
                    case HANDLER_MSG_ALERT_NOTICE_STRING : {
                        if (m_MainActivity != null) {
                            m_MainActivity.showNotice(msg.arg1, (String)msg.obj, false);
                        }
                        break;
                    }
                    // Selection notice; the EXIT variant below differs only in passing true as the
                    // last argument.
                    case HANDLER_MSG_ALERT_SELECT : {
                        if (m_MainActivity != null) {
                            m_MainActivity.showNoticeSelect(msg.arg1, Utility.getString(msg.arg2), false);
                        }
                        break;
                    }
                    case HANDLER_MSG_ALERT_SELECT_EXIT : {
                        if (m_MainActivity != null) {
                            m_MainActivity.showNoticeSelect(msg.arg1, Utility.getString(msg.arg2), true);
                        }
                        break;
                    }
                    // Handles chat lines posted by VoCmdHandler_STU. A packet with no user name is
                    // dropped. Nothing is shown unless the sender's channel exists in the video
                    // view and both the chat dialog and this client's own handle are set.
                    // textColor is six hex digits, so "#FF" followed by "ff0000" gives
                    // Color.parseColor an opaque red.
                    case HANDLER_MSG_TYPE_CHAT : { // 채팅 메시지

                        PacketSTU packetSTU = (PacketSTU)msg.obj;

                        if (packetSTU.userName != null) {
                            PacketSTU packet = packetSTU;

                            if (packet != null && Global.g_pVideoMain != null) {
                                ChannelInfo selectedChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(packet.textSockH));
                                if (Global.g_pChatDialog != null && Global.g_MyTSockH != null && selectedChannelInfo != null) {
                                    String colorString = "#FF";
                                    colorString += packet.textColor;

                                    String strUserName = null;
                                    // The server echoes back this client's own lines. They are
                                    // added as sent messages, with no unescaping and no toast.
                                    if (Global.g_MyTSockH.equals(packet.textSockH)) {
                                        strUserName = packet.userName;
                                        Global.g_pChatDialog.SetSendChatMessage(packet.msg, strUserName, selectedChannelInfo.GetRight(), Color.parseColor(colorString));
                                    } else {
                                        strUserName = packet.userName;
                                        String lineSeparator = System.getProperty("line.separator");
                                        // The replacements run in this order so that "&amp;" is
                                        // decoded last: "&amp;lt;" becomes the literal text "&lt;"
                                        // and not "<", because no earlier step matches it.
                                        String strMsg = packet.msg.replace("<br>", lineSeparator);
                                        strMsg = strMsg.replace("&lt;", "<");
                                        strMsg = strMsg.replace("&gt;", ">");
                                        strMsg = strMsg.replace("&amp;", "&");
                                        // Bold and italic are turned on for any flag value other
                                        // than "0", compared without regard to case.
                                        Global.g_pChatDialog.SetRecvChatMessage(strMsg, strUserName, selectedChannelInfo.GetRight(), Color.parseColor(colorString), !packet.textBold.equalsIgnoreCase("0"), !packet.textItalic.equalsIgnoreCase("0"), 0);

                                        // toast message
                                        if(Global.g_pChatDialog.IsOpen() == false) {
                                            // The toast repeats the same decoding but puts a space
                                            // in place of each <br>, so a message of several lines
                                            // shows on one toast line.
                                            strMsg = packet.msg.replace("<br>", " ");
                                            strMsg = strMsg.replace("&lt;", "<");
                                            strMsg = strMsg.replace("&gt;", ">");
                                            strMsg = strMsg.replace("&amp;", "&");
                                            if(m_MainActivity != null) {
                                                m_MainActivity.toastMsg(String.format("%s: %s", packet.userName, strMsg), 4, false);
                                            }
                                            // The unread count goes up only while the dialog is
                                            // closed, so lines read in an open dialog never add to
                                            // the badge.
                                            Global.g_pChatDialog.IncreaseUnreadMsgAndShowBadge();
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    }
                    // Handles private messages posted by VoCmdHandler_SNS. While the lobby is
                    // open, the sender is looked up by handle string in the lobby list and shown
                    // with the right "General". Otherwise the sender is looked up in the video
                    // view by numeric handle and shown with its current right. A message from an
                    // unknown sender is dropped.
                    case HANDLER_MSG_TYPE_MESSAGE : { // 개별메세지

                        PacketSNS packet = (PacketSNS)msg.obj;

                        if (packet != null) {
                            if (Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {

                                ChannelInfo CIChannelInfo = null;
                                CIChannelInfo = Global.g_pVideoOfficeLobby.GetChannel(packet.fromUserTSockH);
                                if (CIChannelInfo != null) {
                                    Global.g_pChatDialog.SetRecvMessage(packet.privateMsg, CIChannelInfo.m_strName, "General", Color.BLACK, false, false, 0);
                                    if (Global.g_pChatDialog.IsOpen() == false) {
                                        // The lobby path opens the dialog on the sender's channel,
                                        // whereas the conference path below opens it with no
                                        // channel.
                                        Global.g_pChatDialog.OpenDialog(CIChannelInfo, true);
                                    }
                                }

                            } else {
                                ChannelInfo CIChannelInfo = null;
                                if (Global.g_pVideoMain != null) {
                                    CIChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(packet.fromUserTSockH));
                                    if (CIChannelInfo != null) {
                                        Global.g_pChatDialog.SetRecvMessage(packet.privateMsg, CIChannelInfo.m_strName, CIChannelInfo.GetRight(), Color.BLACK, false, false, 0);
                                        if (Global.g_pChatDialog.IsOpen() == false) {
                                            Global.g_pChatDialog.OpenDialog(null, false);
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    }
                    // The desktop-share sidebar is hidden first, then video full screen is set.
                    // Full screen is set only when both the video view and the main view exist.
                    case HANDLER_MSG_TYPE_SET_FULLSCREEN : { // 전체 화면

                        if (Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen()) {
                            Global.g_pDesktopShareSidebar.HideSidebar();
                        }
                        if (Global.g_pVideoMain != null && Global.g_pVOMain != null) {
                            Global.g_pVOMain.SetVideoFullScreen(true, true);
                        }

                        break;
                    }
                    case HANDLER_MSG_TYPE_REL_FULLSCREEN : { // 전체 화면 해제

                        if (Global.g_pVideoMain != null && Global.g_pVOMain != null) {
                            Global.g_pVOMain.SetVideoFullScreen(false, true);
                        }

                        break;
                    }
                    case HANDLER_MSG_TYPE_AUTHORITY_REQUEST : { // 권한 요청 다이얼로그 오픈

                        // The request comes from VoCmdHandler_SRR. The yes button grants authority
                        // with CSCO. The no button, Back and a tap outside all refuse with CSCN.
                        // Each listener carries the requester's handle and name, captured when the
                        // dialog was built.
                        final PacketSRR packetSRR = (PacketSRR)msg.obj;

                        ChannelInfo selectedChannelInfo = null;
                        if (Global.g_pVideoMain != null) {
                            selectedChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(packetSRR.textSockH));
                        }

                        // A non-null builder on the channel marks a pending dialog, so a second
                        // request for the same channel is ignored until a button or a cancel
                        // clears it.
                        if (selectedChannelInfo != null && selectedChannelInfo.m_AlertDialogBuilder == null) {
                            // The builder is themed through a ContextThemeWrapper around
                            // m_MainActivity, so the activity must be set before a request
                            // arrives.
                            int Theme = R.style.DefaultMaterialAlertDialog;
                            ContextThemeWrapper ctw = new ContextThemeWrapper(m_MainActivity, Theme);
                            selectedChannelInfo.m_AlertDialogBuilder = new AlertDialog.Builder(ctw);
                            selectedChannelInfo.m_AlertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
                            selectedChannelInfo.m_AlertDialogBuilder.setMessage(String.format(Utility.getString(R.string.msg_confirmation_for_give_authority), packetSRR.userName));
                            selectedChannelInfo.m_AlertDialogBuilder.setPositiveButton(Utility.getString(R.string.select_yes),
                                    new DialogClickListener(packetSRR.textSockH, packetSRR.userName) {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                            Send_CSCO(m_TextSockH, m_UserName);

                                            if (Global.g_pVideoMain != null) {
                                                // The channel is looked up again by handle, because
                                                // the user may have been removed while the dialog
                                                // was open. Clearing its builder lets a new request
                                                // from that user open a dialog again.
                                                ChannelInfo CIChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(m_TextSockH));
                                                if (CIChannelInfo != null) {
                                                    CIChannelInfo.m_AlertDialogBuilder = null;
                                                }
                                            }
                                        }
                                    });
                            final DialogClickListener noListener = new DialogClickListener(packetSRR.textSockH, packetSRR.userName) {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                            Send_CSCN(m_TextSockH, m_UserName);

                                            if (Global.g_pVideoMain != null) {
                                                ChannelInfo CIChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(m_TextSockH));
                                                if (CIChannelInfo != null) {
                                                    CIChannelInfo.m_AlertDialogBuilder = null;
                                                }
                                            }
                                        }
                                    };
                            selectedChannelInfo.m_AlertDialogBuilder.setNegativeButton(Utility.getString(R.string.select_no), noListener);
                            // Back or a tap outside answers no, as the negative button does.
                            selectedChannelInfo.m_AlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    noListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });

                            if (selectedChannelInfo.m_AlertDialogBuilder != null) {
                                AlertDialog alert = selectedChannelInfo.m_AlertDialogBuilder.create();
                                alert.show();
                            }
                        }

                        break;
                    }
                    // Acts only when the startup parameters give a desktop-share address. START
                    // builds the sidebar on first use, labelled with the sharer's name, and starts
                    // viewing. STOP stops viewing and drops the sidebar, so the next START builds
                    // a fresh one. Modes are compared without case, and any other mode is ignored.
                    case HANDLER_MSG_TYPE_DESKTOP_SHARING : {

                        PacketSDSS packetSDSS = (PacketSDSS)msg.obj;

                        if (Global.g_pStartupParam.dsAddress != null) {

                            if (packetSDSS.mode.equalsIgnoreCase("START")) {
                                if (Global.g_pDesktopShareSidebar == null) {
                                    Global.g_pDesktopShareSidebar = new DesktopShareSidebar(Global.g_pVOMain, packetSDSS.userName);
                                }
                                Global.g_pDesktopShareSidebar.StartDesktopShare(false);
                            } else if (packetSDSS.mode.equalsIgnoreCase("STOP")) {
                                if (Global.g_pDesktopShareSidebar != null) {
                                    Global.g_pDesktopShareSidebar.StopDesktopShare();
                                }
                                Global.g_pDesktopShareSidebar = null;
                            }
                        }
                        break;
                    }
                    // Posted by VoCmdHandler_SRET for code 2. Any open user info dialog is closed
                    // first, then the sidebar starts with true, the remote-access mode.
                    case HANDLER_MSG_TYPE_START_REMOTEACCESS : {

                        String userName = (String)msg.obj;

                        if (Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen()) {
                            Global.g_pUserInfoDialog.CloseDialog();
                        }

                        if (Global.g_pDesktopShareSidebar == null) {
                            Global.g_pDesktopShareSidebar = new DesktopShareSidebar(Global.g_pVOMain, userName);
                        }
                        Global.g_pDesktopShareSidebar.StartDesktopShare(true);
                        break;
                    }
                    // Asks whether the remote user may view this device. CRET "2" accepts and
                    // prepares local desktop sharing for that user's handle; CRET "3" refuses.
                    // When local sharing is turned off or its object is missing, the request is
                    // refused at once, with no dialog.
                    case HANDLER_MSG_TYPE_REQUEST_REMOTEACCESS : { // 클라이언트 원격 접속 요청 팝업창
                        final PacketSRCR SRCR=(PacketSRCR)msg.obj;
                        if(StartupParam.m_bUseMyDesktopSharing && Global.g_pMyDesktopSharing != null) {
                            ChannelInfo selectedChannelInfo = null;
                            if (Global.g_pVideoMain != null) {
                                selectedChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(SRCR.dispUserSockH));
                            }

                            // A dialog already pending for the same channel blocks a second one,
                            // the same rule as for authority requests.
                            if (selectedChannelInfo != null && selectedChannelInfo.m_AlertDialogBuilder == null) {
                                int Theme = R.style.DefaultMaterialAlertDialog;
                                ContextThemeWrapper ctw = new ContextThemeWrapper(m_MainActivity, Theme);
                                selectedChannelInfo.m_AlertDialogBuilder = new AlertDialog.Builder(ctw);
                                selectedChannelInfo.m_AlertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
                                selectedChannelInfo.m_AlertDialogBuilder.setMessage(String.format(Utility.getString(R.string.MLMSG_408), SRCR.dispUserName));
                                selectedChannelInfo.m_AlertDialogBuilder.setPositiveButton(Utility.getString(R.string.select_yes),
                                        new DialogClickListener(SRCR.dispUserSockH, SRCR.dispUserName) {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();

                                                Send_CRET(SRCR.dispUserSockH, SRCR.dispUserName, "2");

                                                if (Global.g_pVideoMain != null) {
                                                    ChannelInfo CIChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(m_TextSockH));
                                                    if (CIChannelInfo != null) {
                                                        CIChannelInfo.m_AlertDialogBuilder = null;
                                                    }
                                                }

                                                Global.g_pMyDesktopSharing.PrepareDesktopShare(Utility.parseInt(SRCR.dispUserSockH), true);

                                            }
                                        });
                                selectedChannelInfo.m_AlertDialogBuilder.setNegativeButton(Utility.getString(R.string.select_no),
                                        new DialogClickListener(SRCR.dispUserSockH, SRCR.dispUserName) {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();

                                                Send_CRET(SRCR.dispUserSockH, SRCR.dispUserName, "3");

                                                if (Global.g_pVideoMain != null) {
                                                    ChannelInfo CIChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(m_TextSockH));
                                                    if (CIChannelInfo != null) {
                                                        CIChannelInfo.m_AlertDialogBuilder = null;
                                                    }
                                                }
                                            }
                                        });

                                if (selectedChannelInfo.m_AlertDialogBuilder != null) {
                                    AlertDialog alert = selectedChannelInfo.m_AlertDialogBuilder.create();
                                    alert.show();
                                }
                            }
                        }else{
                            Send_CRET(SRCR.dispUserSockH, SRCR.dispUserName, "3");
                        }
                        break;
                    }
                    // Handles a lobby chat invitation posted by VoCmdHandler_SPC. Before the
                    // conference starts, the first invitation opens the response dialog, and any
                    // later one is answered "Waiting" while that dialog object exists. Inside a
                    // conference every invitation is answered "Cancel". Each reply names the
                    // inviter as sender and this client as receiver.
                    case HANDLER_MSG_TYPE_REQUEST_LOBBYCHAT : {

                        PacketSPC packetSPC = (PacketSPC)msg.obj;

                        if (Global.g_bVOInitialized == false) {
                            if (Global.g_pLobbyChatResponseDialog == null) {
                                Global.g_pLobbyChatResponseDialog = new LobbyChatResponseDialog();
                                Global.g_pLobbyChatResponseDialog.OpenDialog(packetSPC.senderTSockH, packetSPC.senderName);
                            } else {
                                Send_CPCR(packetSPC.senderTSockH, packetSPC.senderName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Waiting");
                            }
                        } else {
                            Send_CPCR(packetSPC.senderTSockH, packetSPC.senderName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Cancel");
                        }

                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clearing obj releases the packet reference, even when a case threw.
                if (msg.obj != null)
                    msg.obj = null;
                m_bVOSMsgHandlerPrcs = false;
            }

            // Returning true marks the message as handled, so the Handler does not call its own
            // handleMessage as well.
            return true;
        }
    });

    /**
     * The anonymous subclasses override onClick, and this base onClick does nothing. The base only
     * stores the requester's handle and name so that the click code can still use them after the
     * message that built the dialog is gone.
     */
    private class DialogClickListener implements DialogInterface.OnClickListener {

        public String m_TextSockH;
        public String m_UserName;

        DialogClickListener(String textSockH, String userName) {
            m_TextSockH = textSockH;
            m_UserName = userName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

	/**
	 * Drains m_UserInfoCmdQueue in arrival order: SUA adds a channel, SSCO grants speaking rights,
	 * SSCS removes them, SAU changes the captain and SOU removes a user. Each packet is taken out
	 * under the queue lock but handled outside it, so the VoCmdHandler methods can keep adding
	 * packets while the UI changes run.
	 */
	public Handler m_hVOSUserInfoMsgHandler = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			// Returning here leaves the queued packets in place. They wait until a new packet
			// posts another message, or until Close clears the queue.
			if( Global.g_pVideoMain == null || m_UserInfoCmdQueue == null )
			{
				return false;
			}
			
			try
			{
				// Only the packets present at this moment are handled in this pass. Packets that
				// arrive later are picked up by the re-post at the end.
				int nCount;
				synchronized( m_UserInfoCmdQueue )
				{
					nCount = m_UserInfoCmdQueue.size();
				}
				
				for( int i = 0; i < nCount; i++ )
				{
					PacketSUA SUA = null;
					PacketSSCO SSCO = null;
					PacketSSCS SSCS = null;
					PacketSAU SAU = null;
					PacketSOU SOU = null;
					synchronized( m_UserInfoCmdQueue )
					{
						Object pBuffer = m_UserInfoCmdQueue.remove();
						// The class is compared exactly, so a subclass of one of these packet
						// types matches no branch and is discarded.
						if( pBuffer != null && pBuffer.getClass() == PacketSUA.class )
						{
							SUA = (PacketSUA) pBuffer;
						}
						else if( pBuffer != null && pBuffer.getClass() == PacketSSCO.class )
						{
							SSCO = (PacketSSCO) pBuffer;
						}
						else if( pBuffer != null && pBuffer.getClass() == PacketSSCS.class )
						{
							SSCS = (PacketSSCS) pBuffer;
						}
						else if( pBuffer != null && pBuffer.getClass() == PacketSAU.class )
						{
							SAU = (PacketSAU) pBuffer;
						}
						else if( pBuffer != null && pBuffer.getClass() == PacketSOU.class )
						{
							SOU = (PacketSOU) pBuffer;
						}
					}
					
					if( SUA != null )
					{
						// The server's video and audio indexes start at 1 and are shifted to start
						// at 0, so "1" becomes slot 0 and "0" becomes -1.
						int nTextSockH = Utility.parseInt( SUA.textSockH );
						int nImageIndex = Utility.parseInt( SUA.videoIndex ) - 1;
						int nAudioIndex = Utility.parseInt( SUA.audioIndex ) - 1;
						int nUserType = Utility.parseInt( SUA.userTypeCode );
						
						String strRight = SUA.right;
						// A user whose right is "Captain", in any case, is recorded as the current
						// captain.
						if( strRight != null && strRight.equalsIgnoreCase( "Captain" ) == true )
						{
							Global.g_nCaptainTSockH = nTextSockH;
						}
						
						ChannelInfo pChannelInfo = new ChannelInfo(
							nTextSockH,
							SUA.webID,
							SUA.name,
							SUA.pos,
							SUA.right,
							(short) nImageIndex,
							(short) nAudioIndex,
							(short) nUserType,
							true
						);
						
						// SetChannelView places the user's view and returns it. When the view is a
						// ChannelView, the channel info and the view are linked to each other
						// before the channel is inserted.
						View pVideoView = Global.g_pVideoMain.SetChannelView(
							nTextSockH, (short) nImageIndex, (short) nAudioIndex,
							SUA.name, SUA.right, true, (short) -1
						);
						
						pChannelInfo.m_VideoView = pVideoView;
						if( pVideoView != null && pVideoView.getClass() == ChannelView.class )
						{
							((ChannelView) pChannelInfo.m_VideoView).SetChannelInfo( pChannelInfo );
						}
						
						Global.g_pVideoMain.InsertChannel( pChannelInfo );
						
						// Is it myself?
						if( nTextSockH == Global.g_nMySocketH )
						{
							// Set My Right.
							Global.SetMyRight( SUA.right );
							
							// Set Authority Button.
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage( 0 );
							}
							
							// Have I joined the conference?
							if( Global.g_bVOInitialized == false )
							{
								// The first SUA for this client marks the join as complete, and
								// the steps below run once per join, because Send_CER and
								// CloseMeetingOnly set the flag back to false. When
								// g_bMessageBlock is true, Send_CMP receives false and sends "X".
								Global.g_bVOInitialized = true;
								
								// Is the message blocked?
								if( Global.g_bMessageBlock == true )
								{
									// Release.
									Send_CMP( !Global.g_bMessageBlock );
								}
								
								// Is My Audio Input Set?
								if( StartupParam.m_bAudioInputMute == true )
								{
									// The mute choices from startup are sent to the server once,
									// when the join completes. Send_CMICMUTE and Send_CSPKMUTE
									// send nothing unless the mute protocol is supported.
									Send_CMICMUTE( true );
								}
								
								// Is My Audio Output Set?
								if( StartupParam.m_bAudioOutputMute == true )
								{
									Send_CSPKMUTE( true );
								}
								
								// Audio/Video Mode?
								if( Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD )
								{
									// In whiteboard mode, the video dialog is opened once the join
									// completes.
									if( Global.g_pWhiteboardMain != null )
									{
										Global.g_pWhiteboardMain.m_hOpenVideoDialog.sendEmptyMessage( 0 );
									}
								}
							}
							
							// Initialize & Change Audio Input
							if( Global.g_pAudioInput != null )
							{
								// The audio slot from SUA becomes this client's capture index; it
								// is -1 when the server sent "0".
								Global.g_pAudioInput.SetAudioIndex( Global.g_nMySocketH, (short) nAudioIndex );
							}
						}
						else
						{
							// Another user's arrival shows a toast of the name followed by the
							// entrance text. This happens only when the entrance alarm is on and
							// enterRoom is "0".
							if( Global.g_bShowEntranceAlarm == true )
							{
								if( SUA.enterRoom.equals( "0" ) == true && SUA.name != null )
								{
									if( m_MainActivity != null )
									{
										String strMessage = SUA.name;
										strMessage += Utility.getString( R.string.entrance_message );
										m_MainActivity.toastMsg( strMessage, 3, false );
									}
								}
							}
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true )
						{
							Global.g_pUserInfoDialog.RefreshUserInfo();
						}
						if( Global.g_pConfInfoDialog != null && Global.g_pConfInfoDialog.IsOpen() == true )
						{
							Global.g_pConfInfoDialog.RefreshConfInfo();
						}
						
						if( Global.g_bVOInitialized == true && Global.g_nViewMode == Define.VIEW_MODE_VIDEO )
						{
							if( Global.g_pVideoMain != null )
							{
								// Removing the pending update before posting a new one 100 ms
								// later merges a burst of SUA packets into a single full redraw.
								Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages( 0 );
								Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed( 0, 100 );
							}
						}
						
						if( m_bShowDebugLog == true )
						{
							VOALogger.info( "VONetManager", "VoCmdHandler_SUA",
								String.format(
									"Name:%s (%s), Level:%s, A_Index:%s, V_Index:%s, Right:%s, UserType:%s",
									SUA.name, SUA.textSockH, SUA.level,
									SUA.audioIndex, SUA.videoIndex, SUA.right, SUA.userTypeCode
								)
							);
						}
					}
					
					if( SSCO != null )
					{
						int nTextSockH = Utility.parseInt( SSCO.textSockH );
						// audioIndex starts at 1. After the shift, 0 is the captain slot and any
						// higher value is a speaker slot, so "1" gives Captain and "3" gives
						// Speaker.
						short nIndex = (short) ( Utility.parseInt( SSCO.audioIndex ) - 1 );
						
						// Is it myself?
						if( nTextSockH == Global.g_nMySocketH )
						{
							// Have I joined the conference?
							if( Global.g_bVOInitialized == false )
							{
								// An SSCO for this client that arrives before any SUA also
								// completes the join, with the same release of the message block.
								// Later in the meeting, a grant is only announced with a toast.
								Global.g_bVOInitialized = true;
								
								// Is the message blocked?
								if( Global.g_bMessageBlock == true )
								{
									// Release.
									Send_CMP( !Global.g_bMessageBlock );
								}
								
								if( Global.g_nViewMode == Define.VIEW_MODE_VIDEO )
								{
									if( Global.g_pVideoMain != null )
									{
										Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages( 0 );
										Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed( 0, 100 );
									}
								}
								else if( Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD )
								{
									if( Global.g_pWhiteboardMain != null )
									{
										Global.g_pWhiteboardMain.m_hOpenVideoDialog.sendEmptyMessage( 0 );
									}
								}
							}
							else
							{
								if( m_MainActivity != null )
								{
									String strMessage = Utility.getString( R.string.msg_authority_offer );
									m_MainActivity.toastMsg( strMessage, 3, false );
								}
							}
							
							Global.g_bAuthority = true;
							
							// A negative index leaves this client's right unchanged, even though
							// g_bAuthority has already been set to true.
							if( nIndex == 0 )
							{
								// Set My Right.
								Global.SetMyRight( "Captain" );
							}
							else if( nIndex > 0 )
							{
								// Set My Right.
								Global.SetMyRight( "Speaker" );
							}
							
							// Initialize & Change Audio Input
							if( Global.g_pAudioInput != null )
							{
								Global.g_pAudioInput.SetAudioIndex( Global.g_nMySocketH, nIndex );
							}
							
							// Set Authority Button.
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage( 0 );
							}
						}
						
						if( Global.g_pVideoMain != null )
						{
							ChannelInfo pChannelInfo = Global.g_pVideoMain.GetChannel( nTextSockH );
							if( pChannelInfo != null )
							{
								// The channel uses the same rule, except that any non-zero index,
								// negative ones included, becomes Speaker.
								pChannelInfo.ChangeRight( nIndex == 0 ? "Captain" : "Speaker", false );
								pChannelInfo.SetAudioIndex( nIndex );
							}
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true )
						{
							Global.g_pUserInfoDialog.RefreshUserInfo();
						}
						
						if( Global.g_pConfInfoDialog != null && Global.g_pConfInfoDialog.IsOpen() == true )
						{
							Global.g_pConfInfoDialog.RefreshConfInfo();
						}
						
						// Is Log Output Mode?
						if( m_bShowDebugLog == true )
						{
							VOALogger.debug( "VONetManager", "VoCmdHandler_SSCO",
								String.format(
									"textSockH:%s (My: %d), audioIndex:%s",
									SSCO.textSockH, Global.g_nMySocketH, SSCO.audioIndex
								)
							);
						}
					}
					
					if( SSCS != null )
					{
						int nTextSockH = Utility.parseInt( SSCS.textSockH );
						
						// Is it myself?
						if( nTextSockH == Global.g_nMySocketH )
						{
							// Release Authority.
							Global.g_bAuthority = false;
							
							// Set My Right.
							Global.SetMyRight( "General" );
							
							// Set Authority Button.
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage( 0 );
							}
							
							// Initialize & Change Audio Input
							if( Global.g_pAudioInput != null )
							{
								Global.g_pAudioInput.SetAudioIndex( Global.g_nMySocketH, (short) -1 );
							}
							
							// The toast is skipped when the last packet sent from here was CAA.
							// That is the ID the recording Send_CAA stores, so a release that
							// follows this client's own captain transfer is silent.
							if( m_strLastCmd.equals( "CAA" ) == false )
							{
								if( m_MainActivity != null )
								{
									String strMessage = Utility.getString( R.string.msg_authority_release );
									m_MainActivity.toastMsg( strMessage, 1, false );
								}
							}
						}
						
						// g_pVideoMain was checked at the top of the handler, so it is used here
						// without a test. A channel whose right is Captain keeps that right and
						// only loses its audio slot.
						ChannelInfo pChannelInfo = Global.g_pVideoMain.GetChannel( nTextSockH );
						if( pChannelInfo != null )
						{
							// Is Captain?
							if( pChannelInfo.GetRight().equalsIgnoreCase( "Captain" ) == false )
							{
								pChannelInfo.ChangeRight( "General", false );
							}
							pChannelInfo.SetAudioIndex( (short) -1 );
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true )
						{
							Global.g_pUserInfoDialog.RefreshUserInfo();
						}
						
						if( Global.g_pConfInfoDialog != null && Global.g_pConfInfoDialog.IsOpen() == true )
						{
							Global.g_pConfInfoDialog.RefreshConfInfo();
						}
						
						// Is Log Output Mode?
						if( m_bShowDebugLog == true )
						{
							VOALogger.debug( "VONetManager", "VoCmdHandler_SSCS",
								String.format(
									"textSockH:%s (My: %d), Name:%s",
									SSCS.textSockH, Global.g_nMySocketH, SSCS.userName
								)
							);
						}
					}
					
					// newCapID is the new captain's socket handle. ChangeCaptain updates the
					// channels first. After that, if the handle is this client's own, its
					// authority, audio slot 0, Captain right and buttons are set.
					if( SAU != null )
					{
						// Change Captain.
						int nNewCapID = Utility.parseInt( SAU.newCapID );
						Global.g_pVideoMain.ChangeCaptain( nNewCapID );
						
						if( nNewCapID == Global.g_nMySocketH )
						{
							// Grant Authority.
							Global.g_bAuthority = true;
							
							// Initialize & Change Audio Input
							if( Global.g_pAudioInput != null )
							{
								Global.g_pAudioInput.SetAudioIndex( Global.g_nMySocketH, (short) 0 );
							}
							
							// Set My Right.
							Global.SetMyRight( "Captain" );
							
							// Set Authority Button.
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage( 0 );
							}
						}
						
						// newCapName is base64 text. A failure while decoding or formatting it
						// only loses the toast; the rest of the packet's handling still runs.
						try
						{
							if( m_MainActivity != null )
							{
								String strOld = Utility.getString( R.string.msg_captain_change );
								String strNew = String.format( strOld, Utility.base64Decoding( SAU.newCapName ) );
								m_MainActivity.toastMsg( strNew, 3, true );
							}
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
						
						// Is Log Output Mode?
						if( m_bShowDebugLog == true )
						{
							VOALogger.debug( "VONetManager", "VoCmdHandler_SAU",
								String.format(
									"textSockH:%s (My: %d), Name:%s",
									SAU.newCapID, Global.g_nMySocketH, Utility.base64Decoding( SAU.newCapName )
								)
							);
						}
					}
					
					if( SOU != null )
					{
						// Remove the user corresponding to textSockH.
						int nTextSockH = Utility.parseInt( SOU.textSockH );
						// A handle of zero or below removes nothing, but the dialogs are still
						// refreshed and the log line is still written.
						if( nTextSockH > 0 )
						{
							Global.g_pVideoMain.RemoveChannel( nTextSockH );
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true )
						{
							Global.g_pUserInfoDialog.RefreshUserInfo();
						}
						
						if( Global.g_pConfInfoDialog != null && Global.g_pConfInfoDialog.IsOpen() == true )
						{
							Global.g_pConfInfoDialog.RefreshConfInfo();
						}
						
						if( m_bShowDebugLog == true )
						{
							VOALogger.info( "VONetManager", "VoCmdHandler_SOU",
								String.format( "Name:%s (%s)", SOU.userName, SOU.textSockH )
							);
						}
					}
				}
				
				// Reading the size again catches packets added during this pass. Posting another
				// message handles them on the next turn of the looper instead of looping here.
				synchronized( m_UserInfoCmdQueue )
				{
					nCount = m_UserInfoCmdQueue.size();
				}
				if( nCount > 0 )
				{
					m_hVOSUserInfoMsgHandler.sendEmptyMessage( 0 );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			return true;
		}
	} );
	
	/**
	 * Applies queued SWS, SVA2 and SVR2 packets to the layout, but only while neither the camera
	 * capture nor the whiteboard socket thread reports busy. One pass applies at most one SWS, the
	 * last one read, and then at most one SVA2 or SVR2, because reading stops at the first move or
	 * removal. For a queue of SWS a, SWS b, SVA2 c, SWS d, one pass applies b and then c, and
	 * leaves d for the next pass; a is discarded.
	 */
	public Handler m_hVOSChangeViewMsgHandler = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			if( Global.g_pVideoMain == null || m_ChangeViewCmdQueue == null )
			{
				return false;
			}
			
			try
			{
				int nCount;
				synchronized( m_ChangeViewCmdQueue )
				{
					nCount = m_ChangeViewCmdQueue.size();
				}
				
				// While either one is busy, nothing is removed. The re-post at the end then runs
				// this handler again straight away, so it keeps cycling until both are idle or
				// CloseMeetingOnly removes the message.
				if( nCount > 0 )
				{
					// Wait while the camera or the whiteboard is busy.
					boolean bCameraWorking = Global.g_pCameraCapture != null && Global.g_pCameraCapture.IsBusy() == true;
					boolean bWhiteboardWorking = Global.g_pSocketWBThread != null && Global.g_pSocketWBThread.IsBusy() == true;
					if( bCameraWorking == false && bWhiteboardWorking == false)
					{
						PacketSVA2 SVA2 = null;
						PacketSVR2 SVR2 = null;
						PacketSWS pPacketSWS = null;
						
						// Collect view states up to the first channel move or removal.
						for( int i = 0; i < nCount; i++ )
						{
							Object pBuffer;
							synchronized( m_ChangeViewCmdQueue )
							{
								pBuffer = m_ChangeViewCmdQueue.remove();
							}
							if( pBuffer != null && pBuffer.getClass() == PacketSWS.class )
							{
								pPacketSWS = (PacketSWS) pBuffer;
							}
							else if( pBuffer != null && pBuffer.getClass() == PacketSVA2.class )
							{
								SVA2 = (PacketSVA2) pBuffer;
								break;
							}
							else if( pBuffer != null && pBuffer.getClass() == PacketSVR2.class )
							{
								SVR2 = (PacketSVR2) pBuffer;
								break;
							}
							
							// The busy state is checked again after each packet is read, so a job
							// that starts mid-pass stops further reading. The packets already read
							// are still applied below.
							bCameraWorking = Global.g_pCameraCapture != null && Global.g_pCameraCapture.IsBusy() == true;
							bWhiteboardWorking = Global.g_pSocketWBThread != null && Global.g_pSocketWBThread.IsBusy() == true;
							if( bCameraWorking == true || bWhiteboardWorking == true )
							{
								break;
							}
						}
						
						// The SWS is applied before the SVA2 or SVR2 of the same pass, which
						// matches their order in the queue.
						if( pPacketSWS != null )
						{
							if( Global.g_pVOMain != null )
							{
								Global.g_pVOMain.ChangeView(
									pPacketSWS.wbState, pPacketSWS.videoMode, pPacketSWS.videoModeM, false
								);
							}
							
							if( m_bShowDebugLog == true )
							{
								VOALogger.debug( "VONetManager", "VoCmdHandler_SWS",
									String.format(
										"wbState:%s, videoMode:%s, videoModeM:%s",
										pPacketSWS.wbState, pPacketSWS.videoMode, pPacketSWS.videoModeM
									)
								);
							}
						}
						
						if( SVA2 != null )
						{
							int nTextSockH = Utility.parseInt( SVA2.textSockH );
							int nVideoIndex = Utility.parseInt( SVA2.videoIndex ) - 1;
							
							// The received video index starts at 1, the view index at 0.
							if( nTextSockH > 0 && nVideoIndex >= 0 )
							{
								Global.g_pVideoMain.MoveChannelView( nTextSockH, (short) nVideoIndex );
							}
							
							// Is Log Output Mode?
							if( m_bShowDebugLog == true )
							{
								VOALogger.debug( "VONetManager", "VoCmdHandler_SVA2",
									String.format(
										"%s (%s), videoIndex:%d",
										Global.g_pVideoMain != null?
											Global.g_pVideoMain.GetChannelName( SVA2.textSockH ):
											SVA2.textSockH,
										SVA2.textSockH, Utility.parseInt( SVA2.videoIndex ) - 1
									)
								);
							}
						}
						
						if( SVR2 != null )
						{
							// SVR2 removes a user's view from the layout. As with SVA2, a handle
							// of zero or below is ignored.
							int nTextSockH = Utility.parseInt( SVR2.textSockH );
							if( nTextSockH > 0 )
							{
								Global.g_pVideoMain.RemoveChannelView( nTextSockH );
							}
							
							// Is Log Output Mode?
							if( m_bShowDebugLog == true )
							{
								VOALogger.debug( "VONetManager", "VoCmdHandler_SVA2",
									String.format(
										"%s (%s), videoIndex:%d",
										Global.g_pVideoMain != null?
											Global.g_pVideoMain.GetChannelName( SVR2.textSockH ):
											SVR2.textSockH,
										SVR2.textSockH, Utility.parseInt( SVR2.videoIndex ) - 1
									)
								);
							}
						}
					}
				}
				
				// As in the user-info handler, any packets left over trigger an immediate re-post.
				synchronized( m_ChangeViewCmdQueue )
				{
					nCount = m_ChangeViewCmdQueue.size();
				}
				if( nCount > 0 )
				{
					m_hVOSChangeViewMsgHandler.sendEmptyMessage( 0 );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			return true;
		}
	} );
    // 메세지 전송이 필요한데 m_hVOSMsgHandler가 메세지 처리 중이면 기다림
    private void vosHandlerSendMessage( Message message ) {
        // Polls the busy flag every 10 ms for at most 200 tries, about 2 seconds, and then posts
        // the message anyway. The message is always sent; only when it is sent depends on the
        // flag.
        int nWaitCount = 0;
        boolean suc = false;
        while ( true )
        {
            if ( m_bVOSMsgHandlerPrcs == false )
            {
                m_hVOSMsgHandler.sendMessage( message );
                suc = true;
                break;
            }

            Utility.Sleep( 10 );

            if ( ++nWaitCount >= 200 )
                break;
        }

        if ( suc != true )
            m_hVOSMsgHandler.sendMessage( message );
    }

    /**
     * Shows an SSM2 notice with the packet's own title and text. It must run on the UI thread and
     * needs m_MainActivity set; VoCmdHandler_SSM2 ensures both before calling it.
     */
    public void showSsmNotice(PacketSSM2 ssm) {
        m_MainActivity.showNotice(ssm.Title, ssm.Msg, false);
    }

    /**
     * Stops viewing a remote desktop and drops the sidebar. Any message sent to this handler does
     * this, whatever its code.
     */
    public Handler m_hStopDesktopSharing = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg)
        {
            if(Global.g_pDesktopShareSidebar != null) {
                Global.g_pDesktopShareSidebar.StopDesktopShare();
            }
            Global.g_pDesktopShareSidebar = null;
            return true;
        }
    });

    /**
     * Fires 10 s after VOSConnectTask queues the CCA, unless VoCmdHandler_SCO or SCN has removed
     * message 0 first. It passes true as the last argument to showNotice, the same value the exit
     * notice cases pass.
     */
    private Handler m_hConnectTimeoutHandler = new Handler( new Handler.Callback()
    {
        @Override
        public boolean handleMessage( Message msg )
        {
            // 접속 시간 초과 알림
            if ( m_MainActivity != null )
            {
                m_MainActivity.showNotice( R.string.err_msg_alarm,
                        Utility.getString( R.string.err_msg_failed_to_connect_mw_timeout ),
                        true );
            }

            return( false );
        }
    }
    );

    /**
     * Constructor
     */
    public VONetManager( Context theView )
    {
        // theView must be a VideoOfficeActivity, or the cast throws ClassCastException. A null
        // Context is stored as null, and the UI paths that check m_MainActivity then skip their
        // work.
        m_MainActivity = (VideoOfficeActivity)theView;
    }

    /**
     * Full shutdown. The ping loop is stopped first, so no tick queues packets or checks timeouts
     * during teardown. The queued user-info work is dropped, CloseMeetingOnly runs, and the socket
     * thread is stopped before the channel it uses is closed.
     */
    public void Close()
    {
        if ( m_bShowDebugLog )
        {
            VOALogger.info( "VONetManager", "Close", "Close() called" );
        }

        if ( m_hSendPingHandler.hasMessages( 0 ) )
        {
            m_hSendPingHandler.removeMessages( 0 );
        }

        if ( m_hVOSUserInfoMsgHandler.hasMessages( 0 ) )
        {
            m_hVOSUserInfoMsgHandler.removeMessages( 0 );
        }

        if ( m_UserInfoCmdQueue != null )
        {
            m_UserInfoCmdQueue.clear();
        }

        CloseMeetingOnly();

        if ( m_CmdSocketThread != null )
        {
            m_CmdSocketThread.Stop();
            m_CmdSocketThread = null;
        }

        try
        {
            if ( m_CmdSocket != null )
            {
                m_CmdSocket.close();
                m_CmdSocket = null;
            }
        }
        catch ( Exception e )
        {
            // 소켓 닫기 실패는 무시
        }
    }

    /**
     * Leaves the meeting but keeps the command connection: media sockets are closed, view-change
     * work is dropped and the join flag goes false. In lobby mode, the closed MediaNetManager
     * object is kept, so a later Connect reuses it instead of building a new one.
     */
    public void CloseMeetingOnly()
    {
        Global.g_bVOInitialized = false;

        if ( Global.g_pMediaNetManager != null )
        {
            Global.g_pMediaNetManager.Close();
            if ( !StartupParam.m_bUseLobbyMode )
            {
                Global.g_pMediaNetManager = null;
            }
        }

        // Makes the next SER or SMR call ConnectMedia instead of starting media on the old
        // connection.
        m_bMediaConnected = false;

        if ( m_arrFileShareList != null )
        {
            m_arrFileShareList.clear();
            m_arrFileShareList = null;
        }

        if ( m_hVOSChangeViewMsgHandler.hasMessages( 0 ) )
        {
            m_hVOSChangeViewMsgHandler.removeMessages( 0 );
        }

        if ( m_ChangeViewCmdQueue != null )
        {
            m_ChangeViewCmdQueue.clear();
        }

        m_nReporterTSockH = 0;
    }

    /**
     * 각 소켓에 주기적으로 ping을 보내고 소켓 수신 타임아웃을 검사한다.
     */
    private Handler m_hSendPingHandler = new Handler( new Handler.Callback()
    {
        @Override
        public boolean handleMessage( Message msg )
        {
            // Setting g_bWantClose ends the loop, because this tick returns without scheduling the
            // next one.
            if ( Global.g_bWantClose == true )
            {
                return( true );
            }

            PacketPING packetPING = new PacketPING();

            // The ping is built in its own buffer, so it never shares the message buffer with
            // packets built on other threads.
            StringBuffer pingBuffer = new StringBuffer( 100 );
            packetPING.makePacket( null, pingBuffer );
            m_CmdSocketBuffer.add( pingBuffer.toString(), true );

            // From product version 4 on, each tick also sends CALIVE2 and checks the command
            // socket. A receive timeout there sets g_bWantClose, asks the activity for the network
            // restart dialog and ends the loop.
            if ( Global.g_nProductVersion >= 4 )
            {
                Send_CALIVE2(); //CALIVE2 Send

                // Is'nt receive packet from socket
                if ( m_CmdSocketThread != null && m_CmdSocketThread.IsSocketTimeout() )
                {
                    Global.g_bWantClose = true;
                    if ( m_MainActivity != null )
                    {
                        m_MainActivity.m_hShowNetworkCrashRestartDialog.sendEmptyMessage( 0 );
                    }

                    return( true );
                }
            }

            if ( m_bVSOK && Global.g_pSocketVideoThread != null )
            {
                //Video Socket Timeout Check
                boolean bVideoTimeout = false;
                // The video timeout check runs only in video mode, with a channel count other than
                // 1, and not in the single-slot case. For example, g_nMaxVideoCount 1 with
                // g_nMyVideoIndex 0 skips the check, so a silent socket is only pinged, never
                // reconnected.
                if( Global.g_nViewMode == Define.VIEW_MODE_VIDEO &&
                        ! ( Global.g_nMaxVideoCount == 1 && Global.g_nMyVideoIndex == 0 ) &&
                        Global.g_nCurrChannelNum != 1 ) {
                    //If video socket is not connected, disconnect event will not occur!
                    if ( Global.g_pSocketVideoThread.IsSocketTimeout() ) {
                        VOALogger.error( "VONetManager", "m_hSendPingHandler", "Video Socket receive failed. Reconnect..." );

                        // A socket that timed out is reconnected instead of pinged on this tick.
                        Global.g_pMediaNetManager.VideoSocketReconnect( true, 0L, false );
                        bVideoTimeout = true;
                    }
                }

                if( ! bVideoTimeout )
                    Global.g_pSocketVideoThread.SendPing();
            }

            if ( m_bASOK && Global.g_pSocketAudioThread != null )
            {
                boolean bAudioTimeout = false;
                // Audio is checked only when there are two or more channels; with fewer, the audio
                // socket is only pinged.
                if( Global.g_nCurrChannelNum > 1 )
                {
                    //If audio socket is not connected, disconnect event will not occur!
                    if ( Global.g_pSocketAudioThread.IsSocketTimeout() )
                    {
                        VOALogger.error( "VONetManager", "m_hSendPingHandler", "Audio Socket receive failed. Reconnect..." );

                        Global.g_pMediaNetManager.AudioSocketReconnect( true, 0L, false );
                        bAudioTimeout = true;
                    }
                }

                if( ! bAudioTimeout )
                    Global.g_pSocketAudioThread.SendPing();
            }

            if ( m_bWSOK && Global.g_pSocketWBThread != null )
            {
                Global.g_pSocketWBThread.SendPing();
            }

            // The desktop-share socket has no ready flag here, so it is pinged whenever its thread
            // exists.
            if( Global.g_pSocketDSThread != null ){
                Global.g_pSocketDSThread.SendPing();
            }
            // The tick schedules itself again 5000 ms later. VoCmdHandler_SCO starts the first
            // tick, and Close removes the pending one.
            m_hSendPingHandler.sendEmptyMessageDelayed( 0, 5000 ); //Send ping message about every 5 seconds
            return( true );
        }
    }
    );

    /**
     * 메인 Media서버와 접속을 맺고, Media 관리 클래스를 생성한다.
     */
    public boolean Connect( boolean theIsStartMeeting )
    {
        // An existing MediaNetManager is reused, for example one that CloseMeetingOnly kept in
        // lobby mode. theIsStartMeeting decides whether VOSConnectTask also connects media right
        // after the command socket. The result is false only when a connect task is already
        // running.
        if ( Global.g_pMediaNetManager == null )
        {
            Global.g_pMediaNetManager = new MediaNetManager();
        }

        return( ConnectVOS( theIsStartMeeting ) );
    }

    boolean ConnectMedia()
    {
        // The flag is set in onPreExecute, which AsyncTask.execute calls before it returns, so two
        // calls from the same thread cannot both start a task.
        if ( m_bOnMediaConnectTask == false )
        {
            new MediaConnectTask().execute();
            return( true );
        }
        return( false );
    }

    boolean ConnectVOS( boolean theIsStartMeeting )
    {
        if ( m_bOnVOSConnectTask == false )
        {
            new VOSConnectTask( theIsStartMeeting ).execute();
            return( true );
        }

        return( false );
    }

    // 서버 에러코드를 문자열 리소스 ID로 변환 (알 수 없는 코드는 0)
    public int GetErrorCodeToStirngID( String strErrorCode )
    {
        // The code is matched exactly against four-digit strings. For example, "0005" maps to the
        // same-user-name message, but "5" or an unlisted code such as "0018" returns 0. Callers
        // replace 0 with their own fallback text, except SNN, which then shows nothing. The code
        // must not be null, or equals throws.
        return strErrorCode.equals( "0001" ) ? R.string.err_msg_wrong_protocol_count_0001
                : strErrorCode.equals( "0002" ) ? R.string.err_msg_wrong_version_0002
                : strErrorCode.equals( "0003" ) ? R.string.err_msg_over_user_count_0003
                : strErrorCode.equals( "0004" ) ? R.string.err_msg_taboo_word_0004
                : strErrorCode.equals( "0005" ) ? R.string.err_msg_same_username_0005
                : strErrorCode.equals( "0006" ) ? R.string.err_msg_no_empty_room_0006
                : strErrorCode.equals( "0007" ) ? R.string.err_msg_wrong_room_num_0007
                : strErrorCode.equals( "0008" ) ? R.string.err_msg_no_exist_room_0008
                : strErrorCode.equals( "0009" ) ? R.string.err_msg_no_same_password_0009
                : strErrorCode.equals( "0010" ) ? R.string.err_msg_unknown_error_0010
                : strErrorCode.equals( "0011" ) ? R.string.err_msg_file_upload_0011
                : strErrorCode.equals( "0012" ) ? R.string.err_msg_wrong_user_0012
                : strErrorCode.equals( "0013" ) ? R.string.err_msg_do_not_send_msg_0013
                : strErrorCode.equals( "0014" ) ? R.string.err_msg_do_not_change_cap_0014
                : strErrorCode.equals( "0015" ) ? R.string.err_msg_roominfo_change_0015
                : strErrorCode.equals( "0016" ) ? R.string.err_msg_wrong_max_num_0016
                : strErrorCode.equals( "0017" ) ? R.string.err_msg_same_roomtitle_0017
                : strErrorCode.equals( "0020" ) ? R.string.err_msg_do_not_delete_user_in_room_0020
                : strErrorCode.equals( "0022" ) ? R.string.err_msg_out_of_range_room_no_0022
                : strErrorCode.equals( "0023" ) ? R.string.err_msg_is_not_user_0023
                : strErrorCode.equals( "0024" ) ? R.string.err_msg_status_refuse_message_0024
                : strErrorCode.equals( "0030" ) ? R.string.err_msg_wrong_meeting_information_0030 : 0;
    }

    /**
     * Sends a chat line with bold and italic off. The text, company, room and name go out
     * base64-encoded, and the color is cut down to six hex digits.
     */
    public void SendChat( String strMsg, int nColor )
    {
        PacketCTS packetCTS = new PacketCTS();
        packetCTS.msg = Utility.base64Encoding( strMsg.toString() );
        packetCTS.compIndex = Global.g_pStartupParam.companyIndex;
        packetCTS.roomNum = Global.g_pStartupParam.roomNumber;
        packetCTS.textSockH = Global.g_MyTSockH;
        packetCTS.myName = Utility.base64Encoding( Global.g_pStartupParam.userName );
        packetCTS.textBold = "0";
        packetCTS.textItalic = "0";
        // Worked example for the color step below: nColor 0x0000FF ORed with 0xff000000 gives
        // "ff0000ff", and dropping the first two characters leaves "0000ff". The OR always fills
        // the top byte, so the hex string always has eight characters and the result always has
        // six.
        packetCTS.textColor = "00000000";
        // 알파값을 붙인 뒤 앞 두자리를 잘라 RGB 6자리로 만든다
        packetCTS.textColor = Integer.toHexString( 0xff000000 | nColor ).substring( 2 );

        // delete up to capacity() empties the whole buffer, because StringBuffer clamps the end
        // index to the current length. The Send_ methods that reuse m_MsgBuffer all repeat this
        // clear, build and add sequence.
        m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
        packetCTS.makePacket( null, m_MsgBuffer );
        m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
        m_strLastCmd = packetCTS.commandID;

        if ( m_bShowDebugLog )
        {
            VOALogger.info( "VONetManager", "SendChat", "Send CTS >>>>" );
        }
    }

    public void SendMessage( int nRecvUserTSockH, String strRecvUserName, String strMsg )
    {
        PacketCNS packetCNS = new PacketCNS();
        packetCNS.textSockH = Global.g_MyTSockH;
        packetCNS.myName = Utility.base64Encoding( Global.g_pStartupParam.userName );
        // The receiver handle goes out as decimal text. The sender name, receiver name and message
        // are base64-encoded.
        packetCNS.recvUserTSockH = Integer.toString( nRecvUserTSockH );
        packetCNS.recvUserName = Utility.base64Encoding( strRecvUserName );
        packetCNS.privateMsg = Utility.base64Encoding( strMsg.toString() );
        packetCNS.compIndex = Global.g_pStartupParam.companyIndex;

        m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
        packetCNS.makePacket( null, m_MsgBuffer );
        m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
        m_strLastCmd = packetCNS.commandID;

        if ( m_bShowDebugLog )
        {
            VOALogger.info( "VONetManager", "SendMessage", "Send CNS >>>>" );
        }
    }

    /**
     * Names a new captain. The command ID recorded below is the one the SSCS handler compares with
     * "CAA" to decide whether to show its release toast.
     */
    public void Send_CAA( String newCapID, String strNewCapName )
    {
        PacketCAA packetCAA = new PacketCAA();
        packetCAA.roomNum = Global.g_pStartupParam.roomNumber;
        packetCAA.newCapID = newCapID;
        packetCAA.newCapName = Utility.base64Encoding( strNewCapName );
        packetCAA.compIndex = Global.g_pStartupParam.companyIndex;

        m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
        packetCAA.makePacket( null, m_MsgBuffer );
        m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
        m_strLastCmd = packetCAA.commandID;

        if ( m_bShowDebugLog )
        {
            VOALogger.info( "VONetManager", "Send_CAA",
                    String.format( "Send CAA >>>> (Id:%s, Name:%s)", newCapID, strNewCapName ) );
        }
    }

    public void Send_CAFS()
    {
        PacketCAFS packetCAFS = new PacketCAFS();
        packetCAFS.roomNum = Global.g_pStartupParam.roomNumber;
        packetCAFS.textSockH = Global.g_MyTSockH;

        m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
        packetCAFS.makePacket( null, m_MsgBuffer );
        m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
        m_strLastCmd = packetCAFS.commandID;

        if ( m_bShowDebugLog )
        {
            VOALogger.info( "VONetManager", "Send_CAFS", "Send CAFS >>>>" );
        }
    }

    /**
     * Like the ping packet, CALIVE2 is built in its own buffer rather than in m_MsgBuffer.
     * RandomNum is 0 to 9999. DelayTime carries the last round trip measured by
     * VoCmdHandler_SALIVE2, or 0 before the first one.
     */
    public void Send_CALIVE2()
    {
        m_nLastRandomNum = new Random().nextInt( 10000 );

        PacketCALIVE2 packetCALIVE2 = new PacketCALIVE2();
        packetCALIVE2.TSockH = Global.g_MyTSockH;
        packetCALIVE2.RandomNum = Integer.toString( m_nLastRandomNum );
        // SendTime is the current tick count. The SALIVE2 handler subtracts the packet's send time
        // from its own current tick.
        packetCALIVE2.SendTime = Long.toString( Global.GetTickCount() );
        packetCALIVE2.DelayTime = Integer.toString( m_nLastDelayTime );

        StringBuffer aliveBuffer = new StringBuffer( 100 );
        packetCALIVE2.makePacket( null, aliveBuffer );
        m_CmdSocketBuffer.add( aliveBuffer.toString(), true );
        m_strLastCmd = packetCALIVE2.commandID;
    }

    /**
     * Asks the server to remove a user. On each client, VoCmdHandler_SBU compares kickOutSocketID
     * with that client's own handle.
     */
    public void Send_CBA( String kickOutSocketID, String strKickOutUserName )
    {
        PacketCBA packetCBA = new PacketCBA();
        packetCBA.roomNum = Global.g_pStartupParam.roomNumber;
        packetCBA.kickOutSocketID = kickOutSocketID;
        packetCBA.kickOutUserName = Utility.base64Encoding( strKickOutUserName );

        m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
        packetCBA.makePacket( null, m_MsgBuffer );
        m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
        m_strLastCmd = packetCBA.commandID;

        if ( m_bShowDebugLog )
        {
            VOALogger.info( "VONetManager", "Send_CBA",
                    String.format( "Send CBA >>>> (Id:%s, Name:%s)", kickOutSocketID, strKickOutUserName ) );
        }
    }

    /**
     * Only the captain may change the room's rights. Any other user gets a no-authority toast, and
     * nothing is sent.
     */
    public void Send_CCRS( String right )
    {
        // 방장만 권한 변경 가능
        if ( Global.g_bIsCaptain )
        {
            PacketCCRS packetCCRS = new PacketCCRS();
            packetCCRS.textSockH = Global.g_MyTSockH;
            packetCCRS.roomNum = Global.g_pStartupParam.roomNumber;
            packetCCRS.right = right;

            m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
            packetCCRS.makePacket( null, m_MsgBuffer );
            m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
            m_strLastCmd = packetCCRS.commandID;

            if ( m_bShowDebugLog )
            {
                VOALogger.info( "VONetManager", "Send_CCRS", String.format( "Send CCRS >>>> (right:%s)", right ) );
            }
        }
        else
        {
            if ( m_MainActivity != null )
            {
                m_MainActivity.toastMsg( Utility.getString( R.string.msg_authority_no_authority ), 1, false );
            }
        }
    }

    /**
     * mode is sent exactly as given, and remoteCtrl is always "0". The SDSS handler in this class
     * acts on "START" and "STOP".
     */
    public void Send_CDSS( String mode )
    {
        PacketCDSS packetCDSS = new PacketCDSS();
        packetCDSS.roomNum = Global.g_pStartupParam.roomNumber;
        packetCDSS.textSockH = Global.g_MyTSockH;
        packetCDSS.userName = Utility.base64Encoding( Global.g_pStartupParam.userName );
        packetCDSS.mode = mode;
        packetCDSS.remoteCtrl = "0";

        m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
        packetCDSS.makePacket( null, m_MsgBuffer );
        m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
        m_strLastCmd = packetCDSS.commandID;

        if ( m_bShowDebugLog )
        {
            VOALogger.info( "VONetManager", "Send_CDSS", String.format( "Send CDSS >>>> (mode: %s)", mode ) );
        }
    }

	public void
	Send_CER(String strRoomTitle, String strRoomIdx, String roomNumber,
			String compIndex, String strMaxPerson, String roomPWD)
	{
		// The join flag is cleared first, so the next SUA or SSCO for this client runs the
		// one-time join steps. Product version 0 sends PacketCER with the current quality and FPS.
		// Version 1 and above send PacketCER2 with a fixed quality of 28, 15 FPS and the right
		// state. A negative version sends nothing.
		Global.g_bVOInitialized = false;		
		
		if (Global.g_nProductVersion == 0) {
			PacketCER obj = new PacketCER();
			obj.textSockH		= Global.g_MyTSockH;
			obj.roomNumber		= roomNumber;
			obj.roomTitle		= Utility.base64Encoding(strRoomTitle);
			obj.userName		= Utility.base64Encoding(Global.g_pStartupParam.userName);
			obj.userPos			= Utility.base64Encoding(Global.g_pStartupParam.position);			
			// A null password is sent as an empty field, and requirePW is always "-1".
			obj.roomPass		= (roomPWD == null) ? "" : roomPWD;
			obj.compIndex		= compIndex;
			obj.userLevel		= Global.g_pStartupParam.userLevel;
			obj.maxPerson		= strMaxPerson;
			// When video sharing is off, the video mode is fixed to "S2".
			obj.videoMode		= (StartupParam.m_bUseVideoSharing) ? Global.g_pStartupParam.defaultVideoModeEx : "S2";
			obj.roomID			= strRoomIdx;
			obj.endTime			= Utility.base64Encoding(Global.g_pStartupParam.endTime);
			obj.alertEndTime	= Global.g_pStartupParam.alertEndMinutes;
			obj.autoRight		= Global.g_pStartupParam.autoRight;
			obj.requirePW		= "-1";
			obj.videoQuality	= Integer.toString(VideoParameter.g_nVideoQuality);
			obj.videoFPS		= Integer.toString(Global.g_nFPS);
			obj.audioCount		= Global.g_pStartupParam.audioCount;
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			obj.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			
			m_strLastCmd = obj.commandID;
			
			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CER", "Send CER >>>>");
			
			// The encoded strings are released after toString has already produced the packet
			// text.
			obj.roomTitle = null;
			obj.userName = null;
			obj.userPos = null;
		}
		else if (Global.g_nProductVersion >= 1) {
			PacketCER2 obj = new PacketCER2();
			obj.textSockH		= Global.g_MyTSockH;
			obj.roomNumber		= roomNumber;
			obj.roomTitle		= Utility.base64Encoding(strRoomTitle);
			obj.userName		= Utility.base64Encoding(Global.g_pStartupParam.userName);
			obj.userPos			= Utility.base64Encoding(Global.g_pStartupParam.position);			
			obj.roomPass		= (roomPWD == null) ? "" : roomPWD;
			obj.compIndex		= compIndex;
			obj.userLevel		= Global.g_pStartupParam.userLevel;
			obj.maxPerson		= strMaxPerson;
			obj.videoMode		= (StartupParam.m_bUseVideoSharing) ? Global.g_pStartupParam.defaultVideoModeEx : "S2";
			obj.roomID			= strRoomIdx;
			obj.endTime			= Utility.base64Encoding(Global.g_pStartupParam.endTime);
			obj.alertEndTime	= Global.g_pStartupParam.alertEndMinutes;
			obj.autoRight		= Global.g_pStartupParam.autoRight;
			obj.requirePW		= "-1";
			obj.videoQuality	= Integer.toString(28);
			obj.videoFPS		= Integer.toString(15);
			obj.audioCount		= Global.g_pStartupParam.audioCount;
			obj.right			= Global.g_pStartupParam.rightState;
			
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			obj.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			
			m_strLastCmd = obj.commandID;
			
			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CER", "Send CER >>>>");
			
			obj.roomTitle = null;
			obj.userName = null;
			obj.userPos = null;
		}
	} // end of Send_CER
	
	public void
	Send_CFDS(String strSendFileName)
	{
		PacketCFDS obj = new PacketCFDS();
		obj.RoomNum		= Global.g_pStartupParam.roomNumber;
		obj.MyName		= Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.FileName	= Utility.base64Encoding(strSendFileName);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		m_strLastCmd = obj.commandID;
		
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "Send_CFDS", String.format("Send CFDS >>>> (SendFileName: %s)",
					strSendFileName));
		}
	} // end of Send_CFDS
	
	/**
	 * nSendSeekPos goes out in the FileSize field as decimal text. The user and file names are
	 * base64-encoded.
	 */
	public void
	Send_CFDTS(String strFileName, int nSendSeekPos)
	{
		PacketCFDTS obj = new PacketCFDTS();
		obj.RoomNum		= Global.g_pStartupParam.roomNumber;
		obj.MyName		= Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.FileName	= Utility.base64Encoding(strFileName);
		obj.FileSize	= Integer.toString(nSendSeekPos);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		m_strLastCmd = obj.commandID;
		
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "Send_CFDTS",
					String.format("Send CFDTS >>>> (FileName: %s, FileSize: %d)",
							strFileName, nSendSeekPos));
		}
	} // end of Send_CFDTS
	
	/**
	 * nFileSize goes out as decimal text, and the names are base64-encoded.
	 */
	public void
	Send_CFUS(String strFileName, int nFileSize)
	{
		PacketCFUS obj = new PacketCFUS();
		obj.RoomNum		= Global.g_pStartupParam.roomNumber;
		obj.MyName		= Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.SendFileName		= Utility.base64Encoding(strFileName);
		obj.FileSize	= Integer.toString(nFileSize);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		m_strLastCmd = obj.commandID;
		
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "Send_CFUS",
					String.format("Send CFUS >>>> (SendFileName: %s, FileSize: %d)",
							strFileName, nFileSize));
		}
	} // end of Send_CFUS
	
	/**
	 * Sent in lobby mode right after SCO, together with CRA and CUA; roomNumber is fixed to "-1".
	 */
	public void
	Send_CLS()
	{
		PacketCLS obj = new PacketCLS();
		obj.textSockH = Global.g_MyTSockH;
		obj.userName  = Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.roomNumber = "-1";
		obj.compIndex = Global.g_pStartupParam.companyIndex;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "Send_CLS", "Send CLS >>>>");
		}
	} // end of Send_CLS
	
	/**
	 * Sent only when the startup parameters support the mute protocol. This client is named both
	 * as the configured user and as the commander.
	 */
	public void
	Send_CMICMUTE(boolean bMuteMic)
	{
		if (StartupParam.m_bSupportMuteProtocol) {
			PacketCMICMUTE obj = new PacketCMICMUTE();
			obj.RoomNum = Global.g_pStartupParam.roomNumber;
			obj.CFGUserID = obj.CommanderID = Global.g_MyTSockH;
			obj.Mute = (bMuteMic) ? "1" : "0";
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			obj.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			
			m_strLastCmd = obj.commandID;
			
			if (m_bShowDebugLog) {
				VOALogger.info("VONetManager", "Send_CMICMUTE",
						String.format("Send CMICMUTE >>>> (Mute: %s)", obj.Mute));
			}
		}
	} // end of Send_CMICMUTE
	
	/**
	 * bJoin true sends "O"; false sends "X".
	 */
	public void
	Send_CMP(boolean bJoin)
	{
		PacketCMP obj = new PacketCMP();
		obj.textSockH = Global.g_MyTSockH;
		obj.myName = Global.g_pStartupParam.userName;
		obj.msgPerm = (bJoin) ? "O" : "X";					
				
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		m_strLastCmd = obj.commandID;
		
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "Send_CMP", String.format("msgPerm:%s", obj.msgPerm));
		}
	} // end of Send_CMP	
	
	/**
	 * Audio codec "3" and VBR "28000" are fixed. The room ID, end time and alert time go out
	 * empty, while the password, auto-right and video mode are sent exactly as given.
	 */
	public void
	Send_CMR(String strNewRoomTitle, String strNewMaxNum, String strPwd, String autoRight, String videoRoomMode)
	{
		PacketCMR obj = new PacketCMR();
		obj.textSockH 		= Global.g_MyTSockH;
		obj.userName  		= Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.maxPerson 		= strNewMaxNum;
		obj.passward  		= strPwd;
		obj.roomTitle 		= Utility.base64Encoding(strNewRoomTitle);
		obj.compIndex 		= Global.g_pStartupParam.companyIndex;
		obj.autoRight 		= autoRight;
		obj.videoMode 		= videoRoomMode;
		obj.videoQuality	= Integer.toString(VideoParameter.g_nVideoQuality);
		obj.videoFPS		= Integer.toString(Global.g_nFPS);
		obj.audioCodec		= "3";
		obj.audioVBR			= "28000";
		
		obj.maxAudioCount		= Global.g_pStartupParam.audioCount;
		obj.rightState		= Global.g_pStartupParam.rightState;
		
		obj.roomID 			= "";
		obj.endTime			= "";
		obj.alertEndTime	= "";

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
	
		m_strLastCmd = obj.commandID;
		
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CMR", "Send CMR >>>>");
		
		obj.roomTitle 		= null;
		obj.userName  		= null;
	} // end of Send_CMR	
	
	public void
	Send_CMS_OPEN(String strFilePath)
	{
		// command2 is this client's handle and command3 is the base64 file path. The PAUSE, START
		// and STOP variants below use the same layout, with command3 set to "MOVIE".
		PacketCMS obj = new PacketCMS();
		obj.roomNum 		= Global.g_pStartupParam.roomNumber;
		obj.textSockH 		= Global.g_MyTSockH;
		obj.command1		= "OPEN";
		obj.command2		= obj.textSockH;
		obj.command3		= Utility.base64Encoding(strFilePath);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
				
		m_strLastCmd = obj.commandID;
	} // end of Send_CMS_OPEN
	
	public void
	Send_CMS_PAUSE_MOVIE()
	{
		PacketCMS obj = new PacketCMS();
		obj.roomNum 		= Global.g_pStartupParam.roomNumber;
		obj.textSockH 		= Global.g_MyTSockH;
		obj.command1		= "PAUSE";
		obj.command2		= obj.textSockH;
		obj.command3		= "MOVIE";
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
				
		m_strLastCmd = obj.commandID;
	} // end of Send_CMS_PAUSE_MOVIE
		
	public void
	Send_CMS_START_MOVIE()
	{
		PacketCMS obj = new PacketCMS();
		obj.roomNum 		= Global.g_pStartupParam.roomNumber;
		obj.textSockH 		= Global.g_MyTSockH;
		obj.command1		= "START";
		obj.command2		= obj.textSockH;
		obj.command3		= "MOVIE";
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
				
		m_strLastCmd = obj.commandID;
	} // end of Send_CMS_START_MOVIE
	
	public void
	Send_CMS_STOP_MOVIE(boolean bDrawIdicatorOnDestScreen)
	{
		PacketCMS obj = new PacketCMS();
		obj.roomNum 		= Global.g_pStartupParam.roomNumber;
		obj.textSockH 		= Global.g_MyTSockH;
		obj.command1		= "STOP";
		obj.command2		= obj.textSockH;
		obj.command3		= "MOVIE";
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
				
		m_strLastCmd = obj.commandID;
	} // end of Send_CMS_STOP_MOVIE

	public void
	Send_CMS_TIMEPOS(String strProgress, String strPlayTime)
	{
		// Unlike the other CMS sends, command2 and command3 carry the progress and play time
		// strings instead of the handle and media type.
		PacketCMS obj = new PacketCMS();
		obj.roomNum = Global.g_pStartupParam.roomNumber;
		obj.textSockH = Global.g_MyTSockH;
		obj.command1 = "TIMEPOS";
		obj.command2 = strProgress;
		obj.command3 = strPlayTime;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);

		m_strLastCmd = obj.commandID;
	} // end of Send_CMS_TIMEPOS

	public void
	Send_COA(String strMethod, String strDestTSockH, boolean bWait)
	{
		// COA is written straight to the socket thread, bypassing the ring buffer, and is skipped
		// when no thread exists. bWait adds a 100 ms sleep on the caller's thread even when
		// nothing was sent.
		if (m_CmdSocketThread != null) {
			PacketCOA obj = new PacketCOA();
			obj.textSockH	= Global.g_MyTSockH;
			obj.compIndex	= Global.g_pStartupParam.companyIndex;
			obj.roomNum		= Global.g_pStartupParam.roomNumber;
			obj.userName	= Utility.base64Encoding(Global.g_pStartupParam.userName);
			obj.transferHostAuthorityMethod = strMethod;
			obj.transferHostAuthorityDestUserTSocH = strDestTSockH;
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			obj.makePacket(null, m_MsgBuffer);
			m_CmdSocketThread.SendCommandDirect(m_MsgBuffer.toString());
			
			m_strLastCmd = obj.commandID;
			
			if (m_bShowDebugLog)
				VOALogger.error("VONetManager", "Send_COA", "Send COA >>>>");
		}
		
		if (bWait) Utility.Sleep(100);
	} // end of Send_COA
	
	public void
	Send_CPC(String strDestTSockH, String strDestUserName)
	{	
		// Lobby chat invitation to the user whose handle is strDestTSockH. The invited client's
		// SPC handler answers with a CPCR result such as "Waiting" or "Cancel".
		PacketCPC obj = new PacketCPC();
		obj.senderTSockH = Global.g_MyTSockH;
		obj.senderName   = Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.rcverTSockH  = strDestTSockH;
		obj.rcverName    = Utility.base64Encoding(strDestUserName);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CPC", "Send CPC >>>>");
	}	
	
	public void
	Send_CPCR(String strSenderTSockH, String strSenderName, String strRcverTSockH, String strRcverName, String strResultCode)
	{
		// The sender and receiver fields come from the arguments, so the same method both answers
		// an invitation and confirms one with "MakeRoom". The video mode is fixed to "M2".
		PacketCPCR obj = new PacketCPCR();
		obj.senderTSockH = strSenderTSockH;
		obj.senderName   = Utility.base64Encoding(strSenderName);
		obj.rcverTSockH  = strRcverTSockH;
		obj.rcverName    = Utility.base64Encoding(strRcverName);
		obj.resultCode   = strResultCode;
		obj.compIndex	 = Global.g_pStartupParam.companyIndex;
		obj.audioCount   = Global.g_pStartupParam.audioCount;
		obj.right        = Global.g_pStartupParam.rightState;		
		obj.videoMode	 = "M2";
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CPCR", "Send CPCR >>>>");
	}	
	
	public void
	Send_CRA()
	{
		// Lobby request sent after SCO, together with CLS and CUA. It carries this client's name,
		// company and user level.
		PacketCRA obj = new PacketCRA();
		obj.textSockH = Global.g_MyTSockH;
		obj.userName  = Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.compIndex = Global.g_pStartupParam.companyIndex;
		obj.userLevel = Global.g_pStartupParam.userLevel;
				
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
				
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CRA", "Send CRA >>>>");
	} // end of Send_CRA
	
	public void
	Send_CRCR(String strSrcViewTSocketH, String strSrcViewName) 
	{
		// The sel fields name the user whose view is requested, and the req fields name this
		// client.
		PacketCRCR obj = new PacketCRCR();
		obj.roomNum = Global.g_pStartupParam.roomNumber;
		obj.selName = Utility.base64Encoding(strSrcViewName);
		obj.selTSockH = strSrcViewTSocketH;
		obj.reqUserName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.reqTSockH = Global.g_MyTSockH;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);

		m_strLastCmd = obj.commandID;
		
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CRCR", String.format("Send CRCR >>>> (Id:%s, Name:%s)", strSrcViewTSocketH, strSrcViewName));
	} // end of Send_CRCR

	////////////////////////////////////////////////////////////////////////
	// Send
	////////////////////////////////////////////////////////////////////////
	public void Send_CREQCALL(String international, String phoneNum) {
		// Needs the telephone-call authority. The hook number and prefix go out empty.
		if (Global.g_MyAuthority.bCallTelephone)
		{
			PacketCREQCALL packet = new PacketCREQCALL();
			packet.textSockH = Global.g_MyTSockH;
			packet.roomNum = Global.g_pStartupParam.roomNumber;
			packet.hookNum = "";
			packet.prefix = "";
			packet.internationalCode = international;
			packet.phoneNumber = phoneNum;

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			packet.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			m_strLastCmd = packet.commandID;

			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CREQCALL", String.format("Send CREQCALL >>>> (phoneNumber: %s)", phoneNum));
		}
		else
		{
			if (m_MainActivity != null)
			{
				String msg = Utility.getString(R.string.msg_authority_no_authority);
				m_MainActivity.toastMsg(msg, 1, false);
			}
		}
	}

	/**
	 * Uses the handle passed in, not this client's own handle.
	 */
	public void Send_CREQDTMF(String textsockh, String phoneNum) {
		PacketCREQDTMF packet = new PacketCREQDTMF();
		packet.textSockH = textsockh;
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.phoneNumber = phoneNum;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CREQDTMF", String.format("Send CREQDTMF >>>> (textSockH:%s, phoneNumber: %s)", textsockh, phoneNum));
	}

	public void Send_CREQHANG(String textSockH) {
		PacketCREQHANG packet = new PacketCREQHANG();
		packet.textSockH = textSockH;
		packet.roomNum = Global.g_pStartupParam.roomNumber;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CREQHANG", String.format("Send CREQHANG >>>> (textSockH: %s)", textSockH));
	}

	/**
	 * Return codes used in this class: "2" to accept and "3" to refuse from the remote-access
	 * dialog, and "0" in reply to SRET code 2.
	 */
	public void Send_CRET(String textSockH, String name, String ret) {
		PacketCRET packet = new PacketCRET();
		packet.reqUserName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		packet.reqUserSockH = Global.g_MyTSockH;
		packet.targetUserName = Utility.base64Encoding(name);
		packet.targetUserSockH = textSockH;
		packet.retCode = ret;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CRET", String.format("Send CRET >>>> (Id:%s, Name:%s, retCode:%s)", textSockH, name, ret));
	}

	public void Send_CRFS() {
		PacketCRFS packet = new PacketCRFS();
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.textSockH = Global.g_MyTSockH;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CRFS", "Send CRFS >>>>");
	}

	/**
	 * Requests speaking authority only while this client has none. A client that already has it
	 * gets a toast instead.
	 */
	public void Send_CRR() {
		if (!Global.g_bAuthority)
		{
			PacketCRR packet = new PacketCRR();
			packet.roomNum = Global.g_pStartupParam.roomNumber;
			packet.textSockH = Global.g_MyTSockH;
			packet.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			packet.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			m_strLastCmd = packet.commandID;

			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CRR", "Send CRR >>>>");
		}
		else
		{
			if (m_MainActivity != null)
			{
				String msg = Utility.getString(R.string.msg_authority_already_have);
				m_MainActivity.toastMsg(msg, 1, false);
			}
		}
	}

	/**
	 * Needs the pan-tilt authority; x, y, width and height go out as decimal text. Unlike
	 * Send_COA, this method does not check that m_CmdSocketThread exists.
	 */
	public void Send_CSCM(int destTSockH, int x, int y, int width, int height) {
		if (Global.g_MyAuthority.bUsePantilt)
		{
			PacketCSCM packet = new PacketCSCM();
			packet.roomNum = Global.g_pStartupParam.roomNumber;
			packet.textSockH = Global.g_MyTSockH;
			packet.destTSockH = Integer.toString(destTSockH);
			packet.x = Integer.toString(x);
			packet.y = Integer.toString(y);
			packet.width = Integer.toString(width);
			packet.height = Integer.toString(height);

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			packet.makePacket(null, m_MsgBuffer);
			// This is the only send here that goes straight to the socket thread instead of the
			// shared ring buffer.
			m_CmdSocketThread.SendCommandDirect(m_MsgBuffer.toString());
			m_strLastCmd = packet.commandID;

			if (m_bShowDebugLog)
				VOALogger.error("VONetManager", "Send_CSCM", "Send CSCM >>>>");
		}
	}

	/**
	 * Refusal reply to an authority request, sent with the requester's handle and name. Send_CSCO
	 * below is the grant, and it logs even when debug logging is off.
	 */
	public void Send_CSCN(String textSockH, String userName) {
		PacketCSCN packet = new PacketCSCN();
		packet.compIndex = Global.g_pStartupParam.companyIndex;
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.textSockH = textSockH;
		packet.userName = Utility.base64Encoding(userName);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CSCN", String.format("Send CSCN >>>> (Id:%s, Name:%s)", textSockH, userName));
	}

	public void Send_CSCO(String textSockH, String userName) {
		PacketCSCO packet = new PacketCSCO();
		packet.compIndex = Global.g_pStartupParam.companyIndex;
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.textSockH = textSockH;
		packet.userName = Utility.base64Encoding(userName);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		VOALogger.info("VONetManager", "Send_CSCO", String.format("Send CSCO >>>> (Id:%s, Name:%s)", textSockH, userName));
	}

	/**
	 * Same fields as CSCO and CSCN, for the user given by userTSockH.
	 */
	public void Send_CSCS(String userTSockH, String userName) {
		PacketCSCS packet = new PacketCSCS();
		packet.compIndex = Global.g_pStartupParam.companyIndex;
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.textSockH = userTSockH;
		packet.userName = Utility.base64Encoding(userName);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CSCS", String.format("Send CSCS >>>> (Id:%s, Name:%s)", userTSockH, userName));
	}

	/**
	 * Needs its authority flag. rcverTSockH goes out empty, while CSIP_DISCONNECT below sends an
	 * empty address and the target's handle.
	 */
	public void Send_CSIP_CONNECT(String ip) {
		if (Global.g_MyAuthority.bCallPolycom)
		{
			PacketCSIP_CONNECT packet = new PacketCSIP_CONNECT();
			packet.textSockH = Global.g_MyTSockH;
			packet.roomNum = Global.g_pStartupParam.roomNumber;
			packet.sipAddr = ip;
			packet.rcverTSockH = "";

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			packet.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			m_strLastCmd = packet.commandID;

			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CSIP_CONNECT", String.format("Send CSIP_CONNECT >>>> (sipAddr: %s)", ip));
		}
		else
		{
			if (m_MainActivity != null)
			{
				String msg = Utility.getString(R.string.msg_authority_no_authority);
				m_MainActivity.toastMsg(msg, 1, false);
			}
		}
	}

	public void Send_CSIP_DISCONNECT(String textSockH) {
		PacketCSIP_DISCONNECT packet = new PacketCSIP_DISCONNECT();
		packet.textSockH = Global.g_MyTSockH;
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.sipAddr = "";
		packet.rcverTSockH = textSockH;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CSIP_DISCONNECT", String.format("Send CSIP_DISCONNECT >>>> (rcverTSockH:%s)", textSockH));
	}

	/**
	 * Sent only when the mute protocol is supported, with this client as both the configured user
	 * and the commander.
	 */
	public void Send_CSPKMUTE(boolean bMute) {
		if (StartupParam.m_bSupportMuteProtocol)
		{
			PacketCSPKMUTE packet = new PacketCSPKMUTE();
			packet.RoomNum = Global.g_pStartupParam.roomNumber;
			packet.CFGUserID = Global.g_MyTSockH;
			packet.CommanderID = Global.g_MyTSockH;
			packet.Mute = bMute ? "1" : "0";

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			packet.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			m_strLastCmd = packet.commandID;

			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CSPKMUTE", String.format("Send CSPKMUTE >>>> (Mute: %s)", packet.Mute));
		}
	}

	/**
	 * ReporterIndex comes from the startup parameters, and nothing is logged.
	 */
	public void Send_CSR(String userTSockH, String userName) {
		PacketCSR packet = new PacketCSR();
		packet.RoomNum = Global.g_pStartupParam.roomNumber;
		packet.UserTSockH = userTSockH;
		packet.UserName = Utility.base64Encoding(userName);
		packet.ReporterIndex = Global.g_pStartupParam.reporterIndex;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;
	}

	/**
	 * The room number goes out empty.
	 */
	public void Send_CUA() {
		PacketCUA packet = new PacketCUA();
		packet.roomNum = "";
		packet.textSockH = Global.g_MyTSockH;
		packet.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		packet.compIndex = Global.g_pStartupParam.companyIndex;
		packet.userLevel = Global.g_pStartupParam.userLevel;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CUA", "Send CUA >>>>");
	}

	/**
	 * vol is sent as decimal text, with no range check.
	 */
	public void Send_CUCCMIC(int vol) {
		PacketCUCCMIC packet = new PacketCUCCMIC();
		packet.RoomNum = Global.g_pStartupParam.roomNumber;
		packet.CFGUserID = Global.g_MyTSockH;
		packet.CommanderID = Global.g_MyTSockH;
		packet.Volume = Integer.toString(vol);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;
	}

	/**
	 * Both values are sent as decimal text, with no range check.
	 */
	public void Send_CVA2(int srcTSockH, int destVideoIndex) {
		PacketCVA2 packet = new PacketCVA2();
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.srcTSockH = Integer.toString(srcTSockH);
		packet.destVideoIndex = Integer.toString(destVideoIndex);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
		{
			VOALogger.info("VONetManager", "Send_CVA2",
					String.format("srcTSockH:%s, destVideoIndex:%s", packet.srcTSockH, packet.destVideoIndex));
		}
	}

	/**
	 * A null argument falls back to the current global view mode or video mode, so a caller can
	 * change one and resend the other unchanged.
	 */
	public void Send_CWS(String strWbState, String strVideoMode) {
		PacketCWS packet = new PacketCWS();
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.textSockH = Global.g_MyTSockH;
		packet.wbState = (strWbState == null) ? Global.g_strViewMode : strWbState;
		packet.videoMode = (strVideoMode != null) ? strVideoMode : Global.g_strVideoMode;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CWS", String.format("Send CWS >>>> (textSockH:%s, wbState:%s, videoMode:%s)", packet.textSockH, packet.wbState, packet.videoMode));
	}

	/**
	 * The file index goes out as decimal text and the file name base64-encoded.
	 */
	public void Send_DELFLE(int nFileIndex, String fileName) {
		PacketDELFLE packet = new PacketDELFLE();
		packet.RoomNum = Global.g_pStartupParam.roomNumber;
		packet.FileIndex = Integer.toString(nFileIndex);
		packet.FileName = Utility.base64Encoding(fileName);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_DELFLE", String.format("Send DELFLE >>>> (SendFileName: %s)", fileName));
	}

	/**
	 * These start and stop methods forward to MediaNetManager and do nothing when it is null, as
	 * it is after CloseMeetingOnly outside lobby mode.
	 */
	public void StartAudio(int type) {
		if (Global.g_pMediaNetManager != null)
			Global.g_pMediaNetManager.StartAudio(type);
	}

	public void StartFileShare() {
		if (Global.g_pMediaNetManager != null)
			Global.g_pMediaNetManager.StartFileShare();
	}

	public void StartVideo(int index) {
		if (Global.g_pMediaNetManager != null)
			Global.g_pMediaNetManager.StartVideo(index);
	}

	public void StartWhiteboard() {
		if (Global.g_pMediaNetManager != null)
			Global.g_pMediaNetManager.StartWhiteboard();
	}

	public void StopAudio() {
		if (Global.g_pMediaNetManager != null)
			Global.g_pMediaNetManager.StopAudio();
	}

	public void StopFileShare() {
		if (Global.g_pMediaNetManager != null)
			Global.g_pMediaNetManager.StopFileShare();
	}

	public void StopVideo() {
		if (Global.g_pMediaNetManager != null)
			Global.g_pMediaNetManager.StopVideo();
	}

	public void StopWhiteboard() {
		if (Global.g_pMediaNetManager != null)
			Global.g_pMediaNetManager.StopWhiteboard();
	}

	////////////////////////////////////////////////////////////////////////
	// Handler
	////////////////////////////////////////////////////////////////////////
	public void VoCmdHandler_ASOK(Packet packet) {
		// The ready packets ASOK, VSOK, WSOK and FSOK are logged even when debug logging is off.
		// Setting this flag lets the ping loop use the audio socket.
		VOALogger.info("VONetManager", "VoCmdHandler_ASOK", "<<<< Recv ASOK");
		m_bASOK = true;
	}

	public void VoCmdHandler_DELINFO(Packet packet) {
		PacketDELINFO pktDELINFO = (PacketDELINFO)packet;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_DELINFO", String.format("<<<< Recv DELINFO (FileName: %s)", pktDELINFO.FileName));

		// The file name is passed to the dialog exactly as received.
		if (Global.g_pFileShareDialog != null)
			Global.g_pFileShareDialog.DeleteFile(pktDELINFO.FileName);
	}

	// Handlers that react to incoming server commands: they update global state, show messages
	// and start or stop media and file-share features.


	public void VoCmdHandler_FSOK(Packet pPacket)
	{
		VOALogger.info("VONetManager", "VoCmdHandler_FSOK", "<<<< Recv FSOK");
		m_bFSOK = true;
	}

	public void VoCmdHandler_MONMODE(Packet pPacket)
	{
		PacketMONMODE pMonmode = (PacketMONMODE) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_MONMODE", String.format("<<<< Recv MONMODE (MODE: %s)", pMonmode.monitorMode));

		// Monitor mode 2 turns dual mode on, and any other value turns it off.
		Global.g_bDualMode = Utility.parseInt(pMonmode.monitorMode) == 2 ? true : false;
	}
	
    public void VoCmdHandler_SAFS(Packet pPacket)
    {
        if (m_bShowDebugLog)
        VOALogger.info("VONetManager", "VoCmdHandler_SAFS", "<<<< Recv SAFS");

        // Goes through vosHandlerSendMessage, so the full-screen change runs in m_hVOSMsgHandler.
        Message msg = new Message();
		msg.what = HANDLER_MSG_TYPE_SET_FULLSCREEN;
        vosHandlerSendMessage(msg);
    }

	public void VoCmdHandler_SALIVE2(Packet pPacket)
	{
		PacketSALIVE2 pSalive2 = (PacketSALIVE2) pPacket;
		// Only an SALIVE2 for this client's handle counts, so g_MyTSockH must already be set by
		// SCO. For example, a packet sent at tick 50000 and received at 50120 gives a delay of
		// 120, which the next CALIVE2 reports.
		if (Global.g_MyTSockH.equals(pSalive2.TSockH))
		{
			long curTick = Global.GetTickCount();
			m_nLastDelayTime = (int) (curTick - pSalive2.nSendTime);
		}
	}

	public void VoCmdHandler_SAN(Packet pPacket)
	{
		PacketSAN pSAN = (PacketSAN) pPacket;

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE;
		msg.arg1 = R.string.err_msg_alarm;
		// Codes that map to no message fall back to the captain-change failure text.
		msg.arg2 = GetErrorCodeToStirngID(pSAN.errorCode);
		if (msg.arg2 == 0)
			msg.arg2 = R.string.err_msg_failed_to_change_captain;
		vosHandlerSendMessage(msg);

		VOALogger.error("VONetManager", "VoCmdHandler_SAN", String.format("<<<< Recv SAN (errorCode: %s)", pSAN.errorCode));
	}

	public void VoCmdHandler_SAU(Packet pPacket)
	{
		PacketSAU pSAU = (PacketSAU) pPacket;
		synchronized (m_UserInfoCmdQueue)
		{
			m_UserInfoCmdQueue.add(pSAU);
		}
		this.m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}

	public void VoCmdHandler_SAX(Packet pPacket)
	{
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SAX", "<<<< Recv SAX");
	}

	public void VoCmdHandler_SBU(Packet pPacket)
	{
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SBU", "<<<< Recv SBU");
		PacketSBU pSBU = (PacketSBU) pPacket;

		// Acts only when this client is the one kicked out. In lobby mode the app stays open;
		// otherwise g_bWantClose also ends the ping loop. COA goes out directly with "0" and "-1"
		// before the notice, which closes itself after 5 s.
		if (pSBU.kickOutSocketID.equals(Global.g_MyTSockH))
		{
			if (!StartupParam.m_bUseLobbyMode)
				Global.g_bWantClose = true;
			Global.g_bConfClose = true;
			Global.g_bQuitSendCOA = false;
			Send_COA("0", "-1", false);
			Message msg = new Message();
			msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
			msg.arg1 = R.string.MLMSG_INFORMATION;
			msg.arg2 = R.string.msg_quit_force_close_by_captain;
			vosHandlerSendMessage(msg);
		}
	}

	public void VoCmdHandler_SCL(Packet pPacket)
	{
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SCL", "<<<< Recv SCL");
		PacketSCL pSCL = (PacketSCL) pPacket;

		if (pSCL.roomNum.equals(Global.g_pStartupParam.roomNumber))
		{
			// Only users at level "98" or "99" in the closed room are forced out.
			if (Global.g_pStartupParam.userLevel.equals("98") ||
				Global.g_pStartupParam.userLevel.equals("99"))
			{
				if (!StartupParam.m_bUseLobbyMode)
					Global.g_bWantClose = true;
				Global.g_bConfClose = true;
				Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;
				Message msg = new Message();
				msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
				msg.arg1 = R.string.MLMSG_INFORMATION;
				msg.arg2 = R.string.msg_quit_force_close_by_no_captain;
				vosHandlerSendMessage(msg);
			}
		}
	}

	public void VoCmdHandler_SCN(Packet pPacket)
	{
		// Cancels the 10 s connect timeout, because the server has answered. In lobby mode this
		// handler sets g_bWantClose, which is the opposite of forced-exit handlers such as SFAE.
		m_hConnectTimeoutHandler.removeMessages(0);
		PacketSCN pSCN = (PacketSCN) pPacket;

		Global.g_bQuitSendCOA = false;
		if(StartupParam.m_bUseLobbyMode)
			Global.g_bWantClose = true;

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = GetErrorCodeToStirngID(pSCN.errorCode);
		if (msg.arg2 == 0)
			msg.arg2 = R.string.err_msg_failed_to_connect_room;
		vosHandlerSendMessage(msg);

		VOALogger.error("VONetManager", "VoCmdHandler_SCN", String.format("<<<< Recv SCN (errorCode: %s)", pSCN.errorCode));
	}

	public void VoCmdHandler_SCO(Packet pPacket)
	{
		m_hConnectTimeoutHandler.removeMessages(0);
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SCO", "<<<< Recv SCO");
		PacketSCO pSCO = (PacketSCO) pPacket;

		// The server assigns this client's socket handle. It is kept both as text and as an int,
		// for the string and numeric comparisons elsewhere.
		Global.g_MyTSockH = pSCO.textSockH;
		Global.g_nMySocketH = Utility.parseInt(pSCO.textSockH);

		if (!StartupParam.m_bUseLobbyMode)
		{
			// Outside lobby mode, the room is entered at once with CER and an empty password. In
			// lobby mode, CLS, CRA and CUA are sent instead.
			Send_CER(Global.g_pStartupParam.roomTitle, Global.g_pStartupParam.roomID, Global.g_pStartupParam.roomNumber,
					Global.g_pStartupParam.companyIndex, Global.g_pStartupParam.maxPerson, "");
		} else
		{
			Send_CLS();
			Send_CRA();
			Send_CUA();
		}
		// The first ping tick comes 5 s after SCO, and each tick then schedules the next one.
		m_hSendPingHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	public void VoCmdHandler_SCRS(Packet pPacket)
	{
		PacketSCRS pSCRS = (PacketSCRS)pPacket;
		if(m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SCRS", String.format("<<<< Recv SCRS (Right: %s)", pSCRS.right));
		
		// The authority is parsed again and the buttons refreshed only when the right string has
		// actually changed.
		if(!Global.g_pStartupParam.rightState.equals(pSCRS.right))
		{
			Global.g_pStartupParam.rightState = pSCRS.right;
			Global.parseAuthority(Global.g_pStartupParam.rightState);
			
			if(Global.g_pVOMain != null)
				Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
		}
	}

	public void VoCmdHandler_SDSS(Packet pPacket)
	{
		PacketSDSS pSDSS = (PacketSDSS) pPacket;
		if (m_bShowDebugLog)
			VOALogger.error("VONetManager", "VoCmdHandler_SDSS",
					String.format("<<<< Recv SDSS (RoomNum:%s, TextSockH:%s, Name: %s, Mode: %s)", pSDSS.roomNum, pSDSS.textSockH, pSDSS.userName, pSDSS.mode));

		// Announcements of this client's own desktop sharing are ignored. Every announcement is
		// ignored when desktop sharing is turned off.
		if (StartupParam.m_bUseDesktopSharing && !Global.g_MyTSockH.equals(pSDSS.textSockH))
		{
			Message msg = new Message();
			msg.obj = pSDSS;
			msg.what = HANDLER_MSG_TYPE_DESKTOP_SHARING;
			vosHandlerSendMessage(msg);
		}
	}

	public void VoCmdHandler_SEN(Packet pPacket)
	{
		PacketSEN pSEN = (PacketSEN) pPacket;

		// Like SCN and SMN, this handler clears g_bQuitSendCOA before the exit notice. An unmapped
		// code shows the unknown-error text.
		Global.g_bQuitSendCOA = false;

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = GetErrorCodeToStirngID(pSEN.errorCode);
		if (msg.arg2 == 0)
			msg.arg2 = R.string.err_msg_failed_to_connect_unknown_error;
		vosHandlerSendMessage(msg);

		VOALogger.error("VONetManager", "VoCmdHandler_SEN", String.format("<<<< Recv SEN (errorCode: %s)", pSEN.errorCode));
	}

	public void VoCmdHandler_SENDALERT(Packet pPacket)
	{
		PacketSENDALERT pSENDALERT = (PacketSENDALERT) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SENDALERT", "<<<< Recv SENDALERT");

		// The alert minutes are formatted into the MLMSG_639 text. This handler uses
		// Global.getMainActivity instead of m_MainActivity.
		if (pSENDALERT.alertEndMinutes != null)
		{
			String strMessage = Utility.getString(R.string.MLMSG_639);
			strMessage = String.format(strMessage, pSENDALERT.alertEndMinutes);
			Global.getMainActivity().toastMsg(strMessage, Toast.LENGTH_LONG, true);
		}
	}

	public void VoCmdHandler_SENDTIME(Packet pPacket)
	{
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SENDTIME", "<<<< Recv SENDTIME");
		// Same forced exit as SFAE and SFEEBHE: lobby mode keeps the app alive, and g_bQuitSendCOA
		// follows the lobby mode setting.
		if (!StartupParam.m_bUseLobbyMode)
			Global.g_bWantClose = true;
		Global.g_bConfClose = true;
		Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
		msg.arg1 = R.string.MLMSG_INFORMATION;
		msg.arg2 = R.string.msg_quit_force_close_by_time;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SER(Packet pPacket)
	{
		PacketSER pSER = (PacketSER) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SER", String.format("<<<< Recv SER (roomID:%s, roomNumber:%s, roomTitle:%s)", pSER.roomID, pSER.roomNumber, pSER.roomTitle));

		// The server's room number, ID and title replace the startup values. The room number is
		// also copied to the whiteboard and global room fields.
		Global.g_pStartupParam.roomNumber = pSER.roomNumber;
		Global.g_pStartupParam.roomID = pSER.roomID;
		Global.g_pStartupParam.roomTitle = pSER.roomTitle;
		WBGlobal.g_RoomNO = Global.g_pStartupParam.roomNumber;
		Global.g_RoomNO = Global.g_pStartupParam.roomNumber;

		Global.g_StartTime = Calendar.getInstance();
		Global.g_bConfClose = false;

		// Observer mode marks the join complete at once with the Observer right, so a later SUA
		// for this client skips the one-time join steps.
		if (StartupParam.m_bObserverMode)
		{
			Global.g_bVOInitialized = true;
			Global.SetMyRight("Observer");
			if(Global.g_pVOMain != null)
				Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
		}

		if (Global.g_pMediaNetManager != null)
		{
			// If media is already connected, which VOSConnectTask does for a start-meeting
			// connect, the features start now. StartAudio and StartVideo receive 500 when
			// whiteboard sharing is on, else 0. Otherwise MediaConnectTask connects first and then
			// starts the features.
			if (m_bMediaConnected)
			{
				// Start the media features
				StartWhiteboard();
				StartAudio(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
				StartVideo(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
				StartFileShare();
			} else
				ConnectMedia();
		}
		Global.g_bAppStarted = true;
	}

	public void VoCmdHandler_SFAE(Packet pPacket)
	{
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SFAE", "<<<< Recv SFAE");

		if (!StartupParam.m_bUseLobbyMode)
			Global.g_bWantClose = true;

		Global.g_bConfClose = true;
		Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;
		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
		msg.arg1 = R.string.MLMSG_INFORMATION;
		msg.arg2 = R.string.msg_quit_force_room_close;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SFAILCALL(Packet pPacket)
	{
		PacketSFAILCALL pSFAILCALL = (PacketSFAILCALL) pPacket;
		if (m_bShowDebugLog)
			VOALogger.error("VONetManager", "VoCmdHandler_SFAILCALL", String.format("<<<< Recv SFAILCALL (errorCode: %s)", pSFAILCALL.errorCode));

		// Close Phone Call Dialog
		if (Global.g_pPhoneCallDialog != null && Global.g_pPhoneCallDialog.IsOpen())
		{
			// The call state goes to 0 before the dialog closes, as in SMCDISCONN; SMCCALLING sets
			// 1 and SMCCONN sets 2.
			Global.g_pPhoneCallDialog.SetCallState(0);
			Global.g_pPhoneCallDialog.CloseDialog();
		}

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = R.string.MLMSG_683;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SFDN(Packet pPacket)
	{
		PacketSFDN pSFDN = (PacketSFDN) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SFDN", String.format("<<<< Recv SFDN (ErrorMsg: %s)", pSFDN.ErrorMsg));

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE_STRING;
		msg.arg1 = R.string.err_msg_alarm;
		// The server's error text is shown exactly as received, under the alarm title.
		msg.obj = pSFDN.ErrorMsg;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SFDO(Packet pPacket)
	{
		PacketSFDO pSFDO = (PacketSFDO) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SFDO", String.format("<<<< Recv SFDO (FileName: %s, FileSize: %s)", pSFDO.FileName, pSFDO.FileSize));

		// The download starts only when the file-share socket thread exists; otherwise the offer
		// is dropped.
		if (Global.g_pSocketFSThread != null)
			Global.g_pSocketFSThread.StartFileDownload(pSFDO.FileName, pSFDO.nFileSize);
	}

	public void VoCmdHandler_SFEEBHE(Packet pPacket)
	{
		PacketSFEEBHE pSFEEBHE = (PacketSFEEBHE) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SFEEBHE", "<<<< Recv SFEEBHE");

		if (pSFEEBHE.roomNum.equals(Global.g_pStartupParam.roomNumber))
		{
			if (!StartupParam.m_bUseLobbyMode)
				Global.g_bWantClose = true;
			Global.g_bConfClose = true;
			Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;

			Message msg = new Message();
			msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
			msg.arg1 = R.string.MLMSG_INFORMATION;
			msg.arg2 = R.string.MLMSG_704;
			vosHandlerSendMessage(msg);
		}
	}

	public void VoCmdHandler_SFUI(Packet pPacket)
	{
		PacketSFUI pSFUI = (PacketSFUI) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SFUI", String.format("<<<< Recv SFUI (TSockH: %s, FileName: %s)", pSFUI.TSockH, pSFUI.FileName));

		// The list is created lazily before it is locked, and duplicate names are skipped. The
		// dialog gets the file only when another client uploaded it, because SFUO already added
		// this client's own uploads.
		if (m_arrFileShareList == null)
			m_arrFileShareList = new ArrayList<String>();
		synchronized (m_arrFileShareList)
		{
			if (!m_arrFileShareList.contains(pSFUI.FileName))
				m_arrFileShareList.add(pSFUI.FileName);
		}

		if (Global.g_pFileShareDialog != null && !Global.g_MyTSockH.equals(pSFUI.TSockH))
			Global.g_pFileShareDialog.AddFile(pSFUI.FileName, false);
	}

	public void VoCmdHandler_SFUN(Packet pPacket)
	{
		PacketSFUN pSFUN = (PacketSFUN) pPacket;

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = GetErrorCodeToStirngID(pSFUN.ErrorCode);
		if (msg.arg2 == 0)
			msg.arg2 = R.string.err_msg_file_upload_0011;
		vosHandlerSendMessage(msg);

		VOALogger.error("VONetManager", "VoCmdHandler_SFUN", String.format("<<<< Recv SFUN (errorCode: %s)", pSFUN.ErrorCode));
	}

	/**
	 * This client's own upload was accepted. The file is added with true, unlike the false that
	 * SFUI uses for other clients' files, and the upload starts.
	 */
	public void VoCmdHandler_SFUO(Packet pPacket)
	{
		PacketSFUO pSFUO = (PacketSFUO) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SFUO", String.format("<<<< Recv SFUO (FileName: %s)", pSFUO.FileName));

		if (Global.g_pFileShareDialog != null)
			Global.g_pFileShareDialog.AddFile(pSFUO.FileName, true);

		if (Global.g_pSocketFSThread != null)
			Global.g_pSocketFSThread.StartFileUpload(pSFUO.FileName);
	}

	public void VoCmdHandler_SHGFPS(Packet pPacket)
	{
		PacketSHGFPS pSHGFPS = (PacketSHGFPS) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SHGFPS", String.format("<<<< Recv SHGFPS (FPS: %s)", pSHGFPS.FPS));

		// Only the global FPS changes here; capture is not reconfigured, unlike in the quality
		// handler below.
		Global.g_nFPS = Utility.parseInt(pSHGFPS.FPS);
	}

	public void VoCmdHandler_SHGVQTY(Packet pPacket)
	{
		PacketSHGVQTY pSHGVQTY = (PacketSHGVQTY) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SHGVQTY", String.format("<<<< Recv SHGVQTY (quality: %s)", pSHGVQTY.quality));

		VideoParameter.g_nVideoQuality = Utility.parseInt(pSHGVQTY.quality);
		if (Global.g_pCameraCapture != null)
			Global.g_pCameraCapture.setQuality(VideoParameter.g_nVideoQuality);
	}

	public void VoCmdHandler_SIA(Packet pPacket)
	{
		PacketSIA pSIA = (PacketSIA) pPacket;
		// A shared URL is used only when web sharing is supported and the URL contains none of the
		// blank-page, ad or comment host strings listed. The view update is debounced: any pending
		// change is removed and a new one posted 200 ms later, so a burst of URLs ends on the last
		// one.
		if (Global.g_bSupportWebShare && !pSIA.url.contains("about:blank") && !pSIA.url.contains("ad.daum.net") && !pSIA.url.contains("ad.naver.com") && !pSIA.url.contains("comment.news.naver.com") && !pSIA.url.contains("doubleclick.net"))
		{
			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "VoCmdHandler_SIA", String.format("<<<< Recv SIA (URL: %s)", pSIA.url));
			
			WebShareFragment.m_strURL = pSIA.url;
			if (Global.g_pWebShareView != null)
			{
				Global.g_pWebShareView.m_hURLChange.removeMessages(0);
				Global.g_pWebShareView.m_hURLChange.sendEmptyMessageDelayed(0, 200);
			}
		}
	}
	
	public void VoCmdHandler_SMCCALLING(Packet pPacket)
	{
		PacketSMCCALLING pSMCCALLING = (PacketSMCCALLING)pPacket;
		if (m_bShowDebugLog)
			VOALogger.error("VONetManager", "VoCmdHandler_SMCCALLING", String.format("<<<< Recv SMCCALLING (textSockH: %s)", pSMCCALLING.textSockH));

		if(Global.g_pPhoneCallDialog != null)
			Global.g_pPhoneCallDialog.SetCallState(1);
	}

	public void VoCmdHandler_SMCCONN(Packet pPacket)
	{
		PacketSMCCONN pSMCCONN = (PacketSMCCONN)pPacket;
		if (m_bShowDebugLog)
			VOALogger.error("VONetManager", "VoCmdHandler_SMCCONN", String.format("<<<< Recv SMCCONN (textSockH: %s)", pSMCCONN.textSockH));

		if(Global.g_pPhoneCallDialog != null)
			Global.g_pPhoneCallDialog.SetCallState(2);
	}

	public void VoCmdHandler_SMCDISCONN(Packet pk) {
		PacketSMCDISCONN pkt = (PacketSMCDISCONN)pk;
		if (m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SMCDISCONN", String.format("<<<< Recv SMCDISCONN (textSockH: %s)", pkt.textSockH));
		}

		if(Global.g_pPhoneCallDialog != null && Global.g_pPhoneCallDialog.IsOpen()) {
			Global.g_pPhoneCallDialog.SetCallState(0);
		}
	}

	public void VoCmdHandler_SMICMUTE(Packet pk) {
		PacketSMICMUTE pkt = (PacketSMICMUTE)pk;
		if(Utility.parseInt(pkt.CFGUserID) == Global.g_nMySocketH) {
			// A change is applied only for this client's own handle, and only when it differs from
			// the current mute state. An open settings dialog is updated to match.
			if(Global.g_bAudioInputMute != pkt.bMute) {
				if(m_bShowDebugLog)
					VOALogger.info("VONetManager", "VoCmdHandler_SMICMUTE", String.format("<<<< Recv SMICMUTE (Mute: %s)", pkt.Mute));

				Global.g_bAudioInputMute = pkt.bMute;
				if(Global.g_pSettingsDialog != null && Global.g_pSettingsDialog.IsOpen())
					Global.g_pSettingsDialog.SetMicMute(pkt.bMute);
			}
		}
	}

	public void VoCmdHandler_SMN(Packet pk) {
		PacketSMN pkt = (PacketSMN)pk;
		Global.g_bQuitSendCOA = false;

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = this.GetErrorCodeToStirngID(pkt.errorCode);
		if (msg.arg2 == 0) msg.arg2 = R.string.err_msg_failed_to_make_room;
		vosHandlerSendMessage(msg);
		VOALogger.error("VONetManager", "VoCmdHandler_SMN", String.format("<<<< Recv SMN (errorCode: %s)", pkt.errorCode));
	}

	public void VoCmdHandler_SMR(Packet pk) {
		PacketSMR pkt = (PacketSMR)pk;
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "VoCmdHandler_SMR", String.format("<<<< Recv SMR (roomID:%s, roomNumber:%s, roomTitle:%s)", pkt.roomID, pkt.roomNumber, pkt.roomTitle));
		}

		// Same steps as VoCmdHandler_SER, taking the room fields from the create reply and also
		// setting g_bIsRoomCreate.
		Global.g_pStartupParam.roomID = pkt.roomID;
		Global.g_pStartupParam.roomNumber = pkt.roomNumber;
		Global.g_pStartupParam.roomTitle = pkt.roomTitle;
		WBGlobal.g_RoomNO = Global.g_pStartupParam.roomNumber;
		Global.g_RoomNO = Global.g_pStartupParam.roomNumber;
		Global.g_StartTime = Calendar.getInstance();
		Global.g_bConfClose = false;
		
		if(StartupParam.m_bObserverMode) {
			Global.g_bVOInitialized = true;
			Global.SetMyRight("Observer");
			if(Global.g_pVOMain != null) {
				Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
			}
		}

		if(Global.g_pMediaNetManager != null) {
			if(m_bMediaConnected) {
				this.StartWhiteboard();
				this.StartAudio(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
				this.StartVideo(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
				this.StartFileShare();
			} else {
				this.ConnectMedia();
			}
		}
		
		Global.g_bIsRoomCreate = true;
		Global.g_bAppStarted = true;
	}

	public void VoCmdHandler_SMS(Packet pk) {
		PacketSMS pkt = (PacketSMS)pk;
		// Without a media player view, the state is stored in static fields of
		// MediaPlayerFragment. For MOVIE, START or RESUME clears the status text; for MUSIC it
		// shows Playing. m_nMediaType becomes 1 for MOVIE and 2 for MUSIC, and any other command3
		// changes nothing.
		if(Global.g_pMediaPlayerView == null) {
			if(pkt.command3.equalsIgnoreCase("MOVIE")) {
				if(pkt.command1.equalsIgnoreCase("START") || pkt.command1.equalsIgnoreCase("RESUME")) {
					MediaPlayerFragment.m_strPlayStatusText = null;
					MediaPlayerFragment.m_strCommand = pkt.command1;
				} else if(pkt.command1.equalsIgnoreCase("PAUSE")) {
					MediaPlayerFragment.m_strPlayStatusText = "\u25a3 Paused";
					MediaPlayerFragment.m_strCommand = pkt.command1;
				} else if(pkt.command1.equalsIgnoreCase("STOP")) {
					MediaPlayerFragment.m_strPlayStatusText = "\u25a3 Stopped";
					MediaPlayerFragment.m_strCommand = pkt.command1;
				}
				// 1: video
				MediaPlayerFragment.m_nMediaType = 1;
			} else if(pkt.command3.equalsIgnoreCase("MUSIC")) {
				if(pkt.command1.equalsIgnoreCase("START") || pkt.command1.equalsIgnoreCase("RESUME")) {
					MediaPlayerFragment.m_strPlayStatusText = "\u25b6 Playing";
					MediaPlayerFragment.m_strCommand = pkt.command1;
				} else if(pkt.command1.equalsIgnoreCase("PAUSE")) {
					MediaPlayerFragment.m_strPlayStatusText = "\u25a3 Paused";
					MediaPlayerFragment.m_strCommand = pkt.command1;
				} else if(pkt.command1.equalsIgnoreCase("STOP")) {
					MediaPlayerFragment.m_strPlayStatusText = "\u25a3 Stopped";
					MediaPlayerFragment.m_strCommand = pkt.command1;
				}
				// 2: music
				MediaPlayerFragment.m_nMediaType = 2;
			}
		} else {
			// When the view exists, all four command fields are passed to it unchanged.
			Global.g_pMediaPlayerView.SetStatus(pkt.textSockH, pkt.command1, pkt.command2, pkt.command3);
		}
	}

	public void VoCmdHandler_SNN(Packet pk) {
		PacketSNN pkt = (PacketSNN)pk;
		if(m_bShowDebugLog) {
			VOALogger.info("VONetManager", "VoCmdHandler_SNN", String.format("<<<< Recv SNN (errorCode: %s)", pkt.errorCode));
		}

		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = this.GetErrorCodeToStirngID(pkt.errorCode);    
		// Unlike the other error handlers, an unmapped code shows no notice at all.
		if (msg.arg2 > 0) vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SNS(Packet pk) {
		if(m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SNS", "<<<< Recv SNS");

		PacketSNS pkt = (PacketSNS)pk;
		Message msg = new Message();
		msg.what = HANDLER_MSG_TYPE_MESSAGE;
		msg.obj = pkt;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SOU(Packet pk) {
		if(m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SOU", "<<<< Recv SOU");

		PacketSOU pkt = (PacketSOU)pk;
		synchronized (m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pkt);
		}
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}

	public void VoCmdHandler_SOUC(Packet pk) {
		if(m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SOUC", "<<<< Recv SOUC");
		
		// Over-capacity notice that closes itself after 5 s. g_bQuitSendCOA follows lobby mode,
		// but this handler sets neither g_bWantClose nor g_bConfClose.
		Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;
		Message msg = new Message();
		msg.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = R.string.err_msg_over_user_count_0003;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SPC(Packet pk) {
		PacketSPC pkt = (PacketSPC)pk;
		if(m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SPC", String.format("<<<< Recv SPC (senderTSockH: %s, senderName: %s, rcverTSockH: %s, rcverName: %s)", pkt.senderTSockH, pkt.senderName, pkt.rcverTSockH, pkt.rcverName));
		}
		
		Message msg = new Message();
		msg.obj = pkt;
		msg.what = HANDLER_MSG_TYPE_REQUEST_LOBBYCHAT;
		vosHandlerSendMessage(msg);
	}
	
	public void VoCmdHandler_SPCR(Packet pk) {
		PacketSPCR pkt = (PacketSPCR)pk;
		if(m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SPCR", String.format("<<<< Recv SPCR (senderTSockH: %s, senderName: %s, rcverTSockH: %s, rcverName: %s, resultCode: %s)", pkt.senderTSockH, pkt.senderName, pkt.rcverTSockH, pkt.rcverName, pkt.resultCode));
		}
		
		if(Global.g_pLobbyChatRequestDialog != null) {
			Global.g_pLobbyChatRequestDialog.CloseDialog();
		}
		
		// On "OK", this client confirms with CPCR "MakeRoom", naming itself as sender and the
		// accepter as receiver, and then asks the main view to start the client with code 1;
		// g_pVOMain must exist. "Cancel" shows a toast, "Timeout" does nothing, and "Waiting" or
		// "SenderCancel" close the response dialog, but only when this client is the receiver.
		if(pkt.resultCode.equalsIgnoreCase("OK")) {
			this.Send_CPCR(Global.g_MyTSockH, Global.g_pStartupParam.userName, pkt.rcverTSockH, pkt.rcverName, "MakeRoom");
			Global.g_pVOMain.m_hStartClient.sendEmptyMessage(1);
		} else if(pkt.resultCode.equalsIgnoreCase("Cancel")) {
			if(m_MainActivity != null) {
				m_MainActivity.toastMsg(Utility.getString(R.string.MLMSG_111), Toast.LENGTH_LONG, false);
			}
		} else if(pkt.resultCode.equalsIgnoreCase("Timeout")) {
			// nothing to do on timeout
		} else if(pkt.resultCode.equalsIgnoreCase("Waiting") || pkt.resultCode.equalsIgnoreCase("SenderCancel")) {
			if(Global.g_MyTSockH.equals(pkt.rcverTSockH)) {
				if(Global.g_pLobbyChatResponseDialog != null) {
					Global.g_pLobbyChatResponseDialog.CloseDialog();
				}
			}
		}
	}
	
	public void VoCmdHandler_SRCR(Packet pk) {
		PacketSRCR pkt = (PacketSRCR)pk;
		if(m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SRCR", String.format("<<<< Recv SRCR (roomNum: %s, dispUserName: %s, dispUserSockH: %s)", pkt.roomNum, pkt.dispUserName, pkt.dispUserSockH));
		}
		
		Message msg = new Message();
		msg.obj = pkt;
		msg.what = HANDLER_MSG_TYPE_REQUEST_REMOTEACCESS;
		vosHandlerSendMessage(msg);
	}
	
	public void VoCmdHandler_SRE(Packet pk) {
		// Updates to the lobby room and user lists, from SRE, SRG, SRS, SUS, SUG and SUE, are
		// ignored while closing or when no lobby exists.
		if(!Global.g_bWantClose && Global.g_pVideoOfficeLobby != null)
			Global.g_pVideoOfficeLobby.SetMeetingInfoEnd(Global.g_pVideoOfficeLobby.IsOpen());
	}
	
	public void VoCmdHandler_SRET(Packet pk) {
		PacketSRET pkt = (PacketSRET)pk;
		if(m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SRET", String.format("<<<< Recv SRER (userName: %s, userTSockH: %s, RET: %s)", pkt.userName, pkt.userTSockH, pkt.retCode));
		}
		
		if(Global.g_pRemoteRequestAlertDlg != null) {
			Global.g_pRemoteRequestAlertDlg.dismiss();
			Global.g_pRemoteRequestAlertDlg = null;
		}
		
		// Any earlier request alert is dismissed first. Negative codes stop here. Code 1 shows the
		// MLMSG_409 notice, code 2 replies with CRET "0" and starts remote access, and code 3
		// shows the MLMSG_410 notice; other values do nothing. The name used is the globally
		// stored last requested user, not the name in the packet.
		int retCode = Utility.parseInt(pkt.retCode);
		if(retCode < 0)
			return;
		
		switch(retCode) {
		case 1:
			{
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = R.string.MLMSG_INFORMATION;
				msg.arg2 = 0;
				msg.obj = String.format(Utility.getString(R.string.MLMSG_409), Global.g_strLastReqUserName);
				if (m_MainActivity == null) return ;
				m_MainActivity.m_hShowNoticeStringMsg.sendMessage(msg);
			}
			break;
			
		case 2:
			{
				Send_CRET(Global.g_strLastReqTextSockH, Global.g_strLastReqUserName, "0");
				Message msg = new Message();
				msg.obj = Global.g_strLastReqUserName;
				msg.what = HANDLER_MSG_TYPE_START_REMOTEACCESS;
				vosHandlerSendMessage(msg);
			}
			break;
			
		case 3:
			{
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = R.string.MLMSG_INFORMATION;
				msg.arg2 = 0;
				msg.obj = String.format(Utility.getString(R.string.MLMSG_410), Global.g_strLastReqUserName);
				if (m_MainActivity == null) return ;
				m_MainActivity.m_hShowNoticeStringMsg.sendMessage(msg);
			}
			break;
		}
	}
	
	public void VoCmdHandler_SRFS(Packet pk) {
		if(m_bShowDebugLog) {
			VOALogger.info("VONetManager", "VoCmdHandler_SRFS", "<<<< Recv SRFS");
		}
		
		Message msg = new Message();
		msg.what = HANDLER_MSG_TYPE_REL_FULLSCREEN;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SRG(Packet pk) {
		PacketSRG pkt = (PacketSRG)pk;
		if(!Global.g_bWantClose && Global.g_pVideoOfficeLobby != null)
			Global.g_pVideoOfficeLobby.SetMeetingInfo(pkt.roomNumber, pkt.roomTitle, pkt.curPerson, pkt.maxPerson, pkt.roomCap, pkt.compIndex, pkt.password);
	}

	public void VoCmdHandler_SRR(Packet pk) {
		if(m_bShowDebugLog) {
			VOALogger.info("VONetManager", "VoCmdHandler_SRR", "<<<< Recv SRR");
		}
		PacketSRR pkt = (PacketSRR)pk;
		Message msg = new Message();
		msg.what = HANDLER_MSG_TYPE_AUTHORITY_REQUEST;
		msg.obj = pkt;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SRS(Packet pk) {
		if(!Global.g_bWantClose && Global.g_pVideoOfficeLobby != null)
			Global.g_pVideoOfficeLobby.SetMeetingInfoStart();
	}

	public void VoCmdHandler_SSCN(Packet pk) {
		if(m_bShowDebugLog) {
			VOALogger.info("VONetManager", "VoCmdHandler_SSCN", "<<<< Recv SSCN");
		}

		PacketSSCN pkt = (PacketSSCN)pk;
		// Only the requester that was refused, matched by socket handle, gets the decline toast.
		boolean bAuthorityDecline = (Utility.parseInt(pkt.textSockH) == Global.g_nMySocketH) ? true : false;
		if(bAuthorityDecline && m_MainActivity != null) {
			m_MainActivity.toastMsg(Utility.getString(R.string.msg_authority_decline), Toast.LENGTH_LONG, true);
		}
	}

	public void VoCmdHandler_SSCO(Packet pk) {
		PacketSSCO pkt = (PacketSSCO)pk;
		synchronized (m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pkt);
		}
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}
	
	public void VoCmdHandler_SSCS(Packet pk) {
		PacketSSCS pkt = (PacketSSCS)pk;
		synchronized (m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pkt);
		}
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}

	public void VoCmdHandler_SSFL(Packet pk) {
		PacketSSFL pkt = (PacketSSFL)pk;
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "VoCmdHandler_SFUI", String.format("<<<< Recv SSFL (Files: %s)", pkt.Files));
		}

		// Ignored unless the file-share dialog exists and the list is non-empty. Names arrive
		// comma-separated and base64-encoded. The stored list is replaced, not merged, and each
		// decoded name is also added to the dialog, so two names produce two entries in each.
		if (Global.g_pFileShareDialog != null && pkt.Files != null && !pkt.Files.isEmpty()) {
			String[] arrFiles = pkt.Files.split(",");
			if (arrFiles.length > 0) {
				if (m_arrFileShareList == null)
					m_arrFileShareList = new ArrayList<String>();

				synchronized (m_arrFileShareList) {
					m_arrFileShareList.clear();
					for(int i = 0; i < arrFiles.length; i++) {
						String strFileName = Utility.base64Decoding(arrFiles[i]);
						m_arrFileShareList.add(strFileName);
						Global.g_pFileShareDialog.AddFile(strFileName, false);
					}
				}
			}
		}
	}

	public void VoCmdHandler_SSIP_ERROR(Packet pk) {
		PacketSSIP_ERROR pkt = (PacketSSIP_ERROR)pk;
		if(m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SSIP_ERROR", String.format("<<<< Recv SSIP_ERROR (errorCode: %s)", pkt.errorCode));
		}
		
		Message msg = new Message();
		// Codes 1 and 2 show fixed texts, and code 3 shows nothing. Any other code shows "SIP
		// Error-" followed by the raw code, under the system alarm title.
		int errorCode = Utility.parseInt(pkt.errorCode);
		String grade = null;
		switch(errorCode) {
			case 1:
				msg.what = HANDLER_MSG_ALERT_NOTICE;
				msg.arg1 = R.string.err_msg_alarm;
				msg.arg2 = R.string.MLMSG_743;
				break;
			case 2:
				msg.what = HANDLER_MSG_ALERT_NOTICE;
				msg.arg1 = R.string.err_msg_alarm;
				msg.arg2 = R.string.MLMSG_744;
				break;
			case 3:
				return;
			default:
				grade = String.format("SIP Error-%s", pkt.errorCode);
				msg.what = HANDLER_MSG_ALERT_NOTICE_STRING;
				msg.arg1 = R.string.err_msg_system_alarm;
				msg.obj = grade;
				break;
		}

		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SSIP_STATE_RES(Packet pk) {
		PacketSSIP_STATE_RES pkt = (PacketSSIP_STATE_RES)pk;
		if(m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SSIP_STATE_RES", String.format("<<<< Recv SSIP_STATE_RES (textSockH: %s, sipState: %s, errorCode: %s)", pkt.textSockH, pkt.sipState, pkt.errorCode));
		}

		int errorCode = Utility.parseInt(pkt.errorCode);
		// A code of zero or below shows nothing. Codes 1 to 5 choose fixed messages, and higher
		// codes show the unknown-error text.
		if(errorCode > 0) {
			Message msg = new Message();
			msg.what = HANDLER_MSG_ALERT_NOTICE;
			msg.arg1 = R.string.err_msg_alarm;
			switch(errorCode) {
			case 1:
				msg.arg2 = R.string.MLMSG_747;
				break;
			case 2:
				msg.arg2 = R.string.MLMSG_748;
				break;
			case 3:
				msg.arg2 = R.string.MLMSG_749;
				break;
			case 4:
				msg.arg2 = R.string.MLMSG_750;
				break;
			case 5:
				msg.arg2 = R.string.MLMSG_751;
				break;
			default:
				msg.arg2 = R.string.err_msg_unknown_error_0010;
				break;
			}

			vosHandlerSendMessage(msg);
		}
	}

    ////////////////////////////////////////////////////////////////////////////
    // 시스템 알림 메시지 명령
    public void VoCmdHandler_SSM(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SSM", "<<<< Recv SSM");
        }

        PacketSSM packetSSM = ((PacketSSM)packet);

        try {
            // The text is turned into bytes with the platform default charset and decoded again as
            // UTF-8. When the default charset is UTF-8, the text comes out unchanged.
            String strMsg   = new String(packetSSM.noticeMsg.getBytes(), StandardCharsets.UTF_8);
            Message msg     = new Message();
            msg.what        = HANDLER_MSG_ALERT_NOTICE_STRING;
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
        // A null or empty title gets the default alarm title, and a null message drops the notice.
        // The notice is shown through runOnUiThread, so the dialog is built on the UI thread
        // whatever thread calls this handler.
        if (packetSSM2.Title == null || (packetSSM2.Title != null && packetSSM2.Title.isEmpty())) {
            packetSSM2.Title = Utility.getString(R.string.alarm);
        }

        if (m_MainActivity != null && packetSSM2.Msg != null) {
            m_MainActivity.runOnUiThread(() -> showSsmNotice(packetSSM2));
        }
    }

    // 스피커 음소거 명령
    public void VoCmdHandler_SSPKMUTE(Packet packet) {

        final PacketSSPKMUTE packetSSPKMUTE = ((PacketSSPKMUTE)packet);

        int nMySocketH = Utility.parseInt(packetSSPKMUTE.CFGUserID);
        // Only this client's own output mute is stored, and only when it changed. No UI is updated
        // here, unlike in SMICMUTE.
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

        PacketSSR packetReport = ((PacketSSR)packet);

        // Integer.parseInt throws on a handle that is not a number. The new reporter is marked
        // before the previous one is cleared. The stored handle moves only when the new channel
        // exists, so an unknown user leaves the old reporter marked.
        int nNewReportSockH = Integer.parseInt(packetReport.UserTSockH);

        ChannelInfo chInfo = Global.g_pVideoMain.GetChannel(nNewReportSockH);
        if (chInfo != null) {
            chInfo.SetReporter(true);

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

        // The packet goes to m_hVOSMsgHandler, where the chat case shows it.
        Message msg = new Message();
        msg.what = HANDLER_MSG_TYPE_CHAT;
        msg.obj = packetSTU;

        vosHandlerSendMessage(msg);
    }

    // 사용자 정보 명령 (Queue에 넣고 handler 호출)
    public void VoCmdHandler_SUA(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SUA", "<<<< Recv SUA");
        }

        // SUA, SAU, SOU, SSCO and SSCS packets are queued instead of handled here, so channel
        // changes happen in order inside m_hVOSUserInfoMsgHandler. One wake-up can handle several
        // queued packets.
        PacketSUA packetSUA = ((PacketSUA)packet);

        synchronized (m_UserInfoCmdQueue) {
            m_UserInfoCmdQueue.add(packetSUA);
        }
        m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
    }

    //마이크Volume명령
    public void VoCmdHandler_SUCCMIC(Packet packet) {

        PacketSUCCMIC packetSUCCMIC = ((PacketSUCCMIC)packet);

        int nMySocketH = Utility.parseInt(packetSUCCMIC.CFGUserID);
        if (nMySocketH == Global.g_nMySocketH) {
            // The volume goes straight to the native encoder, and an open settings dialog shows
            // the new value.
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
            // Only user types 0, 2, 3 and 5 are listed in the lobby. Integer.parseInt throws on a
            // type code that is not a number.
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

        // The view change waits in the queue so that m_hVOSChangeViewMsgHandler can hold it back
        // while the camera or the whiteboard is busy.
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
        // Only the word "Mute", in any case, means everyone is muted; null or any other value
        // unmutes. Nothing happens when the state is unchanged, so a repeated packet adds no chat
        // line.
        bAllChatMute = (packetSWM.Mute != null && packetSWM.Mute.equalsIgnoreCase("Mute"));
        if (Global.g_bAudioInputMuteAll != bAllChatMute) {
            Global.g_bAudioInputMuteAll = bAllChatMute;
            // The chat list and the badge are views: they are changed on the UI thread, as STU does.
            m_hVOSMsgHandler.post(() -> {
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
            });
        }
    }

    // 와이드 스크린 모드 설정
    public void VoCmdHandler_SWS(Packet packet) {

        if (m_bShowDebugLog) {
            VOALogger.info("VONetManager", "VoCmdHandler_SWS", "<<<< Recv SWS");
        }

        final PacketSWS packetSWS = (PacketSWS) packet;

        // When full screen is on, a release is posted to m_hVOSMsgHandler before the view change
        // is queued for the other handler.
        if (Global.g_bVideoFullScreenMode == true) {
            Message msg = new Message();
            msg.what = HANDLER_MSG_TYPE_REL_FULLSCREEN;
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

        // Lets the ping loop check and ping the video socket.
        m_bVSOK = true;
    }

    //화이트보드 시작 가능 명령
    public void VoCmdHandler_WSOK(Packet packet) {

        VOALogger.info("VONetManager", "VoCmdHandler_WSOK", "<<<< Recv WSOK");

        m_bWSOK = true;

        // 화이트보드 문서 정보 요청
        if (Global.g_pSocketWBThread != null) {

            // Marks document info as downloading before asking the whiteboard socket for it.
            // Without a whiteboard thread, only m_bWSOK is set.
            Global.g_bTotalDocInfoDownloading = true;

            Global.g_pSocketWBThread.Send_MDRADPI();
        }
    }

    @SuppressLint("DefaultLocale")
    public String getFileSahreSameFileRename(String strOrgName) {

        // The name is returned unchanged when the list is missing or does not contain it.
        // Otherwise (1), (2) and so on are added before the extension until the name is free: with
        // "report.pdf" and "report(1).pdf" listed, the result is "report(2).pdf". A leading dot
        // starts the extension, so ".cfg" becomes "(1).cfg".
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
        /**
         * Carries theIsStartMeeting from ConnectVOS. When it is true, media is connected inside
         * this task right after the command socket.
         */
        private boolean m_bMediaConnect = false;

        VOSConnectTask(boolean bMediaConnect) {
            m_bMediaConnect = bMediaConnect;
        }

        @Override
        protected void  onPreExecute() {
            super.onPreExecute();

            // Marks a connect in progress, and onPostExecute clears it. While it is set,
            // ConnectVOS refuses to start another task.
            m_bOnVOSConnectTask = true;

            if (m_bShowDebugLog) {
                VOALogger.info("VOSConnectTask", "onPreExecute", "Connect start...");
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Reset at the start of every attempt, so a failed attempt also stops MediaConnectTask
            // from connecting media.
            m_bVOSConnected = false;

            int nErrMsgId = R.string.err_msg_server_message;

            try {
                if (m_bShowDebugLog) {
                    VOALogger.info("VONetManager", "ConnectVOS", "ConnectVOS");
                }

                // 접속 대기 다이얼로그 표시
                Global.g_pProgressManager.showWaitDialog(R.string.msg_server_connect_wait, 15000, false);

                // A non-blocking channel lets the polling loop below set its own limit on the
                // connect time.
                m_CmdSocket = SocketChannel.open();
                if (m_CmdSocket == null) {
                    // An error ID of 0 means no failure notice is shown for this case.
                    nErrMsgId = 0;
                }
                else {
                    m_CmdSocket.configureBlocking(false);
                    // non-blocking connect
                    m_CmdSocket.connect(Global.g_pStartupParam.mwAddress);

                    boolean bFinishConnectFailed = false;
                    // Up to 50 finishConnect polls, 100 ms apart, give roughly 5 s. An exception
                    // from finishConnect ends the wait as a failure with the generic server
                    // message, while running out of polls gives the timeout message.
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
                        // Once connected, the command thread takes over the channel.
                        m_CmdSocketThread = new CmdSocketThread(m_MainActivity, m_CmdSocket);
                        m_CmdSocketThread.Start();

                        // 여기서 한번 미디어 접속 ( 앞에 접속 완료가 되면 Media 접속을 해야함)
                        if (Global.g_pMediaNetManager != null && m_bMediaConnect == true) {
                            // Media is connected here only for a start-meeting connect. Otherwise
                            // SER or SMR later calls ConnectMedia.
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
                // CCA identifies this user to the server. The names go out base64-encoded, and the
                // subnet mask and both volumes are fixed values. A 10 s timeout is started before
                // the packet is queued, and SCO or SCN cancels it.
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

                // 10초 wait time out
                m_hConnectTimeoutHandler.sendEmptyMessageDelayed(0, 10000);

                // 버터에 송신할 명령 put
                m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
                packetCCA.makePacket(null, m_MsgBuffer);
                m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);

                // 마지막 송신명령 보관
                m_strLastCmd = packetCCA.commandID;

                if (m_bShowDebugLog) {
                    VOALogger.info("VONetManager", "VOSConnectTask", "Send CCA >>>");
                }

                packetCCA.userName = null;
                packetCCA.userPos = null;
            }
            else {

                // 접속 실패
                if (nErrMsgId > 0) {
                    ShowConnectFail(nErrMsgId);
                }
            }
            // The result is always 0. Success or failure shows only through the flags and the
            // notices.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Clearing the flag lets ConnectVOS start another attempt.
            m_bOnVOSConnectTask = false;
            if (m_bShowDebugLog) {
                VOALogger.info("VOSConnectTask", "onPreExecute", "Connect end.");
            }
        }

        /**
         * Posts what 2, with the title in arg1 and the message in arg2, to the activity's
         * notice-and-finish handler. Nothing is shown when there is no activity. g_bQuitSendCOA is
         * cleared first.
         */
        protected void ShowConnectFail(int nErrMsgId) {
            Global.g_bQuitSendCOA = false;

            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = R.string.err_msg_alarm;
            msg.arg2 = nErrMsgId;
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

            // Keeps ConnectMedia from starting a second media task while this one runs.
            m_bOnMediaConnectTask = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Reset first, so a failure or a missing command connection leaves media marked as
            // disconnected, and the next SER or SMR tries again.
            m_bMediaConnected = false;

            try
            {
                // Media is attempted only over an established command connection.
                if (m_bVOSConnected == true)
                {
                    if (Global.g_pMediaNetManager != null && m_bMediaConnected == false)
                    {
                        m_bMediaConnected = Global.g_pMediaNetManager.Connect();
                    }

                    // Same start sequence as SER uses when media is already connected: whiteboard,
                    // audio, video, then file share.
                    if (m_bMediaConnected == true)
                    {
                        // Start Media (Video, Whteboard, Audio)
                        StartWhiteboard();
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
