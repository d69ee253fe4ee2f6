package lct.vdispatch.seamanrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lct.vdispatch.utils.ActiveTripsService;

// What Android does for the app here: it binds the active-trips service and opens the screens that the app starts.
class Host {
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ActiveTripsService.class),
				Robolectric.setupService(ActiveTripsService.class).onBind(null));
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}
	
	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}
	
	// the screen that the given one opened
	static Activity next(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}
}
