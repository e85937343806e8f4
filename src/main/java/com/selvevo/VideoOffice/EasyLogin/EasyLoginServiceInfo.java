/*
 * Holds one login service entry: titles in several languages with a default to fall back on, a
 * service domain, three colour strings and a last-access timestamp that sets its order. Both
 * constructors and setAccessTime stamp the current time. Update copies titles, domain, colours and
 * timestamp from another entry. The static comparator orders entries by that timestamp, newest
 * first.
 */
package com.selvevo.VideoOffice.EasyLogin;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class EasyLoginServiceInfo
{
	//Init Params
	String m_strTitleDEF			=	"";
	String m_strTitleENG			=	"";
	String m_strTitleKOR			=	"";
	String m_strTitleJPN			=	"";
	String m_strTitleCHN			=	"";
	String m_strTitleTWN			=	"";
	String m_strTitleTHA			=	"";
	String m_strTitleVNM			=	"";
	String m_strTitleMMR			=	"";
	
	String m_strServiceDomain		=	"";
	
	/**
	 * Colours are kept as "#RRGGBB" strings; these defaults apply until Update copies another
	 * entry's values.
	 */
	String m_strTextColor			=	"#FFFFFF";
	String m_strBackColor			=	"#FF6D00";
	String m_strOverColor			=	"#E45600";
	
	// Update Params
	long m_lLastAccessTime			=	0;
	
	// Direct Connect Params
	boolean m_bDirectConnect		= false; 		
	/**
	 * EasyLoginWebLogin stores the accepted login URL (the one carrying VOServerIP and
	 * VOServerPort) here before handing this entry to its listener.
	 */
	String 	m_strParameter			= "";
	
	Map<String, String> m_mapParams = new HashMap<String, String>();
	Map<String, String> m_mapResult = new HashMap<String, String>();
	
	EasyLoginServiceInfo()
	{
		try {m_lLastAccessTime =  java.util.Calendar.getInstance().getTimeInMillis();} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	EasyLoginServiceInfo(String _Title, String _Domain)
	{
		m_strTitleDEF = _Title;
		m_strServiceDomain = _Domain;
		
		try {m_lLastAccessTime =  java.util.Calendar.getInstance().getTimeInMillis();} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only titles, domain, colours and timestamp are copied; m_bDirectConnect, m_strParameter and
	 * both maps keep this entry's own values.
	 */
	public void Update(EasyLoginServiceInfo _Data)
	{
		m_strTitleDEF			= _Data.m_strTitleDEF;
		m_strTitleENG			= _Data.m_strTitleENG;
		m_strTitleKOR			= _Data.m_strTitleKOR;
		m_strTitleJPN			= _Data.m_strTitleJPN;
		m_strTitleCHN			= _Data.m_strTitleCHN;
		m_strTitleTWN			= _Data.m_strTitleTWN;
		m_strTitleTHA			= _Data.m_strTitleTHA;
		m_strTitleVNM			= _Data.m_strTitleVNM;
		m_strTitleMMR			= _Data.m_strTitleMMR;
		
		m_strServiceDomain		= _Data.m_strServiceDomain;
		
		m_strTextColor			= _Data.m_strTextColor;
		m_strBackColor			= _Data.m_strBackColor;
		m_strOverColor			= _Data.m_strOverColor;
		
		m_lLastAccessTime		= _Data.m_lLastAccessTime;
	}
	
	/**
	 * Language codes match case-insensitively, so "kor" selects the Korean title. A null or
	 * unknown code, or a matching title that is still empty, falls back to m_strTitleDEF;
	 * getTitle("THA") with an empty Thai title returns the default.
	 */
	public String getTitle(String strLang)
	{
		String strTitle = "";
		if(strLang != null)
		{
			if(strLang.equalsIgnoreCase("ENG"))
			{
				strTitle = m_strTitleENG;
			}
			else if(strLang.equalsIgnoreCase("KOR"))
			{
				strTitle = m_strTitleKOR;
			}
			else if(strLang.equalsIgnoreCase("JPN"))
			{
				strTitle = m_strTitleJPN;
			}
			else if(strLang.equalsIgnoreCase("CHN"))
			{
				strTitle = m_strTitleCHN;
			}
			else if(strLang.equalsIgnoreCase("TWN"))
			{
				strTitle = m_strTitleTWN;
			}
			else if(strLang.equalsIgnoreCase("THA"))
			{
				strTitle = m_strTitleTHA;
			}
			else if(strLang.equalsIgnoreCase("VNM"))
			{
				strTitle = m_strTitleVNM;
			}
			else if(strLang.equalsIgnoreCase("MMR"))
			{
				strTitle = m_strTitleMMR;
			}
		}
		
		if(strTitle.isEmpty())
		{
			strTitle = m_strTitleDEF;
		}
		
		return strTitle;
	}
	
	public void setAccessTime()
	{
		try {m_lLastAccessTime =  java.util.Calendar.getInstance().getTimeInMillis();} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders by descending access time: lhs 2000 and rhs 1000 gives -1, so lhs sorts first.
	 * Explicit comparisons are used because subtracting two longs and casting the result to int
	 * could overflow.
	 */
	public static Comparator<EasyLoginServiceInfo> ComperatorImpl = new Comparator<EasyLoginServiceInfo>() {
		@Override
		public int compare(EasyLoginServiceInfo _lhs, EasyLoginServiceInfo _rhs) {
			long lLhs = _lhs.m_lLastAccessTime;
			long lRhs = _rhs.m_lLastAccessTime;
			
			return lLhs > lRhs ? -1 : (lLhs < lRhs) ? 1 : 0 ;
		}};
}
