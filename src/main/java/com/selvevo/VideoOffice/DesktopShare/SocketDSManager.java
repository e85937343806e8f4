/*
 * Starts and stops the one desktop-share socket thread kept in Global.g_pSocketDSThread; Start
 * only acts when that global is null, and Stop stops the thread and clears the global.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Global;

public class SocketDSManager {
	private boolean m_bDSConnected = false;
	private int m_nChannel = 0;
	private byte m_btUserType = 0;
	
	public byte GetUserType() {
		return m_btUserType;
	}
	
	public boolean Start(int nChannel, byte btUserType) {
		boolean bResult = false;

		m_nChannel = nChannel;
		m_btUserType = btUserType;
		// If a thread already exists, Start returns false and leaves it running, though channel
		// and user type have already been overwritten.
		if(Global.g_pSocketDSThread == null) {
			try {
				Global.g_pSocketDSThread = new SocketDSThread();
				// If Connect fails, the global is cleared so that a later Start can try again.
				m_bDSConnected = Global.g_pSocketDSThread.Connect();
				if (m_bDSConnected == true) {
					Global.g_pSocketDSThread.Start(m_nChannel, btUserType);
					bResult = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			if (!bResult) {
				Global.g_pSocketDSThread = null;
			}
		}
		return bResult;
	}
	
	public void Stop() {
		if(Global.g_pSocketDSThread != null) {
			Global.g_pSocketDSThread.Stop();
			Global.g_pSocketDSThread = null;
		}
	}
}
