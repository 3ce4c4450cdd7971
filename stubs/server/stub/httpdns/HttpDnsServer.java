/**
 * Stand-in for the HTTP DNS server that the bundled HttpDNS SDK asks (ServerArgs.setServer(getUrl())).
 * GET /d?host=h1,h2 answers {"dns":[{"host":..,"ttl":..,"ips":[{"ip":..}]}]} for the names it can
 * resolve: those put in its zone table, and "localhost" through java.net.InetAddress; other names are
 * left out of the answer. GET /t answers the server time in seconds. fail(status, code) makes it
 * refuse every request with that status and {"code":code} until fail(0, null).
 */
package stub.httpdns;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpDnsServer {
	private final Map<String, InetAddress[]> zone = new HashMap<String, InetAddress[]>();
	private final Map<String, Integer> ttls = new HashMap<String, Integer>();
	/** Each request's path and query, in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer http;
	private long timeOffset; // s
	private int failStatus;
	private String failCode;

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A name of the zone with its addresses (IP literals) and TTL in seconds. */
	public synchronized void zone(String name, int ttl, String... ips) throws IOException {
		InetAddress[] a = new InetAddress[ips.length];
		for (int i = 0; i < ips.length; i++) {
			a[i] = InetAddress.getByName(ips[i]);
		}
		zone.put(name, a);
		ttls.put(name, ttl);
	}

	public synchronized void setTimeOffset(long seconds) {
		timeOffset = seconds;
	}

	public synchronized void fail(int status, String code) {
		failStatus = status;
		failCode = code;
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
		requests.add(query == null ? path : path + "?" + query);
		int status = 200;
		String body;
		if (failStatus != 0) {
			status = failStatus;
			JsonObject o = new JsonObject();
			o.addProperty("code", failCode);
			body = o.toString();
		} else if (path.equals("/t")) {
			body = String.valueOf(System.currentTimeMillis() / 1000 + timeOffset);
		} else if (path.equals("/d") && query != null && query.startsWith("host=")) {
			JsonArray dns = new JsonArray();
			for (String host : query.substring(5).split(",")) {
				InetAddress[] a = zone.get(host);
				if (a == null && host.equals("localhost")) {
					a = InetAddress.getAllByName(host);
				}
				if (a == null) {
					continue;
				}
				JsonObject d = new JsonObject();
				d.addProperty("host", host);
				d.addProperty("ttl", ttls.getOrDefault(host, 60));
				JsonArray ips = new JsonArray();
				for (InetAddress ip : a) {
					JsonObject i = new JsonObject();
					i.addProperty("ip", ip.getHostAddress());
					ips.add(i);
				}
				d.add("ips", ips);
				dns.add(d);
			}
			JsonObject o = new JsonObject();
			o.add("dns", dns);
			body = o.toString();
		} else {
			status = 404;
			body = "";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
