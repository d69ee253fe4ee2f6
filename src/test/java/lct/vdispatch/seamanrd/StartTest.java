/*
 * Robolectric checks of start-up and menu navigation: the activity from Host.launch must start
 * ActiveTripsService and then PickupActivity, and each options-menu item must start its screen or,
 * for home, finish the current one.
 */
package lct.vdispatch.seamanrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lct.vdispatch.utils.ActiveTripsService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsTheServiceAndOpensBooking() throws Exception {
		Activity main = Host.launch();
		assertEquals(ActiveTripsService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertTrue(Host.next(main) instanceof PickupActivity);
	}
	
	@Test
	public void menuMovesBetweenScreensAndHomeGoesBack() throws Exception {
		Activity pickup = Host.next(Host.launch());
		shadowOf(pickup).clickMenuItem(R.id.book_taxi);
		// Choosing booking on the booking screen itself starts nothing.
		assertNull(shadowOf(pickup).getNextStartedActivity());
		
		shadowOf(pickup).clickMenuItem(R.id.bookings);
		Activity bookings = Host.next(pickup);
		assertTrue(bookings instanceof PastBooksActivity);
		shadowOf(bookings).clickMenuItem(R.id.favorites);
		assertTrue(Host.next(bookings) instanceof FavoriteActivity);
		// Both menu clicks are made on the same bookings activity; Host.next reads what each one
		// started.
		shadowOf(bookings).clickMenuItem(R.id.personal_acc);
		assertTrue(Host.next(bookings) instanceof PersonalAccActivity);
		
		shadowOf(bookings).clickMenuItem(android.R.id.home);
		assertTrue(bookings.isFinishing());
	}
}
