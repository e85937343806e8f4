package com.selvevo.VideoOffice.Lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvevo.VideoOffice.FakeConferenceServer.await;
import static com.selvevo.VideoOffice.FakeConferenceServer.b64;
import static com.selvevo.VideoOffice.FakeConferenceServer.idle;
import static com.selvevo.VideoOffice.FakeConferenceServer.notice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.FakeConferenceServer;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeMain;
import com.selvevo.videoschool.standard.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The lobby jobs from a link without a room title, with the test playing the conference server on a
 * local port: lists, entering (with password), creating, 1:1 requests, private messages, peeking.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyJobsTest {

	private FakeConferenceServer server;
	private ActivityController<VideoOfficeMain> main;

	@Before
	public void setUp() throws Exception {
		Global.g_bGlobalInitialized = false;
		StartupParam.initParams();
		server = new FakeConferenceServer();
	}

	@After
	public void tearDown() throws Exception {
		if (Global.g_pLobbyChatResponseDialog != null) Global.g_pLobbyChatResponseDialog.CloseDialog();
		// as when the user quits the lobby: the whole connection is closed, not just the meeting
		Global.g_bWantClose = true;
		if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
		server.close();
		idle(0);
	}

	/**
	 * Opens a link without a room title (lobby mode) as Kim, plays SCO and the two lists: rooms 12
	 * "Weekly" (password "secret") and 13 "Open" (no password, so its SRG line ends in an empty
	 * field); users Lee (in no room), Park (in room 12) and a type-7 client the lobby leaves out.
	 */
	private void openLobby() throws Exception {
		String uri = "videoschool://UserName=" + b64("Kim") + "/Webid=" + b64("kim01") + "/CompanyIndex=" + b64("DEMO")
				+ "/VOServerIP=" + b64("127.0.0.1") + "/VOServerPort=" + b64(Integer.toString(server.listen.getLocalPort()));
		main = FakeConferenceServer.open(uri);
		idle(100);
		assertTrue(StartupParam.m_bUseLobbyMode);

		server.next("CCA");
		server.send("SCO", "4711");
		assertTrue(server.next("CLS").startsWith("CLS\b4711\b"));
		server.next("CRA");
		server.next("CUA");
		server.send("SRS");
		server.send("SRG", "12", b64("Weekly"), "3", "10", b64("Park"), "DEMO", "secret");
		server.send("SRG", "13", b64("Open"), "1", "5", b64("Choi"), "DEMO", "");
		server.send("SRE");
		await("room list", () -> rooms().getAdapter() != null && rooms().getAdapter().getCount() == 2);
		server.send("SUS");
		server.send("SUG", "4711", b64("Kim"), b64(""), "", "1", b64("kim01"), "2");
		server.send("SUG", "4712", b64("Lee"), b64("Chief"), "", "1", b64("lee01"), "2");
		server.send("SUG", "4713", b64("Park"), b64(""), "12", "1", b64("park01"), "0");
		server.send("SUG", "4714", b64("Gate"), b64(""), "", "1", b64("gate"), "7");
		server.send("SUE");
		await("user list", () -> users().getAdapter() != null && users().getAdapter().getCount() == 3);
	}

	/** The showing dialog that holds view id. */
	private static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null) return d;
		return null;
	}

	private static ListView rooms() { return dialogWith(R.id.meeting_list).findViewById(R.id.meeting_list); }
	private static ListView users() { return dialogWith(R.id.user_list).findViewById(R.id.user_list); }
	private static View row(ListView list, int i) { return list.getAdapter().getView(i, null, list); }
	private static boolean lobbyOpen() { return Global.g_pVideoOfficeLobby.IsOpen(); }

	private static void password(String text) {
		Dialog d = dialogWith(R.id.edit_password);
		((TextView) d.findViewById(R.id.edit_password)).setText(text);
		d.findViewById(R.id.btn_ok).performClick();
		idle(0);
	}

	// ---------------------------------------------------------------- job 8: the lists

	@Test
	public void lobbyListsRoomsAndUsersFromTheServer() throws Exception {
		openLobby();
		View open = row(rooms(), 1);
		assertEquals("Open", ((TextView) open.findViewById(R.id.text_roomtitle)).getText().toString());
		assertEquals("1 / 5", ((TextView) open.findViewById(R.id.text_person)).getText().toString());
		assertEquals(View.INVISIBLE, open.findViewById(R.id.img_security).getVisibility());
		View weekly = row(rooms(), 0);
		assertEquals("12", ((TextView) weekly.findViewById(R.id.text_roomno)).getText().toString());
		assertEquals("Park", ((TextView) weekly.findViewById(R.id.text_roomcap)).getText().toString());
		assertEquals(View.VISIBLE, weekly.findViewById(R.id.img_security).getVisibility());

		dialogWith(R.id.btn_list_user).findViewById(R.id.btn_list_user).performClick();
		assertEquals(View.VISIBLE, dialogWith(R.id.user_list_layout).findViewById(R.id.user_list_layout).getVisibility());
		View park = row(users(), 2);
		assertEquals("Park", ((TextView) park.findViewById(R.id.text_user_name)).getText().toString());
		assertEquals("# 12 (Weekly)", ((TextView) park.findViewById(R.id.text_position)).getText().toString());
		// no chat or invite on the own row
		assertEquals(View.INVISIBLE, row(users(), 0).findViewById(R.id.img_message).getVisibility());

		dialogWith(R.id.btn_refresh_user).findViewById(R.id.btn_refresh_user).performClick();
		server.next("CUA");
	}

	// ---------------------------------------------------------------- job 9: enter a locked meeting

	@Test
	public void lockedMeetingIsEnteredOnlyWithItsPassword() throws Exception {
		openLobby();
		row(rooms(), 0).findViewById(R.id.btn_enter_room).performClick();
		password("wrong");
		idle(60);
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(Utility.getString(R.string.MLMSG_19), toast.getText().toString());
		assertTrue(lobbyOpen());

		row(rooms(), 0).findViewById(R.id.btn_enter_room).performClick();
		password("secret");
		String cer = server.next("CER");
		assertTrue(cer, cer.startsWith("CER\b4711\b12\b" + b64("Weekly") + "\b" + b64("Kim") + "\b" + b64("") + "\bsecret\bDEMO\b"));
		assertFalse(lobbyOpen());
		server.send("SER", "2017092809170800", "12", b64("Weekly"));
		await("in the meeting", () -> Global.g_bAppStarted);
		assertEquals("12", Global.g_pStartupParam.roomNumber);
	}

	// ---------------------------------------------------------------- job 10: create a meeting

	private String createMeeting() {
		dialogWith(R.id.btn_make_room).findViewById(R.id.btn_make_room).performClick();
		Dialog form = dialogWith(R.id.edit_meeting_title);
		((TextView) form.findViewById(R.id.edit_meeting_title)).setText("Sprint");
		((TextView) form.findViewById(R.id.edit_max_person)).setText("8");
		form.findViewById(R.id.btn_ok).performClick();
		return server.next("CMR");
	}

	@Test
	public void createdMeetingIsSentAsCmrAndEnteredOnSmr() throws Exception {
		openLobby();
		String cmr = createMeeting();
		assertTrue(cmr, cmr.contains("\b" + b64("Sprint") + "\b") && cmr.contains("\b8\b"));
		assertFalse(lobbyOpen());
		server.send("SMR", "r-77", "14", b64("Sprint"));
		await("room created", () -> Global.g_bIsRoomCreate);
		assertEquals("14", Global.g_pStartupParam.roomNumber);
		assertEquals("Sprint", Global.g_pStartupParam.roomTitle);
	}

	@Test
	public void refusedCreationShowsTheError() throws Exception {
		openLobby();
		createMeeting();
		server.send("SMN", "9999");
		await("notice", () -> Utility.getString(R.string.err_msg_failed_to_make_room).equals(notice()));
	}

	// ---------------------------------------------------------------- job 11: 1:1 request

	@Test
	public void acceptedOneToOneRequestMakesTheRoom() throws Exception {
		openLobby();
		row(users(), 1).findViewById(R.id.img_create_meeting).performClick();
		assertEquals("CPC\b4711\b" + b64("Kim") + "\b4712\b" + b64("Lee"), server.next("CPC"));
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertTrue(((TextView) waiting.findViewById(android.R.id.message)).getText().toString().contains("Lee"));

		server.send("SPCR", "4711", b64("Kim"), "4712", b64("Lee"), "OK");
		String cpcr = server.next("CPCR");
		assertTrue(cpcr, cpcr.startsWith("CPCR\b4711\b" + b64("Kim") + "\b4712\b" + b64("Lee") + "\bMakeRoom\b"));
		assertNull(Global.g_pLobbyChatRequestDialog);
		await("request closed, lobby closed", () -> !waiting.isShowing() && !lobbyOpen());
	}

	@Test
	public void requestAnsweredAtOnceClosesTheWaitingDialog() throws Exception {
		openLobby();
		CountDownLatch answered = new CountDownLatch(1);
		// Lee's answer is handled (up to the CPCR it makes) before the click returns
		FakeConferenceServer.onLog(line -> {
			if (line.contains("Send CPCR >")) answered.countDown();
			if (line.contains("Send CPC >")) try {
				server.send("SPCR", "4711", b64("Kim"), "4712", b64("Lee"), "OK");
				answered.await(5, TimeUnit.SECONDS);
			} catch (Exception e) { throw new AssertionError(e); }
		});
		row(users(), 1).findViewById(R.id.img_create_meeting).performClick();
		assertEquals(0, answered.getCount());
		assertNull(Global.g_pLobbyChatRequestDialog);
		await("lobby closed", () -> !lobbyOpen());
	}

	@Test
	public void invitedUserAcceptsTheRequest() throws Exception {
		openLobby();
		server.send("SPC", "4713", b64("Park"), "4711", b64("Kim"));
		await("request shown", () -> Global.g_pLobbyChatResponseDialog != null);
		androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String cpcr = server.next("CPCR");
		assertTrue(cpcr, cpcr.startsWith("CPCR\b4713\b" + b64("Park") + "\b4711\b" + b64("Kim") + "\bOK\b"));
		await("lobby closed", () -> !lobbyOpen());
	}

	// ---------------------------------------------------------------- job 12: private message

	@Test
	public void privateMessageFromTheUserList() throws Exception {
		openLobby();
		row(users(), 1).findViewById(R.id.img_message).performClick();
		assertTrue(Global.g_pChatDialog.IsOpen());
		Dialog chat = dialogWith(R.id.chatdialog_input);
		((TextView) chat.findViewById(R.id.chatdialog_input)).setText("lunch?");
		chat.findViewById(R.id.chatdialog_send).performClick();
		String cns = server.next("CNS");
		assertTrue(cns, cns.contains("\b4712\b" + b64("Lee") + "\b" + b64("lunch?")));

		server.send("SNS", "4712", b64("Lee"), "4711", b64("Kim"), b64("at noon"));
		ListView list = chat.findViewById(R.id.chatdialog_list);
		await("reply shown", () -> list.getAdapter().getCount() == 2);
		TextView got = list.getAdapter().getView(1, null, list).findViewById(R.id.recv_message);
		assertEquals("at noon", got.getText().toString());
	}

	// ---------------------------------------------------------------- job 13: peek during a meeting

	@Test
	public void lobbyCanBeViewedDuringAMeetingAndLeft() throws Exception {
		openLobby();
		row(rooms(), 1).findViewById(R.id.btn_enter_room).performClick();
		assertTrue(server.next("CER").startsWith("CER\b4711\b13\b"));
		server.send("SER", "2017092809170800", "13", b64("Open"));
		await("in the meeting", () -> Global.g_bAppStarted);

		main.get().findViewById(R.id.btn_settins_menu).performClick();
		ListView menu = main.get().findViewById(R.id.list_slidermenu);
		menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
		idle(200);
		assertTrue(lobbyOpen());
		Dialog peek = dialogWith(R.id.btn_return_room);
		assertEquals(View.GONE, peek.findViewById(R.id.btn_make_room).getVisibility());
		assertFalse(row(rooms(), 0).findViewById(R.id.btn_enter_room).isEnabled());

		peek.findViewById(R.id.btn_return_room).performClick();
		assertFalse(lobbyOpen());
		assertTrue(server.none("COA"));
		assertTrue(Global.g_bAppStarted);
		assertFalse(main.get().isFinishing());
	}
}
