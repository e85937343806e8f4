/*
 * Holds one channel entry: whether it connects directly, its name, address, icon URL, the extra
 * parameter used for web sharing and an icon resource id. The constructor sets every field, so the
 * default icon id is always replaced by its argument.
 */
package com.selvevo.VideoOffice;

import com.selvevo.videoschool.standard.R;

class ChannelItem{
	boolean m_bDirectConnect = false;   		/* 직접연결   */
	String m_strChannelName = null;				/* 채널 이름  */
	String m_strChannelURL = null;				/* 주소   	  */
	String m_strIconURL = null;					/* 아이콘 URL */
	String m_strWebParam = null;            	/* web 공유시 필요한 추가 파라미터  */
	int m_nIconIndex = R.drawable.icon_chrome;	 /* 채널아이콘 */

	ChannelItem( boolean p_bDirectConnect, String p_strChannelName, String p_strChannelURL, String p_strWebParam, String p_strIconURL, int p_nIconIndex) {
		m_bDirectConnect = p_bDirectConnect;
		m_strChannelName = p_strChannelName;
		m_strChannelURL = p_strChannelURL;
		m_strWebParam = p_strWebParam;
		m_strIconURL = p_strIconURL;
		m_nIconIndex = p_nIconIndex;
	}

}
