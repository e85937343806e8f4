package com.selvevo.VideoOffice.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.FakeConferenceServer;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.ResourceHandler;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeMain;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.videoschool.standard.R;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-meeting dialogs as a user reaches them from the settings menu, the toolbars and the keys, after
 * joining from a launch link; the test plays the conference server (and any web page) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingDialogJobsTest {

	private FakeConferenceServer server;
	private ActivityController<VideoOfficeMain> main;

	@Before
	public void setUp() throws Exception {
		Global.g_bGlobalInitialized = false;
		StartupParam.initParams();
		StartupParam.m_bDebugMode = false;
		server = new FakeConferenceServer();
	}

	@After
	public void tearDown() throws Exception {
		if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
		server.close();
		idle(0);
		Native.setEncodeVolume(100);
		SocketUtility.m_ulSentDataSize = SocketUtility.m_ulRecvDataSize = 0;
	}

	/** Opens the link (splash, permission check, meeting screen) and plays the join: Kim = 4711 with this right. */
	private VideoOfficeMain join(String right, String... extra) throws Exception {
		main = FakeConferenceServer.open(server.link(extra));
		server.next("CCA");
		server.send("SCO", "4711");
		server.next("CER");
		server.send("SER", "2017092809170800", "3", b64("Weekly"));
		server.send(sua("4711", "Kim", right, right.equals("General") ? "0" : "1"));
		server.send("SWS", "3", "VIDEOMIN", "M16", "S2");
		await("joined", () -> Global.g_bVOInitialized && Global.g_pSettingsMenu != null);
		return main.get();
	}

	/** Lee (4712) joins; the app shows him once its user-info handler ran. */
	private void leeJoins(String right) throws Exception {
		server.send(sua("4712", "Lee", right, right.equals("General") ? "0" : "2"));
		await("Lee", () -> Global.g_pVideoMain.GetChannel(4712) != null);
	}

	/** Taps the left bar's settings button, then the menu row titled with that string. */
	private void menu(int title) {
		main.get().findViewById(R.id.btn_settins_menu).performClick();
		ListView list = main.get().findViewById(R.id.list_slidermenu);
		String text = Utility.getString(title);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row.findViewById(R.id.title);
			if (t != null && text.equals(t.getText().toString())) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				idle(0);
				return;
			}
		}
		throw new AssertionError("no menu row " + text);
	}

	private static Dialog top() { return ShadowDialog.getLatestDialog(); }

	private static String toast() {
		idle(100);
		android.widget.Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	// ---------------------------------------------------------------- job 23: settings

	@Test
	public void settingsChangeMicBlockMessagesAndEntranceAlarm() throws Exception {
		join("Captain");
		View fragment = main.get().getFragmentManager().findFragmentById(R.id.frame_container).getView();
		fragment.findViewById(R.id.btn_show_settings).performClick();
		assertTrue(Global.g_pSettingsDialog.IsOpen());
		Dialog d = top();

		((SeekBar) d.findViewById(R.id.seek_mic)).setProgress(40);
		assertEquals(40, Native.getEncodeVolume());
		d.findViewById(R.id.image_mic).performClick();
		assertTrue(Global.g_bAudioInputMute);

		d.findViewById(R.id.switch_block_message).performClick();
		assertEquals("CMP\b4711\bKim\bX", server.next("CMP"));
		assertTrue(Global.g_bMessageBlock);

		d.findViewById(R.id.switch_entrance_alarm).performClick();
		assertTrue(Global.g_Preferences.getBoolean("ShowEntranceAlarm", false));
		d.findViewById(R.id.btn_change_image).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		java.io.File picked = new java.io.File(main.get().getCacheDir(), "face.jpg");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
			android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String saved = Global.g_Preferences.getString("NoCamImagePath", "");
		assertTrue(saved, saved.endsWith("no_camera.jpg") && new java.io.File(saved).length() > 0);

		d.findViewById(R.id.btn_img_back).performClick();
		assertFalse(Global.g_pSettingsDialog.IsOpen());
		leeJoins("General");
		assertEquals("Lee" + Utility.getString(R.string.entrance_message), toast());
	}

	// ---------------------------------------------------------------- job 24: volume keys

	@Test
	public void volumeKeysChangeThePlaybackVolumeAndShowTheOverlay() throws Exception {
		join("Captain");
		assertEquals(100, Global.g_pAudioMixer.GetVolume());
		main.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(90, Global.g_pAudioMixer.GetVolume());
		assertTrue(Global.g_pVolumeDialog.IsOpen());
		main.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		main.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(110, Global.g_pAudioMixer.GetVolume());
		idle(1600);
		assertFalse(Global.g_pVolumeDialog.IsOpen());
	}

	// ---------------------------------------------------------------- job 25: network status

	@Test
	public void longPressOnTheMenuButtonShowsTheNetworkRates() throws Exception {
		join("Captain");
		main.get().findViewById(R.id.btn_settins_menu).performLongClick();
		assertTrue(Global.g_pNetworkStatusDialog.IsOpen());
		Dialog d = top();
		SocketUtility.m_ulSentDataSize = 250000;
		SocketUtility.m_ulRecvDataSize = 50000;
		idle(1000);
		// the app's own sockets may add a few bytes meanwhile
		TextView tx = d.findViewById(R.id.text_tx);
		assertTrue(tx.getText().toString(), tx.getText().toString().matches("2\\.0\\d\\d Mbps"));
		assertEquals(android.graphics.Color.RED, tx.getCurrentTextColor());
		String rx = ((TextView) d.findViewById(R.id.text_rx)).getText().toString();
		assertTrue(rx, rx.matches("40\\d\\.\\d Kbps"));
		main.get().findViewById(R.id.btn_settins_menu).performLongClick();
		assertFalse(Global.g_pNetworkStatusDialog.IsOpen());
	}

	@Test
	public void networkStatusShowsTheWifiSignalAgainWhenReopened() throws Exception {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		join("Captain");
		org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(0.5f);	// level 2 of 0..4
		View button = main.get().findViewById(R.id.btn_settins_menu);
		for (int open = 0; open < 2; open++) {
			button.performLongClick();
			idle(1000);
			android.widget.ImageView icon = top().findViewById(R.id.image_rssi);
			assertEquals(R.drawable.ic_signal_wifi_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
			button.performLongClick();
		}
	}

	/** Lays the list out and returns its row showing that text. */
	static View row(androidx.recyclerview.widget.RecyclerView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Taps the row of the bottom sheet in front that shows that string. */
	static void sheet(int item) {
		View content = top().getWindow().getDecorView();
		clickText(content, Utility.getString(item));
		idle(0);
	}

	static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	// ---------------------------------------------------------------- job 26: participants and captain actions

	@Test
	public void captainFindsAParticipantAndActsOnHim() throws Exception {
		join("Captain");
		leeJoins("General");
		server.send(sua("4713", "Park", "Speaker", "3"));
		await("Park", () -> Global.g_pVideoMain.GetChannel(4713) != null);
		menu(R.string.menu_user_info);
		assertTrue(Global.g_pUserInfoDialog.IsOpen());
		Dialog d = top();
		androidx.recyclerview.widget.RecyclerView list = d.findViewById(R.id.recycler_user_info);
		assertEquals(3, list.getAdapter().getItemCount());
		String header = ((TextView) d.findViewById(R.id.text_userinfo)).getText().toString();
		assertTrue(header, header.contains("( 3"));

		((TextView) d.findViewById(R.id.edit_search)).setText("Le");
		idle(600);
		assertEquals(1, list.getAdapter().getItemCount());

		row(list, "Lee").findViewById(R.id.btn_show_menu).performClick();
		sheet(R.string.user_menu_give_authority);
		assertTrue(server.next("CSCO").endsWith("\b3\b4712\b" + b64("Lee")));

		row(list, "Lee").findViewById(R.id.btn_show_menu).performClick();
		sheet(R.string.user_menu_force_close);
		confirm();
		assertEquals("CBA\b3\b4712\b" + b64("Lee"), server.next("CBA"));
	}

	// ---------------------------------------------------------------- job 27: speaking right

	@Test
	public void generalUserAsksForTheSpeakingRightAndGetsIt() throws Exception {
		join("General");
		menu(R.string.menu_authority_request);
		assertEquals("CRR\b3\b4711\b" + b64("Kim"), server.next("CRR"));
		server.send("SSCO", "3", "4711", b64("Kim"), "2");
		await("speaker", () -> Global.g_bAuthority);
		assertEquals("Speaker", Global.g_MyRight);
		assertEquals(Utility.getString(R.string.msg_authority_offer), toast());
	}

	@Test
	public void captainAnswersSpeakingRightRequests() throws Exception {
		join("Captain");
		leeJoins("General");
		server.send("SRR", "3", "4712", b64("Lee"));
		await("request", () -> String.format(Utility.getString(R.string.msg_confirmation_for_give_authority), "Lee").equals(notice()));
		top().findViewById(android.R.id.button2).performClick();
		assertTrue(server.next("CSCN").endsWith("\b3\b4712\b" + b64("Lee")));
		server.send("SRR", "3", "4712", b64("Lee"));
		await("second request", () -> notice() != null);
		confirm();
		assertTrue(server.next("CSCO").endsWith("\b3\b4712\b" + b64("Lee")));
	}

	@Test
	public void captainPressingBackOnASpeakingRightRequestAnswersNo() throws Exception {
		join("Captain");
		leeJoins("General");
		server.send("SRR", "3", "4712", b64("Lee"));
		await("request", () -> notice() != null);
		top().onBackPressed();
		assertTrue(server.next("CSCN").endsWith("\b3\b4712\b" + b64("Lee")));
		server.send("SRR", "3", "4712", b64("Lee"));
		await("second request", () -> notice() != null);
	}

	// ---------------------------------------------------------------- job 28: authority settings

	@Test
	public void captainTakesTheChatRightFromGeneralUsers() throws Exception {
		join("Captain");
		String rights = Global.g_pStartupParam.rightState;
		assertEquals('T', rights.charAt(23));
		menu(R.string.menu_right_setting);
		Dialog d = top();
		View chat = row(d.findViewById(R.id.recycler_authority_permission), Utility.getString(R.string.MLMSG_774));
		chat.findViewById(R.id.switch_authority_general).performClick();
		d.findViewById(R.id.btn_img_back).performClick();
		String changed = rights.substring(0, 23) + "F" + rights.substring(24);
		assertEquals("CCRS\b3\b4711\b" + changed, server.next("CCRS"));

		assertTrue(Global.g_AuthorityTbl.get("General").bSendChat);
		server.send("SCRS", "3", "4711", changed);
		await("rights applied", () -> !Global.g_AuthorityTbl.get("General").bSendChat);
	}

	// ---------------------------------------------------------------- job 29: meeting info

	@Test
	public void meetingInfoShowsTitleCaptainClockAndCount() throws Exception {
		join("Captain");
		leeJoins("General");
		menu(R.string.menu_conf_info);
		Dialog d = top();
		assertEquals("Weekly", ((TextView) d.findViewById(R.id.room_title)).getText().toString());
		assertEquals("Kim", ((TextView) d.findViewById(R.id.captain_name)).getText().toString());
		assertEquals("2", ((TextView) d.findViewById(R.id.conf_user_number)).getText().toString());
		TextView clock = d.findViewById(R.id.conf_time);
		String before = clock.getText().toString();
		idle(1000);
		assertFalse(before.equals(clock.getText().toString()));
		server.send(sua("4713", "Park", "General", "0"));
		await("count", () -> "3".equals(((TextView) d.findViewById(R.id.conf_user_number)).getText().toString()));
	}

	// ---------------------------------------------------------------- job 33 (dialog part): captain leaves

	@Test
	public void captainLeavingFromTheMenuCanCloseTheMeetingForAll() throws Exception {
		join("Captain", "TransferHostAuthorityMethod", "1");
		leeJoins("General");
		menu(R.string.menu_conf_quit);
		assertTrue(Global.g_pQuitDialog.IsOpen());
		Dialog d = top();
		d.findViewById(R.id.authority_force_close).performClick();
		d.findViewById(R.id.btn_ok).performClick();
		assertTrue(server.next("COA").endsWith("\b2\b-1"));
		assertTrue(main.get().isFinishing());
	}

	// ---------------------------------------------------------------- job 30: invite

	@Test
	public void captainOpensTheInvitePageForThisRoom() throws Exception {
		join("Captain", "InviteVisible", "true", "InviteUrl", "http://127.0.0.1/invite.php", "Roomid", "2017092809170800", "LangID", "2");
		menu(R.string.menu_user_invite);
		assertTrue(Global.g_pUserInviteDialog.IsOpen());
		android.webkit.WebView web = top().findViewById(R.id.webview);
		idle(500);
		assertEquals("http://127.0.0.1/invite.php?chkTocken=YOUR_CHECK_TOKEN&Use_Language=ENG&roomid=2017092809170800&userid="
				+ java.net.URLEncoder.encode(b64("kim01"), "utf-8"), shadowOf(web).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- job 31: SIP call

	@Test
	public void sipDevicePickedOnThePageIsCalledAndErrorsAreShown() throws Exception {
		join("Captain", "UseSIPCall", "true", "SIPDeviceListURL", "http://127.0.0.1/sip/list.php", "ProductVersion", "6.8.4");
		menu(R.string.menu_sip_call);
		android.webkit.WebView web = top().findViewById(R.id.webview);
		idle(500);
		assertEquals("http://127.0.0.1/sip/list.php?EncodedUserID=" + java.net.URLEncoder.encode(b64("kim01"), "utf-8"),
				shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/sip/call?address_info:10.0.0.9"));
		assertEquals("CSIP_CONNECT\b4711\b3\b10.0.0.9\b", server.next("CSIP_CONNECT"));
		assertFalse(Global.g_pSipCallDialog.IsOpen());
		server.send("SSIP_ERROR", "1");
		await("SIP error", () -> Utility.getString(R.string.MLMSG_743).equals(notice()));
	}

	// ---------------------------------------------------------------- job 32: phone call

	/** A web page on 127.0.0.1: records each request line, answers from the map by path + query key. */
	static class Web implements AutoCloseable {
		final com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		final List<String> asked = Collections.synchronizedList(new ArrayList<>());

		Web(java.util.function.Function<String, String> page) throws Exception {
			http.createContext("/", ex -> {
				String uri = ex.getRequestURI().toString();
				asked.add(uri);
				String body = page.apply(uri);
				byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			http.start();
		}

		String url(String path) { return "http://127.0.0.1:" + http.getAddress().getPort() + path; }

		@Override public void close() { http.stop(0); }
	}

	@Test
	public void phoneNumberIsCheckedThenCalledOrRefused() throws Exception {
		try (Web web = new Web(uri -> uri.contains("TelNum=0101") ? "result=true\n" : "result=false\n")) {
			join("Captain", "UseIPPBXCall", "true", "ReqNumberVerificationURL", web.url("/call_check.php"));
			menu(R.string.menu_phone_call);
			Dialog d = top();
			for (int key : new int[] { R.id.btn_dialpad_0, R.id.btn_dialpad_1, R.id.btn_dialpad_0, R.id.btn_dialpad_1 })
				d.findViewById(key).performClick();
			assertEquals("0101", ((TextView) d.findViewById(R.id.call_number_edit)).getText().toString());
			d.findViewById(R.id.btn_dialpad_call).performClick();
			assertEquals("/call_check.php?ReqType=callcheck&TelNum=0101&ICode=82", web.asked.get(0));
			assertTrue(server.next("CREQCALL").startsWith("CREQCALL\b4711\b3\b\b\b\b0101"));
			assertFalse(Global.g_pPhoneCallDialog.IsOpen());

			menu(R.string.menu_phone_call);
			d = top();
			d.findViewById(R.id.btn_dialpad_9).performClick();
			d.findViewById(R.id.btn_dialpad_call).performClick();
			assertEquals(Utility.getString(R.string.MLMSG_724), notice());
			assertTrue(server.none("CREQCALL"));
		}
	}

	// ---------------------------------------------------------------- job 39: debug dialog

	@Test
	public void debugDialogStaysBehindThePassword() throws Exception {
		join("Captain");
		View logo = main.get().findViewById(R.id.btn_logo);
		logo.performLongClick();
		Dialog d = top();
		((TextView) d.findViewById(R.id.edit_password)).setText("1234");
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals(Utility.getString(R.string.MLMSG_19), toast());
		assertFalse(Global.g_pDebugDialog.IsOpen());

		StartupParam.m_bDebugMode = true;
		logo.performLongClick();
		assertTrue(Global.g_pDebugDialog.IsOpen());
		top().findViewById(R.id.show_system_status_window_checkbox).performClick();
		assertFalse(Global.g_pDebugDialog.IsOpen());
		assertTrue(Global.g_pNetworkStatusDialog.IsOpen());
	}

	// ---------------------------------------------------------------- job 40: remote UI language

	@Test
	public void languageFileFromTheLinkReplacesTheTexts() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
				+ "  <string name=\"menu_user_info\">\u53c3\u8207\u8005</string>\n"
				+ "  <string name=\"menu_conf_quit\">\u9000\u51fa\u6703\u8b70</string>\n</resources>\n";
		try (Web web = new Web(uri -> uri.equals("/lang/strings_zhTW.xml") ? xml : null)) {
			join("Captain", "LangID", "5", "MobileLanguageURL", web.url("/lang"));
			assertTrue(web.asked.toString(), web.asked.contains("/lang/strings_zhTW.xml"));
			assertEquals("zhTW", Global.g_strDispLanguage);
			main.get().findViewById(R.id.btn_settins_menu).performClick();
			ListView list = main.get().findViewById(R.id.list_slidermenu);
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
				if (t != null) rows.add(t.getText().toString());
			}
			assertTrue(rows.toString(), rows.contains("\u53c3\u8207\u8005") && rows.contains("\u9000\u51fa\u6703\u8b70"));
			assertTrue(rows.toString(), rows.contains(main.get().getString(R.string.menu_conf_info)));
		}
	}

	@Test
	public void languageFileTextWithAnEntityIsKeptWhole() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
				+ "  <string name=\"menu_user_info\">Users &amp; rights</string>\n</resources>\n";
		try (Web web = new Web(uri -> uri.equals("/lang/strings_en.xml") ? xml : null)) {
			ResourceHandler handler = new ResourceHandler();
			assertTrue(handler.parseResource(web.url("/lang/strings_en.xml")));
			assertEquals("Users & rights", handler.getString(R.string.menu_user_info));
		}
	}
}
