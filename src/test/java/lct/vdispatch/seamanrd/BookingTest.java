/*
 * Robolectric tests of ConfirmationActivity. Each test opens it through Host with a Trip extra and
 * a bookForLater flag, presses book, and checks the saved trips table, the latest toast and the
 * screen started next. Booking runs off the main thread, so tests poll with Host.until rather than
 * idling once. Each successful booking ends with the dispatcher's complete command for the saved
 * guid.
 */
package lct.vdispatch.seamanrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lct.vdispatch.models.Trip;
import lct.vdispatch.utils.DBManager;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * Builds a trip with the given pickup name, fixed pickup coordinates and a destination. The
	 * activity reads both extras when it starts.
	 */
	static ConfirmationActivity confirmation(String from, boolean bookForLater) throws Exception {
		Trip trip = new Trip();
		trip.setFrom(from);
		trip.setFromLat(40.7128);
		trip.setFromLng(-73.986);
		trip.setTo("Times Square");
		return (ConfirmationActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
				.putExtra("mTrip", trip).putExtra("bookForLater", bookForLater));
	}
	
	/**
	 * getAllTrips orders by id descending, so get(0) is the trip booked most recently.
	 */
	static List<Trip> savedTrips() {
		SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).getReadableDatabase();
		return Trip.getAllTrips(db);
	}
	
	@Test
	public void bookNowSavesTheTripAndOpensTracking() throws Exception {
		final ConfirmationActivity confirmation = confirmation("350 Jay St, Brooklyn", false);
		assertEquals("350 Jay St, Brooklyn", confirmation.etFrom.getText().toString());
		Spinner cars = (Spinner) confirmation.findViewById(R.id.spTypeOfCar);
		// Seven car types are offered. Index 3, the fourth entry, is expected to be saved as "Mini
		// Van".
		assertEquals(7, cars.getCount());
		cars.setSelection(3);
		
		confirmation.btnBookNow.performClick();
		// The activity finishes only after the booking answer arrives.
		Host.until(() -> confirmation.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Trip booked"));
		Trip saved = savedTrips().get(0);
		assertEquals("Mini Van", saved.getCarDescription());
		Intent tracking = shadowOf(confirmation).getNextStartedActivity();
		assertEquals(TrackDriverActivity.class.getName(), tracking.getComponent().getClassName());
		// The tracking screen must receive both the guid and the local row id of the saved trip.
		assertEquals(saved.getGuid(), tracking.getStringExtra("guid"));
		assertEquals(saved.getId(), tracking.getIntExtra("trip_id", 0));
		Host.dispatcher("complete", saved.getGuid());
	}
	
	@Test
	public void bookLaterAsksDateThenTimeAndTheTimeIsRequired() throws Exception {
		final ConfirmationActivity confirmation = confirmation("350 Jay St, Brooklyn", true);
		// With bookForLater set, the activity opens the date dialog when it starts.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2027, Calendar.MARCH, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date callback run and open the time dialog.
		ShadowLooper.idleMainLooper();
		Dialog time = ShadowDialog.getLatestDialog();
		assertTrue(time instanceof TimePickerDialog);
		// Cancelling leaves the time unset, so the next booking attempt is refused.
		time.cancel();
		ShadowLooper.idleMainLooper();
		
		confirmation.btnBookNow.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Please select the time, and then book the trip.", ShadowToast.getTextOfLatestToast());
		// The refusal reopens the time dialog, which is now the latest one.
		time = ShadowDialog.getLatestDialog();
		((TimePickerDialog) time).updateTime(14, 30);
		((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// 14:30 is shown in 12-hour form.
		assertEquals("02:30 PM", confirmation.btnPickupTime.getText().toString());
		
		confirmation.btnBookNow.performClick();
		Host.until(() -> confirmation.isFinishing());
		Trip saved = savedTrips().get(0);
		// The saved pickup combines the date from the first dialog with the time from the second.
		Calendar pickup = Calendar.getInstance();
		pickup.setTime(saved.getPickupDateTime());
		assertEquals(2027, pickup.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, pickup.get(Calendar.MONTH));
		assertEquals(5, pickup.get(Calendar.DAY_OF_MONTH));
		assertEquals(14, pickup.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, pickup.get(Calendar.MINUTE));
		Host.dispatcher("complete", saved.getGuid());
	}
	
	@Test
	public void refusedBookingShowsTheReasonAndStays() throws Exception {
		// An empty pickup address: the wait ends on the refusal toast, after which nothing is
		// saved, the screen stays open and nothing is started.
		final ConfirmationActivity confirmation = confirmation("", false);
		confirmation.btnBookNow.performClick();
		Host.until(() -> "Pickup address is required".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(savedTrips().isEmpty());
		assertFalse(confirmation.isFinishing());
		assertNull(shadowOf(confirmation).getNextStartedActivity());
	}
}
