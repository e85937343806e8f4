/*
 * Stand-in for the maker's PC program as another participant who shares a desktop or a movie; that
 * program cannot be had here, and the app's own desktop sharing is switched off by a constant. It joins
 * a room of the conference stand-in on 127.0.0.1 as the app does (CCA, then CER with the room title and
 * the room id the easy-login stand-in puts in its links), then
 *   - by default shares a desktop: CDSS START on the command socket (the server tells the room SDSS,
 *     and the app opens DesktopShareSidebar and connects to the desktop-share port), connects to the
 *     desktop-share port as the sharer (command 1, user type 1, channel = room number) and once a second
 *     sends a clock it draws as a JPEG key frame in the form SocketDSThread reads: one 11-byte tile
 *     header, then the ImageIO JPEG at quality 5..95 without its first 623 bytes (the viewer puts its
 *     canned header for that quality back); CDSS STOP after --seconds or on exit;
 *   - with --movie TITLE, plays a PC sharing a movie: CWS MOVIEMIN (the room switches to the media view),
 *     CMS OPEN with the title, START, TIMEPOS each second, PAUSE and RESUME midway, STOP at the end.
 *
 * It starts once another participant is in the room.
 *
 * java stubs/server/PcSharer.java [--port 6845] [--ds-port 6846] [--ds-header 28] [--room "Weekly meeting"]
 *     [--name "PC"] [--seconds 60] [--quality 50] [--movie TITLE]
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;
import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;

public class PcSharer {
	static int port = 6845, dsPort = 6846, dsHeader = 28, seconds = 60, quality = 50;
	static String room = "Weekly meeting", name = "PC", movie;
	static OutputStream cmd;
	static final BlockingQueue<String[]> replies = new LinkedBlockingQueue<>();
	static final Set<String> others = ConcurrentHashMap.newKeySet();
	static String handle, roomNo;
	static volatile boolean stopped;

	public static void main(String[] a) throws Exception {
		for (int i = 0; i < a.length; i++) {
			switch (a[i]) {
			case "--port": port = Integer.parseInt(a[++i]); break;
			case "--ds-port": dsPort = Integer.parseInt(a[++i]); break;
			case "--ds-header": dsHeader = Integer.parseInt(a[++i]); break;
			case "--room": room = a[++i]; break;
			case "--name": name = a[++i]; break;
			case "--seconds": seconds = Integer.parseInt(a[++i]); break;
			case "--quality": quality = Integer.parseInt(a[++i]); break;
			case "--movie": movie = a[++i]; break;
			default: System.err.println("usage: java PcSharer.java [--port 6845] [--ds-port 6846] [--ds-header 28|23] [--room TITLE] [--name NAME]"
					+ " [--seconds 60] [--quality 5..95, steps of 5] [--movie TITLE]"); System.exit(2);
			}
		}
		if (quality < 5 || quality > 95 || quality % 5 != 0) throw new IllegalArgumentException("--quality must be 5, 10, ... 95: the viewer has headers for those only");
		Socket s = new Socket("127.0.0.1", port);
		cmd = s.getOutputStream();
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		thread(() -> readCommands(in));
		send("CCA", "", b64(name), b64(""), "0", "1", "127.0.0.1", "255.255.255.0", "6.8.4", "70", "70", "1", b64(name), "0");
		handle = await("SCO")[1];
		CRC32 crc = new CRC32();
		crc.update(room.getBytes(StandardCharsets.UTF_8));
		send("CER", handle, "0", b64(room), b64(name), b64(""), "", "0", "1", "50", "M16", String.valueOf(crc.getValue()), b64(""), "", "1", "-1", "1", "15", "16", "");
		roomNo = await("SER")[2];
		log(name + " (" + handle + ") in room " + roomNo + " '" + room + "', waiting for another participant");
		while (others.isEmpty()) Thread.sleep(200);
		Thread.sleep(3000);	// the newcomer's conference screen settles first
		if (movie != null) playMovie();
		else shareDesktop();
		stopped = true;
		s.close();
	}

	static void shareDesktop() throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> { if (!stopped) stopSharing(); }));
		send("CDSS", roomNo, handle, b64(name), "START", "0");
		Socket ds = new Socket("127.0.0.1", dsPort);
		OutputStream out = ds.getOutputStream();
		DataInputStream dsIn = new DataInputStream(new BufferedInputStream(ds.getInputStream()));
		thread(() -> readDesktopShare(dsIn));
		out.write(dsFrame(1, new byte[0], 0, 0));
		log("sharing a clock, " + seconds + " s, JPEG quality " + quality);
		BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(1000)) {
			Point tip = drawClock(img, LocalTime.now());
			byte[] jpeg = jpeg(img), tile = new byte[11 + jpeg.length - 623];
			tile[2] = (byte) img.getWidth(); tile[3] = (byte) (img.getWidth() >> 8);	// x, y cell 0; width, height u16
			tile[4] = (byte) img.getHeight(); tile[5] = (byte) (img.getHeight() >> 8);
			tile[6] = (byte) quality;
			putLe(tile, 7, jpeg.length - 623, 4);
			System.arraycopy(jpeg, 623, tile, 11, jpeg.length - 623);
			out.write(dsFrame(2, tile, tip.x, tip.y));
			out.flush();
		}
		stopSharing();
		ds.close();
	}

	static synchronized void stopSharing() {
		stopped = true;
		try { send("CDSS", roomNo, handle, b64(name), "STOP", "0"); log("desktop share stopped"); } catch (IOException e) { }
	}

	/** Play, pause midway for a fifth of the time, resume, stop: the status commands of the media view, with TIMEPOS each second. */
	static void playMovie() throws Exception {
		send("CWS", roomNo, handle, "MOVIEMIN", "S2");
		send("CMS", roomNo, handle, "OPEN", handle, b64(movie));
		send("CMS", roomNo, handle, "START", handle, "MOVIE");
		log("playing the movie '" + movie + "', " + seconds + " s");
		int pos = 0, pauseAt = seconds * 2 / 5, resumeAt = seconds * 3 / 5;
		for (int t = 0; t < seconds; t++) {
			if (t == pauseAt && t > 0) { send("CMS", roomNo, handle, "PAUSE", handle, "MOVIE"); log("paused"); }
			if (t == resumeAt && t > pauseAt) { send("CMS", roomNo, handle, "RESUME", handle, "MOVIE"); log("resumed"); }
			if (t < pauseAt || t >= resumeAt) send("CMS", roomNo, handle, "TIMEPOS", String.valueOf(++pos), String.valueOf(seconds - resumeAt + pauseAt));
			Thread.sleep(1000);
		}
		send("CMS", roomNo, handle, "STOP", handle, "MOVIE");
		log("stopped");
		Thread.sleep(500);
	}

	/** A 640x360 clock drawn with shapes only (no fonts needed): dial and hands, and the time in seven-segment digits. */
	static Point drawClock(BufferedImage img, LocalTime t) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setPaint(new GradientPaint(0, 0, new Color(20, 40, 90), 0, 360, new Color(10, 90, 120)));
		g.fillRect(0, 0, 640, 360);
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(4));
		g.drawOval(30, 40, 280, 280);
		for (int i = 0; i < 12; i++) g.draw(hand(170, 180, i * 30, 120, 135));
		double sec = t.getSecond(), min = t.getMinute() + sec / 60, hour = t.getHour() % 12 + min / 60;
		g.setStroke(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(hand(170, 180, hour * 30, 0, 70));
		g.setStroke(new BasicStroke(6, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(hand(170, 180, min * 6, 0, 105));
		g.setColor(new Color(255, 90, 60));
		g.setStroke(new BasicStroke(2));
		java.awt.geom.Line2D s = hand(170, 180, sec * 6, -20, 120);
		g.draw(s);
		String digits = String.format("%02d%02d%02d", t.getHour(), t.getMinute(), t.getSecond());
		int[] seg = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		for (int i = 0; i < 6; i++) {
			int x = 340 + i * 46 + i / 2 * 12, y = 145, m = seg[digits.charAt(i) - '0'];
			g.setColor(new Color(120, 255, 140));
			if (i % 2 == 0 && i > 0) { g.fillRect(x - 9, y + 20, 6, 6); g.fillRect(x - 9, y + 50, 6, 6); }
			int[][] r = { { 6, 0, 22, 6 }, { 28, 6, 6, 29 }, { 28, 41, 6, 29 }, { 6, 70, 22, 6 }, { 0, 41, 6, 29 }, { 0, 6, 6, 29 }, { 6, 35, 22, 6 } };
			for (int k = 0; k < 7; k++) {
				g.setColor((m >> k & 1) != 0 ? new Color(120, 255, 140) : new Color(255, 255, 255, 25));
				g.fillRect(x + r[k][0], y + r[k][1], r[k][2], r[k][3]);
			}
		}
		g.dispose();
		return new Point((int) s.getX2(), (int) s.getY2());
	}

	static java.awt.geom.Line2D hand(int cx, int cy, double deg, int from, int to) {
		double a = Math.toRadians(deg), dx = Math.sin(a), dy = -Math.cos(a);
		return new java.awt.geom.Line2D.Double(cx + dx * from, cy + dy * from, cx + dx * to, cy + dy * to);
	}

	/** ImageIO JPEG at quality/100, whose first 623 bytes (SOI to SOS) are the header the viewer restores. */
	static byte[] jpeg(BufferedImage img) throws IOException {
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(quality / 100f);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ImageOutputStream o = ImageIO.createImageOutputStream(b)) { w.setOutput(o); w.write(null, new IIOImage(img, null, null), p); }
		w.dispose();
		byte[] j = b.toByteArray();
		if (j.length <= 623 || (j[609] & 255) != 0xFF || (j[610] & 255) != 0xDA) throw new IOException("this JPEG writer's header is not the 623 bytes the viewer restores");
		return j;
	}

	/** A desktop-share packet: the --ds-header header (12 FF 00 00, command, user type 1, key frame, JPEG, channel, size, cursor) and data. */
	static byte[] dsFrame(int command, byte[] data, int cursorX, int cursorY) {
		byte[] b = new byte[dsHeader + data.length];
		b[0] = 0x12; b[1] = (byte) 0xFF; b[4] = (byte) command; b[5] = 1;
		if (command == 2) { b[6] = 1; b[7] = 2; }
		putLe(b, 8, Integer.parseInt(roomNo), 4);
		putLe(b, 12, data.length, 4);
		int c = dsHeader >= 28 ? 4 : 2;
		putLe(b, 16, cursorX, c);
		putLe(b, 16 + c, cursorY, c);
		System.arraycopy(data, 0, b, dsHeader, data.length);
		return b;
	}

	static void readDesktopShare(DataInputStream in) {
		try {
			byte[] h = new byte[dsHeader];
			while (true) {
				in.readFully(h);
				byte[] d = new byte[(h[12] & 255) | (h[13] & 255) << 8 | (h[14] & 255) << 16 | (h[15] & 255) << 24];
				in.readFully(d);
				if (h[4] == 7) log("desktop share < " + new String(d, StandardCharsets.US_ASCII).replace('\b', '|').replace("\t", ""));
			}
		} catch (IOException e) { }
	}

	static void readCommands(DataInputStream in) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int c; (c = in.read()) >= 0; ) {
				if (c != '\t') { b.write(c); continue; }
				String[] f = b.toString(StandardCharsets.UTF_8).split("\b", -1);
				b.reset();
				replies.add(f);
				if (f[0].equals("SUA") && !f[1].equals(handle)) others.add(f[1]);
				if (f[0].equals("SOU")) others.remove(f[2]);
				if (f[0].equals("SEN") || f[0].equals("SMN")) log("refused: " + String.join("|", f));
			}
		} catch (IOException e) { }
		if (!stopped) { log("the conference server closed the connection"); System.exit(1); }
	}

	static String[] await(String what) throws InterruptedException {
		for (String[] f; (f = replies.poll(10, TimeUnit.SECONDS)) != null; ) if (f[0].equals(what)) return f;
		throw new IllegalStateException("no " + what + " from the conference server");
	}

	static synchronized void send(String... f) throws IOException {
		cmd.write((String.join("\b", f) + "\t").getBytes(StandardCharsets.UTF_8));
		cmd.flush();
	}

	static void putLe(byte[] b, int o, long v, int n) { for (int i = 0; i < n; i++) b[o + i] = (byte) (v >>> 8 * i); }
	static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }
	static void thread(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }
	static void log(String s) { System.out.println(LocalTime.now().withNano(0) + " " + s); }
}
