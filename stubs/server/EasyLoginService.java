/*
 * Stand-in for the maker's easy-login web service (the site a user registers in the app's easy-login
 * screen), which cannot be had here. HTTP on 127.0.0.1 only:
 *   POST /_api/get_server_info/  (form LangCode and AuthCode or ServiceCode, as EasyLoginInputDialog and
 *       EasyLoginRegister send it) -> the JSON they parse: ResultCode "0", ButtonCaption per language,
 *       ServiceDomain = this service's own URL as the request reached it, button colours; on a bad request
 *       ResultCode "1" with the reason in both ErrorMsg and ErrorMSG (the two readers spell it differently).
 *   POST /  (the code lookup that EasyLoginInputDialog posts LangCode and ServiceCode to, reaching this
 *       service as the app JVM's HTTP proxy) -> the same JSON for a code it knows (STANDIN, and each
 *       --code), with ServiceDomain = this service's address; ResultCode "1" and the reason otherwise.
 *   GET /  (ServiceDomain) -> a small sign-in page (name, room, optional length in minutes) whose result
 *       link is the app's launch URI for the conference stand-in (StartupParam.splitParamsToKeyValue:
 *       videoschool://Key=<base64 of the escape()d value>/Key=.../..., '/' inside base64 sent as %2F),
 *       with VOServerIP=127.0.0.1. An empty room gives the lobby (RunMethod voffice). The link also turns
 *       on messages, media sharing, the invite, SIP and phone calls with the three pages below.
 *   GET /sip-devices  (SIPDeviceListURL, from SipCallDialog) -> one link per --sip-device, its URL ending
 *       in address_info:<address>, which the dialog catches to send CSIP_CONNECT.
 *   GET /call-check?ReqType=callcheck&TelNum=..&ICode=..  (ReqNumberVerificationURL, from PhoneCallDialog)
 *       -> "result=false" for a number given with --blocked-number, else "result=true" (EUC-KR text).
 *   GET /invite?roomid=..&userid=<base64>  (InviteUrl, from UserInviteDialog) -> a page naming the room
 *       (its title from the links made here, else its id) and the user, with a sign-in link for the room.
 *
 * java stubs/server/EasyLoginService.java [--port 8080] [--conf-port 6845] [--ds-port 6846] [--title "..."]
 *     [--code CODE]... [--sip-device NAME=ADDRESS]... [--blocked-number NUMBER]...
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public class EasyLoginService {
	static int confPort = 6845, dsPort = 6846;
	static String title = "Conference stand-in";
	static final Set<String> codes = new HashSet<>(List.of("STANDIN")), blocked = new HashSet<>();
	static final Map<String, String> sipDevices = new LinkedHashMap<>(), roomTitles = new ConcurrentHashMap<>();

	public static void main(String[] a) throws Exception {
		int port = 8080;
		for (int i = 0; i < a.length; i++) {
			switch (a[i]) {
			case "--port": port = Integer.parseInt(a[++i]); break;
			case "--conf-port": confPort = Integer.parseInt(a[++i]); break;
			case "--ds-port": dsPort = Integer.parseInt(a[++i]); break;
			case "--title": title = a[++i]; break;
			case "--code": codes.add(a[++i].toUpperCase()); break;
			case "--sip-device": { String[] d = a[++i].split("=", 2); sipDevices.put(d[0], d.length > 1 ? d[1] : d[0]); break; }
			case "--blocked-number": blocked.add(a[++i].replaceAll("\\D", "")); break;
			default: System.err.println("usage: java EasyLoginService.java [--port 8080] [--conf-port 6845] [--ds-port 6846] [--title TEXT]"
					+ " [--code CODE]... [--sip-device NAME=ADDRESS]... [--blocked-number NUMBER]..."); System.exit(2);
			}
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", EasyLoginService::handle);
		http.start();
		System.out.println("easy-login stand-in on http://127.0.0.1:" + port + "/ for the conference stand-in on 127.0.0.1:" + confPort + ", service codes " + codes);
	}

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		System.out.println(x.getRequestMethod() + " " + x.getRequestURI());
		if (path.replaceAll("/+$", "").endsWith("/_api/get_server_info")) serverInfo(x);
		else if (path.equals("/") && x.getRequestMethod().equals("POST")) codeLookup(x);
		else if (path.equals("/")) signIn(x);
		else if (path.startsWith("/sip-devices")) sipDeviceList(x);
		else if (path.equals("/call-check")) callCheck(x);
		else if (path.equals("/invite")) invite(x);
		else reply(x, 404, "text/plain", "not found");
	}

	/** The code lookup: a known ServiceCode gets the server info with this service's own address, an unknown one the error reply. */
	static void codeLookup(HttpExchange x) throws IOException {
		Map<String, String> form = query(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String code = form.getOrDefault("ServiceCode", "").trim();
		String error = !form.containsKey("LangCode") ? "LangCode missing" : code.isEmpty() ? "ServiceCode missing"
				: !codes.contains(code.toUpperCase()) ? "Unknown service code " + code : null;
		System.out.println("  code lookup " + json(code) + ": " + (error == null ? "known" : error));
		if (error != null) errorReply(x, error);
		else info(x, "http://127.0.0.1:" + x.getLocalAddress().getPort() + "/");
	}

	/** The reply EasyLoginInputDialog.WebConnectTask and EasyLoginRegister parse. */
	static void serverInfo(HttpExchange x) throws IOException {
		Map<String, String> form = query(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String error = !x.getRequestMethod().equals("POST") ? "POST expected"
				: !form.containsKey("LangCode") ? "LangCode missing"
				: !form.containsKey("AuthCode") && !form.containsKey("ServiceCode") ? "AuthCode or ServiceCode missing" : null;
		if (error != null) errorReply(x, error);
		else info(x, selfUrl(x));
	}

	static void errorReply(HttpExchange x, String error) throws IOException {
		reply(x, 200, "application/json", "{\"ResultCode\":\"1\",\"ErrorMsg\":" + json(error) + ",\"ErrorMSG\":" + json(error) + "}");
	}

	static void info(HttpExchange x, String domain) throws IOException {
		StringBuilder caption = new StringBuilder("{\"DEFAULT\":" + json(title));
		for (String lang : new String[] { "KOR", "ENG", "JPN", "CHN", "TWN", "THA", "VNM" }) caption.append(",\"").append(lang).append("\":").append(json(title));
		reply(x, 200, "application/json", "{\"ResultCode\":\"0\",\"ButtonCaption\":" + caption + "},\"ServiceDomain\":" + json(domain)
				+ ",\"ButtonTextColor\":\"#FFFFFF\",\"ButtonBackColor\":\"#1565C0\",\"ButtonOverColor\":\"#0D47A1\"}");
	}

	/** This service's URL as the client reached it (Host header), so an emulator's 10.0.2.2 or an adb-reversed port stays valid. */
	static String selfUrl(HttpExchange x) {
		String host = x.getRequestHeaders().getFirst("Host");
		if (host == null) host = "127.0.0.1:" + x.getLocalAddress().getPort();
		return "http://" + host + "/";
	}

	/** The sign-in page; with a name it also shows the launch link for the conference stand-in. */
	static void signIn(HttpExchange x) throws IOException {
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		String name = q.getOrDefault("name", "").trim(), room = q.getOrDefault("room", "").trim(), minutes = q.getOrDefault("minutes", "").trim();
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + html(title) + "</title></head><body style=\"font-family:sans-serif;margin:24px\"><h2>" + html(title) + "</h2>"
				+ "<form method=\"get\" action=\"/\"><p>Name<br><input name=\"name\" value=\"" + html(name) + "\" required></p>"
				+ "<p>Room (empty: lobby)<br><input name=\"room\" value=\"" + html(room) + "\"></p>"
				+ "<p>Length in minutes (empty: no end)<br><input name=\"minutes\" value=\"" + html(minutes) + "\"></p>"
				+ "<p><button type=\"submit\">Sign in</button></p></form>");
		if (!name.isEmpty()) {
			String link = launchUri(name, room, minutes, selfUrl(x));
			page.append("<p><a href=\"").append(html(link)).append("\" style=\"font-size:1.3em\">")
					.append(html(room.isEmpty() ? "Open the lobby" : "Enter " + room)).append(" as ").append(html(name)).append("</a></p>");
		}
		reply(x, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
	}

	/** Launch URI in the app's format: the first key=value in the host, one per path segment after it. */
	static String launchUri(String name, String room, String minutes, String self) {
		LinkedHashMap<String, String> p = new LinkedHashMap<>();
		p.put("UserName", name);
		p.put("Webid", name);
		if (room.isEmpty()) p.put("RunMethod", "voffice");
		else {
			CRC32 crc = new CRC32();
			crc.update(room.getBytes(StandardCharsets.UTF_8));
			p.put("Roomtitle", room);
			p.put("Roomid", Long.toString(crc.getValue()));	// the same room name gives the same room
			roomTitles.put(p.get("Roomid"), room);
		}
		p.put("VOServerIP", "127.0.0.1");
		p.put("VOServerPort", String.valueOf(confPort));
		p.put("AppSharePort", String.valueOf(dsPort));
		p.put("AppShareVersion", "2");
		p.put("ProductVersion", "6.8.4");
		p.put("Userlevel", "1");
		p.put("CompanyIndex", "0");
		p.put("MaxPerson", "50");
		p.put("AutoRight", "1");
		p.put("AudioCount", "16");
		p.put("UseMessage", "true");
		p.put("UseMediaSharing", "true");
		p.put("InviteVisible", "true");
		p.put("InviteUrl", self + "invite");
		p.put("UseSIPCall", "true");
		p.put("SIPDeviceListURL", self + "sip-devices");
		p.put("UseIPPBXCall", "true");
		p.put("ReqNumberVerificationURL", self + "call-check");
		int min = minutes.matches("\\d{1,5}") ? Integer.parseInt(minutes) : 0;
		if (min > 0) {
			p.put("EndTime", LocalDateTime.now().plusMinutes(min).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
			p.put("AlertEndMinutes", String.valueOf(Math.min(5, Math.max(1, min / 2))));
		}
		StringJoiner uri = new StringJoiner("/", "videoschool://", "");
		for (Map.Entry<String, String> e : p.entrySet())
			uri.add(e.getKey() + "=" + Base64.getEncoder().encodeToString(escape(e.getValue()).getBytes(StandardCharsets.US_ASCII)).replace("/", "%2F"));
		return uri.toString();
	}

	static String page(String head, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + html(head)
				+ "</title></head><body style=\"font-family:sans-serif;margin:24px\"><h2>" + html(head) + "</h2>" + body + "</body></html>";
	}

	/** SipCallDialog's device list; the dialog takes what follows address_info: in the URL a link leads to. */
	static void sipDeviceList(HttpExchange x) throws IOException {
		String q = x.getRequestURI().getRawQuery(), user = dec64(query(q).getOrDefault("EncodedUserID", ""));
		if (q != null && q.contains("address_info:")) { reply(x, 200, "text/plain", "calling " + q.substring(q.indexOf("address_info:") + 13)); return; }
		StringBuilder b = new StringBuilder("<p>" + html(user) + ", choose a device to call into the meeting:</p><ul>");
		for (Map.Entry<String, String> d : sipDevices.entrySet())
			b.append("<li><a href=\"/sip-devices/call?address_info:").append(html(d.getValue())).append("\">").append(html(d.getKey())).append("</a> ").append(html(d.getValue())).append("</li>");
		reply(x, 200, "text/html; charset=utf-8", page("SIP devices", b + "</ul>" + (sipDevices.isEmpty() ? "<p>No devices (--sip-device NAME=ADDRESS).</p>" : "")));
	}

	/** PhoneCallDialog.checkCallNumber reads name=value lines in EUC-KR; result=false refuses the number. */
	static void callCheck(HttpExchange x) throws IOException {
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		if (!"callcheck".equalsIgnoreCase(q.get("ReqType"))) { reply(x, 400, "text/plain", "unknown ReqType"); return; }
		String num = q.getOrDefault("TelNum", "").replaceAll("\\D", ""), code = q.getOrDefault("ICode", "").replaceAll("\\D", "");
		boolean ok = !num.isEmpty() && !blocked.contains(num) && !blocked.contains(code + num);
		System.out.println("  call check " + code + " " + num + ": " + ok);
		byte[] b = ("result=" + ok + "\n").getBytes("EUC-KR");
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=EUC-KR");
		x.sendResponseHeaders(200, b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	/** UserInviteDialog's page: the room by the id in the link made here, the user by its base64 web id. */
	static void invite(HttpExchange x) throws IOException {
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		String id = q.getOrDefault("roomid", ""), room = roomTitles.getOrDefault(id, "room " + id), user = dec64(q.getOrDefault("userid", ""));
		System.out.println("  invite page: room " + json(room) + ", user " + json(user));
		reply(x, 200, "text/html; charset=utf-8", page("Invite to " + room, "<p>" + html(user) + " invites you to the meeting <b>" + html(room)
				+ "</b>.</p><p>Send this sign-in link: <a href=\"/?room=" + URLEncoder.encode(room, StandardCharsets.UTF_8) + "\">" + html(selfUrl(x) + "?room=" + room) + "</a></p>"));
	}

	static String dec64(String s) {
		try { return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	/** JavaScript escape(), which Utility.unescape undoes: %XX below 256, %uXXXX above, @*_+-./ and alphanumerics kept. */
	static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c < 128 && (Character.isLetterOrDigit(c) || "@*_+-./".indexOf(c) >= 0)) b.append(c);
			else if (c < 256) b.append(String.format("%%%02X", (int) c));
			else b.append(String.format("%%u%04X", (int) c));
		}
		return b.toString();
	}

	static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null) for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	static void reply(HttpExchange x, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}
}
