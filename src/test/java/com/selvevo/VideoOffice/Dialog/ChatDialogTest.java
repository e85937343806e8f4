package com.selvevo.VideoOffice.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Authority;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.VideoConfMain;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.Network.CmdSocketRingBuffer;
import com.selvevo.VideoOffice.Network.Packet;
import com.selvevo.VideoOffice.Network.PacketManager;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.videoschool.standard.R;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatDialogTest {

    private final Authority m_SavedAuthority = Global.g_MyAuthority;
    private final boolean m_bSavedAVPrcsOneThread = Global.g_bAVPrcsOneThread;

    @After
    public void tearDown() {
        Global.g_MyAuthority = m_SavedAuthority;
        Global.g_bAVPrcsOneThread = m_bSavedAVPrcsOneThread;
        Global.g_pChatDialog = null;
        Global.g_pVOManager = null;
        Global.g_pVideoMain = null;
        Global.g_pStartupParam = null;
        Global.g_MyTSockH = null;
    }

    @Test
    public void typedChatIsQueuedAsCtsAndTheServerEchoIsShown() {
        VideoOfficeActivity activity = Robolectric.buildActivity(VideoOfficeActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        Global.g_bAVPrcsOneThread = false;
        Global.g_MyAuthority = new Authority(true);
        Global.g_MyTSockH = "4711";
        Global.g_pStartupParam = new StartupParam(activity);
        Global.g_pStartupParam.userName = "Kim";
        Global.g_pStartupParam.companyIndex = "DEMO";
        Global.g_pStartupParam.roomNumber = "12";
        Global.g_pVOManager = new VONetManager(activity);
        Global.g_pVideoMain = new VideoConfMain(activity);
        Global.g_pVideoMain.InsertChannel(new ChannelInfo(4711, "kim01", "Kim", "", "General",
                (short) -1, (short) -1, (short) 2, false));
        CmdSocketRingBuffer out = PacketManager.getInstance().getCmdSocketBuffer();
        out.clear();

        ChatDialog chat = new ChatDialog(parent);
        Global.g_pChatDialog = chat;
        chat.OpenDialog(null, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.chatdialog_input)).setText("hello room");
        dialog.findViewById(R.id.chatdialog_send).performClick();

        String sent = new String((byte[]) out.del(false), StandardCharsets.UTF_8);
        // one message, its fields in PacketCTS order
        assertTrue(sent, sent.endsWith(Packet.END_OF_HEADER_STR) && sent.indexOf(Packet.END_OF_HEADER_STR) == sent.length() - 1);
        assertEquals(sent, "CTS\bDEMO\b12\b4711\b" + Utility.base64Encoding("Kim") + "\b000000\b0\b0\b"
                + Utility.base64Encoding("hello room") + Packet.END_OF_HEADER_STR, sent);
        ListView list = dialog.findViewById(R.id.chatdialog_list);
        // Group chat is shown only once the server sends it back.
        assertEquals(0, list.getAdapter().getCount());

        PacketManager.getInstance().doCommand(String.join("\b", "STU", "-1", "4711",
                Utility.base64Encoding("Kim"), "000000", "0", "0", Utility.base64Encoding("hello room")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        TextView shown = list.getAdapter().getView(0, null, list).findViewById(R.id.send_message);
        assertEquals("hello room", shown.getText().toString());
    }

    @Test
    public void aRecycledMessageRowSelectsTheSenderOfTheRowItNowShows() {
        VideoOfficeActivity activity = Robolectric.buildActivity(VideoOfficeActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Global.g_pVideoMain = new VideoConfMain(activity);
        Global.g_pVideoMain.InsertChannel(new ChannelInfo(11, "lee01", "Lee", "", "General",
                (short) -1, (short) -1, (short) 2, false));
        Global.g_pVideoMain.InsertChannel(new ChannelInfo(12, "park01", "Park", "", "General",
                (short) -1, (short) -1, (short) 2, false));

        ChatDialog chat = new ChatDialog(parent);
        chat.OpenDialog(null, false);
        chat.SetRecvMessage("from Lee", "Lee", "General", 0, false, false, 0);
        chat.SetRecvMessage("from Park", "Park", "General", 0, false, false, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.chatdialog_list);

        View row = list.getAdapter().getView(0, null, list);
        row = list.getAdapter().getView(1, row, list);
        row.performClick();
        assertEquals("Park", ((TextView) dialog.findViewById(R.id.chatdialog_target)).getText().toString());
    }
}
