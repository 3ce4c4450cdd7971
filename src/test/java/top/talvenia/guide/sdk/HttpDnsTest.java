/*
 * Runs the HttpDNS SDK classes against a local HttpDnsServer that each test starts, points
 * ServerArgs at and stops. The server records request paths, and dnsRequests keeps only the
 * lookups. Tests cover plug-in registration, blocking lookup through HttpDns.getService, how an
 * answer fills HttpDnsCacheTable and its JSON export, server time, failure counting, re-querying
 * after a network change, and the Security helpers. The cache table, HttpDnsArgs and the
 * NetworkManager counters are process-wide, so setUp zeroes the fail count, and tests use waitFor
 * or a later task to know that background work is done.
 */
package top.talvenia.guide.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.guide.AppTest.waitFor;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsOrigin;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.cache.HttpDnsCacheTable;
import com.alibaba.sdk.android.httpdns.config.HttpDnsArgs;
import com.alibaba.sdk.android.httpdns.config.ServerArgs;
import com.alibaba.sdk.android.httpdns.config.ThreadType;
import com.alibaba.sdk.android.httpdns.plugin.HttpDnsComponent;
import com.alibaba.sdk.android.httpdns.util.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.httpdns.HttpDnsServer;

// The SDK's singletons outlive a test: each test asks for names of its own.
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    /**
     * Created fresh for each test, so its request list starts empty.
     */
    private final HttpDnsServer server = new HttpDnsServer();
    private final HttpDnsCacheTable cache = HttpDnsCacheTable.getInstance();
    private final HttpDnsArgs args = HttpDnsArgs.getInstance();

    @Before
    public void setUp() throws Exception {
        server.start();
        ServerArgs.setServer(server.getUrl());
        // Failures left by an earlier test would otherwise count toward the limit.
        args.setFailCountZero();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Paths starting with "/d" are lookups; the "/t" time requests are left out.
     */
    private List<String> dnsRequests() {
        return server.requests.stream().filter(r -> r.startsWith("/d")).collect(Collectors.toList());
    }

    @Test
    public void hostStartsComponentWhichRegistersService() throws Exception {
        AppContext host = new AppContext();
        // syncStart runs at once, and the component registers the HttpDns singleton under
        // HttpDnsService with a "$isv_scope$" property of "true".
        host.startPlugin(new HttpDnsComponent());
        assertSame(HttpDns.getService(), host.getService(HttpDnsService.class));
        assertEquals("true", host.getServiceProperties(HttpDnsService.class).get("$isv_scope$"));
    }

    @Test
    public void lookupWaitsForServersAnswer() {
        long t = System.currentTimeMillis();
        // localhost is not cached, so the call queues it, sends a lookup and blocks until the
        // answer.
        assertEquals("127.0.0.1", HttpDns.getService().getIpByHost("localhost"));
        // woken by the answer, not by the 10 s limit
        assertTrue(System.currentTimeMillis() - t < 5000);
        assertTrue(dnsRequests().get(0).contains("localhost"));
    }

    @Test
    public void answerFillsCache() throws Exception {
        // a.fill.test has an IPv6 address and two IPv4 addresses, v6.fill.test only IPv6, and
        // gone.fill.test is unknown to the server.
        server.zone("a.fill.test", 30, "fe80::1", "10.0.0.1", "10.0.0.2");
        server.zone("v6.fill.test", 30, "fe80::2");
        // Queued hosts go out in one lookup, comma-joined at the end of the path, in the order
        // they were added.
        cache.addHostToQuery("a.fill.test");
        cache.addHostToQuery("v6.fill.test");
        cache.addHostToQuery("gone.fill.test");
        long t = System.currentTimeMillis();
        HttpDnsTools.httpDnsRequest(ThreadType.HTTPDNSREQUEST_QUERY);
        waitFor(() -> cache.queryHostNumber() == 0);
        assertTrue(dnsRequests().get(0).endsWith("a.fill.test,v6.fill.test,gone.fill.test"));
        HttpDnsOrigin a = cache.getHttpDnsOrigin("a.fill.test");
        // The first IPv4 address is returned; fe80::1 is skipped.
        assertEquals("10.0.0.1", a.getIp());
        // The TTL is stored as an expiry time: t + 30 s = t + 30000 ms, within 1 s.
        assertEquals(t + 30000, a.getTTL(), 1000);
        // An IPv6-only host gets no entry, just like an unknown one.
        assertNull(cache.getHttpDnsOrigin("v6.fill.test"));
        assertNull(cache.getHttpDnsOrigin("gone.fill.test"));

        // The export lists each cached host with its IPv4 addresses and a ttl. The suffix filter
        // drops other tests' hosts, and ttl >= 29 allows a second to have passed.
        JSONArray dns = new JSONObject(JsonTools.buildJsonFromLocal()).getJSONArray("dns");
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < dns.length(); i++) {
            JSONObject d = dns.getJSONObject(i);
            if (d.getString("host").endsWith(".fill.test")) {
                mine.add(d.getString("host") + d.getJSONArray("ips") + (d.getInt("ttl") >= 29));
            }
        }
        assertEquals("[a.fill.test[{\"ip\":\"10.0.0.1\"},{\"ip\":\"10.0.0.2\"}]true]", mine.toString());

        cache.addHostToQuery("b.fill.test");
        // An empty answer drops the queued host and counts one failure.
        JsonTools.answerJsonReslove("[]", "test", new ArrayList<>(List.of("b.fill.test")));
        assertEquals(0, cache.queryHostNumber());
        assertEquals(1, args.getFailCount());
    }

    @Test
    public void startTakesServerTime() {
        server.setTimeOffset(3600);
        // want is the server's clock in seconds, one hour ahead of the local one.
        long want = System.currentTimeMillis() / 1000 + 3600;
        HttpDnsTools.httpDnsRequest(ThreadType.TIMESTMPONSTART);
        waitFor(() -> Math.abs(ServerArgs.getServerTime() - want) < 3);
        // A non-numeric and a negative timestamp both leave the stored time as it was.
        JsonTools.processTimestamp("soon");
        JsonTools.processTimestamp("-1");
        assertEquals(want, ServerArgs.getServerTime(), 3);
    }

    @Test
    public void refusalsCountAsFailures() throws Exception {
        StringBuffer answer = new StringBuffer();
        server.fail(403, "SignatureDoesNotMatch");
        // httpGet returns the status and writes the body into answer, and getErrorCode reads the
        // code from that body.
        assertEquals(403, HttpTools.httpGet(server.getUrl() + "/t", null, answer));
        assertEquals("SignatureDoesNotMatch", JsonTools.getErrorCode(answer.toString()));
        server.fail(400, "InvalidHost");
        assertEquals(400, HttpTools.httpGet(server.getUrl() + "/t", null, new StringBuffer()));
        server.fail(0, null);
        // fail(0, null) ends the refusals; the 200 leaves the count at two rather than resetting
        // it.
        assertEquals(200, HttpTools.httpGet(server.getUrl() + "/t", null, new StringBuffer()));
        assertEquals(2, args.getFailCount());
        // the third failure ends the wait at once
        server.fail(403, "Throttled");
        long t = System.currentTimeMillis();
        assertNull(HttpDns.getService().getIpByHost("late.tour.test"));
        assertTrue(System.currentTimeMillis() - t < 5000);
        assertTrue(args.isExceedMaxFailureTime());
    }

    @Test
    public void networkChangeAsksAgainWithinLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.zone("net.tour.test", 60, "10.0.0.9");
        assertEquals("10.0.0.9", HttpDns.getService().getIpByHost("net.tour.test"));
        network(app, ConnectivityManager.TYPE_WIFI);
        NetworkManager.getInstance().setNetworkContext(app);
        // The fail count reaches the limit, yet the switch to MOBILE below still sends a lookup
        // for the cached host.
        args.failCountInc();
        args.failCountInc();
        args.failCountInc();
        network(app, ConnectivityManager.TYPE_MOBILE);
        waitFor(() -> dnsRequests().size() == 2);
        assertTrue(dnsRequests().get(1).contains("net.tour.test"));
        // The next four reports are: MOBILE again, WIFI with changeCount set to 10, no network
        // after changeBegin is moved two intervals back, then MOBILE. The asserts show that only
        // one of them added a lookup and that the count restarted at 1.
        network(app, ConnectivityManager.TYPE_MOBILE);
        NetworkManager.changeCount = 10;
        network(app, ConnectivityManager.TYPE_WIFI);
        NetworkManager.changeBegin -= 2 * NetworkManager.changeInterval;
        network(app, -1);
        network(app, ConnectivityManager.TYPE_MOBILE);
        // n is taken before the time request, so only a new "/t" ends the wait.
        int n = server.requests.size();
        // the pool runs one task at a time: this one answers after every request before it
        HttpDnsTools.httpDnsRequest(ThreadType.TIMESTMPONSTART);
        waitFor(() -> server.requests.lastIndexOf("/t") >= n);
        assertEquals(3, dnsRequests().size());
        assertEquals(1, NetworkManager.changeCount);
    }

    /**
     * A negative type means no active network. The looper is run so the broadcast receiver handles
     * the change before this returns.
     */
    private static void network(Application app, int type) {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void securityAgreesWithJdk() throws Exception {
        // getInstance is not accessible, so it is called by reflection.
        java.lang.reflect.Method get = Security.class.getDeclaredMethod("getInstance");
        get.setAccessible(true);
        Security s = (Security) get.invoke(null);
        // The key is the first 16 hex digits of the MD5 of "checksum.example&" plus the first 31
        // characters of the joined host string. The checksum is the MD5 of key + "&" + query.
        String key = md5("checksum.example&" + "img01.cdn.exampleimg02.cdn.examplegw.cdn.example".substring(0, 31)).substring(0, 16);
        assertEquals(md5(key + "&phone=13800000000"), s.getCheckSum("phone=13800000000"));
        assertEquals("", s.getCheckSum(""));
        String enc = s.encrypt("导游 guide");
        // Base64 of the default-charset bytes plus a trailing newline; decrypt reverses it, and
        // non-Base64 input gives "".
        assertEquals(Base64.getEncoder().encodeToString("导游 guide".getBytes()) + "\n", enc);
        assertEquals("导游 guide", s.decrypt(enc));
        assertEquals("", s.decrypt("%%%"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("k3y".getBytes(), "HmacSHA1"));
        // Matches the JDK's HmacSHA1 in Base64 with a trailing newline; a null key gives "".
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("data".getBytes())) + "\n",
                Security.getHmacSHA1("data", "k3y"));
        assertEquals("", Security.getHmacSHA1("data", null));
    }

    private static String md5(String s) throws Exception {
        // Lowercase hex, zero-padded to 32 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
    }
}
