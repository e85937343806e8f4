package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.selvevo.VideoOffice.FakeConferenceServer.await;
import static com.selvevo.VideoOffice.FakeConferenceServer.b64;
import static com.selvevo.VideoOffice.FakeConferenceServer.confirm;
import static com.selvevo.VideoOffice.FakeConferenceServer.idle;
import static com.selvevo.VideoOffice.FakeConferenceServer.notice;
import static com.selvevo.VideoOffice.FakeConferenceServer.sua;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.UI.VideoConfFragment;
import com.selvevo.VideoOffice.UI.WebShareFragment;
import com.selvevo.VideoOffice.Whiteboard.WhiteboardFragment;
import com.selvevo.videoschool.standard.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

/**
 * The conference jobs as a user starts them from a launch link, with the test playing the conference
 * server on a local port: join, layouts, share views, toolbar, private messages, leaving, forced exits,
 * lost connection, background and phone calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest {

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
		Global.g_bWantClose = true;	// as the app's own exits set it, so that a lobby connection closes too
		if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
		server.close();
		idle(0);
	}

	/** The user opens the link: splash, permission check, then the conference screen. */
	private void open(String uri) { main = FakeConferenceServer.open(uri); }

	/** Plays the server through the join (Kim = 4711, captain, in a room of layout mode) and returns CER. */
	private String join(String mode, String... extra) throws Exception {
		open(server.link(extra));
		String cca = server.next("CCA");
		assertTrue(cca, cca.contains(b64("Kim")) && cca.contains(b64("kim01")));
		server.send("SCO", "4711");
		String cer = server.next("CER");
		server.send("SER", "2017092809170800", "3", b64("Weekly"));
		server.send(sua("4711", "Kim", "Captain", "1"));
		server.send("SWS", "3", "VIDEOMIN", mode, "S2");
		await("the video view", () -> fragment() instanceof VideoConfFragment && name(0).equals("Kim"));
		return cer;
	}

	private Fragment fragment() { return main.get().getFragmentManager().findFragmentById(R.id.frame_container); }

	private static String name(int slot) {
		return Global.g_ChannelLayout[slot] == null || Global.g_ChannelLayout[slot].m_UserName == null ? ""
				: Global.g_ChannelLayout[slot].m_UserName.getText().toString();
	}

	// ---------------------------------------------------------------- job 5, 14: join from a link

	@Test
	public void linkJoinsTheRoomAndStartsMedia() throws Exception {
		// the system hands a link of this scheme to the app's splash screen
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(server.link())).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(VideoOfficeIntro.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		String cer = join("M16");
		assertTrue(cer, cer.contains(b64("Weekly")));
		assertTrue(Global.g_bAppStarted);
		assertEquals("3", Global.g_pStartupParam.roomNumber);
		// audio, video and whiteboard sockets introduce themselves with the handle the server gave
		await("media sockets", () -> server.media.contains("AS1\b4711") && server.media.contains("VS1\b4711")
				&& server.media.contains("WS1\b4711"));
	}

	@Test
	public void scoHandledBeforeTheConnectTaskGoesOnLeavesNoTimeout() throws Exception {
		CountDownLatch sco = new CountDownLatch(1);
		// the server's SCO is handled while the connect task still logs the CCA it queued
		FakeConferenceServer.onLog(line -> {
			if (line.contains("Recv SCO")) sco.countDown();
			if (line.contains("Send CCA")) try {
				server.send("SCO", "4711");
				sco.await(5, TimeUnit.SECONDS);
			} catch (Exception e) { throw new AssertionError(e); }
		});
		open(server.link());
		server.next("CER");
		assertEquals(0, sco.getCount());
		idle(11000);
		assertNull(notice());
	}

	@Test
	public void linkRequiringANewerAppStopsBeforeConnecting() throws Exception {
		open(server.link("APKVERSION", "99.0"));
		assertEquals(Utility.getString(R.string.err_msg_not_match_version), notice());
		assertNull(Global.g_pVOManager);
		confirm();
		idle(100);
		assertTrue(main.get().isFinishing());
		assertTrue(server.socks.isEmpty());
	}

	@Test
	public void launchFormWithEscapedValuesIsParsed() {
		String b64Name = b64("%uD64D%uAE38%uB3D9");	// JavaScript escape() of the name, as the portal sends it
		Activity a = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
				"videoschool://launch?UserName%3D" + b64Name + "%2FPosition%3D" + b64("Sales") + "%2FRunMethod%3D" + b64("voffice")
				+ "%2FVOServerIP%3D" + b64("127.0.0.1") + "%2FVOServerPort%3D" + b64("6845") + "%2FProductVersion%3D" + b64("6.8.4")))).get();
		StartupParam p = new StartupParam(a);
		assertEquals(1, p.isValidParams());
		assertEquals("\ud64d\uae38\ub3d9(Sales)", p.userName);
		assertEquals(6845, p.mwAddress.getPort());
		assertTrue(StartupParam.m_bUseLobbyMode);
		assertEquals(5, Global.g_nProductVersion);
	}

	@Test
	public void launchFormWithAFileShareLimitOfTwoGigabytesKeepsIt() {
		Activity a = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
				"videoschool://VOServerIP=" + b64("127.0.0.1") + "/VOServerPort=" + b64("6845") + "/FileShareMaxSize=" + b64("2048")))).get();
		double limit = StartupParam.MAXSHAREFILE_SIZE;
		new StartupParam(a);
		assertEquals(2048.0 * 1024 * 1024, StartupParam.MAXSHAREFILE_SIZE, 0);
		StartupParam.MAXSHAREFILE_SIZE = limit;
	}

	@Test
	public void linkWithoutServerAddressIsRefused() throws Exception {
		open("videoschool://UserName=" + b64("Kim") + "/Roomtitle=" + b64("Weekly"));
		assertEquals(Utility.getString(R.string.err_msg_invalid_web_parameters_title) + " (VOServerIP not defined)", notice());
		confirm();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void unreachableServerShowsANoticeAndCloses() throws Exception {
		server.close();
		open(server.link());
		await("notice", () -> Utility.getString(R.string.err_msg_server_message).equals(notice()));
		confirm();
		assertTrue(main.get().isFinishing());
	}

	// ---------------------------------------------------------------- job 15-17: layouts, tiles, full screen

	@Test
	public void layoutFollowsTheRadioButtonsAndTheServer() throws Exception {
		join("M16");
		fragment().getView().findViewById(R.id.btn_video_m4).performClick();
		assertTrue(server.next("CWS").endsWith("\bVIDEOMIN\bM4"));
		idle(0);
		assertEquals(4, ((VideoConfFragment) fragment()).m_nMaxVideoCount);

		server.send(sua("4712", "Lee", "Speaker", "2"));
		server.send("SWS", "3", "VIDEOMIN", "M2", "S2");
		await("layout M2", () -> fragment() instanceof VideoConfFragment && ((VideoConfFragment) fragment()).m_nMaxVideoCount == 2
				&& name(1).equals("Lee"));
		server.send("SVA2", "3", "4712", "1");
		await("Lee moved to the first tile", () -> name(0).equals("Lee"));
	}

	@Test
	public void captainSwapsTilesByDragAndDrop() throws Exception {
		join("M4");
		server.send(sua("4712", "Lee", "Speaker", "2"));
		await("Lee's tile", () -> name(1).equals("Lee"));
		View mine = Global.g_ChannelLayout[0].m_ChannelView;
		DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(mine).build();
		((VideoConfFragment) fragment()).onDrag(Global.g_ChannelLayout[1].m_VideoLayout, drop);
		assertEquals("CVA2\b3\b4711\b2", server.next("CVA2"));
		assertEquals("CVA2\b3\b4712\b1", server.next("CVA2"));
	}

	@Test
	public void longPressOnTheTileOfAUserWhoLeftKeepsTheAppRunning() throws Exception {
		join("M4");
		server.send(sua("4712", "Lee", "Speaker", "2"));
		await("Lee's tile", () -> name(1).equals("Lee") && Global.g_ChannelLayout[1].m_ChannelView != null);
		server.send("SOU", "3", "4712", b64("Lee"));
		await("Lee's tile emptied", () -> Global.g_ChannelLayout[1].m_ChannelView == null);
		assertTrue(Global.g_ChannelLayout[1].m_UserName.performLongClick());
		assertTrue(Global.g_ChannelLayout[1].m_VolumeCtrl.performLongClick());
	}

	@Test
	public void volumeMeterLaidOutWithoutSizeDrawsNothing() {
		View meter = new com.selvevo.VideoOffice.UI.VolumeMeter(RuntimeEnvironment.getApplication());
		meter.layout(0, 0, 0, 0);
		meter.draw(new android.graphics.Canvas());
	}

	// ---------------------------------------------------------------- job 18: camera pan-tilt

	@Test
	public void touchOnARemoteVideoSteersItsCamera() throws Exception {
		join("M4", "UsePantilt", "true", "ProductVersion", "6.8.0");
		server.send(sua("4712", "Lee", "Speaker", "2"));
		await("Lee's tile", () -> name(1).equals("Lee") && Global.g_ChannelLayout[1].m_ChannelView != null);
		View lee = Global.g_ChannelLayout[1].m_ChannelView;
		lee.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0));
		String cscm = server.next("CSCM");
		assertTrue(cscm, cscm.startsWith("CSCM\b3\b4711\b4712\b10\b20\b"));
	}

	@Test
	public void captainShowsOneVideoFullScreen() throws Exception {
		join("M1");
		fragment().getView().findViewById(R.id.btn_resize).performClick();
		server.next("CAFS");
		assertNotNull(Global.g_pVideoFullScreen);
		server.send("SRFS", "3", "4711");
		await("full screen released, tile back", () -> Global.g_pVideoFullScreen == null && name(0).equals("Kim"));
		server.next("CRFS");
		server.send("SAFS", "3", "4711");
		await("full screen by the server", () -> Global.g_pVideoFullScreen != null);
	}

	// ---------------------------------------------------------------- job 19, 20: share view, bottom toolbar

	@Test
	public void shareViewSwitchesBetweenVideoWhiteboardMediaAndWeb() throws Exception {
		join("M16", "UseMediaSharing", "true");
		main.get().findViewById(R.id.btn_mode_whiteboard).performClick();
		assertTrue(server.next("CWS").endsWith("\bDOCMIN\bS2"));
		idle(0);
		assertTrue(fragment() instanceof WhiteboardFragment);
		main.get().findViewById(R.id.btn_mode_media).performClick();
		assertTrue(server.next("CWS").endsWith("\bMOVIEMIN\bS2"));
		idle(0);
		assertTrue(fragment() instanceof com.selvevo.VideoOffice.UI.MediaPlayerFragment);

		server.send("SWS", "3", "WEBMAX", "S2", "M16");
		await("web share", () -> fragment() instanceof WebShareFragment);
		server.send("SIA", "3", "http://127.0.0.1/page.html");
		await("shared page", () -> {
			WebView web = findWebView(fragment().getView());
			return web != null && "http://127.0.0.1/page.html".equals(shadowOf(web).getLastLoadedUrl());
		});

		main.get().findViewById(R.id.btn_mode_video).performClick();
		assertTrue(server.next("CWS").endsWith("\bVIDEOMIN\bM16"));
		idle(0);
		assertTrue(fragment() instanceof VideoConfFragment);
	}

	private static WebView findWebView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	@Test
	public void bottomToolbarMutesMicrophoneAndSpeaker() throws Exception {
		join("M16", "DefaultMicMute", "false", "DefaultSpkMute", "false");
		View area = fragment().getView().findViewById(R.id.layout_container);
		area.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		View bar = fragment().getView().findViewById(R.id.bottom_layout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.findViewById(R.id.btn_switch_mic).performClick();
		assertEquals("CMICMUTE\b3\b4711\b4711\b1", server.next("CMICMUTE"));
		assertTrue(Global.g_bAudioInputMute);
		bar.findViewById(R.id.btn_switch_speaker).performClick();
		assertEquals("CSPKMUTE\b3\b4711\b4711\b1", server.next("CSPKMUTE"));
		assertTrue(Global.g_bAudioOutputMute);
		idle(3000);
		assertEquals(View.GONE, bar.getVisibility());
	}

	// ---------------------------------------------------------------- job 21, 22: chat notices, private message

	@Test
	public void captainNoticeBadgesTheChatAndAPrivateMessageOpensIt() throws Exception {
		join("M16");
		server.send(sua("4712", "Lee", "Speaker", "2"));
		server.send("SWM", "3", "4712", "Mute");
		await("unread badge", () -> main.get().m_ChattingBadge.isShown());
		assertEquals("1", main.get().m_ChattingBadge.getText().toString());
		assertTrue(Global.g_bAudioInputMuteAll);

		server.send("SNS", "4712", b64("Lee"), "4711", b64("Kim"), b64("see you at 3"));
		await("chat opened", () -> Global.g_pChatDialog.IsOpen());
		Dialog chat = ShadowDialog.getLatestDialog();
		ListView list = chat.findViewById(R.id.chatdialog_list);
		assertEquals(2, list.getAdapter().getCount());
		TextView shown = list.getAdapter().getView(1, null, list).findViewById(R.id.recv_message);
		assertEquals("see you at 3", shown.getText().toString());

		Global.g_pChatDialog.onUserSelected(Global.g_pVideoMain.GetChannel(4712));
		((TextView) chat.findViewById(R.id.chatdialog_input)).setText("fine");
		chat.findViewById(R.id.chatdialog_send).performClick();
		String cns = server.next("CNS");
		assertTrue(cns, cns.contains("\b4712\b" + b64("Lee") + "\b" + b64("fine")));
	}

	// ---------------------------------------------------------------- job 33, 34: leaving, forced exits

	@Test
	public void leavingSendsCoaAndCloses() throws Exception {
		join("M16");
		main.get().onBackPressed();
		assertEquals(Utility.getString(R.string.msg_confirmation_for_terminate_msg), notice());
		confirm();
		String coa = server.next("COA");
		assertTrue(coa, coa.startsWith("COA\b4711\b0\b3\b" + b64("Kim")));
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void captainLeavingHandsTheChairToTheChosenUser() throws Exception {
		join("M16", "TransferHostAuthorityMethod", "1");
		server.send(sua("4712", "Lee", "Speaker", "2"));
		await("Lee", () -> Global.g_pVideoMain.GetChannel(4712) != null);
		main.get().onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(Global.g_pQuitDialog.IsOpen());
		quit.findViewById(R.id.authority_decide).performClick();
		quit.findViewById(R.id.btn_ok).performClick();
		String coa = server.next("COA");
		assertTrue(coa, coa.endsWith("\b1\b4712"));
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void leavingALobbyMeetingReturnsToTheLobby() throws Exception {
		open(server.link("RunMethod", "voffice"));
		server.next("CCA");
		server.send("SCO", "4711");
		server.next("CRA");
		server.send("SRS");
		server.send("SRG", "3", b64("Weekly"), "0", "50", b64("Park"), "0", "");
		server.send("SRE");
		await("room list", () -> rooms() != null && rooms().getAdapter() != null && rooms().getAdapter().getCount() == 1);
		rooms().getAdapter().getView(0, null, rooms()).findViewById(R.id.btn_enter_room).performClick();
		assertTrue(server.next("CER").contains("\b3\b"));
		server.send("SER", "2017092809170800", "3", b64("Weekly"));
		server.send(sua("4711", "Kim", "Captain", "1"));
		server.send("SWS", "3", "VIDEOMIN", "M16", "S2");
		await("the video view", () -> fragment() instanceof VideoConfFragment && name(0).equals("Kim"));

		Object connection = Global.g_pVOManager;
		main.get().onBackPressed();
		confirm();
		server.next("COA");
		await("lobby again", () -> rooms() != null);
		assertSame(connection, Global.g_pVOManager);	// the lobby keeps the connection
		assertFalse(main.get().isFinishing());
	}

	private static ListView rooms() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.meeting_list) != null) return d.findViewById(R.id.meeting_list);
		return null;
	}

	@Test
	public void fullRoomRefusesTheJoinWithANotice() throws Exception {
		open(server.link());
		server.next("CCA");
		server.send("SCO", "4711");
		server.next("CER");
		server.send("SOUC", "3");
		await("notice", () -> Utility.getString(R.string.err_msg_over_user_count_0003).equals(notice()));
		confirm();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void kickedUserSeesANoticeThatClosesTheAppAfterFiveSeconds() throws Exception {
		join("M16");
		server.send("SBU", "3", "4711", b64("Kim"));
		server.next("COA");
		await("notice", () -> Utility.getString(R.string.msg_quit_force_close_by_captain).equals(notice()));
		assertFalse(main.get().isFinishing());
		await("closed after 5 s", () -> main.get().isFinishing());
	}

	@Test
	public void serverNoticesAndRemoteMuteReachTheUser() throws Exception {
		join("M16");
		server.send("SSM2", "0", "3", "4712", b64("Lee"), b64("Break"), b64("10 minutes"));
		await("notice", () -> "10 minutes".equals(notice()));
		server.send("SMICMUTE", "3", "4712", "4711", "1");
		await("mic muted", () -> Global.g_bAudioInputMute);
		server.send("SENDALERT", "3", b64("10"));
		await("end-time warning", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
				&& "The meeting ends in 10 minutes.".equals(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
						.getView().findViewById(R.id.text)).getText().toString()));
		server.send("SENDTIME", "3");
		await("time is up", () -> Utility.getString(R.string.msg_quit_force_close_by_time).equals(notice()));
		confirm();
		assertTrue(main.get().isFinishing());
	}

	// ---------------------------------------------------------------- job 35, 36: lost connection, background

	@Test
	public void lostConnectionOffersARestartWithTheSameLink() throws Exception {
		join("M16");
		String uri = main.get().getIntent().getData().toString();
		server.close();
		idle(105000);
		Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NetworkDisconnectRestartPromtDialog.class.getName(), prompt.getComponent().getClassName());
		assertEquals(uri, prompt.getStringExtra("Parameters"));
		assertTrue(main.get().isFinishing());

		Activity dialog = Robolectric.buildActivity(NetworkDisconnectRestartPromtDialog.class, prompt).setup().get();
		confirm();
		Intent restart = shadowOf(dialog).getNextStartedActivity();
		assertEquals(VideoOfficeIntro.class.getName(), restart.getComponent().getClassName());
		assertEquals(uri, restart.getDataString());
	}

	@Test
	public void backgroundShowsTheMeetingNotificationAndCallsPauseAudio() throws Exception {
		join("M16");
		android.app.NotificationManager nm = main.get().getSystemService(android.app.NotificationManager.class);
		main.pause();
		idle(0);
		android.app.Notification ongoing = shadowOf(nm).getNotification(1);
		assertEquals("Weekly", shadowOf(ongoing).getContentText());
		assertEquals(VideoOfficeMain.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
		main.resume();
		idle(0);
		assertNull(shadowOf(nm).getNotification(1));

		android.media.AudioManager am = main.get().getSystemService(android.media.AudioManager.class);
		int inCall = am.getMode();
		android.telephony.TelephonyManager tm = main.get().getSystemService(android.telephony.TelephonyManager.class);
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "123");
		assertTrue(Global.g_bPhoneCalling);
		assertTrue(am.getMode() != inCall);
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(inCall, am.getMode());
	}
}
