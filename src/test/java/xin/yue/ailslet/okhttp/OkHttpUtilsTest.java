/*
 * Puts a JDK HttpServer on the port of Urls.baseApi and calls InterfaceMode.getInfo with a
 * StringErrorCallback, checking how the reply envelope is handled. An OK faultcode, in either
 * case, gives the body on the main looper. Another faultcode hands faultstring to onFailed, and
 * the not-logged-in faultstring also starts LoginActivity from AILsletApp.topActivity. A
 * Set-Cookie on one reply comes back on the next request. start() and stop() take the port over
 * and give it back around each test.
 */
package xin.yue.ailslet.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import xin.yue.ailslet.activity.LoginActivity;
import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.okhttp.http_config.Urls;
import xin.yue.ailslet.util.MMKUtils;

/** The HTTP layer through InterfaceMode and the string callbacks, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private HttpServer server;
    /**
     * Volatile because the handler runs on the server's threads, while the test thread writes
     * reply and setCookie and reads cookieSeen.
     */
    private volatile String reply;
    private volatile String setCookie;
    private volatile String cookieSeen;
    private boolean standinWasUp;

    @BeforeClass
    public static void pointAtLocalServer() throws IOException {
        // Only when unset: a free port is found by binding port 0, then the socket is closed and
        // its number kept.
        if (System.getProperty("ailslet.server") == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty("ailslet.server", "http://127.0.0.1:" + s.getLocalPort());
            }
        }
    }

    @Before
    public void start() throws IOException {
        // Cleared so a cookie from an earlier test is not sent; the cookie test expects none on
        // its first request.
        MMKUtils.putString(MMKUtils.COOKIE, "");
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", URI.create(Urls.baseApi).getPort());
        try {
            server = HttpServer.create(address, 0);
        } catch (java.net.BindException e) { // an earlier test's server stand-in holds the app's address
            standinWasUp = true;
            standin.server.StandinServer.stop();
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", ex -> {
            // Records the Cookie header of the latest request, or null when it has none.
            cookieSeen = ex.getRequestHeaders().getFirst("Cookie");
            if (setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", setCookie);
            }
            // The length is in UTF-8 bytes, not characters, since faultstrings hold multi-byte
            // text.
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() throws IOException {
        server.stop(0);
        if (standinWasUp) {
            standin.server.StandinServer.start(URI.create(Urls.baseApi).getPort());
        }
    }

    /** Calls getInfo; returns "ok:<body>" or "failed:<message>", checking it arrived on the main thread. */
    private String getInfo() throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        new InterfaceMode(null).getInfo(new StringErrorCallback() {
            @Override
            protected void onSuccess(String response) {
                // Tagging off-main turns a callback on another thread into a failed equality.
                result.set((Looper.myLooper() == Looper.getMainLooper() ? "ok:" : "off-main:") + response);
            }

            @Override
            protected void onFailed(String errorMessage) {
                result.set("failed:" + errorMessage);
            }
        });
        // Up to 500 rounds of running the main looper and sleeping 10 ms, about five seconds; null
        // comes back if no callback arrived.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void successEnvelopeGivesTheBodyOnTheMainThread() throws Exception {
        reply = "{\"head\":{\"faultcode\":\"OK\",\"faultstring\":\"\"},\"body\":[{\"nickname\":\"a\"}]}";
        assertEquals("ok:[{\"nickname\":\"a\"}]", getInfo());
    }

    @Test
    public void otherFaultcodeGivesOnFailed() throws Exception {
        reply = "{\"head\":{\"faultcode\":\"error\",\"faultstring\":\"验证码错误\"},\"body\":[]}";
        assertEquals("failed:验证码错误", getInfo());
    }

    @Test
    public void notLoggedInOpensLogin() throws Exception {
        // A real activity as topActivity lets its shadow record the LoginActivity start.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        AILsletApp.topActivity = top;
        reply = "{\"head\":{\"faultcode\":\"error\",\"faultstring\":\"没有登录\"}}";
        assertEquals("failed:没有登录", getInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cookieOfAReplyGoesWithTheNextRequest() throws Exception {
        // Lowercase ok counts as success too, as OK does above.
        reply = "{\"head\":{\"faultcode\":\"ok\",\"faultstring\":\"\"},\"body\":[{}]}";
        setCookie = "SESSION=abc123; Path=/; HttpOnly";
        assertTrue(getInfo().startsWith("ok:"));
        assertNull(cookieSeen);
        setCookie = null;
        getInfo();
        // Only name=value is sent back; Path and HttpOnly are dropped.
        assertEquals("SESSION=abc123", cookieSeen);
    }
}
