/*
 * Robolectric tests of PickupActivity that use the geocoder shadow. Each launches the app through
 * Host, may feed a GPS fix, clicks through the pickup and destination prompts, and checks the Trip
 * and bookForLater flag sent to ConfirmationActivity. Steps that wait on geocoding or the server
 * are awaited with Host.until or Host.settle. The expected pickup "40.7056, -73.978" is the
 * shadow's reverse-geocoded form of the fix from locate.
 */
package lct.vdispatch.seamanrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import java.net.ProxySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import lct.vdispatch.models.Trip;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class PickupTest {
	/**
	 * The launcher opens the pickup screen and finishes; Host.next creates that screen.
	 */
	static PickupActivity pickup() throws Exception {
		return (PickupActivity) Host.next(Host.launch());
	}
	
	static void locate(Activity pickup) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.7056);
		here.setLongitude(-73.978);
		// Delivers the fix to the activity's registered location listeners. Idling runs the
		// callbacks they post.
		shadowOf((LocationManager) pickup.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ShadowLooper.idleMainLooper();
	}
	
	static void asksAbout(final PickupActivity pickup, final String question) throws Exception {
		// The prompt changes only after background geocoding, so the test polls for it.
		Host.until(() -> pickup.tvSetDestination.getText().toString().equals(question));
	}
	
	@Test
	public void findMeThenATypedDestinationOpenConfirmation() throws Exception {
		final PickupActivity pickup = pickup();
		locate(pickup);
		pickup.btnFindMe.performClick();
		asksAbout(pickup, "Is this the pickup location?");
		// The message bar is hidden while the prompt is shown.
		assertEquals(View.GONE, pickup.lyMessage.getVisibility());
		pickup.tvYes.performClick();
		assertEquals("Set Destination Location", pickup.bar.getTitle());
		
		pickup.atvPlaces.setText("Times Square");
		// Typing runs the adapter's filter on a worker thread, so the test waits until suggestions
		// arrive.
		Host.until(() -> pickup.adapter.getCount() > 0);
		// Stands for picking the first suggestion.
		pickup.atvPlaces.getOnItemClickListener().onItemClick(null, null, 0, 0);
		asksAbout(pickup, "Set this destination?");
		pickup.tvYes.performClick();
		
		Intent confirmation = shadowOf(pickup).getNextStartedActivity();
		Trip trip = (Trip) confirmation.getSerializableExtra("mTrip");
		assertEquals("40.7056, -73.978", trip.getFrom());
		assertEquals("Times Square", trip.getTo());
		// The default of true means a false result proves the activity set the flag explicitly.
		assertFalse(confirmation.getBooleanExtra("bookForLater", true));
	}
	
	@Test
	public void bookLaterWithAPickupTappedOnTheMap() throws Exception {
		PickupActivity pickup = pickup();
		locate(pickup);
		pickup.btnBookLater.performClick();
		asksAbout(pickup, "Is this the pickup location?");
		// Rejecting the found location switches the screen to asking for a tapped or typed pickup.
		pickup.tvNo.performClick();
		assertEquals("Select or Type On Pickup Location...", pickup.tvMessage.getText().toString());
		
		((ViewGroup) pickup.findViewById(R.id.map)).getChildAt(0).performClick();
		asksAbout(pickup, "Is this the pickup location?");
		pickup.tvYes.performClick();
		pickup.btnNext.performClick();
		
		Intent confirmation = shadowOf(pickup).getNextStartedActivity();
		Trip trip = (Trip) confirmation.getSerializableExtra("mTrip");
		assertEquals("40.7056, -73.978", trip.getFrom());
		// With no destination set, the trip's destination is "Not Provided".
		assertEquals("Not Provided", trip.getTo());
		assertTrue(confirmation.getBooleanExtra("bookForLater", false));
	}
	
	@Test
	public void carsNearMeAreDrawn() throws Exception {
		final PickupActivity pickup = pickup();
		locate(pickup);
		// Waits for the nearby-cars lookup started by the fix, and for its callback.
		Host.settle();
		assertFalse(pickup.cars.isEmpty());
	}
	
	@Test
	public void withoutALocationThePickupIsTyped() throws Exception {
		PickupActivity pickup = pickup();
		// Without a fix, booking falls back to a typed pickup.
		pickup.btnBookTaxi.performClick();
		assertEquals("Select or Type On Pickup Location...", pickup.tvMessage.getText().toString());
		assertEquals("Type On Pickup Location", pickup.atvPlaces.getHint().toString());
		
		pickup.atvPlaces.setText("350 Jay St, Brooklyn");
		pickup.btnNext.performClick();
		assertEquals("350 Jay St, Brooklyn", pickup.mTrip.getFrom());
		assertEquals("350 Jay St, Brooklyn", pickup.tvPickUpText.getText().toString());
	}
	
	@Test
	public void unreachableServerDrawsNoCars() throws Exception {
		// The finally block restores the proxies even when an assertion fails, so later tests can
		// reach the server.
		ProxySelector proxies = Host.unreachable();
		try {
			PickupActivity pickup = pickup();
			locate(pickup);
			Host.settle();
			// A failed nearby-cars call leaves the car list empty.
			assertTrue(pickup.cars.isEmpty());
		} finally {
			ProxySelector.setDefault(proxies);
		}
	}
}
