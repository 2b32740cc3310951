package com.solvolia.cox.tvconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.IntentService;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.Guide.GuideCell;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSHScrollView;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSVScrollView;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface;
import com.solvolia.cox.tvconnect.middleware.MiddlewareTestBase;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;

/**
 * The host's part for the UI tests: the back-end replacement, the activities and services the app
 * starts, the loopers, and a look at each screen.
 */
public abstract class UiTestBase {

	/**
	 * Shared by every test of a class. A test that stops or replaces it puts it back as it ends.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer(new File("stubs/backend")).start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void showLog() {
		// Robolectric's log goes to standard output.
		ShadowLog.stream = System.out;
	}

	/** Each test is a run of the app in a process of its own, whose local broadcasts start with no receivers */
	@Before
	public void newProcess() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// The next getInstance makes a new manager, dropping receivers left by earlier tests'
		// activities.
		instance.set(null, null);
	}

	/** What the test started ends before the database closes: the app's tasks, its services, and what they start as they end */
	@After
	public void closeDatabase() throws Exception {
		// The order matters. The rotation stops before the wait, services are destroyed only once
		// their tasks are done, and the database closes last.
		stopGuideRotation();
		waitForTheGuide();
		// the guide service stops the DatabaseManager as it ends
		MiddlewareTestBase.keepDatabaseManager();
		// onDestroy can start more tasks, hence the second wait.
		for (Service service : services.values()) service.onDestroy();
		services.clear();
		startedServices.clear();
		waitForTheGuide();
		MiddlewareTestBase.stopDatabase();
	}

	/** Ends the half-hourly rotation of each guide the test made: at the next half hour its timer would post it into a later test */
	private static void stopGuideRotation() throws Exception {
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			View main = window.findViewById(R.id.mainLayout);
			Fragment grid = main != null ? ((Activity) main.getContext()).getFragmentManager().findFragmentByTag("grid") : null;
			if (grid != null) ((Timer) field(grid, "guideRotationTimer")).cancel();
		}
	}

	/** A field the app keeps to itself */
	protected static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Waits for the app's tasks, and for the timer of each guide scroll view, which draws the guide once scrolling stopped */
	private static void waitForTheGuide() throws Exception {
		// Gives up after 30 s.
		long end = System.currentTimeMillis() + 30000;
		boolean scrolling;
		do {
			if (System.currentTimeMillis() > end) fail("timed out");
			scrolling = scrolling();
			MiddlewareTestBase.waitForTasks();
		} while (scrolling || scrolling());
	}

	private static boolean scrolling() {
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) if (scrolling(window)) return true;
		return false;
	}

	private static boolean scrolling(View view) {
		if (view instanceof NDSVScrollView && ((NDSVScrollView) view).isCurrentlyScrolling()
				|| view instanceof NDSHScrollView && ((NDSHScrollView) view).isCurrentlyScrolling()) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (scrolling(((ViewGroup) view).getChildAt(i))) return true;
		return false;
	}

	/** The media the app gave Android's MediaPlayer to play */
	protected static final List<DataSource> media = new ArrayList<DataSource>();

	/** The host plays any media it is given: two seconds long, ready at once */
	@Before
	public void hostMedia() {
		media.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			media.add(source);
			// 2000 ms long, with a preparation delay of 0.
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
	}

	/** Every service start the app made, in order */
	protected static final List<Intent> startedServices = new ArrayList<Intent>();
	/**
	 * Keyed by class name, so each service class has one instance until it is stopped, as under
	 * Android.
	 */
	private static final Map<String, Service> services = new HashMap<String, Service>();

	/** Idles the main looper until the condition holds (background tasks run meanwhile) */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			// Services started since the last round run before the looper idles.
			host();
			// the main looper's clock goes on with the real one, so delayed posts come due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// Gives background threads time to run.
			Thread.sleep(10);
		}
	}

	/**
	 * Does what Android does with the services the app started: creates each once, then passes it
	 * the start; an IntentService handles its intent. A service the app stopped is destroyed.
	 */
	@SuppressWarnings("unchecked")
	public static void host() throws Exception {
		Intent intent;
		// Stops are handled before starts, so a service stopped and started again since the last
		// call gets a new instance.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			Service service = services.remove(intent.getComponent().getClassName());
			if (service != null) service.onDestroy();
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			startedServices.add(intent);
			String name = intent.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				// create() runs onCreate once, when the service is first started.
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
				services.put(name, service);
			}
			if (service instanceof IntentService) {
				// onHandleIntent is protected, hence the reflection. It runs here on the calling
				// thread, not on a worker.
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} else {
				// Every start is passed with flags 0 and startId 1.
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	/** The middleware set up as LaunchActivity leaves it */
	public static CTVCMiddleware setUpAsLaunchDoes() throws Exception {
		CTVCMiddleware mw = CTVCMiddleware.getInstance();
		// The middleware is passed as its own context.
		mw.setContext(mw);
		mw.initMiddleware(mw);
		// Stays null until the callback runs, which is what the wait looks for.
		final Boolean[] done = new Boolean[1];
		mw.setupMiddlware(new CTVCMiddlewareInterface.CTVCMiddlewareSetupInterface() {
			public void setupFinishedCallback(boolean ok, NDSError e) { done[0] = ok; }
		});
		waitFor(() -> done[0] != null);
		assertTrue(done[0]);
		return mw;
	}

	/** A user who signed in and accepted the agreements before (a later run of the app) */
	public static void signedInBefore(String username, String password) throws Exception {
		CTVCMiddleware mw = setUpAsLaunchDoes();
		final Boolean[] done = new Boolean[1];
		mw.login("Residential", username, password, new CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface() {
			public void loginFinishedCallback(boolean ok, NDSError e) { done[0] = ok; }
		}, false);
		waitFor(() -> done[0] != null);
		assertTrue(done[0]);
		// Agreements marked as accepted, so the start-up skips the EULA and privacy screens.
		mw.getSharedPreferences("tvcSPreferences", 0).edit().putBoolean("showeula", false).putBoolean("showprivacy", false).commit();
		// The database is closed so that the app opens it again as a new run would.
		MiddlewareTestBase.stopDatabase();
	}

	protected static ActivityController<MainActivity> mainScreen;

	/** The main screen of a signed-in user, with the guide filled */
	public static MainActivity guide() throws Exception {
		signedInBefore("jsmith", "tvconnect1");
		// The middleware is initialised again after signedInBefore closed the database.
		CTVCMiddleware.getInstance().initMiddleware(CTVCMiddleware.getInstance());
		mainScreen = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromStart", true)).setup();
		MainActivity main = mainScreen.get();
		waitFor(() -> everyRowDrawn(main) && !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Whether the guide shows channels and programme cells in every channel row on the screen */
	public static boolean everyRowDrawn(Activity main) {
		int rows = ((ViewGroup) main.findViewById(R.id.channelView)).getChildCount();
		int height = (int) main.getResources().getDimension(R.dimen.guide_cell_height);
		Rect seen = new Rect();
		main.findViewById(R.id.gridVScrollView).getDrawingRect(seen);
		Set<Integer> drawn = new HashSet<Integer>();
		for (GuideCell gc : cells(main)) drawn.add(((ViewGroup.MarginLayoutParams) gc.getLayoutParams()).topMargin / height);
		// With a visible area from 240 to 600 and 120 px rows, rows 2, 3 and 4 need cells. Rows
		// beyond the channel count are not required.
		for (int row = seen.top / height; row < rows && row * height < seen.bottom; row++)
			if (!drawn.contains(row)) return false;
		// An empty channel list never counts as drawn.
		return rows > 0;
	}

	/** The programme cells now in the guide */
	public static List<GuideCell> cells(Activity main) {
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.gridView);
		List<GuideCell> cells = new ArrayList<GuideCell>();
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i) instanceof GuideCell) cells.add((GuideCell) grid.getChildAt(i));
		return cells;
	}

	/** The intent of the next activity the app starts, waited for */
	public static Intent nextActivity(Class<? extends Activity> expected) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes what it returns, so each call waits for a newer start.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Follows the app to the next activity it starts */
	public static <T extends Activity> T follow(Class<T> expected) throws Exception {
		return Robolectric.buildActivity(expected, nextActivity(expected)).setup().get();
	}

	/** The dialog now showing, waited for */
	public static Dialog dialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the alert now showing */
	public static String message() throws Exception {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** The title of the alert now showing */
	public static String title() throws Exception {
		Dialog d = dialog();
		// A dialog that is not an alert gives "".
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getTitle()) : "";
	}

	public static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Runs what the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the alert now showing */
	public static void press(int which) throws Exception {
		AlertDialog alert = (AlertDialog) dialog();
		alert.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a PNG of the screen (and of the dialog on it, if any) under target/screens */
	public static void look(Activity activity, String name) throws Exception {
		// The "screens" system property can change the directory.
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		draw(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) draw(d.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
	}

	private static void draw(View view, File file) throws Exception {
		// A view never laid out is measured at 480 px wide and at most 800 px high.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

}
