/*
 * Describes one entry of the whiteboard page list: a document or slide page with its names, ids
 * and a flag for whiteboard pages. The constructor picks type 0 or 1 from isDocument.
 */
package com.selvevo.VideoOffice.Whiteboard;

import java.util.Comparator;

class WBPageItem 
{

	public static final byte                  PAGE_TYPE_DOCUMENT   = 0;
	public static final byte                  PAGE_TYPE_SLIDE      = 1;

	public String					 m_strDocName         = null;
	public long                      m_nDocID             = 0;
	/**
	 * Values 0 and 1 are also the view types the page list adapter returns.
	 */
	public int      				 m_nType              = PAGE_TYPE_DOCUMENT;
	public String                    m_strPageName        = null;
	public long                      m_nPageID            = 0;
	public boolean                   m_bWBPage            = false;

	static public Comparator<WBPageItem>  g_Comperator            = null;

	/**
	 * Orders items by page name with case-sensitive String.compareTo. If either name is null, the
	 * pair compares equal.
	 */
	static
	{
	    g_Comperator = new Comparator<WBPageItem>()
	    {
            @Override
            public int compare(WBPageItem item1, WBPageItem item2)
            {
                if (item1.m_strPageName != null && item2.m_strPageName != null)
                    return item1.m_strPageName.compareTo(item2.m_strPageName);

                return 0;
            }
        };
	}

	/**
	 * @param strDocName : 문서명
	 * @param nDocID: 문서ID
	 * @param strPageName: 페이지명
	 * @param nPageID: 페이지ID
	 * @param isDocument: 문서 타입인지 Check
	 * @param bWBPage 화이트 보드 타입인지 Check
	 */
	WBPageItem(String strDocName, long nDocID, String strPageName, long nPageID, boolean isDocument, boolean bWBPage)
	{
		m_strDocName = strDocName;
		m_nDocID = nDocID;
		m_strPageName = strPageName;
		m_nPageID = nPageID;
		m_bWBPage = bWBPage;
		
		if (isDocument) 
		{
			m_nType = PAGE_TYPE_DOCUMENT;
		}
		else 
		{
			m_nType = PAGE_TYPE_SLIDE;
		}
	}

}
