/*
 * Shows a modal alert about another user that offers only a cancel action, and tells the network
 * manager when it is dismissed. OpenDialog stores the peer's handle and name, then builds, shows
 * and marks the dialog open. Pressing cancel, or cancelling by back key or outside touch, runs
 * CloseDialog, which clears the dialog, the builder and Global.g_pLobbyChatRequestDialog, and then
 * sends Send_CPCR with "SenderCancel".
 */
package com.selvevo.VideoOffice.Dialog;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.videoschool.standard.R;

public class LobbyChatRequestDialog
{
	private AlertDialog m_AlertDlg = null;
	private AlertDialog.Builder m_AlertDialogBuilder = null;
	private boolean m_bIsOpen = false;
	private String m_strTextSockH = null;
	private String m_strUserName = null;
	
	public void CloseDialog()
	{
		if (m_AlertDlg != null)
		{
			m_AlertDlg.dismiss();
			m_AlertDlg = null;
			m_bIsOpen = false;
		}
		
		m_AlertDialogBuilder = null;

		Global.g_pLobbyChatRequestDialog = null;
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}

	public void OpenDialog(String strTextSockH, String strUserName)
	{
		m_strTextSockH = strTextSockH;
		m_strUserName = strUserName;

		// While a builder exists, a repeated call only overwrites the stored handle and name, and
		// nothing new is shown.
		if (m_AlertDialogBuilder == null)
		{
			ContextThemeWrapper wrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
			m_AlertDialogBuilder = new AlertDialog.Builder(wrapper);

			m_AlertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_87));
			m_AlertDialogBuilder.setMessage(String.format(Utility.getString(R.string.MLMSG_597), strUserName));

			// The handle and name are captured in the listener when the dialog is built, so this
			// button reports the values from the call that built it.
			m_AlertDialogBuilder.setNegativeButton(Utility.getString(R.string.MLMSG_CANCEL), new DialogClickListener(strTextSockH, strUserName)
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					CloseDialog();

					VONetManager pVOManager = Global.g_pVOManager;
					if (pVOManager != null)
					{
						// The user's own handle and name go first and the peer's second, the
						// reverse of the order the response dialog uses.
						pVOManager.Send_CPCR(Global.g_MyTSockH, Global.g_pStartupParam.userName, m_TextSockH, m_UserName, "SenderCancel");
					}
				}
			});

			if (m_AlertDialogBuilder != null)
			{
				m_AlertDlg = m_AlertDialogBuilder.create();

				m_AlertDlg.show();
				m_bIsOpen = true;

				// Back key or outside touch takes this path, which reads the fields and so reports
				// the values from the latest OpenDialog call.
				m_AlertDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						CloseDialog();

						VONetManager pVOManager = Global.g_pVOManager;
						if (pVOManager != null)
						{
							pVOManager.Send_CPCR(Global.g_MyTSockH, Global.g_pStartupParam.userName, m_strTextSockH, m_strUserName, "SenderCancel");
						}
					}
				});
			}
		}
	}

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
