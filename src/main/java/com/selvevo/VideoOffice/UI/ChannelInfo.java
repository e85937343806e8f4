/*
 * Holds one participant's identity, rights, audio and video channel indices and volumes, and
 * connects them to a slot in Global.g_ChannelLayout and to an attached view. When built with a
 * right handler, changes of right are posted to that handler, which writes the current name and
 * right into the layout slot. Close releases the slot and view, using the forced index in place of
 * the normal one when it is set.
 */
package com.selvevo.VideoOffice.UI;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.ChannelView;

import java.util.Comparator;

// ChannelInfo
public 	class ChannelInfo{
	/**
	 * Orders channels by name using String.compareTo, which is case-sensitive, so "Bob" sorts
	 * before "alice".
	 */
	public 	static	Comparator<ChannelInfo>	g_Comperator = new Comparator<ChannelInfo>() {
		// Compare two ChannelInfo by name
	    @Override
	    public int compare(ChannelInfo lhs, ChannelInfo rhs) {
	        return lhs.m_strName.compareTo(rhs.m_strName);
	    }
	};
	
	public 	int							m_nTextSockH = 0;			// The handle for Text socket
	public	String 						m_strWebId = "";			// WebApp id
	public	String 						m_strName = "";				// Name
	public	String 						m_strPos = "";				// Position
	public	String 						m_strRight = "";			// Right
	public	short 						m_nVideoIndex = -1;			// Video Channel index
	/**
	 * When zero or more, Close uses this index instead of m_nVideoIndex.
	 */
	public 	short						m_nForceVideoIndex = -1;	// Video Channel index for replace
	public 	short						m_nAudioIndex = -1;			// The channel index of the audio wave
	public	short 						m_nUserType = 0;			// User type
	public	int 						m_nVideoQty = 50;			// Video quality
	public	int 						m_nNameColor = 0;			// Name Color
	public	View						m_VideoView = null;			// Target view
	public 	AlertDialog.Builder			m_AlertDialogBuilder = null;// Dialog Builder
	public 	Handler						m_hChangeRight = null;
	
	public	int							m_nMicVolume = 100;			// Microphone volume
	public	int							m_nSpkVolume = 100;			// Speaker volume
	public	boolean						m_bIsReporter = false;		// Is reporter
	
	/**
	 * strRight is saved only through ChangeRight when bUseRightHandler is true. Otherwise
	 * m_strRight keeps its default and no handler exists, so later right changes are stored but
	 * never shown.
	 */
	public ChannelInfo(int nTextSockH, String strWebId, String strName, String strPos, String strRight, short nVideoIndex, short nAudioIndex, short nUserType, boolean bUseRightHandler){
		m_nTextSockH = nTextSockH;
		m_strWebId = strWebId;
		m_strName = strName;
		m_strPos = strPos;
		m_nVideoIndex = nVideoIndex;
		m_nAudioIndex = nAudioIndex;
		m_nUserType = nUserType;

		// Update Right Handler
		if(bUseRightHandler){
			m_hChangeRight = new Handler(new Handler.Callback(){
				public boolean handleMessage(Message msg) {
					try{
						// Reads the fields when the message is handled, so the slot always gets
						// the latest name and right, even after several quick changes.
						if(m_nVideoIndex>=0 && Global.g_ChannelLayout!=null && Global.g_ChannelLayout[m_nVideoIndex]!=null){
							Global.g_ChannelLayout[m_nVideoIndex].SetUserInfo(m_strName, m_strRight, m_nTextSockH);
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					return true;
				}
			});
			// Change Right
			ChangeRight(strRight, false);
		}
	}
	
	// Change Right
	public void ChangeRight(String strRight, boolean bOpen){
		// A null right is ignored. The slot is notified when bOpen is true or the right differs
		// ignoring case. For example, changing "admin" to "ADMIN" with bOpen false stores "ADMIN"
		// but posts nothing.
		if(strRight == null)
			return;
		boolean bChanged = false;
		if(bOpen)
			bChanged = true;
		else if(m_strRight.equalsIgnoreCase(strRight)==false)
			bChanged = true;
		// Save Right
		m_strRight = strRight;
		if(bChanged && m_hChangeRight!=null){
			m_hChangeRight.sendEmptyMessage(0);
		}
	}

	// Close View
	public void Close(boolean bRemoveView, boolean bRelease){
		try{
			short nIndex = m_nVideoIndex;
			// Check forced index
			if(m_nForceVideoIndex >= 0){
				nIndex = m_nForceVideoIndex;
			}
			// A negative index means no slot was assigned, so nothing is released.
			if(nIndex >= 0){
				if(Global.g_ChannelLayout!=null && Global.g_ChannelLayout[nIndex]!=null){
					Global.g_ChannelLayout[nIndex].RemoveVideoView(bRemoveView, false);
				}
				if(m_VideoView != null){
					// Only a view whose class is exactly ChannelView is closed. Views of other
					// classes, including subclasses, are just dropped.
					if(m_VideoView.getClass() == ChannelView.class){
						((ChannelView)m_VideoView).Close(bRelease);
						m_VideoView = null;
					}
				}
				m_VideoView = null;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public String GetRight(){
		return m_strRight;
	}
	
	// Set Audio index
	public void SetAudioIndex(short nAudioIndex){
		m_nAudioIndex = nAudioIndex;
		try{
			// Forwards the new index only to a view whose class is exactly ChannelView. The stored
			// field is updated in every case.
			if(m_VideoView!=null && m_VideoView.getClass()==ChannelView.class){
				((ChannelView)m_VideoView).SetAudioIndex(m_nAudioIndex);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	// Set reporter
	public void SetReporter(Boolean bIsReporter){
		m_bIsReporter = bIsReporter;
	}
}
