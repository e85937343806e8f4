package com.selvevo.VideoOffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Network.VONetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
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
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The test's conference server on 127.0.0.1 for the job tests that start from a launch link: the first
 * connection is the command socket ('\t'-framed messages, fields joined by '\b'), later ones are the
 * media sockets, whose messages are only collected.
 */
public class FakeConferenceServer implements AutoCloseable {
	public final ServerSocket listen = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	public final List<String> media = Collections.synchronizedList(new ArrayList<>());
	public final List<Socket> socks = Collections.synchronizedList(new ArrayList<>());
	private final BlockingQueue<String> cmds = new LinkedBlockingQueue<>();
	private volatile OutputStream out;

	public FakeConferenceServer() throws Exception {
		new Thread(() -> {
			try {
				while (true) {
					Socket s = listen.accept();
					socks.add(s);
					boolean cmd = out == null;
					if (cmd) out = s.getOutputStream();
					new Thread(() -> read(s, cmd)).start();
				}
			} catch (Exception closed) { }
		}).start();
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
	public String next(String cmd) {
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

	/** True when no cmd arrives within a short while. */
	public boolean none(String cmd) throws InterruptedException {
		idle(100);
		for (String m; (m = cmds.poll(200, TimeUnit.MILLISECONDS)) != null; ) if (m.startsWith(cmd + "\b")) return false;
		return true;
	}

	public void send(String... fields) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; out == null && System.currentTimeMillis() < end; ) Thread.sleep(5);
		out.write((String.join("\b", fields) + "\t").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Override public void close() throws Exception {
		ShadowLog.stream = null;
		VONetManager.m_bShowDebugLog = false;
		listen.close();
		synchronized (socks) { for (Socket s : socks) s.close(); }
	}

	/** The launch link of user Kim for room "Weekly" on this server, with extra key/value pairs. */
	public String link(String... extra) {
		StringBuilder sb = new StringBuilder("videoschool://UserName=" + b64("Kim") + "/Webid=" + b64("kim01")
				+ "/Roomtitle=" + b64("Weekly") + "/VOServerIP=" + b64("127.0.0.1")
				+ "/VOServerPort=" + b64(Integer.toString(listen.getLocalPort())));
		for (int i = 0; i < extra.length; i += 2) sb.append('/').append(extra[i]).append('=').append(b64(extra[i + 1]).replace("/", "%2F"));
		return sb.toString();
	}

	/** The user opens the link with every permission granted: splash, permission check, then the meeting screen. */
	public static ActivityController<VideoOfficeMain> open(String uri) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
				android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.BLUETOOTH_CONNECT);
		Activity intro = Robolectric.buildActivity(VideoOfficeIntro.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
		idle(1500);
		Activity check = Robolectric.buildActivity(PermissionCheckActivity.class,
				shadowOf(intro).getNextStartedActivity()).setup().get();
		ActivityController<VideoOfficeMain> main = Robolectric.buildActivity(VideoOfficeMain.class,
				shadowOf(check).getNextStartedActivity()).setup();
		idle(50);
		return main;
	}

	/** The server's SUA line (user info) of one member of room 3. */
	public static String sua(String tsock, String name, String right, String index) {
		return String.join("\b", "SUA", "3", tsock, b64(name), b64(""), "0", "1", "10.0.0.2", "255.255.255.0",
				"1.2.3.4", right, index, index, "0", "70", "70", "2", b64(name.toLowerCase() + "01"), "2");
	}

	/** Hands every line the app logs (its debug log on) to lines, on the logging thread, until close. */
	public static void onLog(Consumer<String> lines) {
		VONetManager.m_bShowDebugLog = true;
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override public void println(String line) { lines.accept(line); }
		};
	}

	public static String b64(String s) { return Utility.base64Encoding(s); }

	public static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	/** Waits (bounded) for what the app's socket threads hand to the main looper. */
	public static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
			idle(10);
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}

	/** The message of the notice dialog in front, or null. */
	public static String notice() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		TextView message = d.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Taps the positive button of the dialog in front. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		idle(0);
	}
}
