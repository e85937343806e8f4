/*
 * Base for popup dialogs: holds the Dialog and its content view, which subclasses fill, and can
 * keep that view in immersive full screen. setFullScreen does so only when Global.g_bHideSoftkey
 * is set and a view exists, hiding the status and navigation bars and listening for system UI
 * changes.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.selvevo.VideoOffice.Global;

public class DialogBase implements View.OnSystemUiVisibilityChangeListener {

	protected Dialog m_PopupDialog = null;
	protected View m_PopupWindowView = null;
	
	private int  m_nLastSystemUIVisibility = 0;
	private final Handler m_LeanBackHandler = new Handler();
	private final Runnable m_EnterLeanback = new Runnable() {
		public void run() {
			enableFullScreen(true);
		}
	};

	@SuppressLint("NewApi")
	private void enableFullScreen(boolean enable) {
		int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		try {
			if (enable) {
				newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE;
				}
			}
			if (m_PopupWindowView != null)
				m_PopupWindowView.setSystemUiVisibility(newVis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetHideTimer() {
		// Each call restarts a 3 second countdown, so only the last reveal leads to re-hiding.
		m_LeanBackHandler.removeCallbacks(m_EnterLeanback);
		m_LeanBackHandler.postDelayed(m_EnterLeanback, 3000);
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// Re-hides only when the navigation bar goes from hidden to shown; other changes just
		// update the stored flags.
		if ((m_nLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
				&& (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
			resetHideTimer();
		}
		m_nLastSystemUIVisibility = visibility;
	}

	public void setFullScreen() {
		if (Global.g_bHideSoftkey && m_PopupWindowView != null) {
			m_PopupWindowView.setOnSystemUiVisibilityChangeListener(this);
			enableFullScreen(true);
		}
	}
}
