/*
 * Parent of the app's menu screens. Each screen binds to ActiveTripsService for its whole life:
 * onResume calls stopBackground on it, and onStop calls runOnBackground when the user is leaving
 * the app. closeApp is cleared just before the menu opens another of the app's screens, so the
 * onStop that follows skips runOnBackground; the next onResume sets it back. The class also
 * obtains a messaging registration id into preferences and posts it, with the auth token, to the
 * server. A success is recorded in isRegIdSet.
 */
package lct.vdispatch.seamanrd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import lct.vdispatch.utils.API;
import lct.vdispatch.utils.ActiveTripsService;
import lct.vdispatch.utils.Config;
import lct.vdispatch.utils.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends SherlockFragmentActivity {
	SharedPreferences mPreferences;
	/**
	 * Menu item id of the screen itself; onOptionsItemSelected opens nothing when that item is
	 * picked.
	 */
	int currentOption;
	Context context = this;
	String regId;
	boolean isRegIdSet;
	// false while the app opens another of its own screens
	boolean closeApp = true;
	/**
	 * Null until onServiceConnected runs, and again after a disconnect. Binding is asynchronous,
	 * so an early onResume may find it null and skip stopBackground.
	 */
	ActiveTripsService mService;
	
	ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((ActiveTripsService.LocalBinder) binder).getServerInstance();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		isRegIdSet = mPreferences.getBoolean("isRegIdSet", false);
		// BIND_AUTO_CREATE creates the service if it is not running. The binding is released in
		// onDestroy.
		bindService(new Intent(this, ActiveTripsService.class), mConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Leaving from this screen counts as leaving the app unless a menu navigation clears the
		// flag again.
		closeApp = true;
		if (mService != null)
			mService.stopBackground();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// the user left the app
		if (closeApp && mService != null)
			mService.runOnBackground();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the binding made in onCreate before the activity is torn down.
		unbindService(mConnection);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen = null;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes this screen and returns to the one beneath it; closeApp is left as it
			// is.
			finish();
			return true;
		case R.id.book_taxi:
			screen = PickupActivity.class;
			break;
		case R.id.bookings:
			screen = PastBooksActivity.class;
			break;
		case R.id.favorites:
			screen = FavoriteActivity.class;
			break;
		case R.id.personal_acc:
			screen = PersonalAccActivity.class;
			break;
		}
		// Unknown item ids leave screen null. Picking the current screen's own item does not start
		// a second copy.
		if (screen != null && item.getItemId() != currentOption) {
			closeApp = false;
			startActivity(new Intent(this, screen));
		}
		return true;
	}
	
	// Returns the stored registration id; without one, registers in the background.
	public String registerGCM() {
		// On the first call this returns null: the background registration only stores the new id
		// in preferences, and a later call reads it from there.
		regId = mPreferences.getString("regId", null);
		if (regId == null) {
			new AsyncTask<Void, Void, String>() {
				
				@Override
				protected String doInBackground(Void... params) {
					try {
						// register blocks on the network, so it runs in doInBackground. An
						// IOException yields null, nothing is stored, and the next registerGCM
						// call tries again.
						return GoogleCloudMessaging.getInstance(context).register(Config.GOOGLE_PROJECT_ID);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				
				@Override
				protected void onPostExecute(String id) {
					if (id != null)
						mPreferences.edit().putString("regId", id).commit();
				}
			}.execute();
		}
		return regId;
	}
	
	/**
	 * Posts the regId field, so a registerGCM call that returned a non-null id must come first.
	 */
	public void sendRegIdToServer() {
		new AsyncTask<String, Void, JSONObject>() {
			
			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("regId", params[0]);
					// When no token is stored, an empty auth token is sent.
					obj.put("auth_token", mPreferences.getString("AuthToken", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return new API().post(URI.SET_REGID, obj);
			}
			
			@Override
			protected void onPostExecute(JSONObject json) {
				// A null response or a missing success flag counts as failure and leaves
				// isRegIdSet unchanged.
				if (json != null && json.optBoolean("success")) {
					isRegIdSet = true;
					// Persisted so that onCreate restores the flag on the next launch.
					mPreferences.edit().putBoolean("isRegIdSet", true).commit();
				}
			}
		}.execute(regId);
	}
}
