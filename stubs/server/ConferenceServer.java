/*
 * Stand-in for the maker's conference server, which cannot be had here. It speaks the protocol as the
 * client code in src/main/java/com/selvevo/VideoOffice/Network, Whiteboard and DesktopShare writes and
 * reads it, on 127.0.0.1 only, and computes every reply from what the clients sent:
 *   - port --port (VOServerPort, default 6845): the text command socket (CCA, CER, CTS, ... '\b' between
 *     fields, '\t' at the end) and the audio, video, whiteboard and file-share sockets, told apart by their
 *     first message (AS1/VS1/WS1/FS1 + handle). Audio and video frames are relayed whole to the other
 *     members of the room; the whiteboard keeps each room's documents, pages, page images and strokes.
 *   - port --ds-port (AppSharePort, default 6846): desktop share, binary frames of --ds-header bytes
 *     (28 for AppShareVersion 2, which the easy-login stand-in puts in its launch URI; 23 otherwise).
 * There is no telephony or SIP gateway: those requests get the client's own failure replies.
 *
 * java stubs/server/ConferenceServer.java [--port 6845] [--ds-port 6846] [--ds-header 28] [-v]
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

public class ConferenceServer {
	static final Object L = new Object();				// guards every map and object below
	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<Integer, Room> rooms = new TreeMap<>();
	static final Map<Integer, List<Ds>> dsChannels = new HashMap<>();
	static final Map<Integer, Integer> remoteShare = new HashMap<>();	// controller handle -> shared user
	static final Map<Integer, String> dsControl = new HashMap<>();		// DS channel -> handle of the viewer in control
	static int nextHandle = 1001;						// above any room number: a DS channel is one or the other
	static int dsHeader = 28;
	static boolean verbose;
	static final String[] MEDIA = { "AS", "VS", "WS", "FS" };

	public static void main(String[] a) throws Exception {
		int port = 6845, dsPort = 6846;
		for (int i = 0; i < a.length; i++) {
			switch (a[i]) {
			case "--port": port = Integer.parseInt(a[++i]); break;
			case "--ds-port": dsPort = Integer.parseInt(a[++i]); break;
			case "--ds-header": dsHeader = Integer.parseInt(a[++i]); break;
			case "-v": verbose = true; break;
			default: System.err.println("usage: java ConferenceServer.java [--port 6845] [--ds-port 6846] [--ds-header 28|23] [-v]"); System.exit(2);
			}
		}
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ServerSocket main = new ServerSocket(port, 50, lo), ds = new ServerSocket(dsPort, 50, lo);
		log("conference stand-in on 127.0.0.1:" + port + ", desktop share on 127.0.0.1:" + dsPort + " (header " + dsHeader + ")");
		thread(() -> accept(main, false));
		thread(() -> accept(ds, true));
		while (true) { Thread.sleep(1000); tick(); }
	}

	// ------------------------------------------------------------------ connections and framing

	static class Conn {
		final Socket s; final DataInputStream in; final BlockingQueue<byte[]> q = new LinkedBlockingQueue<>(); volatile boolean closed;
		Conn(Socket s) throws IOException {
			this.s = s; s.setTcpNoDelay(true);
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			thread(this::writeLoop);
		}
		void send(byte[] b) { if (!closed) q.add(b); }
		void sendMedia(byte[] b) { if (!closed && q.size() < 300) q.add(b); }	// a reader far behind loses frames, never text
		void line(Object... f) { send(msg(f)); }
		void writeLoop() {
			try (OutputStream o = s.getOutputStream()) {
				while (!closed) { byte[] b = q.poll(1, TimeUnit.SECONDS); if (b != null) o.write(b); }
			} catch (Exception e) { }
			close();
		}
		void close() { closed = true; try { s.close(); } catch (IOException e) { } }
	}

	static byte[] msg(Object... f) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.length; i++) sb.append(i == 0 ? "" : "\b").append(f[i] == null ? "" : f[i]);
		return sb.append('\t').toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Next text message without its '\t', or null at the end of the stream. */
	static String readText(DataInputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != 9; ) { if (c < 0) return null; b.write(c); }
		return b.toString(StandardCharsets.UTF_8);
	}

	static String f(String[] p, int i) { return i < p.length ? p[i] : ""; }
	static int num(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
	static long lnum(String s) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; } }
	static int le(byte[] b, int o) { return (b[o] & 255) | (b[o + 1] & 255) << 8 | (b[o + 2] & 255) << 16 | (b[o + 3] & 255) << 24; }
	static void putLe(byte[] b, int o, long v) { for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >>> 8 * i); }
	static String dec(String b64) { try { return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8); } catch (Exception e) { return b64; } }
	static String enc(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }
	static void thread(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }
	static void log(String s) { System.out.println(LocalTime.now().withNano(0) + " " + s); }

	static void accept(ServerSocket ss, boolean ds) {
		while (true) {
			try {
				Socket s = ss.accept();
				thread(() -> { try { if (ds) dsLoop(new Conn(s)); else serve(new Conn(s)); } catch (Exception e) { if (verbose && !(e instanceof IOException)) e.printStackTrace(); } try { s.close(); } catch (IOException e) { } });
			} catch (IOException e) { log("accept: " + e); }
		}
	}

	/** Tells a connection on the main port by its first message; an AV frame racing ahead of the hello is skipped. */
	static void serve(Conn c) throws IOException {
		c.in.mark(1);
		int b0 = c.in.read();
		while (b0 == 0xF1 || b0 == 0xF2 || b0 == 0xF4) { readAvFrame(c.in, b0); c.in.mark(1); b0 = c.in.read(); }
		if (b0 < 0) return;
		c.in.reset();
		String t = readText(c.in);
		if (t == null) return;
		String[] p = t.split("\b", -1);
		if (p[0].equals("CCA")) { cmdLoop(c, p); return; }
		int k = Arrays.asList(MEDIA).indexOf(p[0].length() == 3 && p[0].endsWith("1") ? p[0].substring(0, 2) : "");
		if (k >= 0) mediaLoop(c, k, num(f(p, 1), 0));
		else log("unknown first message " + p[0]);
	}

	// ------------------------------------------------------------------ users and rooms

	static class User {
		final int h; final Conn cmd; final String[] cca; final String peer;
		Room room; String right = "General"; int audio, video; boolean observer, msgBlocked;
		final Conn[] media = new Conn[4];
		User(int h, Conn cmd, String[] cca) { this.h = h; this.cmd = cmd; this.cca = cca; peer = cmd.s.getInetAddress().getHostAddress(); }
		String name() { return f(cca, 2); }
		String type() { return f(cca, 13).isEmpty() ? "2" : f(cca, 13); }
	}

	static class Room {
		int no; String id, title, pass, comp, autoRight, rightState; int max, maxAudio;
		String wb, vmode = "M16", smode = "S2";
		final List<User> members = new ArrayList<>(); User captain;
		long endAt; int alertMin; boolean alerted, ended; Integer dsSharer;
		final LinkedHashMap<String, Doc> docs = new LinkedHashMap<>(); String curDoc = "", curPage = "";
		List<User> others(User u) { List<User> l = new ArrayList<>(members); l.remove(u); return l; }
		void all(Object... f) { byte[] b = msg(f); for (User m : members) m.cmd.send(b); }
		void others(User u, Object... f) { byte[] b = msg(f); for (User m : others(u)) m.cmd.send(b); }
		User member(String h) { for (User m : members) if (String.valueOf(m.h).equals(h)) return m; return null; }
	}

	static Room newRoom(String id, String title, String pass, String comp, String max, String autoRight, String audioCount, String right, String mode) {
		Room r = new Room();
		while (rooms.containsKey(++r.no)) { }
		r.id = id.isEmpty() ? String.valueOf(System.currentTimeMillis()) : id;
		r.title = title; r.pass = pass; r.comp = comp; r.autoRight = autoRight; r.rightState = right;
		r.max = num(max, 50); r.maxAudio = Math.min(254, num(audioCount, 16));
		if (mode.startsWith("S")) { r.smode = mode; r.wb = "DOCMIN"; } else { if (!mode.isEmpty()) r.vmode = mode; r.wb = "VIDEOMIN"; }
		rooms.put(r.no, r);
		log("room " + r.no + " '" + dec(title) + "' made");
		return r;
	}

	static byte[] sua(User m, String enter) {
		String[] c = m.cca;
		return msg("SUA", m.h, m.h, m.name(), f(c, 3), f(c, 4), f(c, 5), f(c, 6), f(c, 7), m.peer, m.right, m.audio, m.video, enter,
				f(c, 9), f(c, 10), f(c, 11), f(c, 12), m.type());
	}

	static int freeAudio(Room r) {
		for (int a = 2; a <= r.maxAudio; a++) { boolean used = false; for (User m : r.members) used |= m.audio == a; if (!used) return a; }
		return 0;
	}

	/** Seats u in r: right by AutoRight, audio and video slots, then SWS and the user list to u and u's SUA to the others. */
	static void seat(User u, Room r) {
		u.room = r; u.observer = f(u.cca, 5).equals("98") || f(u.cca, 5).equals("99");
		u.audio = u.video = 0; u.right = u.observer ? "Observer" : "General";
		if (!u.observer) {
			if (r.captain == null) { r.captain = u; u.right = "Captain"; u.audio = 1; }
			else if (r.autoRight.equals("1") && (u.audio = freeAudio(r)) > 0) u.right = "Speaker";
			for (u.video = 1; ; u.video++) { boolean used = false; for (User m : r.members) used |= m.video == u.video; if (!used) break; }
		}
		r.members.add(u);
		u.cmd.line("SWS", r.no, r.wb, r.wb.startsWith("VIDEO") ? r.vmode : r.smode, r.vmode);
		for (User m : r.others(u)) if (!m.observer) u.cmd.send(sua(m, "1"));
		if (!u.observer) { u.cmd.send(sua(u, "0")); byte[] b = sua(u, "0"); for (User m : r.others(u)) m.cmd.send(b); }
		User sharer = r.dsSharer == null ? null : users.get(r.dsSharer);
		if (sharer != null && sharer != u) u.cmd.line("SDSS", r.no, sharer.h, sharer.name(), "START", "0");	// a desktop already shared
		log(dec(u.name()) + " (" + u.h + ") in room " + r.no + " as " + u.right + ", audio " + u.audio + ", video " + u.video);
	}

	/** Takes u out of its room (COA, CLS, socket end): SOU to the rest, captain hand-over by method. */
	static void leave(User u, String method, String dest) {
		Room r = u.room;
		if (r == null) return;
		r.members.remove(u); u.room = null;
		for (int k = 0; k < 4; k++) if (u.media[k] != null) { u.media[k].close(); u.media[k] = null; }
		for (List<Ds> l : dsChannels.values()) for (Ds d : l) if (d.user == u) d.c.close();
		r.all("SOU", r.no, u.h, u.name());
		if (r.dsSharer != null && r.dsSharer == u.h) r.dsSharer = null;
		if (r.captain == u) {
			r.captain = null;
			if (method.equals("2")) { r.all("SFAE", r.no); for (User m : r.members) m.room = null; r.members.clear(); }
			else {
				User next = method.equals("1") ? r.member(dest) : null;
				for (User m : r.members) if (next == null && !m.observer) next = m;
				if (next != null) { r.captain = next; next.right = "Captain"; next.audio = 1; r.all("SAU", r.no, next.h, next.name()); }
				else if (!r.members.isEmpty()) r.all("SCL", r.no);
			}
		}
		log(dec(u.name()) + " (" + u.h + ") left room " + r.no);
		if (r.members.isEmpty()) { rooms.remove(r.no); log("room " + r.no + " closed"); }
	}

	// ------------------------------------------------------------------ command socket

	static void cmdLoop(Conn c, String[] cca) throws IOException {
		User u;
		synchronized (L) { u = new User(nextHandle++, c, cca); users.put(u.h, u); }
		log("user " + u.h + " '" + dec(u.name()) + "' connected from " + u.peer);
		c.line("SCO", u.h);
		try {
			for (String t; (t = readText(c.in)) != null; ) {
				String[] p = t.split("\b", -1);
				if (verbose && !p[0].equals("Garbage")) log(u.h + " > " + t.replace('\b', '|'));
				synchronized (L) { command(u, p); }
			}
		} finally {
			synchronized (L) { leave(u, "0", ""); users.remove(u.h); }
			log("user " + u.h + " disconnected");
			c.close();
		}
	}

	static void command(User u, String[] p) {
		Room r = u.room;
		Conn c = u.cmd;
		boolean cap = r != null && r.captain == u;
		switch (p[0]) {
		case "CALIVE2": c.line("SALIVE2", f(p, 1), f(p, 2), f(p, 3)); break;
		case "CER": {
			Room to = null;
			int no = num(f(p, 2), -1);
			if (no > 0) { to = rooms.get(no); if (to == null) { c.line("SEN", "0008"); break; } }
			else for (Room x : rooms.values())
				if (x.comp.equals(f(p, 7)) && (f(p, 11).isEmpty() ? x.title.equals(f(p, 3)) : x.id.equals(f(p, 11)))) to = x;
			if (to == null) {
				to = newRoom(f(p, 11), f(p, 3), f(p, 6), f(p, 7), f(p, 9), f(p, 14), f(p, 18), f(p, 19), f(p, 10));
				String end = dec(f(p, 12));
				if (end.length() == 14) {
					to.endAt = LocalDateTime.parse(end, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
					to.alertMin = num(f(p, 13), 0);
				}
			}
			int count = 0; for (User m : to.members) if (!m.observer) count++;
			if (to.ended) c.line("SEN", "0030");
			else if (!to.pass.isEmpty() && !to.pass.equals(f(p, 6))) c.line("SEN", "0009");
			else if (count >= to.max && to != r) c.line("SEN", "0003");
			else {
				if (r == to) { to.members.remove(u); if (to.captain == u) to.captain = null; }	// entering again
				else if (r != null) leave(u, "0", "");
				c.line("SER", to.id, to.no, to.title);
				seat(u, to);
			}
			break;
		}
		case "CMR": {
			boolean same = false; for (Room x : rooms.values()) same |= x.title.equals(f(p, 5));
			if (same) { c.line("SMN", "0017"); break; }
			if (num(f(p, 3), 0) <= 0) { c.line("SMN", "0016"); break; }
			if (r != null) leave(u, "0", "");
			Room n = newRoom("", f(p, 5), f(p, 4), f(p, 6), f(p, 3), f(p, 7), f(p, 13), f(p, 14), f(p, 8));
			c.line("SMR", n.id, n.no, n.title);
			seat(u, n);
			break;
		}
		case "COA": leave(u, f(p, 5), f(p, 6)); break;
		case "CLS": leave(u, "0", ""); break;
		case "CRA":
			c.line("SRS");
			for (Room x : rooms.values())
				c.line("SRG", x.no, x.title, x.members.size(), x.max, x.captain == null ? "" : x.captain.name(), x.comp, x.pass, x.autoRight, x.vmode);
			c.line("SRE");
			break;
		case "CUA":
			c.line("SUS");
			for (User m : users.values()) c.line("SUG", m.h, m.name(), f(m.cca, 3), m.room == null ? "" : m.room.no, f(m.cca, 5), f(m.cca, 12), m.type());
			c.line("SUE");
			break;
		case "CMP": u.msgBlocked = f(p, 3).equals("X"); break;
		case "CNS": {
			User to = users.get(num(f(p, 3), 0));
			if (to == null) c.line("SNN", "0012");
			else if (to.msgBlocked) c.line("SNN", "0024");
			else to.cmd.line("SNS", u.h, f(p, 2), f(p, 3), f(p, 4), f(p, 5));
			break;
		}
		case "CPC": {
			User to = users.get(num(f(p, 3), 0));
			if (to == null) c.line("SPCR", f(p, 1), f(p, 2), f(p, 3), f(p, 4), "Cancel");
			else to.cmd.line("SPC", f(p, 1), f(p, 2), f(p, 3), f(p, 4));
			break;
		}
		case "CPCR":
			if (f(p, 5).equals("MakeRoom")) {
				User a = users.get(num(f(p, 1), 0)), b = users.get(num(f(p, 3), 0));
				Room n = newRoom("", enc(dec(f(p, 2)) + " & " + dec(f(p, 4))), "", f(p, 6), "2", "1", f(p, 7), f(p, 8), f(p, 9));
				for (User m : new User[] { a, b }) if (m != null) { leave(m, "0", ""); m.cmd.line("SMR", n.id, n.no, n.title); seat(m, n); }
			} else {
				User to = users.get(num(String.valueOf(u.h).equals(f(p, 1)) ? f(p, 3) : f(p, 1), 0));
				if (to != null) to.cmd.line("SPCR", f(p, 1), f(p, 2), f(p, 3), f(p, 4), f(p, 5));
			}
			break;
		case "CREQCALL": c.line("SFAILCALL", "1"); break;			// no telephone line here
		case "CREQHANG": c.line("SMCDISCONN", u.h); break;
		case "CSIP_CONNECT": c.line("SSIP_STATE_RES", u.h, r == null ? "" : r.no, f(p, 3), f(p, 4), "0", "4"); break;	// no SIP gateway: address not reachable
		case "CSIP_DISCONNECT": c.line("SSIP_STATE_RES", u.h, r == null ? "" : r.no, f(p, 3), f(p, 4), "0", "0"); break;
		default:
			if (r != null) roomCommand(u, r, cap, p);
		}
	}

	/** Commands about the room the sender sits in. */
	static void roomCommand(User u, Room r, boolean cap, String[] p) {
		switch (p[0]) {
		case "CTS": r.all("STU", r.no, u.h, f(p, 4), f(p, 5), f(p, 6), f(p, 7), f(p, 8)); break;
		case "CWS":
			r.wb = f(p, 3).isEmpty() ? r.wb : f(p, 3);
			if (f(p, 4).startsWith("S")) r.smode = f(p, 4); else if (!f(p, 4).isEmpty()) r.vmode = f(p, 4);
			r.all("SWS", r.no, r.wb, r.wb.startsWith("VIDEO") ? r.vmode : r.smode, r.vmode);
			break;
		case "CVA2": {
			User m = r.member(f(p, 2));
			if (m != null) m.video = num(f(p, 3), m.video);
			r.all("SVA2", r.no, f(p, 2), f(p, 3));
			break;
		}
		case "CRR": if (r.captain != null && !cap) r.captain.cmd.line("SRR", r.no, u.h, f(p, 3)); break;
		case "CSCO": case "CSCN": case "CSCS": {
			User t = r.member(f(p, 3));
			if (!cap || t == null || t == u) break;
			if (p[0].equals("CSCO")) {
				int a = t.audio > 0 ? t.audio : freeAudio(r);
				if (a == 0) { r.all("SSCN", r.no, t.h, t.name()); break; }
				t.right = "Speaker"; t.audio = a;
				r.all("SSCO", r.no, t.h, t.name(), a);
			} else if (p[0].equals("CSCN")) r.all("SSCN", r.no, t.h, t.name());
			else { t.right = "General"; t.audio = 0; r.all("SSCS", r.no, t.h, t.name()); }
			break;
		}
		case "CAA": {
			User t = r.member(f(p, 2));
			if (!cap) { u.cmd.line("SAN", "0014"); break; }
			if (t == null || t.observer) { u.cmd.line("SAN", "0012"); break; }
			r.captain = t; t.right = "Captain"; t.audio = 1;
			u.right = "General"; u.audio = 0;
			r.all("SAU", r.no, t.h, t.name());
			r.all("SSCS", r.no, u.h, u.name());
			break;
		}
		case "CCRS": if (cap) { r.rightState = f(p, 3); r.all("SCRS", r.no, u.h, f(p, 3)); } break;
		case "CBA": if (cap) r.all("SBU", r.no, f(p, 2), f(p, 3)); break;
		case "CMICMUTE": r.all("SMICMUTE", r.no, f(p, 2), f(p, 3), f(p, 4)); break;
		case "CSPKMUTE": r.all("SSPKMUTE", r.no, f(p, 2), f(p, 3), f(p, 4)); break;
		case "CUCCMIC": r.all("SUCCMIC", r.no, f(p, 2), f(p, 3), f(p, 4)); break;
		case "CSR": r.all("SSR", r.no, f(p, 2), f(p, 3), f(p, 4)); break;
		case "CMS": r.all("SMS", r.no, u.h, f(p, 3), f(p, 4), f(p, 5)); break;
		case "CAFS": r.others(u, "SAFS", r.no, u.h); break;
		case "CRFS": r.others(u, "SRFS", r.no, u.h); break;
		case "CDSS":
			r.dsSharer = f(p, 4).equals("START") ? u.h : null;
			r.others(u, "SDSS", r.no, u.h, f(p, 3), f(p, 4), f(p, 5));
			break;
		case "CRCR": { User t = users.get(num(f(p, 3), 0)); if (t != null) t.cmd.line("SRCR", r.no, f(p, 4), u.h); break; }
		case "CRET": {
			User t = users.get(num(f(p, 4), 0));
			if (t != null) t.cmd.line("SRET", f(p, 1), u.h, f(p, 5));
			if (f(p, 5).equals("2")) remoteShare.put(num(f(p, 4), 0), u.h);
			break;
		}
		default: if (verbose && !p[0].equals("Garbage")) log("not handled: " + p[0]);
		}
	}

	/** Once a second: the meeting end time from CER (SENDALERT before, SENDTIME at the end); every 20 s an empty AV header. */
	static int ticks;
	static void tick() {
		synchronized (L) {
			long now = System.currentTimeMillis();
			for (Room r : rooms.values()) {
				if (r.endAt == 0 || r.ended) continue;
				if (!r.alerted && r.alertMin > 0 && now >= r.endAt - r.alertMin * 60000L) {
					r.alerted = true;
					r.all("SENDALERT", r.no, enc(String.valueOf((r.endAt - now + 59999) / 60000)));
				}
				if (now >= r.endAt) { r.ended = true; r.all("SENDTIME", r.no); log("room " + r.no + " reached its end time"); }
			}
			if (++ticks % 20 == 0)
				for (User u : users.values()) {
					if (u.media[0] != null) u.media[0].sendMedia(new byte[] { (byte) 0xF1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
					if (u.media[1] != null) u.media[1].sendMedia(new byte[] { (byte) 0xF2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
				}
		}
	}

	// ------------------------------------------------------------------ media sockets

	static void mediaLoop(Conn c, int k, int h) throws IOException {
		User u; Conn old;
		synchronized (L) {
			u = users.get(h);
			if (u == null || u.room == null) { log(MEDIA[k] + "1 for unknown handle " + h); return; }
			old = u.media[k]; u.media[k] = c;
		}
		if (old != null) old.close();
		log(MEDIA[k] + "1 from " + h + (old != null ? " (replaces the earlier socket)" : ""));
		byte[] ok = msg(MEDIA[k] + "OK");
		c.send(ok); u.cmd.send(ok);
		try {
			if (k == 2) wbLoop(u, c);
			else if (k == 3) while (c.in.read() >= 0) { }			// file sharing is off in this client
			else for (int b0, n = 0, sent = 0, b = 0, t0 = 0; (b0 = c.in.read()) >= 0; ) {
				if (b0 != 0xF1 && b0 != 0xF2 && b0 != 0xF4) continue;	// resync on the next frame code
				byte[] frame = readAvFrame(c.in, b0);
				if (frame == null) continue;
				List<Conn> to = new ArrayList<>();
				synchronized (L) { if (u.room != null) for (User m : u.room.others(u)) if (m.media[k] != null) to.add(m.media[k]); }
				for (Conn t : to) t.sendMedia(frame);
				int now = (int) (System.nanoTime() / 1_000_000);		// every 10 s: what this user sent on this socket
				if (n++ == 0) t0 = now;
				sent += to.size(); b += frame.length;
				if (now - t0 >= 10_000) { log(MEDIA[k] + " from " + h + ": " + n + " frames in " + (now - t0) + " ms (" + n * 1000 / (now - t0) + "/s, " + b / (now - t0) + " KB/s), " + sent + " relayed"); n = sent = b = 0; }
			}
		} finally {
			synchronized (L) { if (u.media[k] == c) u.media[k] = null; }
		}
	}

	/** Rest of an audio (0xF1, 16-byte header) or video (0xF2/0xF4, 18-byte header) frame; null for a ping or a bad size. */
	static byte[] readAvFrame(DataInputStream in, int b0) throws IOException {
		int hl = b0 == 0xF1 ? 16 : 18;
		byte[] h = new byte[hl];
		h[0] = (byte) b0;
		in.readFully(h, 1, hl - 1);
		long size = b0 == 0xF1 ? (h[2] & 255) | (h[3] & 255) << 8 : le(h, 1) & 0xFFFFFFFFL;
		if (size == 0 || size > 16 << 20) return null;
		byte[] frame = Arrays.copyOf(h, hl + (int) size);
		in.readFully(frame, hl, (int) size);
		return frame;
	}

	// ------------------------------------------------------------------ whiteboard

	static class Doc { String[] f; final LinkedHashMap<String, Page> pages = new LinkedHashMap<>(); }
	static class Page { String line, zoom; byte[] image; final List<byte[]> draws = new ArrayList<>(); }

	/** A whiteboard frame: 36-byte header (nine LE DWORDs: 0x5989, 0xFF03, type, sender, size, imgFmt, room, doc, page) + data. */
	static byte[] wbFrame(int type, int room, String doc, String page, byte[] data) {
		byte[] b = new byte[36 + data.length];
		long[] v = { 0x5989, 0xFF03, type, 0, data.length, type == 1 ? 1 : 0, room, lnum(doc), lnum(page) };
		for (int i = 0; i < 9; i++) putLe(b, 4 * i, v[i]);
		System.arraycopy(data, 0, b, 36, data.length);
		return b;
	}
	static byte[] wbText(Room r, String doc, String page, Object... f) { return wbFrame(3, r.no, doc, page, msg(f)); }

	static Page page(Room r, String doc, String page) { Doc d = r.docs.get(doc); return d == null ? null : d.pages.get(page); }

	static void wbLoop(User u, Conn c) throws IOException {
		byte[] hdr = new byte[36];
		while (true) {
			try { c.in.readFully(hdr); } catch (EOFException e) { return; }
			long size = le(hdr, 16) & 0xFFFFFFFFL;
			if (le(hdr, 0) != 0x5989 || le(hdr, 4) != 0xFF03 || size > 64 << 20) { log("bad whiteboard header from " + u.h); return; }
			byte[] frame = Arrays.copyOf(hdr, 36 + (int) size);
			c.in.readFully(frame, 36, (int) size);
			int type = le(hdr, 8);
			String hPage = String.valueOf(le(hdr, 32) & 0xFFFFFFFFL);
			synchronized (L) {
				Room r = u.room;
				if (r == null || type == 0) continue;
				if (type == 1) { for (Doc d : r.docs.values()) if (d.pages.containsKey(hPage)) d.pages.get(hPage).image = frame; continue; }
				if (type != 3 || size == 0) continue;
				String text = new String(frame, 36, (int) size - 1, StandardCharsets.US_ASCII);
				if (verbose) log(u.h + " board> " + text.replace('\b', '|'));
				whiteboard(u, c, r, frame, text.split("\b", -1));
			}
		}
	}

	static void whiteboard(User u, Conn c, Room r, byte[] frame, String[] p) {
		String doc = f(p, 3), pg = f(p, 4);
		switch (p[0]) {
		case "MDRADPI": {
			if (r.docs.isEmpty()) {	// a fresh room gets one whiteboard document with one blank slide, named as asked
				Doc d = new Doc();
				d.f = new String[] { "MDDIB", "" + r.no, "" + u.h, "1", f(p, 3), "1", "1", "" + u.h, u.name(), f(p, 3), "", "1" };
				Page s = new Page();
				s.zoom = "100";
				s.line = String.join("\b", "MDPI", "" + r.no, "" + u.h, "1", "1", f(p, 4), s.zoom, "1", "" + u.h, "1", "0", "0", "0");
				d.pages.put("1", s);
				r.docs.put("1", d);
				r.curDoc = "1"; r.curPage = "1";
			}
			int total = 0; for (Doc d : r.docs.values()) total += d.pages.size();
			c.send(wbText(r, "", "", "MDADPS", r.no, u.h, total));
			for (Doc d : r.docs.values()) {
				d.f[5] = "" + d.pages.size();
				c.send(wbText(r, d.f[3], "", (Object[]) d.f));
				for (Map.Entry<String, Page> e : d.pages.entrySet()) c.send(wbFrame(3, r.no, d.f[3], e.getKey(), msg(e.getValue().line)));
				c.send(wbText(r, d.f[3], "", "MDDIE", r.no, d.f[2], d.f[3], d.f[4], "0", f(d.f, 11)));
			}
			c.send(wbText(r, "", "", "MDADPE", r.no, u.h));
			break;
		}
		case "MDRCDP": {
			Page s = page(r, r.curDoc, r.curPage);
			for (Doc d : r.docs.values()) if (s == null && !d.pages.isEmpty()) { r.curDoc = d.f[3]; r.curPage = d.pages.keySet().iterator().next(); s = page(r, r.curDoc, r.curPage); }
			c.send(wbText(r, r.curDoc, r.curPage, "MDRCCDP", r.no, u.h, r.curDoc, r.curPage, s == null ? "100" : s.zoom));
			break;
		}
		case "MDRCCDP": {
			Page s = page(r, doc, pg);
			if (s == null) { c.send(wbText(r, doc, pg, "MDUPYET", r.no, u.h, doc, pg)); break; }
			r.curDoc = doc; r.curPage = pg;
			byte[] b = wbText(r, doc, pg, "MDRCCDP", r.no, u.h, doc, pg, s.zoom);
			for (User m : r.members) if (m.media[2] != null) m.media[2].send(b);
			break;
		}
		case "MDDIB":
			if (!r.docs.containsKey(doc)) { Doc d = new Doc(); d.f = Arrays.copyOf(p, 12); for (int i = 0; i < 12; i++) d.f[i] = f(p, i); r.docs.put(doc, d); }
			toWb(r, null, frame);
			break;
		case "MDPI": {
			Doc d = r.docs.get(doc);
			if (d != null && !d.pages.containsKey(pg)) { Page s = new Page(); s.line = String.join("\b", p); s.zoom = f(p, 6); d.pages.put(pg, s); }
			toWb(r, null, frame);
			break;
		}
		case "MDDDI": r.docs.remove(doc); toWb(r, null, frame); break;
		case "MDDPI": { Doc d = r.docs.get(doc); if (d != null) d.pages.remove(pg); toWb(r, null, frame); break; }
		case "MDDIE": case "MPUOK": case "MDUOK": toWb(r, null, frame); break;
		case "MDRPD": {
			Page s = page(r, doc, pg);
			c.send(s != null && s.image != null ? s.image : wbText(r, doc, pg, "MDNPD", r.no, u.h, doc, pg));
			break;
		}
		case "MDRWBD": {
			Page s = page(r, doc, pg);
			if (s == null || s.draws.isEmpty()) { c.send(wbText(r, doc, pg, "MDNPWD", r.no, u.h, doc, pg)); break; }
			c.send(wbText(r, doc, pg, "MDWRDB", r.no, u.h, doc, pg));
			for (byte[] d : s.draws) c.send(d);
			c.send(wbText(r, doc, pg, "MDWRDE", r.no, u.h, doc, pg));
			break;
		}
		default: {	// strokes and pointer, scoped to the page in the frame header
			String hPage = String.valueOf(le(frame, 32) & 0xFFFFFFFFL);
			Page s = null;
			for (Doc d : r.docs.values()) if (d.pages.containsKey(hPage)) s = d.pages.get(hPage);
			if (s != null && p[0].equals("WINIT")) s.draws.clear();
			else if (s != null && p[0].startsWith("W") && !p[0].equals("WHP")) s.draws.add(frame);
			toWb(r, u, frame);
		}
		}
	}

	static void toWb(Room r, User except, byte[] frame) { for (User m : r.members) if (m != except && m.media[2] != null) m.media[2].send(frame); }

	// ------------------------------------------------------------------ desktop share port

	static class Ds { Conn c; int type, channel; User user; }

	static byte[] dsFrame(int channel, String text) {
		byte[] t = msg((Object[]) text.split("\b", -1)), b = new byte[dsHeader + t.length];
		b[0] = 0x12; b[1] = (byte) 0xFF; b[4] = 7;
		putLe(b, 8, channel); putLe(b, 12, t.length);
		System.arraycopy(t, 0, b, dsHeader, t.length);
		return b;
	}

	static void dsLoop(Conn c) throws IOException {
		Ds me = new Ds(); me.c = c;
		byte[] h = new byte[dsHeader];
		try {
			while (true) {
				int prev = -1, b;
				while ((b = c.in.read()) >= 0 && !(prev == 0x12 && b == 0xFF)) prev = b;	// frames start 12 FF
				if (b < 0) return;
				h[0] = 0x12; h[1] = (byte) 0xFF;
				c.in.readFully(h, 2, dsHeader - 2);
				long size = le(h, 12) & 0xFFFFFFFFL;
				if (size > 64 << 20) continue;
				byte[] frame = Arrays.copyOf(h, dsHeader + (int) size);
				c.in.readFully(frame, dsHeader, (int) size);
				synchronized (L) { desktop(me, h[4], h[5], le(h, 8), frame); }
			}
		} finally {
			synchronized (L) {
				List<Ds> l = dsChannels.getOrDefault(me.channel, new ArrayList<>());
				l.remove(me);
				if (me.type == 1) for (Ds d : l) d.c.send(dsFrame(me.channel, "SEXIT\b" + (me.user == null ? 0 : me.user.h)));
				else if (me.user != null && String.valueOf(me.user.h).equals(dsControl.get(me.channel))) {	// the viewer in control left
					dsControl.remove(me.channel);
					for (Ds d : l) if (d.type == 1) d.c.send(dsFrame(me.channel, "SRRL\b" + me.user.name() + "\b" + me.user.h));
				}
			}
		}
	}

	static void desktop(Ds me, int cmd, int type, int channel, byte[] frame) {
		List<Ds> l = dsChannels.computeIfAbsent(me.channel, k -> new ArrayList<>());
		if (cmd == 1) {	// connect: channel = room number, or for 1:1 remote access the controller's handle
			me.type = type; me.channel = channel;
			User byHandle = users.get(channel);
			Room r = rooms.get(channel);
			if (byHandle != null) me.user = type == 2 ? byHandle : users.get(remoteShare.getOrDefault(channel, 0));
			else if (r != null && type == 1 && r.dsSharer != null) me.user = users.get(r.dsSharer);
			else if (r != null) {
				for (User m : r.members) {
					boolean has = false;
					for (Ds d : dsChannels.getOrDefault(channel, List.of())) has |= d.user == m;
					if (me.user == null && !has && (r.dsSharer == null || m.h != r.dsSharer)) me.user = m;
				}
			}
			dsChannels.computeIfAbsent(channel, k -> new ArrayList<>()).add(me);
			me.c.send(dsFrame(channel, "SOK\b" + (me.user == null ? 0 : me.user.h)));
			log("desktop share " + (type == 1 ? "sharer " : "viewer ") + (me.user == null ? "?" : me.user.h) + " on channel " + channel);
			return;
		}
		if (cmd == 2 || cmd == 6) { if (me.type == 1) for (Ds d : l) if (d.type != 1) d.c.sendMedia(frame); }
		else if (cmd == 3 || cmd == 4) { if (me.type != 1) for (Ds d : l) if (d.type == 1) d.c.send(frame); }
		else if (cmd == 7) {
			String[] p = new String(frame, dsHeader, Math.max(0, frame.length - dsHeader - 1), StandardCharsets.US_ASCII).split("\b", -1);
			String id = f(p, 1), hs = f(p, 2);
			switch (p[0]) {
			case "CRR": for (Ds d : l) if (d.type == 1) d.c.send(dsFrame(me.channel, "SRR\b" + id + "\b" + hs)); break;
			case "CRRR":
				if (f(p, 3).equalsIgnoreCase("TRUE")) dsControl.put(me.channel, hs);
				for (Ds d : l) d.c.send(dsFrame(me.channel, "SRRR\b" + id + "\b" + hs + "\b" + f(p, 3)));
				break;
			case "CRRL":
				dsControl.remove(me.channel);
				for (Ds d : l) if (d.type == 1) d.c.send(dsFrame(me.channel, "SRRL\b" + id + "\b" + hs));
				break;
			case "CARRL": {	// the sharer takes control back from the viewer it gave it to
				String ctl = dsControl.remove(me.channel);
				for (Ds d : l) if (d.type != 1 && d.user != null && String.valueOf(d.user.h).equals(ctl)) d.c.send(dsFrame(me.channel, "SARRL\b" + id + "\b" + hs));
				break;
			}
			case "CEXIT": me.c.close(); break;
			default: log("desktop share: not handled " + p[0]);
			}
		}
	}
}
