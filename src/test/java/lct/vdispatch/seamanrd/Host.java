/*
 * Tests create activities through open or launch. serve runs before and after each creation so
 * that the service the app started exists and is handed to its bindService calls. until and settle
 * let background tasks finish while the main looper is idled, and book, dispatcher, cancelled and
 * unreachable set up common scenarios. State is static and keyed to the current Application, so a
 * new test's application gets a fresh service.
 */
package lct.vdispatch.seamanrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import lct.vdispatch.models.Trip;
import lct.vdispatch.utils.ActiveTripsService;

// What Android does for the app here: it runs the active-trips service, binds the screens to it
// and opens the screens that the app starts.
class Host {
	/**
	 * Together with started, records which application and start intent the current service was
	 * built for, so serve can skip rebuilding it.
	 */
	static Application app;
	static ActiveTripsService service;
	static Intent started;
	
	static Activity launch() throws Exception {
		Application current = RuntimeEnvironment.getApplication();
		return open(current.getPackageManager().getLaunchIntentForPackage(current.getPackageName()));
	}
	
	static void serve() {
		Application current = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(current).peekNextStartedService();
		// peekNextStartedService does not consume the intent, so the same intent object is seen
		// again until something else is started.
		if (current == app && start == started)
			return;
		app = current;
		started = start;
		ServiceController<ActiveTripsService> controller = Robolectric.buildService(ActiveTripsService.class, start).create();
		// Without a start intent the service is only created; with one, onStartCommand also runs,
		// with flags 0 and startId 1.
		service = (start == null ? controller : controller.startCommand(0, 1)).get();
		// Registering the binder makes BaseActivity's bindService connect to this same instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ActiveTripsService.class),
				service.onBind(start));
	}
	
	static Activity open(Intent intent) throws Exception {
		// Runs before creation so that bindService in onCreate finds a service.
		serve();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		// Runs again to catch a service started during startup, such as the one MainActivity
		// starts.
		serve();
		return activity;
	}
	
	// the screen that the given one opened
	static Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent. If nothing was started it returns null, and
		// open fails on it.
		return open(shadowOf(from).getNextStartedActivity());
	}
	
	// runs the main looper until the condition holds: the app's tasks work on other threads
	static void until(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds. It polls every 20 ms and idles the main looper between
		// checks, so callbacks posted from worker threads get to run.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
	
	// waits for the app's AsyncTasks started so far
	static void settle() throws Exception {
		final boolean[] done = new boolean[1];
		// The default AsyncTask.execute uses this serial executor, so the marker runs only after
		// tasks queued there earlier.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		until(() -> done[0]);
		ShadowLooper.idleMainLooper();
	}
	
	// books a trip from the given pickup on the confirmation screen and opens the tracking screen
	static TrackDriverActivity book(String from, double lat, double lng) throws Exception {
		Trip trip = new Trip();
		trip.setFrom(from);
		trip.setFromLat(lat);
		trip.setFromLng(lng);
		// No bookForLater extra is set.
		final Activity confirmation = open(new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class).putExtra("mTrip", trip));
		confirmation.findViewById(R.id.btnBookNow).performClick();
		// Booking finishes on a background thread, so the test waits until the tracking screen has
		// been started.
		until(() -> shadowOf(confirmation).peekNextStartedActivity() != null);
		return (TrackDriverActivity) next(confirmation);
	}
	
	// a dispatcher's command to the dispatch server: complete or void
	static void dispatcher(String command, String guid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://carservice.example:48861/dispatcher/"
				+ command + "?guid=" + guid).openConnection();
		c.setRequestMethod("POST");
		// Any response other than 200 fails the test.
		if (c.getResponseCode() != 200)
			throw new AssertionError(command + " " + guid);
	}
	
	// a cancelled timer takes no more tasks
	static boolean cancelled(Timer timer) {
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled. On a live
			// timer, a no-op task stays queued for 60 seconds.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}
	
	// the dispatch server out of reach: the app's SOAP calls go to a closed port; returns the proxies to restore
	static ProxySelector unreachable() {
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Every URI is sent through an HTTP proxy on loopback port 1, so connections fail.
				// Callers restore the returned selector in a finally block.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}
			
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return proxies;
	}
}
