/*
 * Asks the user to accept a lobby chat request from another user, with yes and no buttons and a
 * ten-second timeout. OpenDialog builds and shows the alert and starts a Timer. Each outcome (yes,
 * no, cancel by back key or outside touch, or timeout) first runs CloseDialog. It then sends
 * Send_CPCR with the peer's handle and name ahead of the user's own, and a status of "OK",
 * "Cancel" or "Timeout". Accepting also posts message 1 to the main object's m_hStartClient
 * handler.
 */
package com.selvevo.VideoOffice.Dialog;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

import java.util.Timer;
import java.util.TimerTask;

public class LobbyChatResponseDialog
{
	private AlertDialog m_AlertDlg = null;
	private Timer m_TimeoutTimer = null;
	private AlertDialog.Builder m_AlertDialogBuilder = null;
	private boolean m_bIsOpen = false;
	private String m_strTextSockH = null;
	private String m_strUserName = null;
	
	/**
	 * The timer is cancelled first so that a pending timeout cannot send "Timeout" after the user
	 * has already answered.
	 */
	public void CloseDialog()
	{
		if (m_TimeoutTimer != null)
		{
			m_TimeoutTimer.cancel();
			m_TimeoutTimer = null;
		}

		if (m_AlertDlg != null)
		{
			m_AlertDlg.dismiss();
			m_AlertDlg = null;
			m_bIsOpen = false;
		}
		
		m_AlertDialogBuilder = null;

		Global.g_pLobbyChatResponseDialog = null;
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}

	public void OpenDialog(String strTextSockH, String strUserName)
	{
		m_strTextSockH = strTextSockH;
		m_strUserName = strUserName;

		ContextThemeWrapper wrapper;
		String strTitle;
		String strMsg;
		if (m_AlertDialogBuilder == null)
		{
			wrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
			m_AlertDialogBuilder = new AlertDialog.Builder(wrapper);

			strTitle = Utility.getString(R.string.MLMSG_87);
			// The name and three localized strings are joined with single spaces: name N and
			// strings a, b, c give "N a b c".
			strMsg = String.format("%s %s %s %s",strUserName, Utility.getString(R.string.MLMSG_112), Utility.getString(R.string.MLMSG_114), Utility.getString(R.string.MLMSG_115));
			m_AlertDialogBuilder.setTitle(strTitle);
			m_AlertDialogBuilder.setMessage(strMsg);

			m_AlertDialogBuilder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogClickListener(strTextSockH, strUserName)
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					CloseDialog();

					if (Global.g_pVOManager != null)
					{
						Global.g_pVOManager.Send_CPCR(m_TextSockH, m_UserName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "OK");
					}

					// This is posted even when the network manager is null, so accepting always
					// triggers the start-client handler.
					Global.g_pVOMain.m_hStartClient.sendEmptyMessage(1);
				}
			});
			m_AlertDialogBuilder.setNegativeButton(Utility.getString(R.string.select_no), new DialogClickListener(strTextSockH, strUserName)
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					CloseDialog();

					if (Global.g_pVOManager != null)
					{
						Global.g_pVOManager.Send_CPCR(m_TextSockH, m_UserName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Cancel");
					}
				}
			});

			if (m_AlertDialogBuilder != null)
			{
				m_AlertDlg = m_AlertDialogBuilder.create();

				m_AlertDlg.show();

				m_AlertDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						CloseDialog();

						if (Global.g_pVOManager != null)
						{
							Global.g_pVOManager.Send_CPCR(m_strTextSockH, m_strUserName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Cancel");
						}
					}
				});

				// Timer tasks run on the Timer's own thread. After 10000 ms with no answer, the
				// dialog is closed from that thread and "Timeout" is reported.
				if (m_TimeoutTimer == null)
				{
					m_TimeoutTimer = new Timer();
					m_TimeoutTimer.schedule(new TimerTask()
					{
						public void run()
						{
							CloseDialog();

							if (Global.g_pVOManager != null)
							{
								Global.g_pVOManager.Send_CPCR(m_strTextSockH, m_strUserName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Timeout");
							}
						}
					}, 10000);
				}
			}
		}
	}

	/**
	 * Carries the handle and name into the anonymous button listeners; its own onClick does
	 * nothing.
	 */
	private class DialogClickListener implements AlertDialog.OnClickListener
	{
		public String m_TextSockH;
		public String m_UserName;
		
		DialogClickListener( String TextSockH, String UserName)
		{
			m_TextSockH = TextSockH;
			m_UserName = UserName;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		}
	}
}
