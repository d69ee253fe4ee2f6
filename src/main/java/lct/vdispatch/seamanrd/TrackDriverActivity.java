/*
 * Shows a booked trip on a map: the rider's own position as a man marker and the assigned car as a
 * car marker, polling the dispatch web service for the car's status. onCreate reads the trip guid
 * and id from the intent, sets up the map listeners and buttons, then starts a Timer that calls
 * getCar at once and every 60 seconds, besides one direct call. Each poll runs FindMyTrip through
 * the inner GetCar listener, whose onTaskComplete parses the pipe-separated reply and then updates
 * the top message, redraws the car or ends the activity. The location and camera listeners share
 * centerPerson and movingCamera, so a user's own pan stops the automatic centring on the person.
 */
package lct.vdispatch.seamanrd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

import lct.vdispatch.models.Trip;
import lct.vdispatch.utils.AsyncTaskCompleteListener;
import lct.vdispatch.utils.CancelApkTrip;
import lct.vdispatch.utils.DBManager;
import lct.vdispatch.utils.FindMyTrip;

public class TrackDriverActivity extends BaseActivity 
{
	/**
	 * Kept so the anonymous listeners below can reach the activity as a Context.
	 */
	Context context=this;

	/**
	 * Trip guid from the intent; sent on every poll and split on '-' when cancelling, so it must
	 * contain at least one hyphen.
	 */
	String guid;
	
	// tracing
	GetCar mGetCar;
	/**
	 * Drives GetCarEveryMinute; cancelled in onDestroy and finishAct so polling stops once the
	 * screen closes.
	 */
	Timer timer;
	
	// for db
	SQLiteDatabase db;
	DBManager dbManager;
	
	/**
	 * Only used to build the Trip handed to the cancel task.
	 */
	int tripId;
	
	// for map
	GoogleMap map;
	Location myLocation;
	/**
	 * Latest car position from the server; null until the first usable reply, and the location
	 * listener redraws the car only once it is set.
	 */
	LatLng car;
	
	/**
	 * The options are kept only to know whether a marker exists yet; later updates move the Marker
	 * handles instead.
	 */
	MarkerOptions manMarker;
	MarkerOptions carMarker;
	Marker manOnMap;
	Marker carOnMap;
	
	// widgets
	TextView tvDistance;
	TextView tvTopMessage;
	Button btnRefresh;
	Button btnCancelTrip;
	
