/*
 * Sends the same JSON text, over 860 characters long, to a local HTTP server through both
 * transmitString overloads. Each request must arrive marked gzip with a body that decompresses to
 * that text, and each call must return the server's JSON answer.
 */
package com.pelmelix.utility;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpURLConnectionUtilsTest {

	@Test
	public void compressedBodyIsDeclaredWithTheEncodingItIsSentIn() throws Exception {
		final List<String> received = new ArrayList<>();
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
			InputStream body = exchange.getRequestBody();
			// The body is read the way its header says it is encoded.
			received.add(encoding + ":" + new String(readAll("gzip".equals(encoding) ? new GZIPInputStream(body) : body), "UTF-8"));
			byte[] answer = "{\"ok\":true}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
			StringBuilder data = new StringBuilder();
			// Each record is 16 characters long. After 53 records the length is 848, still at most
			// 860, so a 54th is added, giving 864.
			while (data.length() <= 860) {
				data.append("{\"event\":\"moon\"}");
			}

			JSONObject first = HttpURLConnectionUtils.transmitString(url, data.toString(), null, true);
			// The last flag of the five-argument overload is false, and the assertions below still
			// expect this request to arrive gzip-encoded.
			JSONObject second = HttpURLConnectionUtils.transmitString(url, data.toString(), null, true, false);

			assertEquals(true, first.getBoolean("ok"));
			assertEquals(true, second.getBoolean("ok"));
			assertEquals("gzip:" + data, received.get(0));
			assertEquals("gzip:" + data, received.get(1));
		} finally {
			// Runs even when an assertion fails; stop(0) does not wait for open exchanges.
			server.stop(0);
		}
	}

	/**
	 * Copies the stream to its end in 4096-byte chunks.
	 */
	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
