/*
 * Robolectric checks of the app's side screens, each opened through open() with an explicit Intent
 * on the application context. The bookings test follows a trip from Host.book into the list. A
 * cancel tried while the network is made unreachable leaves both the list and the trips table as
 * they were. A second cancel empties both and leaves the server reporting VOID through
 * TrackingTest.serverAnswer. The other tests check screen contents and the account screen's effect
 * on the default SharedPreferences.
 */
package lct.vdispatch.seamanrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.net.ProxySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lct.vdispatch.fragments.OpcionesPersonalesFragment;
import lct.vdispatch.models.Trip;
import lct.vdispatch.utils.DBManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Casts whatever Host.open returns, so callers reach the screen's own fields; the bounded
	 * Class type rejects a screen that isn't a BaseActivity at compile time.
	 */
	static BaseActivity open(Class<? extends BaseActivity> screen) throws Exception {
		return (BaseActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}
	
	@Test
	public void pastBookingsListTheTripsAndCancelOne() throws Exception {
		String guid = Host.book("350 Jay St, Brooklyn", 40.6929, -73.9872).guid;
		final PastBooksActivity bookings = (PastBooksActivity) open(PastBooksActivity.class);
		// Exactly one row is expected, so the trips table must start empty; row 0 is rendered
		// through the adapter to read its pickup address.
		assertEquals(1, bookings.lvBooks.getCount());
		assertEquals("350 Jay St, Brooklyn",
				((TextView) bookings.adapter.getView(0, null, bookings.lvBooks).findViewById(R.id.tvBookingFrom)).getText());
		
		// A separate readable handle on the same database shows what is stored, apart from what
		// the list displays.
		SQLiteDatabase db = new DBManager(bookings).getReadableDatabase();
		ProxySelector proxies = Host.unreachable();
		try {
			bookings.adapter.getView(0, null, bookings.lvBooks).findViewById(R.id.btnCancelBooking).performClick();
			Host.settle();
		} finally {
			// Sets the returned selector back as the default even if the click throws, so the
			// second cancel can reach the server.
			ProxySelector.setDefault(proxies);
		}
		// A failed cancel must keep the trip both in the list and in the table, so nothing is
		// dropped locally ahead of the server.
		assertEquals(1, bookings.lvBooks.getCount());
		assertEquals(1, Trip.getAllTrips(db).size());
		
		// Second try with the network back: the list and the table must both empty out before the
		// server is asked.
		bookings.adapter.getView(0, null, bookings.lvBooks).findViewById(R.id.btnCancelBooking).performClick();
		Host.until(() -> bookings.lvBooks.getCount() == 0 && Trip.getAllTrips(db).isEmpty());
		assertEquals("VOID", TrackingTest.serverAnswer(guid));
	}
	
	@Test
	public void favouritesListHomeAndWork() throws Exception {
		FavoriteActivity favourites = (FavoriteActivity) open(FavoriteActivity.class);
		// No favourites are stored by this test, yet two rows must exist, with Work at position 1.
		assertEquals(2, favourites.lvFavorites.getCount());
		assertEquals("Work", ((TextView) favourites.adapter.getView(1, null, favourites.lvFavorites)
				.findViewById(R.id.tvFavoriteDesc)).getText());
	}
	
	@Test
	public void personalAccountOpensChangePasswordAndLogsOut() throws Exception {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the values are in place before the screen opens and
		// logout has something to clear.
		preferences.edit().putString("AuthToken", "token").putString("UserName", "ann@example.com").commit();
		BaseActivity account = open(PersonalAccActivity.class);
		account.findViewById(R.id.btnChangePassword).performClick();
		// getNextStartedActivity removes the intent it returns, so the logout check below sees
		// only the next start.
		assertEquals(ChangePasswordActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		
		account.findViewById(R.id.btnLogout).performClick();
		Intent start = shadowOf(account).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		// Comparing the whole flag set means CLEAR_TOP must be the only flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, start.getFlags());
		// Logout must store empty strings rather than remove the keys; a removed key would give
		// the null default and fail here.
		assertEquals("", preferences.getString("AuthToken", null));
		assertEquals("", preferences.getString("UserName", null));
		assertTrue(account.isFinishing());
	}
	
	@Test
	public void personalOptionsShowTheUserName() throws Exception {
		BaseActivity account = open(PersonalAccActivity.class);
		OpcionesPersonalesFragment options = (OpcionesPersonalesFragment) account.getFragmentManager()
				.findFragmentById(R.id.lyPersonalOptions);
		// Only the preference's title is checked, and no user name is stored in this test.
		assertEquals("User name", options.findPreference("UserName").getTitle());
	}
	
	@Test
	public void newPasswordAndConfirmationMustMatch() throws Exception {
		ChangePasswordActivity change = (ChangePasswordActivity) open(ChangePasswordActivity.class);
		change.etNewPass.setText("secret1");
		change.etConfNewPass.setText("secret2");
		change.btnChangePasswordAction.performClick();
		assertEquals("New Password and Confirmation Password must be the same", ShadowToast.getTextOfLatestToast());
		
		change.etConfNewPass.setText("secret1");
		change.btnChangePasswordAction.performClick();
		// Matching entries add no toast, so the count stays at the one from the mismatch.
		assertEquals(1, ShadowToast.shownToastCount());
	}
	
	@Test
	public void dateTimeScreenShowsADatePicker() throws Exception {
		ViewGroup content = (ViewGroup) open(DateTimeActivity.class).findViewById(android.R.id.content);
		// The DatePicker must be the first child of the root of the layout placed in
		// android.R.id.content.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof DatePicker);
	}
}
