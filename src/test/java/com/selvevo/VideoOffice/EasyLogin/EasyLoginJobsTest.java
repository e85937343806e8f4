package com.selvevo.VideoOffice.EasyLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvevo.VideoOffice.FakeConferenceServer.await;
import static com.selvevo.VideoOffice.FakeConferenceServer.b64;
import static com.selvevo.VideoOffice.FakeConferenceServer.idle;
import static com.selvevo.VideoOffice.FakeConferenceServer.notice;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.TinyDB;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.FakeConferenceServer;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeMain;
import com.selvevo.videoschool.standard.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Easy login: registering a service by its site address, signing in on the service site, and the
 * service a launch link registers. The test plays the service site with a small HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyLoginJobsTest {

	/** Answers every POST with the current reply and keeps "request line \n body" of each. */
	static class Site implements AutoCloseable {
		final ServerSocket listen = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
		final List<Socket> socks = Collections.synchronizedList(new ArrayList<>());
		volatile String reply;

		Site() throws Exception {
			new Thread(() -> {
				try {
					while (true) {
						Socket s = listen.accept();
						socks.add(s);
						new Thread(() -> answer(s)).start();
					}
				} catch (Exception closed) { }
			}).start();
		}

		private static String line(InputStream in) throws Exception {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.write(c);
			return b.toString("UTF-8");
		}

		private void answer(Socket s) {
			try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
				String request = line(in);
				if (!request.startsWith("POST ")) return;	// the conference connection of a link
				int length = 0;
				for (String h; !(h = line(in)).isEmpty(); )
					if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
				byte[] body = new byte[length];
				for (int n = 0; n < length; ) n += in.read(body, n, length - n);
				posts.add(request + "\n" + new String(body, StandardCharsets.UTF_8));
				byte[] json = reply.getBytes(StandardCharsets.UTF_8);
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + json.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(json);
			} catch (Exception closed) { }
		}

		String url() { return "http://127.0.0.1:" + listen.getLocalPort() + "/"; }

		String serviceJson(String title) {
			return "{\"ResultCode\":\"0\",\"ButtonCaption\":{\"DEFAULT\":\"" + title + "\"},\"ServiceDomain\":\"" + url()
					+ "\",\"ButtonBackColor\":\"#1565C0\"}";
		}

		@Override public void close() throws Exception {
			listen.close();
			synchronized (socks) { for (Socket s : socks) s.close(); }
		}
	}

	private Site site;
	private final String savedVersion = Global.g_strAPKVersion;

	@Before
	public void setUp() throws Exception {
		Global.g_pVOMain = null;
		Global.g_bGlobalInitialized = false;
		StartupParam.initParams();
		site = new Site();
	}

	@After
	public void tearDown() throws Exception {
		Global.g_strAPKVersion = savedVersion;
		site.close();
		idle(0);
	}

	private static LinearLayout services(Activity a) { return a.findViewById(R.id.easyloginactivity_service_list); }

	/** Opens "Add by site address" with this test's site typed in, after the given scheme. */
	private Dialog siteInput(Activity a, String scheme) {
		a.findViewById(R.id.easyloginactivity_add_site).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.edit_input)).setText(scheme + "127.0.0.1:" + site.listen.getLocalPort());
		return input;
	}

	// ---------------------------------------------------------------- job 3: register by site address

	@Test
	public void siteAddressRegistersTheServiceOrShowsTheSitesError() throws Exception {
		EasyLoginActivity activity = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
		Dialog input = siteInput(activity, "http://");

		site.reply = "{\"ResultCode\":\"7\",\"ErrorMsg\":\"Service stopped\"}";
		input.findViewById(R.id.btn_input).performClick();
		await("error notice", () -> notice() != null);
		assertEquals(Utility.getString(R.string.easy_login_msg_cannot_connect_input_url) + " [ Service stopped ]", notice());
		String post = site.posts.take();
		assertTrue(post, post.startsWith("POST /_api/get_server_info/ "));
		assertTrue(post, post.contains("LangCode=ENG") && post.contains("AuthCode="));
		assertEquals(0, services(activity).getChildCount());

		site.reply = site.serviceJson("Weekly meetings");
		input.findViewById(R.id.btn_input).performClick();
		await("service button", () -> services(activity).getChildCount() == 1);
		assertEquals("Weekly meetings", ((Button) services(activity).getChildAt(0)).getText().toString());
		assertTrue(!input.isShowing());
	}

	@Test
	public void siteAddressWithoutASchemeIsAskedOverHttps() throws Exception {
		EasyLoginActivity activity = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
		Dialog input = siteInput(activity, "");

		site.reply = site.serviceJson("Weekly meetings");
		input.findViewById(R.id.btn_input).performClick();
		await("error notice", () -> notice() != null);
		assertTrue(notice(), notice().startsWith(Utility.getString(R.string.easy_login_msg_cannot_connect_input_url)));
		assertTrue(site.posts.isEmpty());
	}

	@Test
	public void siteWithoutACaptionIsNotRegisteredUnderTheTitleOfTheSiteAskedBefore() throws Exception {
		EasyLoginActivity activity = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
		Dialog input = siteInput(activity, "http://");

		site.reply = "{\"ResultCode\":\"0\",\"ButtonCaption\":{\"DEFAULT\":\"Weekly meetings\"}}";
		input.findViewById(R.id.btn_input).performClick();
		await("error notice", () -> notice() != null && notice().contains("[ServiceDomain]"));

		site.reply = "{\"ResultCode\":\"0\",\"ServiceDomain\":\"" + site.url() + "\"}";
		input.findViewById(R.id.btn_input).performClick();
		await("second answer", () -> services(activity).getChildCount() > 0 || (notice() != null && notice().contains("[Title]")));
		assertEquals(0, services(activity).getChildCount());
	}

	// ---------------------------------------------------------------- job 4: sign in on the service site

	@Test
	public void launchUriFromTheServiceSiteStartsTheMeetingUnlessTheAppIsTooOld() {
		EasyLoginActivity activity = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
		activity.onSetModeChange(EasyLoginInputDialog.RESULT_REGISTER_SITE, new EasyLoginServiceInfo("Weekly", site.url()));
		String launch = "VOServerIP=" + b64("127.0.0.1") + "/VOServerPort=" + b64("6845");
		Global.g_strAPKVersion = "2.1.0";

		services(activity).getChildAt(0).performClick();
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertEquals(site.url(), shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"videoschool://" + launch + "/APKVERSION=" + b64("2.2")));
		idle(0);
		assertEquals(Utility.getString(R.string.err_msg_not_match_version), notice());
		assertNull(shadowOf(activity).getNextStartedActivity());

		services(activity).getChildAt(0).performClick();
		web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"intent://" + launch + "#Intent;scheme=videoschool;end"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoOfficeMain.class.getName(), next.getComponent().getClassName());
		assertEquals(Uri.parse("videoschool://" + launch), next.getData());
	}

	// ---------------------------------------------------------------- job 6: registered from a link

	@Test
	public void linkWithServerInfoRegisterAddsItsServiceToTheEasyLoginList() throws Exception {
		site.reply = site.serviceJson("Academy");
		String uri = "videoschool://UserName=" + b64("Kim") + "/Roomtitle=" + b64("Weekly") + "/VOServerIP=" + b64("127.0.0.1")
				+ "/VOServerPort=" + b64(Integer.toString(site.listen.getLocalPort()))
				+ "/ServerInfoRegister=" + b64("true") + "/ServerInfoURL=" + b64(site.url());
		ActivityController<VideoOfficeMain> main = FakeConferenceServer.open(uri);
		TinyDB db = new TinyDB(main.get());
		await("service stored", () -> db.getInt("EasyLoginInfoNum") == 1);
		assertTrue(site.posts.take().startsWith("POST /_api/get_server_info/ "));
		main.pause().stop().destroy();

		EasyLoginActivity list = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
		assertEquals(1, services(list).getChildCount());
		assertEquals("Academy", ((Button) services(list).getChildAt(0)).getText().toString());
	}
}
