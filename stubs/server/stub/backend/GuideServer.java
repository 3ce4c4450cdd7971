/**
 * Stand-in for the guide app's backend server: answers every path that network/Http.java posts to
 * (Constant.urlBase + path, a JSON body or a multipart upload in, {code, msg, data} out) from state
 * held in memory, and serves uploaded files back with GET /files/NAME. Methods below stand in for
 * what the server's other sides do: the tourist app (placeOrder, moveTourist, cancelByTourist,
 * payOrder), the SMS gateway (lastSmsCode) and the back office (addGuide,
 * publishClientVersion, addMessage, settleDrawback). The push texts those methods return are what
 * the XG push would carry to the guide's PushReceiver.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;

/**
 * All state is guarded by this instance's lock: the public methods are synchronized, and serve
 * reads and parses the request body outside the lock, then runs handle inside it, so back-office
 * or tourist calls from a test never interleave with a request half-way through.
 */
public class GuideServer {
	/**
	 * check_newmsg cuts the first 10 characters of these strings and parses them as a date, so the
	 * pattern must keep yyyy-MM-dd in front.
	 */
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** get_msgs answers this many messages a page. */
	private static final int MSG_PAGE = 10;

	private final Gson gson = new Gson();
	private final Random random = new Random();
	/**
	 * Keyed by phone; addGuide with a phone already present replaces that guide.
	 */
	private final Map<String, State.Guide> guides = new LinkedHashMap<String, State.Guide>();
	/**
	 * Keyed by phone, so a returning tourist keeps one record whose name and location each
	 * placeOrder overwrites.
	 */
	private final Map<String, State.Tourist> tourists = new HashMap<String, State.Tourist>();
	/**
	 * Keyed by order id, in creation order: current takes the first match, and get_orders reverses
	 * this order to list the newest first.
	 */
	private final Map<String, State.Order> orders = new LinkedHashMap<String, State.Order>();
	/**
	 * Phone to the pending six-digit code; a new request replaces it, and a successful password
	 * change removes it.
	 */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/**
	 * Oldest first; get_msgs pages backwards from the end.
	 */
	private final List<State.Msg> msgs = new ArrayList<State.Msg>();
	/**
	 * One key per server run, handed to every guide alike.
	 */
	private final String accessKey = UUID.randomUUID().toString().replace("-", "");
	private Clock clock = Clock.systemDefaultZone();
	/**
	 * One counter feeds order id suffixes, trip demo ids and stored file names, so numbers within
	 * one kind skip: an order ending 0001, then an upload stored as 2.png, makes the next order
	 * end in 0003.
	 */
	private int seq;
	/**
	 * Made by start; stop deletes its files and then the folder itself.
	 */
	private File dir;
	private HttpServer http;

	/** Insurance price per insured person, in hundredths of a yuan. */
	public int safetypay = 500;

	// 最新发布的客户端版本（0：未发布）
	private int clientVersion;
	/**
	 * These three are set together by publishClientVersion and are only read while clientVersion
	 * is above the client's version.
	 */
	private String versionDescription;
	private String versionDownload;
	private int forceupdate;

	/** Listens on 127.0.0.1; port 0 takes a free port. */
	public void start(int port) throws IOException {
		dir = Files.createTempDirectory("guide-server").toFile();
		// A backlog of 0 lets HttpServer use the system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// One context for "/" receives every path, and serve does all routing itself.
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
	}

