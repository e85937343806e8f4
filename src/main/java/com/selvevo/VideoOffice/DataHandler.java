package com.selvevo.VideoOffice;

import android.util.SparseArray;

import com.selvevo.videoschool.standard.R;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Field;

/**
 * SAX handler that fills the static m_DataTbl with string values, keyed by the R.string ID that
 * matches each element's name attribute.
 */
class DataHandler extends DefaultHandler {
	public static SparseArray<Object> m_DataTbl;
	private String m_strName = null;
	private String m_strValue= null;
	private Boolean m_bElementOn = false;

	@Override
	public void characters(char[] ch, int start, int length) {
		// Only the first text chunk after a start tag is stored, because the flag is cleared right
		// after.
		if(m_bElementOn) {
			try {
				m_strValue = new String(ch, start, length);
				// Backslashes are removed, not unescaped, e.g. it\'s becomes it's.
				if(m_strValue.contains("\\"))
					m_strValue = m_strValue.replace("\\","");
				m_bElementOn = false;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		m_bElementOn = false;
		if(m_DataTbl != null && m_strName != null && m_strValue != null) {
			try {
				// 리소스 이름으로 R.string 의 ID 를 찾는다
				Field nField = R.string.class.getField(m_strName);
				int nId = nField.getInt(null);
				if(nId > 0)
					m_DataTbl.put (nId, m_strValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		m_bElementOn = true;
		// A resources element replaces the whole table, discarding earlier entries.
		if(localName.equals("resources"))
			m_DataTbl = new SparseArray<Object>();
		else if(localName.equals("string")){
			// Only string elements with exactly one attribute set the name.
			if(atts!=null && atts.getLength()==1)
				m_strName = atts.getValue(0);
		}
	}

}
