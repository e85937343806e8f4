package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

	/** The conference server: the first connection is the command socket, later ones are media sockets. */
	static class Server implements AutoCloseable {
		final ServerSocket listen = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final BlockingQueue<String> cmds = new LinkedBlockingQueue<>();
		final List<String> media = Collections.synchronizedList(new ArrayList<>());
		final List<Socket> socks = Collections.synchronizedList(new ArrayList<>());
		volatile OutputStream out;

		Server() throws Exception {
			Thread t = new Thread(() -> {
				try {
					while (true) {
						Socket s = listen.accept();
						socks.add(s);
						boolean first = out == null;
						if (first) out = s.getOutputStream();
						new Thread(() -> read(s, first)).start();
					}
				} catch (Exception closed) { }
			});
			t.start();
		}

		private void read(Socket s, boolean cmd) {
			try (InputStream in = s.getInputStream()) {
				ByteArrayOutputStream msg = new ByteArrayOutputStream();
				for (int b; (b = in.read()) >= 0; ) {
					if (b != '\t') { msg.write(b); continue; }
					(cmd ? cmds : media).add(new String(msg.toByteArray(), StandardCharsets.UTF_8));
					msg.reset();
				}
			} catch (Exception closed) { }
		}

		/** The next command cmd from the client, skipping others; the app's main looper runs meanwhile. */
		String next(String cmd) {
			long end = System.currentTimeMillis() + 10000;
			try {
				while (System.currentTimeMillis() < end) {
					idle(10);
					String m = cmds.poll(10, TimeUnit.MILLISECONDS);
					if (m != null && m.startsWith(cmd + "\b")) return m;
				}
			} catch (InterruptedException e) { }
			throw new AssertionError("no " + cmd + " from the client");
		}

		void send(String... fields) throws Exception {
			out.write((String.join("\b", fields) + "\t").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		@Override public void close() throws Exception {
			listen.close();
			synchronized (socks) { for (Socket s : socks) s.close(); }
		}
	}

	private Server server;
	private ActivityController<VideoOfficeMain> main;

	@Before
	public void setUp() throws Exception {
		Global.g_bGlobalInitialized = false;
		StartupParam.initParams();
		server = new Server();
	}

	@After
	public void tearDown() throws Exception {
		Global.g_bWantClose = true;	// as the app's own exits set it, so that a lobby connection closes too
		if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
		server.close();
		idle(0);
	}

	private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	/** Waits (bounded) for what the app's socket threads hand to the main looper. */
	private static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
			idle(10);
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}

	private static String b64(String s) { return Utility.base64Encoding(s); }

	private String link(String... extra) {
		StringBuilder sb = new StringBuilder("videoschool://UserName=" + b64("Kim") + "/Webid=" + b64("kim01")
				+ "/Roomtitle=" + b64("Weekly") + "/VOServerIP=" + b64("127.0.0.1")
				+ "/VOServerPort=" + b64(Integer.toString(server.listen.getLocalPort())));
		for (int i = 0; i < extra.length; i += 2) sb.append('/').append(extra[i]).append('=').append(b64(extra[i + 1]));
		return sb.toString();
	}

	/** The user opens the link: splash, permission check, then the conference screen. */
	private void open(String uri) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
				android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.BLUETOOTH_CONNECT);
		Activity intro = Robolectric.buildActivity(VideoOfficeIntro.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
		idle(1500);
		Activity check = Robolectric.buildActivity(PermissionCheckActivity.class,
				shadowOf(intro).getNextStartedActivity()).setup().get();
		main = Robolectric.buildActivity(VideoOfficeMain.class, shadowOf(check).getNextStartedActivity()).setup();
		idle(50);
	}

	private static String sua(String tsock, String name, String right, String index) {
		return String.join("\b", "SUA", "3", tsock, b64(name), b64(""), "0", "1", "10.0.0.2", "255.255.255.0",
				"1.2.3.4", right, index, index, "0", "70", "70", "2", b64(name.toLowerCase() + "01"), "2");
	}

	/** Plays the server through the join (Kim = 4711, captain, in a room of layout mode) and returns CER. */
	private String join(String mode, String... extra) throws Exception {
		open(link(extra));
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

	private static String latestNotice() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		TextView message = d.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	private static void confirm() {
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
		idle(0);
	}

	// ---------------------------------------------------------------- job 5, 14: join from a link

	@Test
	public void linkJoinsTheRoomAndStartsMedia() throws Exception {
		// the system hands a link of this scheme to the app's splash screen
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link())).addCategory(Intent.CATEGORY_BROWSABLE);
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
	public void linkRequiringANewerAppStopsBeforeConnecting() throws Exception {
		open(link("APKVERSION", "99.0"));
		assertEquals(Utility.getString(R.string.err_msg_not_match_version), latestNotice());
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
				+ "%2FVOServerIP%3D" + b64("10.1.2.3") + "%2FVOServerPort%3D" + b64("6845") + "%2FProductVersion%3D" + b64("6.8.4")))).get();
		StartupParam p = new StartupParam(a);
		assertEquals(1, p.isValidParams());
		assertEquals("\ud64d\uae38\ub3d9(Sales)", p.userName);
		assertEquals(6845, p.mwAddress.getPort());
		assertTrue(StartupParam.m_bUseLobbyMode);
		assertEquals(5, Global.g_nProductVersion);
	}

	@Test
	public void linkWithoutServerAddressIsRefused() throws Exception {
		open("videoschool://UserName=" + b64("Kim") + "/Roomtitle=" + b64("Weekly"));
		assertEquals(Utility.getString(R.string.err_msg_invalid_web_parameters_title) + " (VOServerIP not defined)", latestNotice());
		confirm();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void unreachableServerShowsANoticeAndCloses() throws Exception {
		server.close();
		open(link());
		await("notice", () -> Utility.getString(R.string.err_msg_server_message).equals(latestNotice()));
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
		assertEquals(Utility.getString(R.string.msg_confirmation_for_terminate_msg), latestNotice());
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
		open(link("RunMethod", "voffice"));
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
		open(link());
		server.next("CCA");
		server.send("SCO", "4711");
		server.next("CER");
		server.send("SOUC", "3");
		await("notice", () -> Utility.getString(R.string.err_msg_over_user_count_0003).equals(latestNotice()));
		confirm();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void kickedUserSeesANoticeThatClosesTheAppAfterFiveSeconds() throws Exception {
		join("M16");
		server.send("SBU", "3", "4711", b64("Kim"));
		server.next("COA");
		await("notice", () -> Utility.getString(R.string.msg_quit_force_close_by_captain).equals(latestNotice()));
		assertFalse(main.get().isFinishing());
		await("closed after 5 s", () -> main.get().isFinishing());
	}

	@Test
	public void serverNoticesAndRemoteMuteReachTheUser() throws Exception {
		join("M16");
		server.send("SSM2", "0", "3", "4712", b64("Lee"), b64("Break"), b64("10 minutes"));
		await("notice", () -> "10 minutes".equals(latestNotice()));
		server.send("SMICMUTE", "3", "4712", "4711", "1");
		await("mic muted", () -> Global.g_bAudioInputMute);
		server.send("SENDALERT", "3", b64("10"));
		await("end-time warning", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
				&& "The meeting ends in 10 minutes.".equals(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
						.getView().findViewById(R.id.text)).getText().toString()));
		server.send("SENDTIME", "3");
		await("time is up", () -> Utility.getString(R.string.msg_quit_force_close_by_time).equals(latestNotice()));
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
