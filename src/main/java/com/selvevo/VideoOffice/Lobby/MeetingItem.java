package com.selvevo.VideoOffice.Lobby;

/**
 * One meeting room of the lobby list (SRG). The fields are filled by the position in which
 * VONetManager.VoCmdHandler_SRG passes the packet values through VideoOfficeLobby.SetMeetingInfo:
 * room number, room title, current persons, maximum persons, captain (room cap), company index,
 * password. The lobby's own parameter names for those positions differ, so the names below
 * follow the packet.
 */
class MeetingItem {
	String m_strRoomNum;
	String m_strRoomTitle;
	String m_strCurPerson;
	String m_strMaxPerson;
	String m_strRoomCap;
	String m_strCompIndex;
	String m_strPassword;

	MeetingItem(String strRoomNum, String strRoomTitle, String strCurPerson, String strMaxPerson, String strRoomCap, String strCompIndex, String strPassword) {
		m_strRoomNum	= strRoomNum;
		m_strRoomTitle	= strRoomTitle;
		m_strCurPerson	= strCurPerson;
		m_strMaxPerson	= strMaxPerson;
		m_strRoomCap	= strRoomCap;
		m_strCompIndex	= strCompIndex;
		m_strPassword	= strPassword;
	}
}
