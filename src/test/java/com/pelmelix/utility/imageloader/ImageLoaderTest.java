/*
 * Drives ImageLoader against a local HTTP server in three cases. A download cut short must not be
 * kept, so a later request fetches the image again. A view rebound to a second image must keep it
 * when the slower first image arrives. Two views waiting on the same slow image must both show it.
 * Images are told apart by pixel width, and tests poll the main looper, where bitmaps reach the
 * views.
 */
package com.pelmelix.utility.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Images served from a local server: /one is 1x1 pixels, /two is 2x2; /slow answers like /one once
 * release is counted down; /broken breaks off its first answer after eight bytes and then answers like /two.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private HttpServer server;
	/**
	 * release holds /slow back until counted down; slowServed is counted down once a /slow answer
	 * has been written.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final CountDownLatch slowServed = new CountDownLatch(1);
	/**
	 * Counts /broken requests, so only the first one is broken off.
	 */
	private final AtomicInteger brokenRequests = new AtomicInteger();
	private Application app;
	private String base;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A file that holds no whole image decodes to null, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		final byte[] one = png(1);
		final byte[] two = png(2);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached thread pool lets a blocked /slow request wait without holding up the other
		// requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Every path other than /one gets the 2x2 image; /slow is switched to the 1x1 image
			// after its wait.
			byte[] body = path.equals("/one") ? one : two;
			if (path.equals("/slow")) {
				try {
					// The wait is capped at five seconds, so a handler whose test never releases
					// it still ends.
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				body = one;
			}
			if (path.equals("/broken") && brokenRequests.incrementAndGet() == 1) {
				// Length 0 declares a chunked body. Throwing after eight bytes ends the exchange
				// without its closing chunk, so the client gets a truncated image.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(body, 0, 8);
				exchange.getResponseBody().flush();
				throw new IOException("connection lost");
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			if (path.equals("/slow")) {
				slowServed.countDown();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Counting down again frees any /slow handler still waiting before the server stops; extra
		// count-downs have no effect.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void aDownloadBrokenOffHalfwayIsFetchedAgainNextTime() throws Exception {
		ImageLoader loader = new ImageLoader(app);
		ImageView first = new ImageView(app);
		loader.DisplayImage(base + "/broken", first);
		// Polls up to 250 times, 20 ms apart, while the first view still holds a drawable, then
		// waits 200 ms more for the failed download to settle.
		for (int i = 0; i < 250 && first.getDrawable() != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(200);

		ImageView again = new ImageView(app);
		loader.DisplayImage(base + "/broken", again);

		// A width of 2 shows that the image came from the second, complete /broken answer. The
		// partial first answer cannot decode.
		assertEquals(2, awaitBitmap(again).getWidth());
	}

	@Test
	public void aViewReboundToAnotherImageKeepsTheNewOne() throws Exception {
		ImageLoader loader = new ImageLoader(app);
		ImageView view = new ImageView(app);
		loader.DisplayImage(base + "/slow", view);
		// The view is rebound to /two while /slow is still held, so the 2x2 image arrives first.
		loader.DisplayImage(base + "/two", view);
		assertEquals(2, awaitBitmap(view).getWidth());

		// /slow is then let through and given time to reach the main looper; the view must still
		// show width 2, not the late 1x1 image.
		release.countDown();
		slowServed.await(5, TimeUnit.SECONDS);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, awaitBitmap(view).getWidth());
	}

	@Test
	public void twoViewsAskingForTheSameImageBothShowIt() throws Exception {
		ImageLoader loader = new ImageLoader(app);
		ImageView first = new ImageView(app);
		ImageView second = new ImageView(app);
		loader.DisplayImage(base + "/slow", first);
		// Both requests are made before /slow is released, so the second one starts while the
		// first is still waiting.
		loader.DisplayImage(base + "/slow", second);
		release.countDown();

		assertEquals(1, awaitBitmap(first).getWidth());
		assertEquals(1, awaitBitmap(second).getWidth());
	}

	/** Runs the main looper until the view shows a downloaded bitmap, for up to five seconds. */
	private static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Drawable drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
			Thread.sleep(20);
		}
		// assertNotNull on null fails the test with this message, so the return below is never
		// reached.
		assertNotNull("no image shown", null);
		return null;
	}

	private static byte[] png(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes an empty ARGB square of the given side length as PNG, so the decoded width
		// identifies which image was served.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}
}
