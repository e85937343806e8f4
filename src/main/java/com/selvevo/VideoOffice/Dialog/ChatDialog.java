package com.selvevo.VideoOffice.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

/**
 * Group chat and private messages, for the meeting and the lobby. The list keeps every item
 * while the dialog is closed (Clear empties it): received chat (type 0), own chat as echoed by
 * the server (1), received private messages (2) and sent private messages (3). The recipient is
 * everybody (group chat, CTS) or one user (private message, CNS); in a meeting it is chosen with
 * UserSelectDialog or by touching a message row. While the dialog is closed, new items raise the
 * unread badge on the chat button of VideoOfficeMain.
 */
public class ChatDialog extends DialogBase implements UserSelectDialog.OnUserSelectedListener {

	private ViewGroup 		m_ParentView = null;

	private EditText		m_InputEdit = null;
	private Button			m_TargetButton = null;

	private ArrayList<ChatListAdapter.ChatItem> m_arrChatItem = new ArrayList<ChatListAdapter.ChatItem>();
	private ChatListAdapter m_ChatListAdapter = null;

	private UserSelectDialog m_UserSelectDialog = null;

	// null = everybody (group chat)
	private ChannelInfo		m_SelectedChannel = null;

	private int				m_nUnreadMsgCount = 0;
	private boolean			m_bIsOpen = false;

	public ChatDialog(ViewGroup parentView) {
		m_ParentView = parentView;
	}

	/**
	 * Opens the dialog. With bPrivateMessage the recipient is target (a private message),
	 * otherwise everybody.
	 */
	public void OpenDialog(ChannelInfo target, boolean bPrivateMessage) {
		m_SelectedChannel = bPrivateMessage ? target : null;

		if (m_PopupDialog == null) {
			Context context = m_ParentView.getContext();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflater.inflate(R.layout.chatdialog_main, m_ParentView, false);

			m_ChatListAdapter = new ChatListAdapter(this, context, m_arrChatItem);
			ListView chatListView = (ListView)m_PopupWindowView.findViewById(R.id.chatdialog_list);
			chatListView.setAdapter(m_ChatListAdapter);

			ImageView closeButton = (ImageView)m_PopupWindowView.findViewById(R.id.chatdialog_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CloseDialog();
				}
			});

