package com.selvevo.VideoOffice.Lobby;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.PacketManager;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeetingItemTest {

    @After
    public void tearDown() {
        Global.g_pVideoOfficeLobby = null;
        Global.g_pVOManager = null;
        Global.g_pChatDialog = null;
    }

    @Test
    public void roomFromSrgShowsNumberCaptainCountAndLock() {
        VideoOfficeActivity activity = Robolectric.buildActivity(VideoOfficeActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Global.g_bWantClose = false;
        Global.g_pVOManager = new VONetManager(activity);
        VideoOfficeLobby lobby = new VideoOfficeLobby(parent);
        Global.g_pVideoOfficeLobby = lobby;
        lobby.OpenDialog(VideoOfficeLobby.DISPLAY_MODE_LOBBY);
        ListView rooms = ShadowDialog.getLatestDialog().findViewById(R.id.meeting_list);

        // SRG number title(b64) current max captain(b64) company password
        lobby.SetMeetingInfoStart();
        PacketManager.getInstance().doCommand(String.join("\b", "SRG", "12", Utility.base64Encoding("Weekly"),
                "3", "10", Utility.base64Encoding("Kim"), "DEMO", "secret"));
        lobby.SetMeetingInfoEnd(false);

        assertEquals(1, rooms.getAdapter().getCount());
        View row = rooms.getAdapter().getView(0, null, rooms);
        assertEquals("12", ((TextView) row.findViewById(R.id.text_roomno)).getText().toString());
        assertEquals("Weekly", ((TextView) row.findViewById(R.id.text_roomtitle)).getText().toString());
        assertEquals("Kim", ((TextView) row.findViewById(R.id.text_roomcap)).getText().toString());
        assertEquals("3 / 10", ((TextView) row.findViewById(R.id.text_person)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_security).getVisibility());
    }
}
