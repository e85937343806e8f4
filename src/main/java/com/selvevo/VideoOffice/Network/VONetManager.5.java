package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

public class VONetManager {
	/**
	 * This is evaluated once, when the class loads. Changing the global FPS or debug flags later
	 * has no effect unless this field is reassigned.
	 */
	public static boolean	m_bShowDebugLog = Global.g_bShowFPS || StartupParam.m_bDebugMode;
	public VideoOfficeActivity m_MainActivity = null;
	/**
	 * Holds "CCA" until the first command that records its code has been sent.
	 */
	public String			m_strLastCmd = "CCA";	// 서버에 전송한 명령 커맨드 코드

	private CmdSocketThread	m_CmdSocketThread = null;
	private StringBuffer	m_MsgBuffer = new StringBuffer(100);
	/**
	 * The queue comes from the PacketManager singleton, so every instance of this class writes to
	 * the same command buffer.
	 */
	private CmdSocketRingBuffer	m_CmdSocketBuffer = PacketManager.getInstance().getCmdSocketBuffer();		// 명령어 질의 전송 버퍼
	/**
	 * Only the ASOK handler sets this, and nothing in this class sets it back to false.
	 */
	public boolean			m_bASOK = false;

	////////////////////////////////////////////////////////////////////////
	// Send
	////////////////////////////////////////////////////////////////////////
	public void Send_CREQCALL(String international, String phoneNum) {
		// Without the call permission nothing is sent. The refusal toast is shown only when an
		// activity is attached; otherwise the request is dropped silently.
		if (Global.g_MyAuthority.bCallTelephone)
		{
			PacketCREQCALL packet = new PacketCREQCALL();
			packet.textSockH = Global.g_MyTSockH;
			packet.roomNum = Global.g_pStartupParam.roomNumber;
			packet.hookNum = "";
			packet.prefix = "";
			packet.internationalCode = international;
			packet.phoneNumber = phoneNum;

			// delete() caps its end at the current length, so passing capacity() always clears the
			// whole buffer. The buffer is shared by every Send_ method, so two sends must not run
			// at the same time.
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

	public void Send_CRET(String textSockH, String name, String ret) {
		PacketCRET packet = new PacketCRET();
		// Names are base64-encoded before sending, while socket handles are sent as they are.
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

	public void Send_CRR() {
		// The check is inverted on purpose: the request is sent only while this user has no
		// authority. If authority is already held, the user gets a toast and nothing is sent.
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
	 * Coordinates and the target handle are sent as decimal strings, with no range check.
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
			// shared ring buffer. m_CmdSocketThread starts null and is not set in this class, so
			// it must be assigned before a pantilt request is sent.
			m_CmdSocketThread.SendCommandDirect(m_MsgBuffer.toString());
			m_strLastCmd = packet.commandID;

			if (m_bShowDebugLog)
				VOALogger.error("VONetManager", "Send_CSCM", "Send CSCM >>>>");
		}
	}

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

		// This log line is written even when debug logging is off.
		VOALogger.info("VONetManager", "Send_CSCO", String.format("Send CSCO >>>> (Id:%s, Name:%s)", textSockH, userName));
	}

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
		// Our own handle goes in textSockH and the peer to drop goes in rcverTSockH, with an empty
		// address. CSIP_CONNECT does the reverse: it fills sipAddr and leaves rcverTSockH empty.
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

	public void Send_CSPKMUTE(boolean bMute) {
		// When the server does not support the mute protocol, this call does nothing and shows no
		// message.
		if (StartupParam.m_bSupportMuteProtocol)
		{
			PacketCSPKMUTE packet = new PacketCSPKMUTE();
			packet.RoomNum = Global.g_pStartupParam.roomNumber;
			packet.CFGUserID = Global.g_MyTSockH;
			packet.CommanderID = Global.g_MyTSockH;
			// Mute is sent as "1" and unmute as "0".
			packet.Mute = bMute ? "1" : "0";

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			packet.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			m_strLastCmd = packet.commandID;

			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CSPKMUTE", String.format("Send CSPKMUTE >>>> (Mute: %s)", packet.Mute));
		}
	}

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

	public void Send_CUA() {
		PacketCUA packet = new PacketCUA();
		// CUA is sent with an empty room number, unlike every other command here.
		packet.roomNum = "";
		packet.textSockH = Global.g_MyTSockH;
		packet.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		packet.compIndex = Global.g_pStartupParam.companyIndex;
		packet.userLevel = Global.g_pStartupParam.userLevel;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		// Unlike the other sends, this leaves m_strLastCmd unchanged. The previous command code
		// stays recorded after a CUA.
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CUA", "Send CUA >>>>");
	}

	public void Send_CUCCMIC(int vol) {
		PacketCUCCMIC packet = new PacketCUCCMIC();
		packet.RoomNum = Global.g_pStartupParam.roomNumber;
		packet.CFGUserID = Global.g_MyTSockH;
		packet.CommanderID = Global.g_MyTSockH;
		// Any int is sent as given, with no clamping to a volume range.
		packet.Volume = Integer.toString(vol);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;
	}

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

	public void Send_CWS(String strWbState, String strVideoMode) {
		PacketCWS packet = new PacketCWS();
		packet.roomNum = Global.g_pStartupParam.roomNumber;
		packet.textSockH = Global.g_MyTSockH;
		// A null argument keeps the current global state, so a caller can change one field and
		// resend the other unchanged. For example, Send_CWS(null, "2") sends g_strViewMode with
		// video mode "2".
		packet.wbState = (strWbState == null) ? Global.g_strViewMode : strWbState;
		packet.videoMode = (strVideoMode != null) ? strVideoMode : Global.g_strVideoMode;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		packet.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = packet.commandID;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CWS", String.format("Send CWS >>>> (textSockH:%s, wbState:%s, videoMode:%s)", packet.textSockH, packet.wbState, packet.videoMode));
	}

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

	public void StartAudio(int type) {
		// Media control is a no-op until the global media manager exists. The Start and Stop
		// methods below behave the same way.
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
		// ASOK is always logged, whatever the debug flag says.
		VOALogger.info("VONetManager", "VoCmdHandler_ASOK", "<<<< Recv ASOK");
		m_bASOK = true;
	}

	public void VoCmdHandler_DELINFO(Packet packet) {
		// The caller must pass a PacketDELINFO, because any other Packet type throws
		// ClassCastException here.
		PacketDELINFO pktDELINFO = (PacketDELINFO)packet;

		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "VoCmdHandler_DELINFO", String.format("<<<< Recv DELINFO (FileName: %s)", pktDELINFO.FileName));

		// When the file share dialog is not open, the delete notice is ignored.
		if (Global.g_pFileShareDialog != null)
			Global.g_pFileShareDialog.DeleteFile(pktDELINFO.FileName);
	}

}