	/** What Constant.urlBase is set to, e.g. http://127.0.0.1:40123 */
	public String getUrl() {
		// Valid only after start, since the port comes from the running HttpServer; store relies
		// on it for every URL it returns.
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 stops at once without waiting for open exchanges; the folder holds only the
		// flat files store writes, so deleting them lets dir.delete succeed.
		http.stop(0);
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	/** Times (order, trip, message, withdrawal, 周五) are read from this clock. */
	public synchronized void setClock(Clock clock) {
		// Fixing the clock makes order ids, Friday checks and the week start repeatable.
		this.clock = clock;
	}

	// ---- back office ----

	/** A new account; its other GuideBean fields and hourpay can be set on the returned record. */
	public synchronized State.Guide addGuide(String phone, String pswd, String name, int status) {
		State.Guide g = new State.Guide();
		g.phone = phone;
		g.pswd = pswd;
		g.name = name;
		g.status = status;
		// A random 32-character hex ticket; login hands it out, and session expects it with
		// login_version appended.
		g.ticket = UUID.randomUUID().toString().replace("-", "");
		guides.put(phone, g);
		return g;
	}

	public synchronized State.Guide guide(String phone) {
		return guides.get(phone);
	}

	public synchronized State.Order order(String orderid) {
		return orders.get(orderid);
	}

	/** The code the SMS gateway would have sent to this phone, null when none is pending. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** From now on check_clientversion offers this version to older clients. */
	public synchronized void publishClientVersion(int version, String description, int forceupdate, byte[] apk)
			throws IOException {
		clientVersion = version;
		versionDescription = description;
		this.forceupdate = forceupdate;
		// store keeps only the ".apk" extension, so the file is served under a counter name such
		// as 7.apk; a null apk is refused with a Refusal, and the server must be started.
		versionDownload = store(apk, "guide" + version + ".apk");
	}

	/** A message to every guide, dated now. */
	public synchronized void addMessage(String title, String content, String detailurl) {
		State.Msg m = new State.Msg();
		m.title = title;
		m.content = content;
		m.detailurl = detailurl;
		// Dated with the server clock in FORMAT so check_newmsg can compare its day.
		m.datetime = format(clock.millis());
		msgs.add(m);
	}

	/** Ends the guide's pending withdrawal: 1 paid out, 2 failed (its money is available again). */
	public synchronized void settleDrawback(String phone, int status) {
		State.Drawback d = pendingDrawback(guides.get(phone));
		// With no pending withdrawal nothing changes; status 2 releases its orders again through
		// isAvailable.
		if (d != null) {
			d.status = status;
		}
	}

	// ---- the tourist app ----

	/**
	 * A tourist orders the guide, who must be online and free. Returns the "neworder" push content
	 * (PushOrderBean).
	 */
	public synchronized String placeOrder(String guidePhone, String touristName, String touristPhone, double lat, double lon) {
		State.Guide g = guides.get(guidePhone);
		// Guide statuses as this class uses them: below 10 may not go online, 10 offline, 11
		// online and free, 12 holding an order.
		if (g == null || g.status != 11) {
			throw new IllegalStateException("导游不在线或已有订单");
		}
		State.Tourist t = tourists.get(touristPhone);
		if (t == null) {
			t = new State.Tourist();
			t.phone = touristPhone;
			tourists.put(touristPhone, t);
		}
		t.name = touristName;
		// Stored as strings, e.g. 30.5 becomes "30.5", matching what update_location keeps for
		// guides.
		t.latitude = lat + "";
		t.longtitude = lon + "";

		State.Order o = new State.Order();
		o.createtime = clock.millis();
		// Fourteen digits of the creation time in the clock's zone followed by the counter padded
		// to four digits, e.g. seq 7 gives the suffix 0007; a counter past 9999 gives a longer id.
		o.orderid = LocalDateTime.ofInstant(Instant.ofEpochMilli(o.createtime), clock.getZone())
				.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++seq);
		o.guidephone = guidePhone;
		o.user = t;
		// The price is copied at ordering time, so a later change to the guide's hourpay does not
		// alter this order.
		o.payinfo.hourpay = g.hourpay;
		o.payinfo.safetypay = safetypay;
		orders.put(o.orderid, o);
		// The guide is busy until the order is cancelled or its trip ends; free moves the status
		// back to 11.
		g.status = 12;

		JsonObject push = new JsonObject();
		push.addProperty("orderid", o.orderid);
		push.add("payinfo", gson.toJsonTree(o.payinfo));
		push.add("user", gson.toJsonTree(t));
		return push.toString();
	}

	/** The tourist moved; returns the "userlocationupdate" push content. */
	public synchronized String moveTourist(String orderid, double lat, double lon) {
		// The tourist record is shared with the order, so get_unfinished_order also reports the
		// new position.
		State.Tourist t = orders.get(orderid).user;
		t.latitude = lat + "";
		t.longtitude = lon + "";
		JsonObject push = new JsonObject();
		push.addProperty("latitude", t.latitude);
		push.addProperty("longtitude", t.longtitude);
		return push.toString();
	}

