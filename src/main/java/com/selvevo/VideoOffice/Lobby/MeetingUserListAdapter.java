/*
 * Binds lobby user rows into a list view, one per MeetingUserItem, showing a platform icon, the
 * user's name and where they are. Each row gets a chat icon that opens the chat dialog on that
 * user's channel and an invite icon that starts a chat request. Both icons are gated by global
 * state: observer mode, messaging switch, whether a session is running, whether the row is the
 * local user, and whether the target is already in a room. Reads of the shared list happen under
 * its monitor, and any exception during a bind is logged and the row returned as far as it was
 * filled.
 */
package com.selvevo.VideoOffice.Lobby;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Dialog.LobbyChatRequestDialog;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class MeetingUserListAdapter extends BaseAdapter {
    /**
     * Held by reference from the caller; the adapter never adds or removes entries itself.
     */
    private ArrayList<MeetingUserItem> m_arrayList = null;

    public MeetingUserListAdapter(ArrayList<MeetingUserItem> arrayList) {
        m_arrayList = arrayList;
    }

    public int getCount() {
        return m_arrayList.size();
    }

    public Object getItem(int position) { return m_arrayList.get(position); }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View retView = convertView;

        try {
            if (retView == null) {
                final Context context = Global.getMainActivity().getBaseContext();
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                retView = vi.inflate(R.layout.list_item_meeting_user_info, null);
            }

            synchronized (m_arrayList) {
                // A non-numeric type code throws here; the catch at the end logs it and the
                // recycled row keeps whatever it showed before.
                int nLaunchMode = Integer.parseInt(m_arrayList.get(position).m_strUserTypeCode);

                ImageView imgUserType = (ImageView)retView.findViewById(R.id.img_usertype);
                // Codes 0, 2 and 3 each select one platform icon; any other code sets no icon.
                if (nLaunchMode == 0) {
                    imgUserType.setImageResource(R.drawable.usertype_windows);
                } else {
                    if (nLaunchMode == 2) {
                        imgUserType.setImageResource(R.drawable.usertype_android);
                    } else if (nLaunchMode == 3) {
                        imgUserType.setImageResource(R.drawable.usertype_ios);
                    }
                }

                TextView uNameTextView = (TextView)retView.findViewById(R.id.text_user_name);
                uNameTextView.setText(m_arrayList.get(position).m_strUserName);
                uNameTextView.setTextColor(Color.parseColor("#282829"));

                ImageView chatImage = (ImageView)retView.findViewById(R.id.img_message);
                chatImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The chat target is found by the user's text socket handle; if the lobby
                        // has no channel for that handle the click does nothing.
                        ChannelInfo channel = Global.g_pVideoOfficeLobby.GetChannel(m_arrayList.get(position).m_strTextSockH);
                        if (channel != null) {
                            // Outside a running session the local send-message authority is
                            // switched on before the dialog opens.
                            if (!Global.g_bVOInitialized) {
                                Global.g_MyAuthority.bSendMessage = true;
                            }
                            // An already open chat dialog is left as it is rather than reopened on
                            // this channel.
                            if (!Global.g_pChatDialog.IsOpen()) {
                                Global.g_pChatDialog.OpenDialog(channel, true);
                            }
                        }
                    }
                });

                ImageView inviteImage = (ImageView)retView.findViewById(R.id.img_create_meeting);
                inviteImage.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        // Invitations work only from the lobby, with no session running, and only
                        // toward users not in a room; each other case shows a toast instead.
                        if (!Global.g_bVOInitialized) {
                            if (m_arrayList.get(position).m_strRoomNum.isEmpty()) {
                                // The request dialog is created only once; while one already
                                // exists, a further click skips it but still sends the request
                                // below.
                                if (Global.g_pLobbyChatRequestDialog == null) {
                                    Global.g_pLobbyChatRequestDialog = new LobbyChatRequestDialog();
                                    Global.g_pLobbyChatRequestDialog.OpenDialog(m_arrayList.get(position).m_strTextSockH, m_arrayList.get(position).m_strUserName);
                                }
                                Global.g_pVOManager.Send_CPC(m_arrayList.get(position).m_strTextSockH, m_arrayList.get(position).m_strUserName);
                                return;

                            } else {
                                Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_363), 1, false);
                            }
                        } else {
                            Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_95), 1, false);
                        }
                    }
                });

                // DESIRED 옵저버 모드 Check
                // 본인 제거.
                if ((StartupParam.m_bObserverMode == false) && (m_arrayList.get(position).m_strTextSockH.equals(Global.g_MyTSockH) == false)) {
                    // Both icons appear only on other users' rows while observer mode is off; the
                    // local user's own row hides them.
                    chatImage.setVisibility(View.VISIBLE);
                    inviteImage.setVisibility(View.VISIBLE);
                }
                else {
                    chatImage.setVisibility(View.INVISIBLE);
                    inviteImage.setVisibility(View.INVISIBLE);
                }

                // Runs after the block above so a disabled messaging feature hides the chat icon
                // even on rows where it was just made visible.
                if (!StartupParam.m_bUseMessage) {
                    chatImage.setVisibility(View.INVISIBLE);
                }

                TextView posTextView = (TextView)retView.findViewById(R.id.text_position);
                // A user in room 12 named "Sales" shows "# 12 (Sales)"; a user with no room number
                // shows only the room name field.
                if (!m_arrayList.get(position).m_strRoomNum.isEmpty()) {
                    posTextView.setText(String.format("# %s (%s)", m_arrayList.get(position).m_strRoomNum, m_arrayList.get(position).m_strRoomName));
                } else {
                    posTextView.setText(m_arrayList.get(position).m_strRoomName);
                }
                posTextView.setTextColor(Color.parseColor("#282829"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retView;
    }
}
