package com.selvevo.VideoOffice.Lobby;

/**
 * One user of the lobby user list (SUG). The fields are filled by the position in which
 * VONetManager.VoCmdHandler_SUG passes the packet values through
 * VideoOfficeLobby.SetMeetingUserInfo: text socket handle, user name, position, room number,
 * room title (looked up by the lobby), user level (not used by the list), user ID, user type
 * code. The lobby's own parameter names for those positions differ, so the names below follow
 * the packet.
 */
class MeetingUserItem {
	String m_strTextSockH;
	String m_strUserName;
	String m_strUserPos;
	// "" means the user is in no room.
	String m_strRoomNum;
	String m_strRoomName;
	String m_strUserID;
	// Decimal client type: 0 Windows, 2 Android, 3 iOS.
	String m_strUserTypeCode;

	MeetingUserItem(String strTextSockH, String strUserName, String strUserPos, String strRoomNum, String strRoomName, String strUserLevel, String strUserID, String strUserTypeCode) {
		m_strTextSockH		= strTextSockH;
		m_strUserName		= strUserName;
		m_strUserPos		= strUserPos;
		m_strRoomNum		= strRoomNum;
		m_strRoomName		= strRoomName;
		m_strUserID			= strUserID;
		m_strUserTypeCode	= strUserTypeCode;
	}
}
