package com.solvolia.cox.tvconnect.middleware;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Starts the back-end replacement for a test class and sets the middleware up as LaunchActivity
 * does; the results of the middleware's callbacks are caught in a Result.
 */
public abstract class MiddlewareTestBase {

	/**
	 * One server per test class; a test that replaces it must store the new one here so stopServer
	 * stops it.
	 */
	protected static BackendServer server;
	protected CTVCMiddleware mw;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer(new File("stubs/backend")).start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** Keeps the back-end's port, once its server is stopped, with a listener that closes every connection unanswered */
	public static ServerSocket unansweredPort() throws IOException {
		// The caller must close the socket; accept() then throws and ends the thread.
		final ServerSocket down = new ServerSocket(BackendServer.PORT, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				for (;;) down.accept().close();
			} catch (IOException e) {
			}
		}).start();
		return down;
	}

	@Before
	public void initMiddleware() {
		mw = (CTVCMiddleware) RuntimeEnvironment.getApplication();
		// The application is the middleware; its context is set before initMiddleware runs.
		mw.setContext(mw);
		mw.initMiddleware(mw);
	}

	@After
	public void closeDatabase() throws Exception {
		// Tasks still running would write to the database, so they end before it is stopped.
		waitForTasks();
		stopDatabase();
	}

	/** The managers a test or a service dropped: the finalize() of one would release a later test's helper */
	private static final List<DatabaseManager> dropped = new ArrayList<DatabaseManager>();

	/** Keeps the running DatabaseManager reachable for the rest of the run */
	public static void keepDatabaseManager() {
		try {
			// getInstance throws IllegalStateException when no manager runs; then there is nothing
			// to keep.
			dropped.add(DatabaseManager.getInstance());
		} catch (IllegalStateException stopped) {
		}
	}

	/** Stops the DatabaseManager and drops the helper, so the next test opens its own database */
	public static void stopDatabase() {
		keepDatabaseManager();
		DatabaseManager.stopManager();
		// Without this the next test would reuse the released helper.
		OpenHelperManager.setHelper(null);
	}

	/**
	 * Idles the main looper until no AsyncTask of the app runs: every executor of theirs hands
	 * its tasks to the thread pool, and their results come back through the main looper.
	 */
	public static void waitForTasks() throws Exception {
		// AsyncTask's pool is a ThreadPoolExecutor, which gives the active count.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		// quiet three times in a row: a task handed to a waiting thread counts as active a moment later
		for (int quiet = 0; quiet < 3; Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// Any running task or queued message resets the count to 0.
			quiet = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
	}

	/** Catches the outcome of any middleware callback */
	public static class Result implements CTVCMiddlewareInterface.CTVCMiddlewareSetupInterface,
			CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface, CTVCMiddlewareInterface.CTVCMiddlewareBackgroundingInterface {
		/**
		 * Null until a callback comes; await polls it.
		 */
		public volatile Boolean successful;
		public NDSError error;

		/**
		 * Error first, so a waiter that sees successful set also sees the error.
		 */
		public void setupFinishedCallback(boolean ok, NDSError e) { error = e; successful = ok; }
		public void loginFinishedCallback(boolean ok, NDSError e) { error = e; successful = ok; }
		public void middlewareResumeCallback(boolean ok, NDSError e) { error = e; successful = ok; }

		/** Runs the main looper until the callback came, and gives the error code or 0 */
		public int await() throws Exception {
			waitFor(() -> successful != null);
			// Success must come with no error, and failure with one.
			assertTrue(successful == (error == null));
			return error == null ? 0 : error.getErrorCode();
		}
	}

	/**
	 * Checks the condition, idling the main looper between tries; fails after 30 seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected int setup() throws Exception {
		Result r = new Result();
		mw.setupMiddlware(r);
		return r.await();
	}

	protected int login(String username, String password) throws Exception {
		Result r = new Result();
		mw.login("Residential", username, password, r, false);
		return r.await();
	}
}