			m_TargetButton = (Button)m_PopupWindowView.findViewById(R.id.chatdialog_target);
			m_TargetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user list exists only in a meeting; in the lobby the recipient is the
					// user whose chat icon was touched.
					if (IsLobbyOpen() == false && Global.g_pVideoMain != null) {
						m_UserSelectDialog = new UserSelectDialog(m_TargetButton, ChatDialog.this);
						m_UserSelectDialog.OpenDialog((m_SelectedChannel != null) ? m_SelectedChannel.m_nTextSockH : 0);
					}
				}
			});

			m_InputEdit = (EditText)m_PopupWindowView.findViewById(R.id.chatdialog_input);
			m_InputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
						SendInput();
						return true;
					}
					return false;
				}
			});

			Button sendButton = (Button)m_PopupWindowView.findViewById(R.id.chatdialog_send);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SendInput();
				}
			});

			Utility.TextView_SetText(m_PopupWindowView, R.id.chatdialog_title, R.string.app_chat_title);
			Utility.Button_SetText(m_PopupWindowView, R.id.chatdialog_send, R.string.app_chat_send);
			Utility.EditText_SetHint(m_PopupWindowView, R.id.chatdialog_input, R.string.app_chat_hint);

			m_PopupDialog = new Dialog(context);
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
			m_PopupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (Utility.isTabletDevice()) {
				// A panel on the right half keeps the meeting in sight.
				m_PopupDialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
				m_PopupDialog.getWindow().setLayout(m_ParentView.getResources().getDisplayMetrics().widthPixels / 2, WindowManager.LayoutParams.MATCH_PARENT);
			}
			else {
				m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			}
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						CloseDialog();
						return true;
					}
					return false;
				}
			});
			m_PopupDialog.show();
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			setFullScreen();

			m_bIsOpen = true;
		}

		UpdateTarget();

		// Everything in the list is read now.
		m_nUnreadMsgCount = 0;
		UpdateBadge();
	}

	public void CloseDialog() {
		if (m_UserSelectDialog != null) {
			m_UserSelectDialog.CloseDialog();
			m_UserSelectDialog = null;
		}
		if (m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
		}
		m_PopupWindowView = null;
		m_ChatListAdapter = null;
		m_InputEdit = null;
		m_TargetButton = null;
		m_bIsOpen = false;
	}

	public boolean IsOpen() {
		return m_bIsOpen;
	}

	/**
	 * Forgets every message, the unread count and the recipient.
	 */
	public void Clear() {
		m_arrChatItem.clear();
		if (m_ChatListAdapter != null) {
			m_ChatListAdapter.notifyDataSetChanged();
		}
		m_SelectedChannel = null;
		UpdateTarget();
		m_nUnreadMsgCount = 0;
		UpdateBadge();
	}

	public boolean IsLobbyOpen() {
		return (Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen());
	}

	/**
	 * The new recipient: a user, or null for everybody.
	 */
	@Override
	public void onUserSelected(ChannelInfo info) {
		m_SelectedChannel = info;
		UpdateTarget();
	}

	public void IncreaseUnreadMsgAndShowBadge() {
		m_nUnreadMsgCount++;
		UpdateBadge();
	}

	/**
	 * Chat of another user, or a notice in the chat (VONetManager).
	 */
	public void SetRecvChatMessage(String strMsg, String strName, String strRight, int nColor, boolean bBold, boolean bItalic, int nIcon) {
		AddItem(strMsg, strName, strRight, Define.CHAT_TYPE_RECV, nColor, bBold, bItalic, nIcon);
	}

	/**
	 * Own chat, as the server sent it back to everybody.
	 */
	public void SetSendChatMessage(String strMsg, String strName, String strRight, int nColor) {
		AddItem(strMsg, strName, strRight, Define.CHAT_TYPE_SEND, nColor, false, false, 0);
	}

	/**
	 * A private message to this user.
	 */
	public void SetRecvMessage(String strMsg, String strName, String strRight, int nColor, boolean bBold, boolean bItalic, int nIcon) {
		AddItem(strMsg, strName, strRight, Define.CHAT_TYPE_RECV_M, nColor, bBold, bItalic, nIcon);
	}

	private void AddItem(String strMsg, String strName, String strRight, short nType, int nColor, boolean bBold, boolean bItalic, int nIcon) {
		ChatListAdapter.ChatItem item = new ChatListAdapter.ChatItem(strMsg, strName, strRight, nType, nColor, nIcon);
		item.m_bTextBold = bBold;
		item.m_bTextItalic = bItalic;
		m_arrChatItem.add(item);

		if (m_ChatListAdapter != null) {
			m_ChatListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the typed text to the recipient. Group chat needs the chat right and is shown when
	 * the server sends it back; a private message needs messages to be in use, the message right
	 * and messages not blocked by this user, and is shown at once (type 3, named after the
	 * recipient).
	 */
	private void SendInput() {
		if (m_InputEdit == null || Global.g_pVOManager == null) {
			return;
		}
		String strMsg = m_InputEdit.getText().toString().trim();
		if (strMsg.isEmpty()) {
			return;
		}

		if (m_SelectedChannel == null) {
			if (Global.g_MyAuthority.bSendChat == false) {
				Global.getMainActivity().toastMsg(Utility.getString(R.string.app_chat_no_right), 1, false);
				return;
			}
			Global.g_pVOManager.SendChat(strMsg, Color.BLACK);
		}
		else {
			if (StartupParam.m_bUseMessage == false || Global.g_MyAuthority.bSendMessage == false) {
				Global.getMainActivity().toastMsg(Utility.getString(R.string.app_message_no_right), 1, false);
				return;
			}
			if (Global.g_bMessageBlock) {
				Global.getMainActivity().toastMsg(Utility.getString(R.string.app_message_blocked), 1, false);
				return;
			}
			Global.g_pVOManager.SendMessage(m_SelectedChannel.m_nTextSockH, m_SelectedChannel.m_strName, strMsg);
			AddItem(strMsg, m_SelectedChannel.m_strName, Global.g_MyRight, Define.CHAT_TYPE_SEND_M, Color.BLACK, false, false, 0);
		}

		m_InputEdit.setText("");
	}

	private void UpdateTarget() {
		if (m_TargetButton != null) {
			if (m_SelectedChannel == null) {
				m_TargetButton.setText(Utility.getString(R.string.chat_send_all));
			}
			else {
				m_TargetButton.setText(m_SelectedChannel.m_strName);
			}
		}
	}

	private void UpdateBadge() {
		if (Global.g_pVOMain != null && Global.g_pVOMain.m_ChattingBadge != null) {
			if (m_nUnreadMsgCount > 0) {
				Global.g_pVOMain.m_ChattingBadge.setText(Integer.toString(m_nUnreadMsgCount));
				Global.g_pVOMain.m_ChattingBadge.show();
			}
			else {
				Global.g_pVOMain.m_ChattingBadge.hide();
			}
		}
	}
}
