package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoParameter;

/**
 * Builds command packets from the startup parameters and global session state and queues them for
 * the command socket. Every Send_ method reuses one message buffer, so calls must not overlap.
 */
public class VONetManager
{
	/**
	 * Evaluated once, when the class loads. Later changes to Global.g_bShowFPS or the debug mode
	 * do not turn logging on or off.
	 */
	static public boolean m_bShowDebugLog = Global.g_bShowFPS || StartupParam.m_bDebugMode;
	
	/**
	 * Holds the commandID of the most recent packet that set it. Send_CLS, Send_CPC, Send_CPCR and
	 * Send_CRA leave it unchanged.
	 */
	public String		m_strLastCmd = "CCA";

	private	CmdSocketThread				m_CmdSocketThread = null;
	
	private StringBuffer m_MsgBuffer = new StringBuffer(100);
	/**
	 * Taken from the PacketManager instance when this object is built, so every packet goes to
	 * that one queue.
	 */
	private CmdSocketRingBuffer m_CmdSocketBuffer = PacketManager.getInstance().getCmdSocketBuffer();
	
	public void
	Send_CER(String strRoomTitle, String strRoomIdx, String roomNumber,
			String compIndex, String strMaxPerson, String roomPWD)
	{
		// Cleared before the room-entry packet is queued, so it is false while the server reply is
		// pending.
		Global.g_bVOInitialized = false;		
		
		// Version 0 sends PacketCER and versions 1 and up send PacketCER2. A negative version
		// sends nothing, but the flag above is still cleared.
		if (Global.g_nProductVersion == 0) {
			PacketCER obj = new PacketCER();
			obj.textSockH		= Global.g_MyTSockH;
			obj.roomNumber		= roomNumber;
			obj.roomTitle		= Utility.base64Encoding(strRoomTitle);
			obj.userName		= Utility.base64Encoding(Global.g_pStartupParam.userName);
			obj.userPos			= Utility.base64Encoding(Global.g_pStartupParam.position);			
			// A null password is sent as an empty string rather than being passed to the packet.
			obj.roomPass		= (roomPWD == null) ? "" : roomPWD;
			obj.compIndex		= compIndex;
			obj.userLevel		= Global.g_pStartupParam.userLevel;
			obj.maxPerson		= strMaxPerson;
			// Without video sharing the mode is always "S2".
			obj.videoMode		= (StartupParam.m_bUseVideoSharing) ? Global.g_pStartupParam.defaultVideoModeEx : "S2";
			obj.roomID			= strRoomIdx;
			obj.endTime			= Utility.base64Encoding(Global.g_pStartupParam.endTime);
			obj.alertEndTime	= Global.g_pStartupParam.alertEndMinutes;
			obj.autoRight		= Global.g_pStartupParam.autoRight;
			obj.requirePW		= "-1";
			obj.videoQuality	= Integer.toString(VideoParameter.g_nVideoQuality);
			obj.videoFPS		= Integer.toString(Global.g_nFPS);
			obj.audioCount		= Global.g_pStartupParam.audioCount;
			
			// StringBuffer.delete treats an end past the length as the length, so passing the
			// capacity clears the whole buffer.
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			obj.makePacket(null, m_MsgBuffer);
			// toString makes a separate String, so reusing the buffer for the next packet does not
			// alter text that is already queued.
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			
			m_strLastCmd = obj.commandID;
			
			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CER", "Send CER >>>>");
			
			// The packet is already serialized at this point, so clearing these fields has no
			// effect on what is sent.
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
			// This branch sends fixed quality and frame-rate values instead of the current
			// settings that the version 0 branch uses.
			obj.videoQuality	= Integer.toString(28);
			obj.videoFPS		= Integer.toString(15);
			obj.audioCount		= Global.g_pStartupParam.audioCount;
			// Only PacketCER2 carries the right state.
			obj.right			= Global.g_pStartupParam.rightState;
			
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			obj.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			
			m_strLastCmd = obj.commandID;
			
			if (m_bShowDebugLog)
				VOALogger.info("VONetManager", "Send_CER", "Send CER >>>>");
			
			// The packet is already serialized at this point, so clearing these fields has no
			// effect on what is sent.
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
	
	public void
	Send_CFDTS(String strFileName, int nSendSeekPos)
	{
		PacketCFDTS obj = new PacketCFDTS();
		obj.RoomNum		= Global.g_pStartupParam.roomNumber;
		obj.MyName		= Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.FileName	= Utility.base64Encoding(strFileName);
		// The FileSize field carries the seek position to resume from, not the size of the file.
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
	
	public void
	Send_CLS()
	{
		PacketCLS obj = new PacketCLS();
		obj.textSockH = Global.g_MyTSockH;
		obj.userName  = Utility.base64Encoding(Global.g_pStartupParam.userName);
		// The room number is always sent as "-1" here, not the current room number.
		obj.roomNumber = "-1";
		obj.compIndex = Global.g_pStartupParam.companyIndex;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "Send_CLS", "Send CLS >>>>");
		}
	} // end of Send_CLS
	
	public void
	Send_CMICMUTE(boolean bMuteMic)
	{
		// When the mute protocol is unsupported, nothing is sent and m_strLastCmd keeps its
		// previous value.
		if (StartupParam.m_bSupportMuteProtocol) {
			PacketCMICMUTE obj = new PacketCMICMUTE();
			obj.RoomNum = Global.g_pStartupParam.roomNumber;
			// Both the target and the issuer are this client's own socket handle.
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
	
	public void
	Send_CMP(boolean bJoin)
	{
		PacketCMP obj = new PacketCMP();
		obj.textSockH = Global.g_MyTSockH;
		obj.myName = Global.g_pStartupParam.userName;
		// "O" means join and "X" means leave. Unlike most fields here, the name is sent without
		// base64 encoding.
		obj.msgPerm = (bJoin) ? "O" : "X";					
				
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		
		m_strLastCmd = obj.commandID;
		
		if (m_bShowDebugLog) {
			VOALogger.info("VONetManager", "Send_CMP", String.format("msgPerm:%s", obj.msgPerm));
		}
	} // end of Send_CMP	
	
	public void
	Send_CMR(String strNewRoomTitle, String strNewMaxNum, String strPwd, String autoRight, String videoRoomMode)
	{
		PacketCMR obj = new PacketCMR();
		obj.textSockH 		= Global.g_MyTSockH;
		obj.userName  		= Utility.base64Encoding(Global.g_pStartupParam.userName);
		obj.maxPerson 		= strNewMaxNum;
		// The password is passed unchanged. Unlike Send_CER, a null is not replaced with an empty
		// string.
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
		
		// These fields are sent as empty strings rather than null.
		obj.roomID 			= "";
		obj.endTime			= "";
		obj.alertEndTime	= "";

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		obj.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
	
		m_strLastCmd = obj.commandID;
		
		if (m_bShowDebugLog)
			VOALogger.info("VONetManager", "Send_CMR", "Send CMR >>>>");
		
		// The packet is already serialized at this point, so clearing these fields has no effect
		// on what is sent.
		obj.roomTitle 		= null;
		obj.userName  		= null;
	} // end of Send_CMR	
	
	public void
	Send_CMS_OPEN(String strFilePath)
	{
		PacketCMS obj = new PacketCMS();
		obj.roomNum 		= Global.g_pStartupParam.roomNumber;
		obj.textSockH 		= Global.g_MyTSockH;
		obj.command1		= "OPEN";
		// For OPEN, START, PAUSE and STOP, command2 is this client's own handle.
		obj.command2		= obj.textSockH;
		// Only the file path is base64-encoded. The other commands send the literal "MOVIE" in
		// command3.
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
		PacketCMS obj = new PacketCMS();
		obj.roomNum = Global.g_pStartupParam.roomNumber;
		obj.textSockH = Global.g_MyTSockH;
		obj.command1 = "TIMEPOS";
		// Progress and play time are forwarded exactly as given, with no encoding.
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
		// Sent directly on the socket thread, bypassing the ring buffer queue. When no thread is
		// set, nothing is sent.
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
		
		// The 100 ms sleep runs even when nothing was sent.
		if (bWait) Utility.Sleep(100);
	} // end of Send_COA
	
	public void
	Send_CPC(String strDestTSockH, String strDestUserName)
	{	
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
		PacketCPCR obj = new PacketCPCR();
		// The sender and receiver come from the caller rather than from this client's own
		// identity, so a request can be answered on its sender's behalf.
		obj.senderTSockH = strSenderTSockH;
		obj.senderName   = Utility.base64Encoding(strSenderName);
		obj.rcverTSockH  = strRcverTSockH;
		obj.rcverName    = Utility.base64Encoding(strRcverName);
		obj.resultCode   = strResultCode;
		obj.compIndex	 = Global.g_pStartupParam.companyIndex;
		obj.audioCount   = Global.g_pStartupParam.audioCount;
		obj.right        = Global.g_pStartupParam.rightState;		
		// The video mode is always "M2" in this reply.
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
}
