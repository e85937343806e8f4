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
		// All text chunks between a start tag and its end tag are joined into one value.
		if(m_bElementOn) {
			try {
				String strChunk = new String(ch, start, length);
				// Backslashes are removed, not unescaped, e.g. it\'s becomes it's.
				if(strChunk.contains("\\"))
					strChunk = strChunk.replace("\\","");
				m_strValue = (m_strValue == null) ? strChunk : m_strValue + strChunk;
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
		m_strName = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		m_bElementOn = true;
		m_strValue = null;
		// A resources element replaces the whole table, discarding earlier entries.
		if(localName.equals("resources"))
			m_DataTbl = new SparseArray<Object>();
		else if(localName.equals("string")){
			// The name comes from the single attribute, or from the name attribute when there are several.
			if(atts!=null)
				m_strName = (atts.getLength()==1) ? atts.getValue(0) : atts.getValue("", "name");
		}
	}

}
