package com.selsanex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.selsanex.async.LoginTask;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.DefaultMenuActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the app runs under Robolectric against the stand-in server (see README), so the
 * screens' background tasks make real calls and the main looper is idled until their answers show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetApplicationManager() throws Exception {
		// Puts back the default cookie handler, in case the previous test ended with the network
		// down.
		networkDown(false);
		// background tasks of the test before end first
		awaitTasks();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// At most 1200 naps of 25 ms, 30 seconds in all, until the shared pool has no running and
		// no queued task. A task still running after that is not reported.
		for (int i = 0; i < 1200 && pool.getActiveCount() + pool.getQueue().size() > 0; i++) {
			Thread.sleep(25);
		}
		// the app keeps its managers in a singleton and the branches in static lists; each test is a new process
		Field instance = ApplicationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so the object passed is null. The next getInstance then builds a
		// fresh manager.
		instance.set(null, null);
		for (String name : new String[] {"branches", "pickupBranches", "allBranches"}) {
			Field branches = ApplicationManager.class.getDeclaredField(name);
			branches.setAccessible(true);
			((List<?>) branches.get(null)).clear();
		}
	}

	/** Idles the main looper until the condition holds, for at most 30 seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		// The condition is checked after every idle, so one that already holds returns at once.
		// fail throws an AssertionError, which is what ends the loop on timeout.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** While down, each request of the app fails as a refused connection does (the JDK asks the cookie handler first). */
	protected static void networkDown(boolean down) {
		// null removes the process-wide handler; any other handler replaces it for every request
		// made in the JVM.
		CookieHandler.setDefault(!down ? null : new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
				throw new ConnectException("Connection refused");
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
	}

	/** Waits (at most 30 seconds, true if they did) until the background tasks started so far have ended, without running what they posted to the main thread. */
	protected static boolean awaitTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs its tasks one at a time in order, so this marker runs only once
		// every task queued before it has ended. Tasks sent straight to the thread pool are not
		// awaited here.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		return done.await(30, TimeUnit.SECONDS);
	}

	/** Waits for the activity to start another one, and creates that one with its intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when the activity started is a different one; the intent is already taken off the
		// queue at that point.
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		return start(type, intent);
	}

	/** Logs the patron in through the app's own LoginTask, as the login dialog does. */
	protected static void login(DefaultMenuActivity activity, String card, String pin) {
		// Runs on the real task path. The wait ends once the session manager holds a user, and
		// fails after 30 seconds otherwise.
		new LoginTask(card, pin, activity, false, null).execute();
		waitFor(() -> ApplicationManager.getInstance().getSessionManager().getUser() != null);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup drives the activity from create through resume to visible before it is returned.
		return controller.setup().get();
	}
}
