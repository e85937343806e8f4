package com.selvevo.VideoOffice.Network;
import android.os.Message;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.WebShareFragment;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.videoschool.standard.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

// Handlers that react to incoming server commands: they update global state, show messages
// and start or stop media and file-share features.
public class VONetManager
{
	/**
	 * This is evaluated once, when the class loads. Later changes to either flag do not affect
	 * logging.
	 */
	public static boolean m_bShowDebugLog = Global.g_bShowFPS || StartupParam.m_bDebugMode;
	public int m_nLastDelayTime = 0;
	private Queue<Object> m_UserInfoCmdQueue = new LinkedList<Object>();

	private ArrayList<String> m_arrFileShareList = null;
	public boolean m_bFSOK = false;
	private boolean m_bMediaConnected = false;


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

		// Dual mode is on only when the mode parses to 2. Any other value turns it off.
		Global.g_bDualMode = Utility.parseInt(pMonmode.monitorMode) == 2 ? true : false;
	}
	
    public void VoCmdHandler_SAFS(Packet pPacket)
    {
        if (m_bShowDebugLog)
        VOALogger.info("VONetManager", "VoCmdHandler_SAFS", "<<<< Recv SAFS");

        Message msg = new Message();
		msg.what = 11;
        vosHandlerSendMessage(msg);
    }

	public void VoCmdHandler_SALIVE2(Packet pPacket)
	{
		PacketSALIVE2 pSalive2 = (PacketSALIVE2) pPacket;
		if (Global.g_MyTSockH.equals(pSalive2.TSockH))
		{
			long curTick = Global.GetTickCount();
			// Only our own keep-alive echo is timed. The delay is the current tick minus the send
			// tick carried in the packet, e.g. 10250 - 10000 gives 250 ms, narrowed to int.
			m_nLastDelayTime = (int) (curTick - pSalive2.nSendTime);
		}
	}

	public void VoCmdHandler_SAN(Packet pPacket)
	{
		PacketSAN pSAN = (PacketSAN) pPacket;

		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = GetErrorCodeToStirngID(pSAN.errorCode);
		// A zero string ID means the error code has no message of its own, so a generic one is
		// used.
		if (msg.arg2 == 0)
			msg.arg2 = R.string.err_msg_failed_to_change_captain;
		vosHandlerSendMessage(msg);

		VOALogger.error("VONetManager", "VoCmdHandler_SAN", String.format("<<<< Recv SAN (errorCode: %s)", pSAN.errorCode));
	}

	public void VoCmdHandler_SAU(Packet pPacket)
	{
		PacketSAU pSAU = (PacketSAU) pPacket;
		// The queue is drained by the user-info handler, so every add happens under the queue's
		// own lock. The handler is signalled only after the packet is in the queue.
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

		// The kick-out applies only when the named socket is ours. Other clients' kick notices are
		// ignored here.
		if (pSBU.kickOutSocketID.equals(Global.g_MyTSockH))
		{
			if (!StartupParam.m_bUseLobbyMode)
				Global.g_bWantClose = true;
			Global.g_bConfClose = true;
			// The COA is sent right here, so the quit flag is cleared rather than tied to lobby
			// mode as in the other forced-close handlers.
			Global.g_bQuitSendCOA = false;
			Send_COA("0", "-1", false);
			Message msg = new Message();
			msg.what = 3;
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
			// Only user levels "98" and "99" are closed out when the room is closed.
			if (Global.g_pStartupParam.userLevel.equals("98") ||
				Global.g_pStartupParam.userLevel.equals("99"))
			{
				if (!StartupParam.m_bUseLobbyMode)
					Global.g_bWantClose = true;
				Global.g_bConfClose = true;
				Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = R.string.MLMSG_INFORMATION;
				msg.arg2 = R.string.msg_quit_force_close_by_no_captain;
				vosHandlerSendMessage(msg);
			}
		}
	}

	public void VoCmdHandler_SCN(Packet pPacket)
	{
		// The connect reply has arrived, so the pending connect timeout is cancelled before
		// anything else runs.
		m_hConnectTimeoutHandler.removeMessages(0);
		PacketSCN pSCN = (PacketSCN) pPacket;

		Global.g_bQuitSendCOA = false;
		// In lobby mode a failed room connect closes the app.
		if(StartupParam.m_bUseLobbyMode)
			Global.g_bWantClose = true;

		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = R.string.err_msg_alarm;
		// The lookup falls back to a connect-failure message when the code is unknown.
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

		Global.g_MyTSockH = pSCO.textSockH;
		// The socket handle is kept both as the received string and as its parsed int. Later
		// handlers compare against the string form.
		Global.g_nMySocketH = Utility.parseInt(pSCO.textSockH);

		if (!StartupParam.m_bUseLobbyMode)
		{
			// Outside lobby mode the client enters the room directly. In lobby mode it requests
			// the lists instead.
			Send_CER(Global.g_pStartupParam.roomTitle, Global.g_pStartupParam.roomID, Global.g_pStartupParam.roomNumber,
					Global.g_pStartupParam.companyIndex, Global.g_pStartupParam.maxPerson, "");
		} else
		{
			Send_CLS();
			Send_CRA();
			Send_CUA();
		}
		// Pinging starts 5000 ms after the connection is accepted.
		m_hSendPingHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	public void VoCmdHandler_SCRS(Packet pPacket)
	{
		PacketSCRS pSCRS = (PacketSCRS)pPacket;
		if(m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SCRS", String.format("<<<< Recv SCRS (Right: %s)", pSCRS.right));
		
		// Rights are parsed and the UI is refreshed only when the right string has actually
		// changed.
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

		// Our own sharing notices are skipped, and so is everything when desktop sharing is turned
		// off.
		if (StartupParam.m_bUseDesktopSharing && !Global.g_MyTSockH.equals(pSDSS.textSockH))
		{
			Message msg = new Message();
			msg.obj = pSDSS;
			msg.what = 15;
			vosHandlerSendMessage(msg);
		}
	}

	public void VoCmdHandler_SEN(Packet pPacket)
	{
		PacketSEN pSEN = (PacketSEN) pPacket;

		Global.g_bQuitSendCOA = false;

		Message msg = new Message();
		msg.what = 2;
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

		// The alert is shown only when the packet carries the remaining minutes, which fill the
		// format string.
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
		// In lobby mode the app is not closed. Only the conference ends, and the quit COA flag
		// follows lobby mode.
		if (!StartupParam.m_bUseLobbyMode)
			Global.g_bWantClose = true;
		Global.g_bConfClose = true;
		Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;

		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = R.string.MLMSG_INFORMATION;
		msg.arg2 = R.string.msg_quit_force_close_by_time;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SER(Packet pPacket)
	{
		PacketSER pSER = (PacketSER) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SER", String.format("<<<< Recv SER (roomID:%s, roomNumber:%s, roomTitle:%s)", pSER.roomID, pSER.roomNumber, pSER.roomTitle));

		Global.g_pStartupParam.roomNumber = pSER.roomNumber;
		Global.g_pStartupParam.roomID = pSER.roomID;
		Global.g_pStartupParam.roomTitle = pSER.roomTitle;
		// The room number is mirrored into both the whiteboard and the main globals so they stay
		// equal.
		WBGlobal.g_RoomNO = Global.g_pStartupParam.roomNumber;
		Global.g_RoomNO = Global.g_pStartupParam.roomNumber;

		Global.g_StartTime = Calendar.getInstance();
		Global.g_bConfClose = false;

		if (StartupParam.m_bObserverMode)
		{
			Global.g_bVOInitialized = true;
			Global.SetMyRight("Observer");
			if(Global.g_pVOMain != null)
				Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
		}

		if (Global.g_pMediaNetManager != null)
		{
			// If media is already connected, the features start at once. Otherwise only the media
			// connection is started here.
			if (m_bMediaConnected)
			{
				// Start the media features
				StartWhiteboard();
				// With whiteboard sharing on, audio and video start 500 ms later than otherwise.
				StartAudio(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
				StartVideo(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
				StartFileShare();
			} else
				ConnectMedia();
		}
		// This is set whether or not media was started.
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
		msg.what = 3;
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
			Global.g_pPhoneCallDialog.SetCallState(0);
			Global.g_pPhoneCallDialog.CloseDialog();
		}

		Message msg = new Message();
		msg.what = 1;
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
		msg.what = 4;
		msg.arg1 = R.string.err_msg_alarm;
		msg.obj = pSFDN.ErrorMsg;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SFDO(Packet pPacket)
	{
		PacketSFDO pSFDO = (PacketSFDO) pPacket;
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SFDO", String.format("<<<< Recv SFDO (FileName: %s, FileSize: %s)", pSFDO.FileName, pSFDO.FileSize));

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
			msg.what = 3;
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

		// The share list is created on first use. Duplicate file names are recorded once.
		if (m_arrFileShareList == null)
			m_arrFileShareList = new ArrayList<String>();
		synchronized (m_arrFileShareList)
		{
			if (!m_arrFileShareList.contains(pSFUI.FileName))
				m_arrFileShareList.add(pSFUI.FileName);
		}

		// Our own uploads are not added here. The upload reply adds them, marked as ours.
		if (Global.g_pFileShareDialog != null && !Global.g_MyTSockH.equals(pSFUI.TSockH))
			Global.g_pFileShareDialog.AddFile(pSFUI.FileName, false);
	}

	public void VoCmdHandler_SFUN(Packet pPacket)
	{
		PacketSFUN pSFUN = (PacketSFUN) pPacket;

		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = GetErrorCodeToStirngID(pSFUN.ErrorCode);
		if (msg.arg2 == 0)
			msg.arg2 = R.string.err_msg_file_upload_0011;
		vosHandlerSendMessage(msg);

		VOALogger.error("VONetManager", "VoCmdHandler_SFUN", String.format("<<<< Recv SFUN (errorCode: %s)", pSFUN.ErrorCode));
	}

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
		// Blank pages and the listed ad or comment hosts are dropped before the URL is shared.
		if (Global.g_bSupportWebShare && !pSIA.url.contains("about:blank") && !pSIA.url.contains("ad.daum.net") && !pSIA.url.contains("ad.naver.com") && !pSIA.url.contains("comment.news.naver.com") && !pSIA.url.contains("doubleclick.net"))
		{
			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "VoCmdHandler_SIA", String.format("<<<< Recv SIA (URL: %s)", pSIA.url));
			
			WebShareFragment.m_strURL = pSIA.url;
			if (Global.g_pWebShareView != null)
			{
				// A pending URL change is cancelled first, so a burst of URLs loads only the last
				// one, 200 ms after it arrives.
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
}
