/*
 * Binds meeting-room rows into a list view from a MeetingItem list handed in by the caller, one
 * row per entry. getView reuses a recycled row when the list view supplies one, fills in room
 * number, capacity, title, a "current / max" head count and a lock icon, and wires the enter
 * button to the lobby. A single flag chosen at construction decides whether any row can be
 * entered: it sets the button's enabled state and is checked again inside the click handler.
 */
package com.selvevo.VideoOffice.Lobby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class MeetingListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up the next
     * time the list view asks for rows.
     */
    ArrayList<MeetingItem> m_arrayList = null;
    boolean m_bIsEnterRoom = true;

    public MeetingListAdapter(ArrayList<MeetingItem> arrayList, boolean bIsEnterRoom) {
        m_arrayList = arrayList;
        m_bIsEnterRoom = bIsEnterRoom;
    }

    public int getCount() { return m_arrayList.size(); }

    public Object getItem(int position) {
        return m_arrayList.get(position);
    }

    /**
     * Ids are plain positions, so they shift whenever rows are inserted or removed ahead of them.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View retView = convertView;

        try {
            // Inflate only when the list view has no recycled row to hand back; otherwise the old
            // row's widgets are overwritten below.
            if (retView == null) {
                final Context context = Global.getMainActivity().getBaseContext();
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                retView = vi.inflate(R.layout.list_item_meeting_info, null);
            }
            // Row fields are read while holding the list's monitor, so code that also synchronizes
            // on this list cannot change it partway through a bind.
            synchronized (m_arrayList) {
                ((TextView) retView.findViewById(R.id.text_roomno)).setText(m_arrayList.get(position).m_strRoomNum);
                ((TextView) retView.findViewById(R.id.text_roomcap)).setText(m_arrayList.get(position).m_strRoomCap);
                ((TextView) retView.findViewById(R.id.text_roomtitle)).setText(m_arrayList.get(position).m_strRoomTitle);
                ((TextView) retView.findViewById(R.id.text_person)).setText(String.format("%s / %s", m_arrayList.get(position).m_strCurPerson, m_arrayList.get(position).m_strMaxPerson));

                ImageView image_security = (ImageView) retView.findViewById(R.id.img_security);
                // An empty password hides the lock, and INVISIBLE keeps its space so the other
                // columns stay aligned.
                if (!m_arrayList.get(position).m_strPassword.isEmpty()) {
                    image_security.setVisibility(View.VISIBLE);
                } else {
                    image_security.setVisibility(View.INVISIBLE);
                }

                Button btn_enter_room = (Button) retView.findViewById(R.id.btn_enter_room);
                // Each bind installs a new listener, so a recycled row always enters the meeting
                // at the position it currently shows.
                btn_enter_room.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        if (m_bIsEnterRoom) {
                            // Clicks are dropped while the lobby object is absent or not open.
                            if (Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
                                Global.g_pVideoOfficeLobby.EnterMeeting(m_arrayList.get(position));
                            }
                        }
                    }
                });
                Utility.Button_SetText(retView, R.id.btn_enter_room, R.string.lobby_enter);

                if (!m_bIsEnterRoom) {
                    btn_enter_room.setEnabled(false);
                } else {
                     btn_enter_room.setEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retView;
    }
}
