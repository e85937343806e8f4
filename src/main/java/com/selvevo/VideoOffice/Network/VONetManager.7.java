package com.selvevo.VideoOffice.Network;
import android.os.Message;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.MediaPlayerFragment;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.videoschool.standard.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class VONetManager {
	/**
	 * Evaluated once when the class loads, so changing Global.g_bShowFPS or
	 * StartupParam.m_bDebugMode later does not turn this logging on or off.
	 */
	public static boolean m_bShowDebugLog = Global.g_bShowFPS || StartupParam.m_bDebugMode;
	// VOActivity Class
	public VideoOfficeActivity m_MainActivity = null;

	/**
	 * SOU, SSCO and SSCS packets are queued here and handled by m_hVOSUserInfoMsgHandler. Every
	 * access must hold this queue's own lock, because the handlers that add to it and the handler
	 * that drains it can run on different threads.
	 */
	private Queue<Object> m_UserInfoCmdQueue = new LinkedList<>();

	private ArrayList<String> m_arrFileShareList = null;
	private boolean m_bMediaConnected = false;

	public void VoCmdHandler_SMCDISCONN(Packet pk) {
		PacketSMCDISCONN pkt = (PacketSMCDISCONN)pk;
		if (m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SMCDISCONN", String.format("<<<< Recv SMCDISCONN (textSockH: %s)", pkt.textSockH));
		}

		// The call state is reset to 0 only when the phone call dialog is open.
		if(Global.g_pPhoneCallDialog != null && Global.g_pPhoneCallDialog.IsOpen()) {
			Global.g_pPhoneCallDialog.SetCallState(0);
		}
	}

	public void VoCmdHandler_SMICMUTE(Packet pk) {
		PacketSMICMUTE pkt = (PacketSMICMUTE)pk;
		if(Utility.parseInt(pkt.CFGUserID) == Global.g_nMySocketH) {
			// The mute flag and settings dialog are updated only for this client's own socket
			// handle, and only when the state actually changes. A repeated value neither logs nor
			// touches the dialog.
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
		msg.what = 2;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = this.GetErrorCodeToStirngID(pkt.errorCode);
		// SMN always shows an alert. When the error code has no mapped string (0), it falls back
		// to the generic room-creation failure text.
		if (msg.arg2 == 0) msg.arg2 = R.string.err_msg_failed_to_make_room;
		vosHandlerSendMessage(msg);
		VOALogger.error("VONetManager", "VoCmdHandler_SMN", String.format("<<<< Recv SMN (errorCode: %s)", pkt.errorCode));
	}

	public void VoCmdHandler_SMR(Packet pk) {
		PacketSMR pkt = (PacketSMR)pk;
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "VoCmdHandler_SMR", String.format("<<<< Recv SMR (roomID:%s, roomNumber:%s, roomTitle:%s)", pkt.roomID, pkt.roomNumber, pkt.roomTitle));
		}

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

		// When media is already connected, the room's subsystems start straight away. Otherwise
		// only ConnectMedia is called here.
		if(Global.g_pMediaNetManager != null) {
			if(m_bMediaConnected) {
				this.StartWhiteboard();
				// Audio and video are passed 500 when whiteboard sharing is on and 0 otherwise.
				// Whiteboard and file share take no such argument.
				this.StartAudio(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
				this.StartVideo(StartupParam.m_bUseWhiteboardSharing ? 500 : 0);
				this.StartFileShare();
			} else {
				this.ConnectMedia();
			}
		}
		
		// These flags are set only after the room fields, observer rights and media start-up above
		// have been handled.
		Global.g_bIsRoomCreate = true;
		Global.g_bAppStarted = true;
	}

	public void VoCmdHandler_SMS(Packet pk) {
		PacketSMS pkt = (PacketSMS)pk;
		// With no player view, the state is kept in MediaPlayerFragment's static fields to be
		// picked up later. An unknown command1 leaves the text and command as they were but still
		// sets the media type, and an unknown command3 changes nothing.
		if(Global.g_pMediaPlayerView == null) {
			if(pkt.command3.equalsIgnoreCase("MOVIE")) {
				if(pkt.command1.equalsIgnoreCase("START") || pkt.command1.equalsIgnoreCase("RESUME")) {
					// For MOVIE, START and RESUME clear the status text, while for MUSIC they show
					// "Playing".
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
			Global.g_pMediaPlayerView.SetStatus(pkt.textSockH, pkt.command1, pkt.command2, pkt.command3);
		}
	}

	public void VoCmdHandler_SNN(Packet pk) {
		PacketSNN pkt = (PacketSNN)pk;
		if(m_bShowDebugLog) {
			VOALogger.info("VONetManager", "VoCmdHandler_SNN", String.format("<<<< Recv SNN (errorCode: %s)", pkt.errorCode));
		}

		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = R.string.err_msg_alarm;
		msg.arg2 = this.GetErrorCodeToStirngID(pkt.errorCode);    
		// Unlike SMN, an SNN code with no mapped string (id 0) posts nothing at all.
		if (msg.arg2 > 0) vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SNS(Packet pk) {
		if(m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SNS", "<<<< Recv SNS");

		PacketSNS pkt = (PacketSNS)pk;
		Message msg = new Message();
		msg.what = 8;
		msg.obj = pkt;
		vosHandlerSendMessage(msg);
	}

	public void VoCmdHandler_SOU(Packet pk) {
		if(m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SOU", "<<<< Recv SOU");

		PacketSOU pkt = (PacketSOU)pk;
		// The packet is queued before the empty message is posted, so the handler always finds it
		// when it runs.
		synchronized (m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pkt);
		}
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}

	public void VoCmdHandler_SOUC(Packet pk) {
		if(m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_SOUC", "<<<< Recv SOUC");
		
		// SMN clears this flag, and SOUC sets it only in lobby mode.
		Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;
		Message msg = new Message();
		msg.what = 3;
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
		msg.what = 18;
		vosHandlerSendMessage(msg);
	}
	
	public void VoCmdHandler_SPCR(Packet pk) {
		PacketSPCR pkt = (PacketSPCR)pk;
		if(m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SPCR", String.format("<<<< Recv SPCR (senderTSockH: %s, senderName: %s, rcverTSockH: %s, rcverName: %s, resultCode: %s)", pkt.senderTSockH, pkt.senderName, pkt.rcverTSockH, pkt.rcverName, pkt.resultCode));
		}
		
		// The request dialog closes for every result code, including unknown ones.
		if(Global.g_pLobbyChatRequestDialog != null) {
			Global.g_pLobbyChatRequestDialog.CloseDialog();
		}
		
		if(pkt.resultCode.equalsIgnoreCase("OK")) {
			// On OK, the reply is sent with "MakeRoom" before the main view is told to start the
			// client (message 1).
			this.Send_CPCR(Global.g_MyTSockH, Global.g_pStartupParam.userName, pkt.rcverTSockH, pkt.rcverName, "MakeRoom");
			Global.g_pVOMain.m_hStartClient.sendEmptyMessage(1);
		} else if(pkt.resultCode.equalsIgnoreCase("Cancel")) {
			if(m_MainActivity != null) {
				m_MainActivity.toastMsg(Utility.getString(R.string.MLMSG_111), Toast.LENGTH_LONG, false);
			}
		} else if(pkt.resultCode.equalsIgnoreCase("Timeout")) {
			// nothing to do on timeout
		} else if(pkt.resultCode.equalsIgnoreCase("Waiting") || pkt.resultCode.equalsIgnoreCase("SenderCancel")) {
			// Waiting and SenderCancel close the response dialog only on the receiving client.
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
		msg.what = 17;
		vosHandlerSendMessage(msg);
	}
	
	public void VoCmdHandler_SRE(Packet pk) {
		// Lobby meeting info is left alone once the app is closing (g_bWantClose); SRG and SRS
		// follow the same rule.
		if(!Global.g_bWantClose && Global.g_pVideoOfficeLobby != null)
			Global.g_pVideoOfficeLobby.SetMeetingInfoEnd(Global.g_pVideoOfficeLobby.IsOpen());
	}
	
	public void VoCmdHandler_SRET(Packet pk) {
		PacketSRET pkt = (PacketSRET)pk;
		if(m_bShowDebugLog) {
			VOALogger.error("VONetManager", "VoCmdHandler_SRET", String.format("<<<< Recv SRER (userName: %s, userTSockH: %s, RET: %s)", pkt.userName, pkt.userTSockH, pkt.retCode));
		}
		
		// The pending request alert is dismissed before retCode is checked, so it closes even for
		// negative codes. Codes other than 1 to 3 do nothing else.
		if(Global.g_pRemoteRequestAlertDlg != null) {
			Global.g_pRemoteRequestAlertDlg.dismiss();
			Global.g_pRemoteRequestAlertDlg = null;
		}
		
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
				// Without a main activity, the notice is built but dropped.
				if (m_MainActivity == null) return ;
				m_MainActivity.m_hShowNoticeStringMsg.sendMessage(msg);
			}
			break;
			
		case 2:
			{
				// On code 2, CRET is sent back to the last requester with "0", and then message 16
				// is posted carrying that user's name.
				Send_CRET(Global.g_strLastReqTextSockH, Global.g_strLastReqUserName, "0");
				Message msg = new Message();
				msg.obj = Global.g_strLastReqUserName;
				msg.what = 16;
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
		msg.what = 12;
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
		msg.what = 13;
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
		// The declined notice is shown only when textSockH parses to this client's own socket
		// handle.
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

		// Files is a comma-separated list of base64 names. Nothing happens when the dialog is
		// absent or the list is empty, and each name is decoded before it is added.
		if (Global.g_pFileShareDialog != null && pkt.Files != null && !pkt.Files.isEmpty()) {
			String[] arrFiles = pkt.Files.split(",");
			if (arrFiles.length > 0) {
				if (m_arrFileShareList == null)
					m_arrFileShareList = new ArrayList<String>();

				synchronized (m_arrFileShareList) {
					m_arrFileShareList.clear();
					for(int i = 0; i < arrFiles.length; i++) {
						Global.g_pFileShareDialog.AddFile(Utility.base64Decoding(arrFiles[i]), false);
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
		int errorCode = Utility.parseInt(pkt.errorCode);
		String grade = null;
		// Codes 1 and 2 get specific alerts, and 3 is ignored. Any other code shows a system alarm
		// with the raw text, for example "7" shows "SIP Error-7".
		switch(errorCode) {
			case 1:
				msg.what = 1;
				msg.arg1 = R.string.err_msg_alarm;
				msg.arg2 = R.string.MLMSG_743;
				break;
			case 2:
				msg.what = 1;
				msg.arg1 = R.string.err_msg_alarm;
				msg.arg2 = R.string.MLMSG_744;
				break;
			case 3:
				return;
			default:
				grade = String.format("SIP Error-%s", pkt.errorCode);
				msg.what = 4;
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
		// Only positive codes raise an alert. Codes 1 to 5 have their own text, and anything above
		// 5 shows the unknown-error message.
		if(errorCode > 0) {
			Message msg = new Message();
			msg.what = 1;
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
}
