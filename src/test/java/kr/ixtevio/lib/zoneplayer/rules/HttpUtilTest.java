/*
 * Runs HttpUtil's get, get2, post and getAsync against a local SiteServer, started on a free port
 * before each test and stopped after it. SiteServer serves files from the rules test resource
 * folder and records each request, in arrival order, in server.requests. Tests therefore check
 * both the response HttpUtil returns and the uri, headers and body that reached the server.
 */
package kr.ixtevio.lib.zoneplayer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.OkHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import stubs.SiteServer;

/** HttpUtil against the site's server stand-in, called as the app's callers call it. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private SiteServer server;
	private String base;

	/**
	 * Binding port 0 lets the system pick an unused port, and closing the socket frees it again.
	 * refusedConnectionGivesNoResponse uses such a port with nothing listening.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Before
	public void start() throws Exception {
		int port = freePort();
		server = new SiteServer(new File(getClass().getResource("/rules").toURI()), port);
		base = "http://127.0.0.1:" + port;
	}

	@After
	public void stop() {
		// Stopped after every test so that no server outlives its test.
		server.stop();
	}

	/** The LMS parameters as MainActivity and LectureFragment build them: ext-info arrives pre-encoded in EUC-KR. */
	private static Map<String, String> lmsParams() throws Exception {
		// A LinkedHashMap keeps insertion order, which the expected LMS_QUERY depends on.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("mode", "PLAY");
		params.put("ext-info", URLEncoder.encode("1강 소개", "EUC-KR"));
		params.put("device-model", "SM S911N");
		return params;
	}

	/**
	 * The pre-encoded ext-info passes through unchanged, its % and + not escaped again, while the
	 * space in device-model becomes %20.
	 */
	private static final String LMS_QUERY = "mode=PLAY&ext-info=1%B0%AD+%BC%D2%B0%B3&device-model=SM%20S911N";

	/** IntentDataParser*: parameters in the query, the link's cookie as a Cookie header, status and body. */
	@Test
	public void getSendsParametersAndCookieAndReturnsStatusAndBody() throws Exception {
		// The last argument is the cookie string, sent unchanged as a single Cookie header.
		SimpleHttpResponse response = HttpUtil.with().get(base + "/rules.vtt", null, lmsParams(), "JSESSIONID=abc; uid=7");
		assertEquals(200, response.getHttpStatusCode());
		assertTrue(response.getHttpResponseBodyAsString().endsWith("마지막\n"));
		SiteServer.Request request = server.requests.get(0);
		assertEquals("/rules.vtt?" + LMS_QUERY, request.uri);
		assertEquals("JSESSIONID=abc; uid=7", request.headers.getFirst("Cookie"));

		SimpleHttpResponse missing = HttpUtil.with().get(base + "/none.json", null, null, null);
		assertEquals(404, missing.getHttpStatusCode());
		assertEquals("not found", missing.getHttpResponseBodyAsString());
		// With a null cookie no Cookie header is sent at all.
		assertNull(server.requests.get(1).headers.getFirst("Cookie"));
	}

	/** IntroActivity registers the device with a form POST. */
	@Test
	public void postSendsParametersAsForm() throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("device_id", "d-1");
		params.put("push_token", "a:b c");
		SimpleHttpResponse response = HttpUtil.with().post(base + "/api/device/", null, params);
		assertEquals(200, response.getHttpStatusCode());
		assertEquals("{\"code\":\"1\",\"result\":\"ok\"}", response.getHttpResponseBodyAsString());
		SiteServer.Request request = server.requests.get(0);
		assertEquals("POST /api/device/", request.method + " " + request.uri);
		// Form values are percent-encoded: ':' becomes %3A and the space %20, not '+'.
		assertEquals("device_id=d-1&push_token=a%3Ab%20c", request.body);
	}

	/** LectureFragment re-sends stored LMS reports through OkHttp; IntentDataParser* adds the cookie. */
	@Test
	public void get2SendsTheSameRequestThroughOkHttp() throws Exception {
		OkHttpResponse response = HttpUtil.with().get2(base + "/rules.vtt", null, lmsParams(), "uid=7");
		assertEquals(200, response.getHttpStatusCode());
		assertTrue(new String(response.getHttpResponseBody(), StandardCharsets.UTF_8).startsWith("WEBVTT"));
		assertEquals("/rules.vtt?" + LMS_QUERY, server.requests.get(0).uri);
		assertEquals("uid=7", server.requests.get(0).headers.getFirst("Cookie"));
		// The three-argument get2 sends no cookie, and a 404 still returns a response carrying its
		// status.
		assertEquals(404, HttpUtil.with().get2(base + "/none.json", null, null).getHttpStatusCode());
	}

	private Message getAsync(String url) throws Exception {
		final Message[] result = new Message[1];
		HttpUtil.with().getAsync(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the one handed to handleMessage
				// is recycled after dispatch.
				result[0] = Message.obtain(msg);
			}
		}, url, null, new HashMap<String, String>());
		// Polls up to 100 times at 50 ms, about 5 s, idling the main looper each round so that a
		// message posted to the handler meanwhile is dispatched.
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("getAsync sent no message", result[0]);
		return result[0];
	}

	/** MainActivity re-sends stored LMS reports with getAsync and reads the status and body from the message. */
	@Test
	public void getAsyncHandsStatusAndResponseToTheHandler() throws Exception {
		Message msg = getAsync(base + "/rules.vtt");
		assertEquals(200, msg.arg1);
		// The full SimpleHttpResponse travels as a parcelable under HttpUtil.ASYNC_RESULT, with
		// the status also in arg1.
		SimpleHttpResponse response = msg.getData().getParcelable(HttpUtil.ASYNC_RESULT);
		assertTrue(response.getHttpResponseBodyAsString().startsWith("WEBVTT"));
	}

	/** A server that cannot be reached: no response from any call, -1 and no result from getAsync. */
	@Test
	public void refusedConnectionGivesNoResponse() throws Exception {
		// freePort has already closed its socket, so nothing listens on this port and every
		// connection is refused.
		String refused = "http://127.0.0.1:" + freePort() + "/api/device/";
		assertNull(HttpUtil.with().get(refused, null, lmsParams(), "uid=7"));
		assertNull(HttpUtil.with().get2(refused, null, lmsParams()));
		assertNull(HttpUtil.with().post(refused, null, lmsParams()));
		Message msg = getAsync(refused);
		// getAsync reports the failure as arg1 -1 with no ASYNC_RESULT.
		assertEquals(-1, msg.arg1);
		assertNull(msg.getData().getParcelable(HttpUtil.ASYNC_RESULT));
	}
}