	/** The tourist cancels an order not started yet; returns the "usercancelorder" push content. */
	public synchronized String cancelByTourist(String orderid) {
		State.Order o = orders.get(orderid);
		// Only an order still waiting for its trip to start may be cancelled by the tourist.
		if (o.status != State.TAKEN) {
			throw new IllegalStateException("订单已开始，不能取消");
		}
		o.status = State.CANCELLED;
		free(guides.get(o.guidephone));
		JsonObject push = new JsonObject();
		push.addProperty("orderid", orderid);
		return push.toString();
	}

	/** The tourist pays an ended trip (paytype 0 支付宝, 1 微信); returns the "paysuccess" push content. */
	public synchronized String payOrder(String orderid, int paytype) {
		State.Order o = orders.get(orderid);
		if (o.status != State.ENDED) {
			throw new IllegalStateException("订单不能支付");
		}
		o.status = State.PAID;
		o.paytype = paytype;
		// Worked example: amount 5500 and coupon 0 give realpay 5500, which the push carries as
		// the amount paid.
		o.realpay = o.amount - o.coupon;
		JsonObject push = new JsonObject();
		push.addProperty("orderid", orderid);
		push.addProperty("amount", o.realpay);
		return push.toString();
	}

	// ---- HTTP ----

	/** A refused request: answered as {code, msg} with no data. */
	private static class Refusal extends RuntimeException {
		/**
		 * Unchecked, so it can be thrown from handle, store or the helpers and still reach serve's
		 * catch.
		 */
		final int code;

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/**
	 * Without a match, the answer is a 404 that echoes the path: GET serves stored files, POST
	 * runs handle, and a null result keeps the 404.
	 */
	private void serve(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().getPath();
		int code = 404;
		String type = "text/plain";
		byte[] out = uri.getBytes(StandardCharsets.UTF_8);
		try {
			if (exchange.getRequestMethod().equals("GET") && uri.startsWith("/files/")) {
				File f = new File(dir, uri.substring("/files/".length()));
				// Requiring the parent to be dir limits reads to files stored directly in it; a
				// name with a slash or ".." gets the 404.
				if (f.isFile() && dir.equals(f.getParentFile())) {
					code = 200;
					// This may give null for an unknown extension; the header is then left unset
					// below.
					type = URLConnection.guessContentTypeFromName(f.getName());
					out = Files.readAllBytes(f.toPath());
				}
			} else if (exchange.getRequestMethod().equals("POST")) {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				JsonObject in = new JsonObject();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				// A multipart body fills in and files through readParts; any other body must be
				// one JSON object, and an empty or non-object body raises a RuntimeException,
				// answered as a 500.
				if (contentType != null && contentType.startsWith("multipart/")) {
					readParts(body, contentType, in, files);
				} else {
					in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				}
				JsonElement data;
				// Only the state change is locked, so large uploads are read and split without
				// blocking other callers.
				synchronized (this) {
					data = handle(uri, in, files);
				}
				// A null result means an unknown path, so the earlier 404 stands.
				if (data != null) {
					code = 200;
					type = "application/json; charset=UTF-8";
					out = answer(0, "成功", data);
				}
			}
		} catch (Refusal r) {
			code = 200;
			type = "application/json; charset=UTF-8";
			out = answer(r.code, r.getMessage(), null);
		} catch (RuntimeException e) {
			// Any other runtime failure, such as a required field missing in the request, becomes
			// a 500 whose body is the exception text.
			code = 500;
			out = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		// For sendResponseHeaders, -1 means no body; 0 would mean a chunked body of unknown
		// length.
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/**
	 * The {code, msg, data} envelope; data is left out entirely when null, as in refusals.
	 */
	private byte[] answer(int code, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		if (data != null) {
			o.add("data", data);
		}
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Splits a multipart/form-data body with Commons FileUpload: a text part goes into in as its
	 * text, a file part as its file name, with its bytes in files.
	 */
	private static void readParts(final byte[] body, final String contentType, JsonObject in, Map<String, byte[]> files)
			throws IOException {
		try {
			// The body is already in memory, so the RequestContext serves it from a byte array and
			// reports UTF-8 for the field text.
			FileItemIterator parts = new FileUpload().getItemIterator(new RequestContext() {
				public String getCharacterEncoding() {
					return "UTF-8";
				}

				public String getContentType() {
					return contentType;
				}

				// Still part of the RequestContext interface, so it must be implemented.
				@Deprecated
				public int getContentLength() {
					return body.length;
				}

				public InputStream getInputStream() {
					return new ByteArrayInputStream(body);
				}
			});
			while (parts.hasNext()) {
				FileItemStream item = parts.next();
				byte[] content = item.openStream().readAllBytes();
				if (item.isFormField()) {
					// A field name seen twice keeps its last value, since addProperty replaces.
					in.addProperty(item.getFieldName(), new String(content, StandardCharsets.UTF_8));
				} else {
					// The field then holds the uploaded file's name and files holds its bytes, so
					// a handler calls store(files.get(f), str(in, f)) to get both.
					in.addProperty(item.getFieldName(), item.getName());
					files.put(item.getFieldName(), content);
				}
			}
		} catch (FileUploadException e) {
			// Malformed multipart data surfaces as an IOException to serve.
			throw new IOException(e);
		}
	}

	/** The data of one request, null for an unknown path. */
	private JsonElement handle(String path, JsonObject in, Map<String, byte[]> files) throws IOException {
		JsonObject out = new JsonObject();
		State.Guide g;
		State.Order o;
		switch (path) {
		case "/api/guide/login":
			g = guides.get(str(in, "phone"));
			// Type 0 logs in with the password; any other type with the bare ticket.
			if (num(in, "type") == 0) {
				if (g == null || !g.pswd.equals(str(in, "pswd"))) {
					throw new Refusal(-10001, "用户名或密码错误");
				}
			} else if (g == null || !g.ticket.equals(str(in, "ticket"))) {
				throw new Refusal(-10000, "登录已失效，请重新登录");
			}
			// 每次登录版本加一，旧版本的票据从此被拒（-10008）
			g.login_version++;
			// The ticket comes back bare; later requests must send it with the new login_version
			// appended, e.g. ticket ab12 at version 3 is sent as ab123.
			out.addProperty("ticket", g.ticket);
			out.add("guide", gson.toJsonTree(g));
			return out;
		case "/api/guide/get_status":
			// Answered without a ticket, so only the phone is needed.
			g = guides.get(str(in, "phone"));
			if (g == null) {
				throw new Refusal(-1, "导游不存在");
			}
			out.addProperty("status", g.status);
			return out;
		case "/api/sec/get_access_key":
			if (guides.get(str(in, "phone")) == null) {
				throw new Refusal(-1, "导游不存在");
			}
			out.addProperty("ver", "1");
			out.addProperty("key", accessKey);
			return out;
		case "/api/comm/gen_regist_smscode":
			// Zero-padded to six digits, e.g. 4721 becomes "004721"; the phone need not belong to
			// a guide, and a new request replaces any pending code.
			smsCodes.put(str(in, "phone"), String.format("%06d", random.nextInt(1000000)));
			return out;
		case "/api/comm/gen_changepswd_smscode":
			g = guides.get(str(in, "guidephone"));
			if (g == null) {
				throw new Refusal(-1, "导游不存在");
			}
			// The code is looked up under the guide's own phone, so a code sent by
			// gen_regist_smscode to that phone is the one accepted.
			if (str(in, "smscode") == null || !str(in, "smscode").equals(smsCodes.get(g.phone))) {
				throw new Refusal(-1, "验证码错误");
			}
			if (str(in, "pswd") == null || "".equals(str(in, "pswd"))) {
				throw new Refusal(-1, "密码不能为空");
			}
			g.pswd = str(in, "pswd");
			// Removed after use, so the same code cannot change the password twice.
			smsCodes.remove(g.phone);
			return out;
		case "/api/upload_files":
			State.Pic pic = new State.Pic();
			// No thumbnail is made; both URLs point to the same stored file.
			pic.smallurl = pic.bigurl = store(files.get("file"), str(in, "file"));
			return gson.toJsonTree(pic);
		case "/api/upload_map_image_files":
			o = orders.get(str(in, "orderid"));
			if (o == null) {
				throw new Refusal(-1, "订单不存在");
			}
			// The map images come as two file parts: file1 becomes the small image and file2 the
			// big one.
			o.trip_map_pic.smallurl = store(files.get("file1"), str(in, "file1"));
			o.trip_map_pic.bigurl = store(files.get("file2"), str(in, "file2"));
			return gson.toJsonTree(o.trip_map_pic);
		}

		// 以下请求都带票据
		if (!path.startsWith("/api/guide/") && !path.startsWith("/api/comm/")) {
			// Any other path, for example under /api/sec/, is unknown and answered with a 404.
			return null;
		}
		// Only get_personal_infomation accepts the bare ticket.
		g = session(in, path.equals("/api/guide/get_personal_infomation"));
		switch (path) {
		case "/api/guide/get_personal_infomation":
			return gson.toJsonTree(g);
		case "/api/comm/check_clientversion":
			// The client's version arrives as a string and must be numeric; while nothing is
			// published clientVersion stays 0, so no client with a version of 0 or more is offered
			// one.
			if (clientVersion > Integer.parseInt(str(in, "version"))) {
				JsonObject v = new JsonObject();
				v.addProperty("version", clientVersion + "");
				v.addProperty("versiondescription", versionDescription);
				v.addProperty("download", versionDownload);
				v.addProperty("forceupdate", forceupdate);
				out.add("version", v);
			}
			return out;
		case "/api/comm/check_newmsg":
			// 新消息：日期不早于所传日期的消息
			LocalDate day = LocalDate.parse(str(in, "datetime").substring(0, 10));
			boolean newmsg = false;
			for (State.Msg m : msgs) {
				// Only the day is compared, so a message from earlier on the same day as the given
				// datetime still counts as new.
				newmsg |= !LocalDate.parse(m.datetime.substring(0, 10)).isBefore(day);
			}
			out.addProperty("newmsg", newmsg);
			return out;
		case "/api/comm/get_msgs":
			// offset: 下一页从第几条（从1数）往前取，-1 从最新的取，答 0 表示没有更多
			int from = num(in, "offset") == -1 ? msgs.size() : Math.min(num(in, "offset"), msgs.size());
			JsonArray list = new JsonArray();
			while (from > 0 && list.size() < MSG_PAGE) {
				list.add(gson.toJsonTree(msgs.get(--from)));
			}
			out.add("msgs", list);
			out.addProperty("offset", from);
			return out;
		case "/api/guide/online":
			if (num(in, "flag") == 1) {
				// Going online: below 10 is refused, 10 becomes 11, and 11 or 12 stay as they are.
				if (g.status < 10) {
					throw new Refusal(-1, "暂不能上线");
				}
				if (g.status == 10) {
					g.status = 11;
				}
			} else {
				// Going offline is refused while an order is taken or on its trip; otherwise 11 or
				// 12 fall back to 10.
				if (current(g) != null) {
					throw new Refusal(-1, "有未完成的订单，不能下线");
				}
				if (g.status > 10) {
					g.status = 10;
				}
			}
			out.addProperty("status", g.status);
			return out;
		case "/api/guide/update_location":
			// Kept as the strings the client sent, with no checks.
			g.latitude = str(in, "latitude");
			g.longtitude = str(in, "longtitude");
			out.addProperty("latitude", g.latitude);
			out.addProperty("longtitude", g.longtitude);
			return out;
		case "/api/guide/get_unfinished_order":
			o = current(g);
			if (o != null) {
				out.addProperty("orderid", o.orderid);
				out.addProperty("status", o.status);
				// On the trip the time shown is the start; before it, the creation time.
				out.addProperty("datetime", format(o.status == State.ON_TRIP ? o.starttime : o.createtime));
				out.add("payinfo", gson.toJsonTree(o.payinfo));
				out.add("user", gson.toJsonTree(o.user));
			}
			return out;
		case "/api/guide/cancel_order":
			o = order(g, in, State.TAKEN, "订单已开始，不能取消");
			o.status = State.CANCELLED;
			// Frees the guide only when the status was 12.
			free(g);
			out.addProperty("orderid", o.orderid);
			out.addProperty("status", o.status);
			return out;
		case "/api/guide/trip_start":
			o = order(g, in, State.TAKEN, "订单不能开始行程");
			o.status = State.ON_TRIP;
			o.starttime = clock.millis();
			o.start_position = str(in, "position");
			// The insured list is optional; its size becomes safetycnt, which trip_end bills.
			o.safetylist = in.has("safetylist") ? in.getAsJsonArray("safetylist") : new JsonArray();
			// peoplecnt is required: num fails on a missing key and the request gets a 500.
			o.payinfo.peoplecnt = num(in, "peoplecnt");
			o.payinfo.safetycnt = o.safetylist.size();
			out.add("payinfo", gson.toJsonTree(o.payinfo));
			return out;
		case "/api/guide/trip_end":
			o = order(g, in, State.ON_TRIP, "行程未开始");
			o.status = State.ENDED;
			o.endtime = clock.millis();
			o.end_position = str(in, "position");
			// 账单：时长（小时）× 每小时费用 + 每人保险费 × 投保人数 + 附加费
			o.extrapay = (int) Math.round(in.get("extrapay").getAsDouble());
			// Worked example: hourpay 3000 for 90 minutes (5400000 ms) gives 3000 × 5400000 /
			// 3600000 = 4500; two insured at safetypay 500 add 1000, so with extrapay 0 the amount
			// is 5500.
			o.servicepay = (int) Math.round(o.payinfo.hourpay * (o.endtime - o.starttime) / 3600000.0);
			o.safety = o.payinfo.safetypay * o.payinfo.safetycnt;
			o.amount = o.servicepay + o.safety + o.extrapay;
			// Freed at trip end, before payment, so the guide can take a new order while this one
			// awaits paying.
			free(g);
			out.add("order", listItem(o));
			out.addProperty("amount", o.amount);
			out.addProperty("extrapay", o.extrapay);
			out.addProperty("safety", o.safety);
			out.addProperty("servicepay", o.servicepay);
			return out;
		case "/api/guide/launch_pay":
			o = order(g, in, State.ENDED, "订单不能发起支付");
			// Only marks the order; the status stays ENDED until payOrder.
			o.paylaunched = true;
			return listItem(o);
		case "/api/guide/set_user_score":
			o = ownOrder(g, in);
			if (o.status != State.ENDED && o.status != State.PAID) {
				throw new Refusal(-1, "行程未结束");
			}
			// A stored score of 0 reads as not rated yet, so a score of 0 can be replaced later.
			if (o.userscore != 0) {
				throw new Refusal(-1, "已评价");
			}
			o.userscore = in.get("score").getAsFloat();
			o.comment = str(in, "comment");
			o.user.scorenum++;
			// The sum takes the rounded score, e.g. 4.5 adds 5.
			o.user.scoresum += Math.round(o.userscore);
			out.addProperty("userscore", o.userscore);
			return out;
		case "/api/guide/get_orders":
			List<JsonElement> done = new ArrayList<JsonElement>();
			for (State.Order each : orders.values()) {
				if (each.guidephone.equals(g.phone) && (each.status == State.ENDED || each.status == State.PAID)) {
					done.add(listItem(each));
				}
			}
			// Orders are kept in creation order, so reversing lists the newest first before
			// paging.
			Collections.reverse(done);
			out.addProperty("total", done.size());
			out.add("orderlist", gson.toJsonTree(page(done, in)));
			return out;
		case "/api/guide/get_order_detail":
			o = ownOrder(g, in);
			out.addProperty("datetime", format(o.starttime != 0 ? o.starttime : o.createtime));
			out.addProperty("username", o.user.name);
			out.addProperty("user_head_pic", o.user.user_head_pic);
			out.addProperty("start_position", o.start_position);
			out.addProperty("end_position", o.end_position);
			out.add("trip_map_pic", gson.toJsonTree(o.trip_map_pic));
			out.addProperty("guidescore", o.guidescore);
			out.addProperty("userscore", o.userscore);
			out.addProperty("paytype", o.paytype);
			out.addProperty("money", o.amount);
			out.addProperty("realpay", o.realpay);
			out.addProperty("extrapay", o.extrapay);
			out.addProperty("safetypay", o.safety);
			out.addProperty("coupon", o.coupon);
			// Seconds between start and end, 0 while the trip has not ended.
			out.addProperty("duration", o.endtime != 0 ? (o.endtime - o.starttime) / 1000 : 0);
			return out;
		case "/api/guide/get_available_amount":
			// Monday 00:00 of the current week in the clock's zone; on a Monday this is that same
			// day.
			long weekStart = LocalDate.now(clock).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
					.atStartOfDay(clock.getZone()).toInstant().toEpochMilli();
			int week = 0;
			for (State.Order each : orders.values()) {
				// The week's total counts every paid order that ended this week, whether or not it
				// was withdrawn.
				if (each.guidephone.equals(g.phone) && each.status == State.PAID && each.endtime >= weekStart) {
					week += each.amount;
				}
			}
			State.Drawback pending = pendingDrawback(g);
			// while a withdrawal waits, the amount shown under 已提现 is that withdrawal's
			out.addProperty("amount", pending != null ? pending.amount : available(g));
			out.addProperty("thisweekamount", week);
			out.addProperty("already_drawed", pending != null);
			out.addProperty("can_draw", isFriday());
			return out;
		case "/api/guide/submit_drawback_request":
			// One pending withdrawal at a time, only on Fridays, and only when something is
			// available.
			if (pendingDrawback(g) != null) {
				throw new Refusal(-1, "已有提现在审核中");
			}
			if (!isFriday()) {
				throw new Refusal(-1, "非周五不能提现");
			}
			State.Drawback d = new State.Drawback();
			d.amount = available(g);
			if (d.amount == 0) {
				throw new Refusal(-1, "没有可提现金额");
			}
			d.type = num(in, "type");
			d.datetime = format(clock.millis());
			// Tagging the orders takes them out of available(); if the withdrawal later fails
			// (status 2) they count again and a new withdrawal re-tags them.
			for (State.Order each : orders.values()) {
				if (isAvailable(g, each)) {
					each.drawback = d;
				}
			}
			g.drawbacks.add(d);
			return gson.toJsonTree(d);
		case "/api/guide/get_drawback_record":
			List<State.Drawback> records = new ArrayList<State.Drawback>();
			for (State.Drawback each : g.drawbacks) {
				// A status of -1 lists all; inserting at the front puts the newest first.
				if (num(in, "status") == -1 || each.status == num(in, "status")) {
					records.add(0, each);
				}
			}
			out.addProperty("total", records.size());
			out.add("records", gson.toJsonTree(page(records, in)));
			return out;
		case "/api/guide/add_trip_demo":
			State.Demo demo = new State.Demo();
			// The id comes from the shared counter, so ids are unique but not consecutive.
			demo.id = ++seq;
			demo.cost = num(in, "cost");
			demo.time = in.get("time").getAsDouble();
			demo.description = str(in, "description");
			// The list is read through a TypeToken; a missing pic_list leaves it null.
			demo.pic_list = gson.fromJson(in.get("pic_list"), new TypeToken<List<State.Pic>>() {
			}.getType());
			g.demos.add(demo);
			return gson.toJsonTree(demo);
		case "/api/guide/get_trip_demos":
			List<State.Demo> demos = new ArrayList<State.Demo>(g.demos);
			Collections.reverse(demos);
			out.add("trips", gson.toJsonTree(page(demos, in)));
			return out;
		case "/api/guide/del_trip_demo":
			for (State.Demo each : g.demos) {
				if (each.id == num(in, "id")) {
					// Returning right after the removal ends the loop, so the iterator never
					// advances past a changed list.
					g.demos.remove(each);
					out.addProperty("id", each.id);
					return out;
				}
			}
			throw new Refusal(-1, "游圈不存在");
		}
		// A path under the ticketed prefixes that matches no case still gets a 404, after the
		// ticket check.
		return null;
	}

	/**
	 * The guide whose phone ("guidephone" or "phone") and ticket came in. The ticket must be the
	 * account's ticket followed by its latest login_version; bare is the ticket alone, as
	 * get_personal_infomation sends it.
	 */
	private State.Guide session(JsonObject in, boolean bare) {
		State.Guide g = guides.get(in.has("guidephone") ? str(in, "guidephone") : str(in, "phone"));
		String ticket = str(in, "ticket");
		// A ticket that does not even begin with the account's ticket reads as logged out.
		if (g == null || ticket == null || !ticket.startsWith(g.ticket)) {
			throw new Refusal(-10000, "登录已失效，请重新登录");
		}
		// With ticket ab12 at login_version 3 only ab123 passes, or the bare ab12 when bare is
		// set; ab122, left from before a newer login, gets -10008.
		if (!(bare && ticket.equals(g.ticket)) && !ticket.equals(g.ticket + g.login_version)) {
			throw new Refusal(-10008, "您的帐号已在别处登录");
		}
		return g;
	}

	/** The guide's order named in the request. */
	private State.Order ownOrder(State.Guide g, JsonObject in) {
		// An unknown order and another guide's order are refused alike.
		State.Order o = orders.get(str(in, "orderid"));
		if (o == null || !o.guidephone.equals(g.phone)) {
			throw new Refusal(-1, "订单不存在");
		}
		return o;
	}

	/** The guide's order named in the request, which must be in the given status. */
	private State.Order order(State.Guide g, JsonObject in, int status, String refusal) {
		State.Order o = ownOrder(g, in);
		if (o.status != status) {
			throw new Refusal(-1, refusal);
		}
		return o;
	}

	/** The order taken or on the trip, null when the guide has none. */
	private State.Order current(State.Guide g) {
		for (State.Order o : orders.values()) {
			if (o.guidephone.equals(g.phone) && (o.status == State.TAKEN || o.status == State.ON_TRIP)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Only a busy guide (12) becomes free again; an offline guide (10) keeps its status.
	 */
	private void free(State.Guide g) {
		if (g.status == 12) {
			g.status = 11;
		}
	}

	/** An order as OrderListBean. */
	private JsonObject listItem(State.Order o) {
		JsonObject item = new JsonObject();
		item.addProperty("orderid", o.orderid);
		item.addProperty("phone", o.user.phone);
		item.addProperty("user_head_pic", o.user.user_head_pic);
		item.addProperty("userscore", o.userscore);
		// The same time rule as get_order_detail: the start when there is one, else the creation
		// time.
		item.addProperty("datetime", format(o.starttime != 0 ? o.starttime : o.createtime));
		item.addProperty("start_position", o.start_position);
		item.addProperty("end_position", o.end_position);
		// money is the billed amount before any coupon.
		item.addProperty("money", o.amount);
		return item;
	}

	/** Paid and not taken by a withdrawal that is pending or paid out. */
	private boolean isAvailable(State.Guide g, State.Order o) {
		// A withdrawal that failed (status 2) releases its orders; a pending (0) or paid-out (1)
		// one keeps them.
		return o.guidephone.equals(g.phone) && o.status == State.PAID && (o.drawback == null || o.drawback.status == 2);
	}

	private int available(State.Guide g) {
		int sum = 0;
		for (State.Order o : orders.values()) {
			if (isAvailable(g, o)) {
				sum += o.amount;
			}
		}
		return sum;
	}

	private State.Drawback pendingDrawback(State.Guide g) {
		for (State.Drawback d : g.drawbacks) {
			// Status 0 is pending; submit_drawback_request allows at most one at a time.
			if (d.status == 0) {
				return d;
			}
		}
		return null;
	}

	private boolean isFriday() {
		// Judged in the clock's zone, as are the week start and every formatted time.
		return LocalDate.now(clock).getDayOfWeek() == DayOfWeek.FRIDAY;
	}

	private static <T> List<T> page(List<T> list, JsonObject in) {
		// Both ends are clamped to the list: with 12 items, start 10 and length 10 give items 10
		// and 11, and a start past the end gives an empty page.
		int start = Math.min(num(in, "start"), list.size());
		return list.subList(start, Math.min(start + num(in, "length"), list.size()));
	}

	private String format(long millis) {
		// In the clock's zone, so fixing the clock fixes every time sent out.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), clock.getZone()).format(FORMAT);
	}


	/** Keeps the bytes as a served file, named by a number and the extension of name. */
	private String store(byte[] bytes, String name) throws IOException {
		if (bytes == null) {
			// A missing file part is refused with a Refusal instead of writing an empty file.
			throw new Refusal(-1, "没有上传文件");
		}
		// Keeps the last dot onward minus anything outside letters, digits and dots, e.g. "map
		// 1.png" gives ".png" and "a.tar.gz" gives ".gz"; no dot gives none, so stored names never
		// hold a slash and pass serve's parent check.
		String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
		// A counter name, so two uploads with the same name never overwrite each other.
		File f = new File(dir, (++seq) + ext);
		Files.write(f.toPath(), bytes);
		return getUrl() + "/files/" + f.getName();
	}

	private static String str(JsonObject in, String key) {
		// A missing key and a JSON null both give null; a number comes back as its text.
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
	}

	private static int num(JsonObject in, String key) {
		// A missing key makes in.get return null and this throws, which serve answers with a 500.
		return in.get(key).getAsInt();
	}
}
