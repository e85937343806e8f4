package com.selvevo.VideoOffice.Network;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class VONetManager {

    /**
     * Computed once when the class loads, so later changes to g_bShowFPS or m_bDebugMode do not
     * switch logging on or off.
     */
    public static boolean m_bShowDebugLog = Global.g_bShowFPS || StartupParam.m_bDebugMode;

    public VideoOfficeActivity m_MainActivity = null;

    public String m_strLastCmd = "CCA";
    public int m_nLastRandomNum = 0;
    public int m_nLastDelayTime = 0;
    public int m_nReporterTSockH = 0;

    private SocketChannel

        m_CmdSocket = null  // 메인 Media서버와의 커맨트 소켓 채널

    ;

    private CmdSocketThread m_CmdSocketThread = null;

    private StringBuffer m_MsgBuffer = new StringBuffer( 100 );
    private CmdSocketRingBuffer m_CmdSocketBuffer = PacketManager.getInstance().getCmdSocketBuffer();

    private Queue<Object>

        m_ChangeViewCmdQueue = new LinkedList<Object>()  // 채널변경을 위한 변경대기 큐
        ,m_UserInfoCmdQueue = new LinkedList<Object>()   // CUI 커맨드대기 큐
    ;

    private ArrayList<String>

        m_arrFileShareList = null // 파일공유리스트
    ;

    public boolean

        m_bASOK = false            // Audio Recv Socket Flag
        ,m_bVSOK = false           // Video Recv Socket Flag
        ,m_bWSOK = false           // WhiteBoard Socket Flag

    ;

    private boolean

        m_bOnVOSConnectTask = false      // Assynch. Task('CONNECT TO MAIN') Flag
        ,m_bOnMediaConnectTask = false   // Assynch. Task('CONNECT TO MEDIA') Flag

        ,m_bMediaConnected = false       // MAIN Media서버 Connected Flag
    ;

    private boolean m_bVOSMsgHandlerPrcs = false; // m_hVOSMsgHandler에서 메세지 처리 flag

    // 메세지 전송이 필요한데 m_hVOSMsgHandler가 메세지 처리 중이면 기다림
    private void vosHandlerSendMessage( Message message ) {
        // Waits in 10 ms steps while m_bVOSMsgHandlerPrcs is set, for at most 200 tries (about 2
        // seconds). The message is always sent, either as soon as the flag clears or after the
        // wait runs out.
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

        // The wait ran out with the flag still set. The message is sent anyway so it is never
        // dropped, even though the handler may still be busy.
        if ( suc != true )
            m_hVOSMsgHandler.sendMessage( message );
    }

    public void showSsmNotice(PacketSSM2 ssm) {
        m_MainActivity.showNotice(ssm.Title, ssm.Msg, false);
    }

    public Handler m_hStopDesktopSharing = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg)
        {
            if(Global.g_pDesktopShareSidebar != null) {
                Global.g_pDesktopShareSidebar.StopDesktopShare();
            }
            // The global is cleared even when it was already null, so the handler can run more
            // than once.
            Global.g_pDesktopShareSidebar = null;
            return true;
        }
    });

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

            // Returns false after showing the timeout notice, so the message counts as not handled
            // by this callback.
            return( false );
        }
    }
    );

    /**
     * Constructor
     */
    public VONetManager( Context theView )
    {
        m_MainActivity = (VideoOfficeActivity)theView;
    }

    public void Close()
    {
        if ( m_bShowDebugLog )
        {
            VOALogger.info( "VONetManager", "Close", "Close() called" );
        }

        // The periodic handlers are stopped before the queues and sockets are torn down, so a
        // pending tick does not run against a closed connection.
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

        // The socket thread is stopped before its channel is closed.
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

    public void CloseMeetingOnly()
    {
        Global.g_bVOInitialized = false;

        if ( Global.g_pMediaNetManager != null )
        {
            Global.g_pMediaNetManager.Close();
            // In lobby mode the media manager is closed but kept, so a later Connect() reuses it.
            // Otherwise it is dropped and Connect() creates a new one.
            if ( !StartupParam.m_bUseLobbyMode )
            {
                Global.g_pMediaNetManager = null;
            }
        }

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
            // Once a close is requested, no ping is sent and no further tick is scheduled.
            if ( Global.g_bWantClose == true )
            {
                return( true );
            }

            PacketPING packetPING = new PacketPING();

            // The end index is the buffer's capacity, which is never less than its length.
            // StringBuffer clamps it, so this always empties the shared buffer before the next
            // packet is written into it.
            m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
            packetPING.makePacket( null, m_MsgBuffer );
            m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );

            // The CALIVE2 keep-alive and the command socket timeout check only run when product
            // version is 4 or higher. Lower versions get only the PING above.
            if ( Global.g_nProductVersion >= 4 )
            {
                Send_CALIVE2(); //CALIVE2 Send

                // Is'nt receive packet from socket
                if ( m_CmdSocketThread != null && m_CmdSocketThread.IsSocketTimeout() )
                {
                    // Setting g_bWantClose here also stops every later tick at the check above, so
                    // the crash/restart dialog is only requested once from this handler.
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
                // The video timeout is only checked in view mode 1, outside channel 1, and not
                // when this user is index 0 of a one-video layout. In every other case the socket
                // just gets a ping.
                if( Global.g_nViewMode == 1 &&
                        ! ( Global.g_nMaxVideoCount == 1 && Global.g_nMyVideoIndex == 0 ) &&
                        Global.g_nCurrChannelNum != 1 ) {
                    //If video socket is not connected, disconnect event will not occur!
                    if ( Global.g_pSocketVideoThread.IsSocketTimeout() ) {
                        VOALogger.error( "VONetManager", "m_hSendPingHandler", "Video Socket receive failed. Reconnect..." );

                        Global.g_pMediaNetManager.VideoSocketReconnect( true, 0L, false );
                        bVideoTimeout = true;
                    }
                }

                // When a timeout has just started a reconnect, no ping is sent on that socket in
                // this tick.
                if( ! bVideoTimeout )
                    Global.g_pSocketVideoThread.SendPing();
            }

            if ( m_bASOK && Global.g_pSocketAudioThread != null )
            {
                boolean bAudioTimeout = false;
                // Audio timeouts are only checked when the channel number is above 1.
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

            if( Global.g_pSocketDSThread != null ){
                Global.g_pSocketDSThread.SendPing();
            }
            // Each tick schedules the next one about 5 seconds later. The early returns above skip
            // this, which ends the ping loop until message 0 is sent again. Close() removes a
            // pending tick.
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
        // A media manager is created only when none exists, which keeps the one left in place by
        // CloseMeetingOnly in lobby mode.
        if ( Global.g_pMediaNetManager == null )
        {
            Global.g_pMediaNetManager = new MediaNetManager();
        }

        return( ConnectVOS( theIsStartMeeting ) );
    }

    boolean ConnectMedia()
    {
        // When the media connect flag is already set, no new task is started and false is
        // returned. The same holds for ConnectVOS below.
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
        // Matching is by exact four-digit string. Codes not listed, such as "0018", give 0, and a
        // null argument throws on equals.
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
        packetCTS.textColor = "00000000";
        // 알파값을 붙인 뒤 앞 두자리를 잘라 RGB 6자리로 만든다
        packetCTS.textColor = Integer.toHexString( 0xff000000 | nColor ).substring( 2 );

        m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
        packetCTS.makePacket( null, m_MsgBuffer );
        m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
        // Every send records its command ID in m_strLastCmd, which starts out as "CCA" before
        // anything is sent.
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

    public void Send_CALIVE2()
    {
        // The value is 0 to 9999 and is kept in m_nLastRandomNum after sending, together with the
        // delay from m_nLastDelayTime.
        m_nLastRandomNum = new Random().nextInt( 10000 );

        PacketCALIVE2 packetCALIVE2 = new PacketCALIVE2();
        packetCALIVE2.TSockH = Global.g_MyTSockH;
        packetCALIVE2.RandomNum = Integer.toString( m_nLastRandomNum );
        packetCALIVE2.SendTime = Long.toString( Global.GetTickCount() );
        packetCALIVE2.DelayTime = Integer.toString( m_nLastDelayTime );

        m_MsgBuffer.delete( 0, m_MsgBuffer.capacity() );
        packetCALIVE2.makePacket( null, m_MsgBuffer );
        m_CmdSocketBuffer.add( m_MsgBuffer.toString(), true );
        m_strLastCmd = packetCALIVE2.commandID;
    }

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

    public void Send_CDSS( String mode )
    {
        PacketCDSS packetCDSS = new PacketCDSS();
        packetCDSS.roomNum = Global.g_pStartupParam.roomNumber;
        packetCDSS.textSockH = Global.g_MyTSockH;
        packetCDSS.userName = Utility.base64Encoding( Global.g_pStartupParam.userName );
        packetCDSS.mode = mode;
        // Remote control is always sent as "0" from this method.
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
}
