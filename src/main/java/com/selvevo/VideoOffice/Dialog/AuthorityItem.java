/*
 * One permission row: index, title and detail text, and speaker and general flags that the
 * adapter's switches overwrite in place.
 */
package com.selvevo.VideoOffice.Dialog;

public class AuthorityItem {
    public int      m_nIndex = 0;
    public String   m_strTitile = "";
    public String   m_strDetail = "";
    public boolean  m_bSpeaker = false;
    public boolean  m_bGeneral = false;

    public AuthorityItem(int nIndex, String strTitle, String strDetail, boolean bSpeaker, boolean bGeneral) {
        m_nIndex = nIndex;
        m_strTitile = strTitle;
        m_strDetail = strDetail;
        m_bSpeaker = bSpeaker;
        m_bGeneral = bGeneral;
    }
}
