package com.selvevo.VideoOffice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videoschool.standard.R;

/**
 * The "please wait" overlay over the main activity's content. Both calls may come from any thread:
 * the state changes at once and the view work is posted to the UI thread in call order.
 */
public class ProgressDialogManager
{
	private final Activity m_Activity;
	private final Handler m_hUIHandler = new Handler(Looper.getMainLooper());

	private View m_WaitView = null;

	private boolean m_bShowing = false;
	private boolean m_bCancelable = false;
	/** Raised by every show and hide, so a timeout fires only for the show that set it. */
	private int m_nSequence = 0;

	public ProgressDialogManager(Activity activity)
	{
		m_Activity = activity;
	}

	/**
	 * Shows the overlay with the text of nStrResId (a shown one just changes its text).
	 *
	 * @param nTimeout		hides it again after this many ms; 0 keeps it until hideWaitDialog
	 * @param bCancelable	whether the Back key (hideWaitDialog(true)) may close it
	 */
	public void showWaitDialog(final int nStrResId, int nTimeout, boolean bCancelable)
	{
		final int nSequence;
		synchronized(this)
		{
			m_bShowing = true;
			m_bCancelable = bCancelable;
			nSequence = ++m_nSequence;
		}

		m_hUIHandler.post(new Runnable() {
			@Override
			public void run() {
				showView(Utility.getString(m_Activity, nStrResId));
			}
		});

		if(nTimeout > 0)
		{
			m_hUIHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized(ProgressDialogManager.this)
					{
						if(nSequence != m_nSequence || !m_bShowing)
							return;
						m_bShowing = false;
						m_nSequence++;
					}
					removeView();
				}
			}, nTimeout);
		}
	}

	/**
	 * Hides the overlay. With bByUser (the Back key) a non-cancellable one stays. Returns true only
	 * when one was showing and is now closed.
	 */
	public boolean hideWaitDialog(boolean bByUser)
	{
		synchronized(this)
		{
			if(!m_bShowing)
				return false;
			if(bByUser && !m_bCancelable)
				return false;
			m_bShowing = false;
			m_nSequence++;
		}

		if(Looper.myLooper() == Looper.getMainLooper())
		{
			removeView();
		}
		else
		{
			m_hUIHandler.post(new Runnable() {
				@Override
				public void run() {
					// A show posted after this hide has set m_bShowing again and owns the view.
					synchronized(ProgressDialogManager.this)
					{
						if(m_bShowing)
							return;
					}
					removeView();
				}
			});
		}
		return true;
	}

	private void showView(String strText)
	{
		synchronized(this)
		{
			// hidden again before this post ran
			if(!m_bShowing)
				return;
		}
		if(m_Activity == null || m_Activity.isFinishing())
			return;

		if(m_WaitView == null)
		{
			ViewGroup content = (ViewGroup)m_Activity.getWindow().getDecorView().findViewById(android.R.id.content);
			if(content == null)
				return;
			m_WaitView = LayoutInflater.from(m_Activity).inflate(R.layout.progress_dialog_manager_wait, content, false);
			content.addView(m_WaitView);
		}
		m_WaitView.bringToFront();
		((TextView)m_WaitView.findViewById(R.id.pdm_wait_text)).setText(strText);
	}

	private void removeView()
	{
		if(m_WaitView != null)
		{
			ViewGroup parent = (ViewGroup)m_WaitView.getParent();
			if(parent != null)
				parent.removeView(m_WaitView);
			m_WaitView = null;
		}
	}
}
