/*
 * Launcher screen. It starts ActiveTripsService so the service keeps running beyond the screens'
 * bindings, opens PickupActivity, and finishes so that Back from the pickup screen does not come
 * here.
 */
package lct.vdispatch.seamanrd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import lct.vdispatch.utils.ActiveTripsService;

// The launcher: starts the active-trips service and opens the booking screen
public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, ActiveTripsService.class));
		startActivity(new Intent(this, PickupActivity.class));
		finish();
	}
}
