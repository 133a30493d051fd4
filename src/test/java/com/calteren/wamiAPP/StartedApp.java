/*
 * Starts the app in tests as a tap on its launcher icon would. start() clears static state when
 * the Application instance is new, queues AsyncTasks on a paused executor and builds the launcher
 * activity. settle() then alternates the main looper and the queued tasks until both are idle.
 * When the home screen has asked for the update screen for a result, runUpdate runs that screen
 * with the service, and its result is handed back before settling again. home and update are
 * overwritten on every start and read by the tests.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.update.FileUpdateService;
import com.calteren.wamiAPP.update.UpdateActivityB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the app as a user meets it, for the tests of every job: the launcher from the
 * manifest; the update screen it opens when its data is missing or old, run with FileUpdateService
 * to the end (from the stub server, or from the raw copies without network) and its result handed
 * back; then the home screen once its lists are filled. The first start of a test is that of a new
 * process; later ones, after the home screen is destroyed, reopen it in the same process.
 */
public class StartedApp {

	/** The home screen of the last start. */
	public static ActivityController<? extends MainActivityCityB> home;

	/** The update screen of the last start, null when the start opened none. */
	public static ActivityController<UpdateActivityB> update;

	/**
	 * The Application that the static state was last cleared for; Robolectric makes a new one per
	 * test, so a mismatch marks a test's first start.
	 */
	private static Application process;

	/**
	 * Executor of the current start; it holds AsyncTasks until settle runs them.
	 */
	private static PausedExecutorService tasks;

	/**
	 * Starts the launcher and returns the home screen with its suggestions, drawer and map. Its
	 * AsyncTasks run in turns with the main looper until the start is over, then on threads again.
	 */
	public static MainActivityCityB start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (process != app)
			newProcess();
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		try {
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The launcher's class is loaded by name and must extend MainActivityCityB, or
			// asSubclass throws.
			home = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
					.asSubclass(MainActivityCityB.class), launcher).setup();
			settle();
			// Null when the home screen started nothing for a result, which leaves update null.
			ShadowActivity.IntentForResult forResult = shadowOf(home.get()).getNextStartedActivityForResult();
			update = forResult == null ? null : runUpdate(forResult.intent);
			if (update != null) {
				// Hands the update's result code and data to the home screen as its activity
				// result, then lets the work that this starts finish.
				shadowOf(home.get()).receiveResult(forResult.intent, shadowOf(update.get()).getResultCode(),
						shadowOf(update.get()).getResultIntent());
				settle();
			}
		} finally {
			// Runs even when the start fails, so later AsyncTasks are not left queued on the
			// paused executor.
			ShadowPausedAsyncTask.overrideExecutor(null);
			tasks.shutdown();
		}
		return home.get();
	}

	/**
	 * Clears the static state of the app that an earlier test left (every test runs in the same
	 * class loader), as a new process would start.
	 */
	public static void newProcess() {
		process = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(MainActivityCityB.class, "splashNotDone", true);
		ReflectionHelpers.setStaticField(Amerigo.class, "amerigo", null);
		ReflectionHelpers.setStaticField(Amerigo.class, "lastUsedLocation", null);
		// An existing manager is closed before its static field is cleared, so its open database
		// is not carried into the next test.
		CategoryDBManager db = ReflectionHelpers.getStaticField(CategoryDBManager.class, "categoryDBManger");
		if (db != null)
			db.close();
		ReflectionHelpers.setStaticField(CategoryDBManager.class, "categoryDBManger", null);
	}

	/**
	 * Opens the update screen with this intent, runs the FileUpdateService it starts and returns
	 * the screen once it has closed itself (its result code tells how the update ended).
	 */
	public static ActivityController<UpdateActivityB> runUpdate(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app, FileUpdateService.class);
		ServiceController<FileUpdateService> service = Robolectric.buildService(FileUpdateService.class).create();
		// Binding to FileUpdateService's component now returns this service's binder, so the
		// screen talks to the instance the test drives.
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(null));
		ActivityController<UpdateActivityB> screen = Robolectric.buildActivity(UpdateActivityB.class, intent).setup();
		Intent work = null;
		// The last intent started for the service wins; if none was started, work stays null.
		for (Intent started : shadowOf(app).getAllStartedServices())
			if (name.equals(started.getComponent()))
				work = started;
		// here, not on the service's thread: Robolectric hands the progress to the screen on the
		// thread that sends it
		ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, work));
		service.destroy();
		// the screen closes a second after its progress reaches 100, at once on an error
		for (int i = 0; i < 100; i++) {
			// Up to 100 passes with 50 ms sleeps, about five seconds, before the assertion reports
			// the screen as still open.
			shadowOf(Looper.getMainLooper()).idle();
			if (screen.get().isFinishing())
				break;
			Thread.sleep(50);
		}
		assertTrue("the update screen has not closed", screen.get().isFinishing());
		return screen;
	}

	/** Runs the main looper and the AsyncTasks until neither has work left. */
	private static void settle() {
		do {
			// Tasks may post results to the main looper, and those may queue more tasks, so the
			// loop ends only when runAll finds nothing to run.
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
	}
}
