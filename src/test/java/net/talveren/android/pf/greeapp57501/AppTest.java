package net.talveren.android.pf.greeapp57501;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the server stand-in and the launcher activity as the program does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected GameServer server;
	protected ActivityController<USDragonActivity> controller;
	protected USDragonActivity activity;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
	}

	@After
	public void stopServer() throws Exception {
		try {
			// The app's requests run one after another, and an answer may start more: let them all
			// end while the server is up (a request to no server would wait for a retry forever).
			for (int round = 0; round < 3; round++) {
				final FutureTask<Void> drained = new FutureTask<Void>(new Runnable() {
					public void run() {
					}
				}, null);
				// This no-op is queued behind every pending task on the serial executor, so it is
				// done only after them.
				AsyncTask.SERIAL_EXECUTOR.execute(drained);
				waitUntil("the app's requests to end", new Callable<Boolean>() {
					public Boolean call() {
						return drained.isDone();
					}
				});
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (controller != null) {
				// The activity is torn down only after the requests end, while the server is still
				// up.
				controller.pause().stop().destroy();
			}
		} finally {
			server.stop();
		}
	}

	protected USDragonActivity launch() {
		controller = Robolectric.buildActivity(USDragonActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	protected WebView webView() {
		return (WebView) activity.findViewById(R.id.main_webview);
	}

	protected String loadedUrl() {
		return shadowOf(webView()).getLastLoadedUrl();
	}

	protected static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Runs the main looper until the condition holds (requests run on worker threads). */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 20 s, checking about every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected void waitForTop() throws Exception {
		waitUntil("the top page", new Callable<Boolean>() {
			public Boolean call() {
				// The top page counts as reached once its URL is loaded and the notices request
				// has arrived at the server.
				return "http://game.example/top".equals(loadedUrl()) && server.count("/notices") > 0;
			}
		});
	}
}