	/**
	 * While true, each location fix recentres the camera on the person; nothing in this class sets
	 * it back to true once the user moves the camera.
	 */
	boolean centerPerson=true;
	/**
	 * Set just before each programmatic animateCamera so the camera listener can tell that change
	 * from a user gesture.
	 */
	boolean movingCamera=false; // the app, not the user, moves the camera

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracking_car);
		
		Bundle extras = getIntent().getExtras(); 
		// The launching intent must carry a "guid" string and a "trip_id" int; getInt yields 0
		// when trip_id is absent.
		guid=extras.getString("guid");
		tripId=extras.getInt("trip_id");
		
		// action bar
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// db
		dbManager=new DBManager(context);
		// This local readable database, not the db field, is what the cancel task later uses to
		// delete the trip row.
		final SQLiteDatabase db=dbManager.getReadableDatabase();
		// One GetCar listener serves every poll; each call creates a fresh FindMyTrip task.
		mGetCar=new GetCar();
		
		tvDistance=(TextView)findViewById(R.id.tvCarDistance);
		tvTopMessage=(TextView)findViewById(R.id.tvTopMessage);
		btnRefresh=(Button)findViewById(R.id.btnRefresh);
		btnCancelTrip=(Button)findViewById(R.id.btnCancelTrip);
		
		// map: Getting Google Play availability status
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		
		 // When Play Services are missing, only the error dialog is shown and the map and its
		 // listeners are never set up.
		 if (status!= ConnectionResult.SUCCESS)
         { // Google Play Services are not available
			 	// Request code handed back to the activity if the user resolves the problem from
			 	// the dialog.
			 	int requestCode = 10;
			 	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
             	dialog.show();
         }
		 else
		 { // Google Play Services are available
			// Getting reference to the SupportMapFragment of the layout
	        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_track_driver);
	 
	        // Getting GoogleMap object from the fragment
	        map = fm.getMap();
	 
	        // Enabling MyLocation Layer of Google Map
	        map.setMyLocationEnabled(true);
	        
	        // compass
	        UiSettings mUiSettings = map.getUiSettings();
	        mUiSettings.setCompassEnabled(true);
	        
	        LatLng newYork = new LatLng(40.7056308,-73.9780035);
	        
	        // centering on New York by default
	        movingCamera=true;
	        map.animateCamera(CameraUpdateFactory.newLatLngZoom(newYork, 13));
	        
	        // myLocation change listener
	        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() 
	        {
				@Override
				public void onMyLocationChange(Location mlocation) 
				{
					LatLng myLatLng = new LatLng(mlocation.getLatitude(),mlocation.getLongitude());
					
					// The person marker is created on the first fix only; later fixes just move
					// it.
					if(manMarker==null)
					{
						manMarker=new MarkerOptions().position(myLatLng);	
				        
						manMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.man));
				        
				        manOnMap=map.addMarker(manMarker);
					}
					manOnMap.setPosition(myLatLng);
					
					if(centerPerson)
					{
						movingCamera=true;
						// Zoom 13 matches the level used for the default view and for the car.
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 13));
					}
					
					// drawCar also animates the camera to the car, and the last animation issued
					// wins, so once the car is known it takes the view over the person.
					if(car!=null)
						drawCar();
				}
			});
	        
	        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() 
	        {
				@Override
				public void onCameraChange(CameraPosition arg0) 
				{
					// Example: the app sets movingCamera and animates, so the callback sees true
					// and only clears the flag; a user drag arrives with the flag false and turns
					// centring off.
					if(!movingCamera)
						centerPerson=false;
					movingCamera=false;
				}
			});
		 }
		
		btnRefresh.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Disabled until the reply is handled; onTaskComplete re-enables it at its end
				// whatever the outcome.
				btnRefresh.setEnabled(false);
				getCar();	
			}
		});
		
		btnCancelTrip.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// A Trip holding just the guid and id is enough here; with no adapter, a
				// successful cancel only deletes the row through db.
				Trip t = new Trip();
				t.setGuid(guid);	
				t.setId(tripId);
				
				final CancelApkTrip cancel = new CancelApkTrip(
						null, 
						t, 
						db);

				//Cancelling the Trip on the API Server
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which)
				        {
				        // Only the positive button acts; "No" matches no case and the dialog
				        // simply closes.
				        case DialogInterface.BUTTON_POSITIVE:
				            // the phone is the second part of the guid
							String[] code = t.getGuid().split("\\-");
							// Example: a guid "a-b-c" splits into ["a","b","c"], so "b" is sent as
							// the phone.
							String phone = code[1];
							cancel.execute(
									t.getGuid(), 
									phone);
							// The activity finishes at once without waiting for the server; the
							// cancel task's onPostExecute still runs afterwards.
							finish();
							Toast.makeText(context, "Trip canceled!", Toast.LENGTH_SHORT).show();
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Are you sure you want to cancel the Trip?")
				    .setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}
		});
		
		timer = new Timer();
		// Delay 0 makes the first timer run fire at once on the timer's own thread, next to the
		// direct getCar call below.
		timer.schedule(new GetCarEveryMinute(), 0, 60000L);
		
		// requesting the car position
		getCar();
	}
	
	/**
	 * Starts one poll; the trip guid fills FindMyTrip's guid, phone and key arguments alike.
	 */
	public void getCar()
	{
		mGetCar.execute(
								guid, 
								guid, 
								guid);
	}
	
	/**
	 * Creates the car marker on first use, then moves it to car and animates there, flagging the
	 * move so centring on the person stays on; car must be non-null.
	 */
	private void drawCar()
	{
		if(carMarker==null)
		{
			carMarker=new MarkerOptions()
				.position(car);
			carMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_car_front64));
			carOnMap=map.addMarker(carMarker);
		}
		
		carOnMap.setPosition(car);
		movingCamera=true;
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(car, 13));
	}
	
	/**
	 * Receives FindMyTrip's reply text and turns it into screen state: a message, a car marker, or
	 * the end of the activity.
	 */
	class GetCar implements AsyncTaskCompleteListener<String>
	{
		private void execute(String... params)
		{
			new FindMyTrip(getApplicationContext(), this).execute(params);
		}
		
		public void onTaskComplete(String result) 
		{
			// Brackets and double quotes become spaces, so a reply wrapped as a JSON string array
			// is reduced to its pipe-separated text.
			String temp = result.replace('[',' ');
			temp = temp.replace(']',' ');
			temp = temp.replace('"',' ');
			
			try
			{ 
				 // A failed call's "Error" splits to one field, matches no status and fails on
				 // carReturn[1] below, landing in the catch with the waiting message.
				 final String [] carReturn = temp.split("\\|");
				 
				 if(carReturn[0].equals("NA")) // no .car has been assigned yet
				 {
					 tvTopMessage.setText("Waiting for Car No. ...");
				 }
				 else 
				 {
					 if(carReturn[0].equals("VOID")) //retrieve su acceptamos a ninguna coche enviado
					 {	 
						 Toast.makeText(getApplicationContext(), "No cars available, trip canceled by Dispatcher", Toast.LENGTH_SHORT).show();
						 // finishAct rather than finish, so the polling timer stops too.
						 finishAct();
					 } 
					 else if(carReturn[0].equals("COMP"))
					 {
						 Toast.makeText(getApplicationContext(), "Trip completed!", Toast.LENGTH_SHORT).show();
						 finishAct();
					 }
					 else
					 {
						 // Example: "12|40.70|-73.97" gives car "12" at latitude 40.70, longitude
						 // -73.97; Double.parseDouble ignores the spaces left by the replacements
						 // above.
						 car = new LatLng(
								 Double.parseDouble(carReturn[1]),
								 Double.parseDouble(carReturn[2]));
						 
						 tvTopMessage.setText("Car " + carReturn[0] + " is on the way");
						 
						 drawCar();
					 }
				 }
			}
			catch(Exception e)
			{
				tvTopMessage.setText("Waiting for Car No. ..."); 
			}
			
			// Reached on every outcome, including the caught exception.
			btnRefresh.setEnabled(true);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}
	
	/**
	 * Despite the name, the period comes from the schedule call in onCreate, 60000 ms.
	 */
	class GetCarEveryMinute extends TimerTask
	{
		@Override
		public void run() 
		{
			getCar();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops polling so no further FindMyTrip tasks start after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	private void finishAct()
	{
		timer.cancel();
		finish();
	}

}
