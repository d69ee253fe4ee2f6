/*
 * Robolectric checks of background work. A registration id obtained while PickupActivity sets up
 * is saved under regId, and the isRegIdSet flag turns true only after the activity has been
 * restarted. ActiveTripsService, reached as Host.service after the launcher runs, polls, goes to
 * the foreground only when the app is left, and cancels its timer on restart and destroy. API is
 * checked against a local HttpServer.
 */
package lct.vdispatch.seamanrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

import lct.vdispatch.utils.API;
import lct.vdispatch.utils.ActiveTripsService;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Test
	public void gcmIdIsRegisteredThenSentToTheServer() throws Exception {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Host.serve runs before PickupActivity is built, since the id is already saved during
		// setup.
		Host.serve();
		final ActivityController<PickupActivity> pickup = Robolectric.buildActivity(PickupActivity.class).setup();
		Host.until(() -> preferences.getString("regId", null) != null);
		// Right after the id is saved, the activity's flag is still false; the test waits for it
		// only after the stop and restart below.
		assertFalse(pickup.get().isRegIdSet);
		
		pickup.pause().stop().restart().start();
		Host.until(() -> pickup.get().isRegIdSet);
		assertTrue(preferences.getBoolean("isRegIdSet", false));
	}
	
	@Test
	public void activeTripsServicePollsAndShowsItsNotificationWhileTheUserIsAway() throws Exception {
		Host.next(Host.launch());
		ShadowService service = shadowOf(Host.service);
		// The first TaxiClient log line is taken as the sign that polling has begun.
		Host.until(() -> !ShadowLog.getLogsForTag("TaxiClient").isEmpty());
		
		ActivityController<PickupActivity> pickup = Robolectric.buildActivity(PickupActivity.class).setup();
		shadowOf(pickup.get()).clickMenuItem(R.id.bookings);
		pickup.pause().stop();
		// Stopping PickupActivity right after opening bookings from its menu must not bring the
		// service to the foreground.
		assertNull(service.getLastForegroundNotification());
		
		pickup.restart().start().resume().pause().stop();
		// Stopping it with no other screen opened does, with a notification titled Example Car
		// Service.
		Notification notification = service.getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals("Example Car Service", notification.extras.getString(Notification.EXTRA_TITLE));
		
		pickup.restart().start().resume();
		// Coming back to the front ends foreground mode.
		assertTrue(service.isForegroundStopped());
		
		// a new start replaces the polling timer, and the end of the service stops it
		Field timer = ActiveTripsService.class.getDeclaredField("timer");
		// The field is private, so reflection reads it; the first instance is kept to check its
		// cancellation.
		timer.setAccessible(true);
		Timer first = (Timer) timer.get(Host.service);
		// A new start, here with a null intent and startId 2, must cancel the old timer.
		Host.service.onStartCommand(null, 0, 2);
		assertTrue(Host.cancelled(first));
		Host.service.onDestroy();
		// After onDestroy the field's current timer, the replacement, is cancelled too.
		assertTrue(Host.cancelled((Timer) timer.get(Host.service)));
	}
	
	@Test
	public void apiSpeaksJson() throws Exception {
		// Port 0 lets the system pick a free port; GET gets a JSON array and every other verb an
		// object naming the method, so each call shows its verb and parsing in one value.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String method = exchange.getRequestMethod();
			byte[] body = (method.equals("GET") ? "[\"GET\"]" : "{\"method\":\"" + method + "\"}").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/trips";
			API api = new API();
			assertEquals("GET", api.get(uri).getString(0));
			assertEquals("POST", api.post(uri, new JSONObject()).getString("method"));
			assertEquals("PUT", api.put(uri, new JSONObject()).getString("method"));
			assertEquals("DELETE", api.delete(uri).getString("method"));
			// Nothing is expected to listen on loopback port 1; post must then return null instead
			// of throwing.
			assertNull(api.post("http://127.0.0.1:1/trips", new JSONObject()));
		} finally {
			server.stop(0);
		}
	}
}
