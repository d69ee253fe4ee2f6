/*
 * Robolectric checks of TrackDriverActivity, whose top message and car marker follow the dispatch
 * server's answers for a trip. Host.book books a trip and returns the screen. Host.dispatcher
 * changes the trip on the server and Refresh is clicked so the screen picks the change up,
 * finishing with a toast for a completed or voided trip. serverAnswer, which ScreensTest also
 * uses, reads the server's current answer for a guid through FindMyTrip.
 */
package lct.vdispatch.seamanrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.net.ProxySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lct.vdispatch.models.Trip;
import lct.vdispatch.utils.DBManager;
import lct.vdispatch.utils.FindMyTrip;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	static String message(TrackDriverActivity track) {
		return ((TextView) track.findViewById(R.id.tvTopMessage)).getText().toString();
	}
	
	// what the dispatch server answers now for the trip
	static String serverAnswer(String guid) throws Exception {
		// A one-element array lets the callback lambda store the result, since a captured local
		// must be effectively final.
		final String[] answer = new String[1];
		new FindMyTrip(RuntimeEnvironment.getApplication(), result -> answer[0] = result).execute(guid, guid, guid);
		// Returns only once the callback has given a non-null result.
		Host.until(() -> answer[0] != null);
		return answer[0];
	}
	
	@Test
	public void carOnTheWayUntilCompleted() throws Exception {
		final TrackDriverActivity track = Host.book("350 Jay St, Brooklyn", 40.6929, -73.9872);
		Host.until(() -> message(track).startsWith("Car "));
		// The car number is the first |-separated field of the server's answer; an answer such as
		// 7|40.7|-73.99 would read Car 7 is on the way.
		assertEquals(message(track), "Car " + serverAnswer(track.guid).split("\\|")[0] + " is on the way");
		// The marker must sit at the position the screen keeps in car.
		assertEquals(track.car, track.carOnMap.getPosition());
		PickupTest.locate(track);
		assertTrue(track.centerPerson);
		// the next poll finds the car elsewhere
		track.mGetCar.onTaskComplete("7|40.7|-73.99");
		// Passing the answer straight to mGetCar skips the network; its second field, 40.7,
		// becomes the marker's latitude.
		assertEquals(40.7, track.carOnMap.getPosition().latitude, 0);
		
		Host.dispatcher("complete", track.guid);
		track.findViewById(R.id.btnRefresh).performClick();
		Host.until(() -> track.isFinishing());
		assertEquals("Trip completed!", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void waitingForACarUntilVoided() throws Exception {
		final TrackDriverActivity track = Host.book("Philadelphia", 39.9526, -75.1652);
		// This booking gets no car, so the screen keeps the waiting text until the dispatcher
		// voids it.
		Host.until(() -> message(track).equals("Waiting for Car No. ..."));
		
		Host.dispatcher("void", track.guid);
		track.findViewById(R.id.btnRefresh).performClick();
		Host.until(() -> track.isFinishing());
		assertEquals("No cars available, trip canceled by Dispatcher", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void cancelDeletesTheTripHereAndOnTheServer() throws Exception {
		final TrackDriverActivity track = Host.book("350 Jay St, Brooklyn", 40.6929, -73.9872);
		track.findViewById(R.id.btnCancelTrip).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancel asks first; only the dialog's positive button goes ahead.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> track.isFinishing());
		assertEquals("Trip canceled!", ShadowToast.getTextOfLatestToast());
		
		SQLiteDatabase db = new DBManager(track).getReadableDatabase();
		// The table is awaited rather than checked once before the server is asked.
		Host.until(() -> Trip.getAllTrips(db).isEmpty());
		assertEquals("VOID", serverAnswer(track.guid));
	}
	
	@Test
	public void unreachableServerKeepsWaitingUntilTheUserLeaves() throws Exception {
		ProxySelector proxies = Host.unreachable();
		try {
			Host.serve();
			// The screen is opened directly with guid and trip_id extras rather than through
			// Host.book.
			ActivityController<TrackDriverActivity> controller = Robolectric.buildActivity(TrackDriverActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), TrackDriverActivity.class)
					.putExtra("guid", "3-1000000001-1").putExtra("trip_id", 1)).setup();
			final TrackDriverActivity track = controller.get();
			Host.until(() -> message(track).length() > 0);
			assertEquals("Waiting for Car No. ...", message(track));
			// Failed polls leave the waiting text up and do not finish the screen.
			assertFalse(track.isFinishing());
			
			controller.pause().stop().destroy();
			// Destroying the activity must cancel its polling timer.
			assertTrue(Host.cancelled(track.timer));
		} finally {
			ProxySelector.setDefault(proxies);
		}
	}
}
