package com.selvevo.VideoOffice.Network;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Dialog.LobbyChatResponseDialog;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class VONetManager {

    public VideoOfficeActivity m_MainActivity = null;

    public static final int HANDLER_MSG_ALERT_NOTICE = 1;
    public static final int HANDLER_MSG_ALERT_NOTICE_EXIT = 2;
    public static final int HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE = 3;
    public static final int HANDLER_MSG_ALERT_NOTICE_STRING = 4;
    public static final int HANDLER_MSG_ALERT_SELECT = 5;
    public static final int HANDLER_MSG_ALERT_SELECT_EXIT = 6;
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

    /**
     * Milliseconds: 1000 * 10 = 10000.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT = 1000 * 10; // 10seconds

    private SocketChannel m_CmdSocket = null;
    private CmdSocketThread m_CmdSocketThread = null;
    private StringBuffer m_MsgBuffer = new StringBuffer(100);
    /**
     * The ring buffer comes from the shared PacketManager instance, so it is the same buffer other
     * users of that instance see.
     */
    private CmdSocketRingBuffer m_CmdSocketBuffer = PacketManager.getInstance().getCmdSocketBuffer();
	private Queue<Object> m_ChangeViewCmdQueue = new LinkedList();
	private Queue<Object> m_UserInfoCmdQueue = new LinkedList();
    private ArrayList<String> m_arrFileShareList = null;

    public String m_strLastCmd = "CCA";
    public int m_nLastRandomNum = 0;
    public int m_nLastDelayTime = 0;
    public int m_nReporterTSockH = 0;

    public boolean m_bASOK = false;
    public boolean m_bVSOK = false;
    public boolean m_bWSOK = false;
    public boolean m_bFSOK = false;

    private boolean m_bOnVOSConnectTask = false;
    private boolean m_bVOSConnected = false;
    private boolean m_bOnMediaConnectTask = false;
    private boolean m_bMediaConnected = false;
    private boolean m_bVOSMsgHandlerPrcs = false;

    /**
     * Evaluated once, when the class is loaded; later changes to either source flag do not update
     * it.
     */
    public static boolean m_bShowDebugLog = Global.g_bShowFPS || StartupParam.m_bDebugMode;

    public Handler m_hVOSMsgHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            try {

                // Set for the duration of one message and cleared in finally, so it is false again
                // even when a case throws.
                m_bVOSMsgHandlerPrcs = true;

                switch (msg.what) {
                    case HANDLER_MSG_ALERT_NOTICE : { // 일반 알림
                        if (m_MainActivity != null) {
                            // For the alert types, arg1 is passed through and arg2 is a string
                            // resource id resolved to text.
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
                    case HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE : { // 에러 -> 5초 후 강제 종료
                        if (m_MainActivity != null) {
                            // The notice hides itself after 5000 ms.
                            m_MainActivity.showNoticeAutoHide(msg.arg1, Utility.getString(msg.arg2), true, 5000);
                        }
                        break;
                    }
                    case HANDLER_MSG_ALERT_NOTICE_STRING : {
                        if (m_MainActivity != null) {
                            // This variant takes its text directly from obj instead of a resource
                            // id.
                            m_MainActivity.showNotice(msg.arg1, (String)msg.obj, false);
                        }
                        break;
                    }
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
                    case HANDLER_MSG_TYPE_CHAT : { // 채팅 메시지

                        PacketSTU packetSTU = (PacketSTU)msg.obj;

                        if (packetSTU.userName != null) {
                            PacketSTU packet = packetSTU;

                            if (packet != null && Global.g_pVideoMain != null) {
                                ChannelInfo selectedChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(packet.textSockH));
                                if (Global.g_pChatDialog != null && Global.g_MyTSockH != null && selectedChannelInfo != null) {
                                    // The colour is built as opaque ARGB from the packet's hex
                                    // digits, e.g. textColor "00FF00" gives "#FF00FF00". If the
                                    // result is not a valid colour string, Color.parseColor throws
                                    // and the outer catch drops the whole message.
                                    String colorString = "#FF";
                                    colorString += packet.textColor;

                                    String strUserName = null;
                                    // The user's own messages come back through this path too;
                                    // they are shown as sent, without the entity decoding applied
                                    // to other users' text.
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
                                        // Bold and italic are off only for the string "0" (any
                                        // case); any other value, including an empty one, turns
                                        // the style on.
                                        Global.g_pChatDialog.SetRecvChatMessage(strMsg, strUserName, selectedChannelInfo.GetRight(), Color.parseColor(colorString), !packet.textBold.equalsIgnoreCase("0"), !packet.textItalic.equalsIgnoreCase("0"), 0);

                                        // toast message
                                        if(Global.g_pChatDialog.IsOpen() == false) {
                                            // The toast decodes the raw message again, with "<br>"
                                            // turned into a space rather than a line break, so the
                                            // popup stays on one line.
                                            strMsg = packet.msg.replace("<br>", " ");
                                            strMsg = strMsg.replace("&lt;", "<");
                                            strMsg = strMsg.replace("&gt;", ">");
                                            strMsg = strMsg.replace("&amp;", "&");
                                            if(m_MainActivity != null) {
                                                m_MainActivity.toastMsg(String.format("%s: %s", packet.userName, strMsg), 4, false);
                                            }
                                            // Unread count and toast apply only while the chat
                                            // dialog is closed; an open dialog already shows the
                                            // message.
                                            Global.g_pChatDialog.IncreaseUnreadMsgAndShowBadge();
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    }
                    case HANDLER_MSG_TYPE_MESSAGE : { // 개별메세지

                        PacketSNS packet = (PacketSNS)msg.obj;

                        if (packet != null) {
                            if (Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {

                                ChannelInfo CIChannelInfo = null;
                                // In the lobby the channel is looked up by the raw handle string;
                                // in the main view the handle is parsed to an int first.
                                CIChannelInfo = Global.g_pVideoOfficeLobby.GetChannel(packet.fromUserTSockH);
                                if (CIChannelInfo != null) {
                                    Global.g_pChatDialog.SetRecvMessage(packet.privateMsg, CIChannelInfo.m_strName, "General", Color.BLACK, false, false, 0);
                                    if (Global.g_pChatDialog.IsOpen() == false) {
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
                    case HANDLER_MSG_TYPE_SET_FULLSCREEN : { // 전체 화면

                        // The desktop-share sidebar is hidden before switching to full screen.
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

                        final PacketSRR packetSRR = (PacketSRR)msg.obj;

                        ChannelInfo selectedChannelInfo = null;
                        if (Global.g_pVideoMain != null) {
                            selectedChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(packetSRR.textSockH));
                        }

                        // A non-null builder on the channel marks a pending dialog, so a second
                        // request for the same channel is ignored until a button clears it. Only
                        // the two button handlers reset it.
                        if (selectedChannelInfo != null && selectedChannelInfo.m_AlertDialogBuilder == null) {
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

                                            // The reply is sent before the channel lookup, so it
                                            // still goes out when the channel no longer exists.
                                            Send_CSCO(m_TextSockH, m_UserName);

                                            if (Global.g_pVideoMain != null) {
                                                ChannelInfo CIChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(m_TextSockH));
                                                if (CIChannelInfo != null) {
                                                    CIChannelInfo.m_AlertDialogBuilder = null;
                                                }
                                            }
                                        }
                                    });
                            selectedChannelInfo.m_AlertDialogBuilder.setNegativeButton(Utility.getString(R.string.select_no),
                                    new DialogClickListener(packetSRR.textSockH, packetSRR.userName) {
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
                                    });

                            if (selectedChannelInfo.m_AlertDialogBuilder != null) {
                                AlertDialog alert = selectedChannelInfo.m_AlertDialogBuilder.create();
                                alert.show();
                            }
                        }

                        break;
                    }
                    case HANDLER_MSG_TYPE_DESKTOP_SHARING : {

                        PacketSDSS packetSDSS = (PacketSDSS)msg.obj;

                        // Desktop sharing messages are ignored unless a desktop-share address was
                        // supplied at startup. Mode values other than START or STOP, in any case,
                        // do nothing.
                        if (Global.g_pStartupParam.dsAddress != null) {

                            if (packetSDSS.mode.equalsIgnoreCase("START")) {
                                // The sidebar is created lazily, with the sender as its user, and
                                // reused by later START and remote-access messages.
                                if (Global.g_pDesktopShareSidebar == null) {
                                    Global.g_pDesktopShareSidebar = new DesktopShareSidebar(Global.g_pVOMain, packetSDSS.userName);
                                }
                                Global.g_pDesktopShareSidebar.StartDesktopShare(false);
                            } else if (packetSDSS.mode.equalsIgnoreCase("STOP")) {
                                if (Global.g_pDesktopShareSidebar != null) {
                                    Global.g_pDesktopShareSidebar.StopDesktopShare();
                                }
                                // The reference is dropped after stopping, so the next START
                                // builds a new sidebar for the new sender.
                                Global.g_pDesktopShareSidebar = null;
                            }
                        }
                        break;
                    }
                    case HANDLER_MSG_TYPE_START_REMOTEACCESS : {

                        String userName = (String)msg.obj;

                        // The user info dialog is closed before remote access starts.
                        if (Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen()) {
                            Global.g_pUserInfoDialog.CloseDialog();
                        }

                        if (Global.g_pDesktopShareSidebar == null) {
                            Global.g_pDesktopShareSidebar = new DesktopShareSidebar(Global.g_pVOMain, userName);
                        }
                        Global.g_pDesktopShareSidebar.StartDesktopShare(true);
                        break;
                    }
                    case HANDLER_MSG_TYPE_REQUEST_REMOTEACCESS : { // 클라이언트 원격 접속 요청 팝업창
                        final PacketSRCR SRCR=(PacketSRCR)msg.obj;
                        if(StartupParam.m_bUseMyDesktopSharing && Global.g_pMyDesktopSharing != null) {
                            ChannelInfo selectedChannelInfo = null;
                            if (Global.g_pVideoMain != null) {
                                selectedChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(SRCR.dispUserSockH));
                            }

                            // Uses the same per-channel builder guard as the permission request,
                            // so one channel holds at most one pending confirmation of either
                            // kind.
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

                                                // Acceptance replies with "2" and refusal with "3".
                                                // The reply is sent and the guard cleared before
                                                // desktop sharing is prepared for the requesting
                                                // handle.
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
                            // When own-desktop sharing is off or unavailable, the request is
                            // refused at once with the same "3" reply and no dialog.
                            Send_CRET(SRCR.dispUserSockH, SRCR.dispUserName, "3");
                        }
                        break;
                    }
                    case HANDLER_MSG_TYPE_REQUEST_LOBBYCHAT : {

                        PacketSPC packetSPC = (PacketSPC)msg.obj;

                        // A lobby chat request is answered only before the main session is
                        // initialized; afterwards it is answered with "Cancel". While a response
                        // dialog already exists, further requests get "Waiting" and open no second
                        // dialog.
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
                // Every message, handled or not, has its payload released here. Types without a
                // case still reach this point and are consumed.
                if (msg.obj != null)
                    msg.obj = null;
                m_bVOSMsgHandlerPrcs = false;
            }

            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // never called.
            return true;
        }
    });

    /**
     * Holds the handle and user name for a dialog button. The base onClick does nothing, so each
     * use overrides it.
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
}
