/*
 * Android service for watching a user's active trips. Each start closes any earlier DBManager,
 * opens a writable database, fills tripsGuid and restarts a Timer that runs GetTripsEveryMinute at
 * once and then every 10 seconds. runOnBackground and stopBackground move the service into and out
 * of the foreground with an ongoing notification, and clients reach the instance through
 * LocalBinder. GetTrip parses FindMyTrip replies like the tracking screen does but only shows
 * toasts.
 */
package lct.vdispatch.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import lct.vdispatch.seamanrd.MainActivity;
import lct.vdispatch.seamanrd.R;

public class ActiveTripsService extends Service 
{
	SQLiteDatabase db;
	DBManager dbManager;
	
	GetTrip mGetTrip;
	
	Timer timer;
	TimerTask task;
	
	/**
	 * Guids of the trips being watched; findTrip walks this array on the timer thread.
	 */
	String [] tripsGuid;
	
	// Unique Identifier of a Notification
    int ONGOING_NOTIFICATION_ID = 1234;
    
    /**
     * Same binder for every client; getServerInstance hands back this service object, which works
     * only for clients in the same process.
     */
    IBinder mBinder = new LocalBinder();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Closing the old manager first keeps repeated starts from leaving earlier connections
		// open.
		if(dbManager!=null)
			dbManager.close();
		dbManager=new DBManager(getApplicationContext());
	    db=dbManager.getWritableDatabase();
	    
	    mGetTrip = new GetTrip();
	    
	    // getting active trips
	    getActiveTrips();
	    // checking the server for answers
	    getTripsServerAnswer();
		
	    // If the system kills the process, the service is not recreated until it is started again.
	    return Service.START_NOT_STICKY;
	}
	
	//Create Service Notification
	public void runOnBackground()
	{
        //Showing Ongoing Notification
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 and no flags; tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(this)
        									.setSmallIcon(R.drawable.ic_launcher)
        									.setTicker("Taxi Client")
        									.setWhen(System.currentTimeMillis())
        									.setContentTitle(Config.CompanyName)
        									.setContentText("Waiting for new trips info...")
                                            .setContentIntent(pendingIntent)
                                            .build();
        //Starting service in the foreground so Android will not kill it
        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }
    
	public void stopBackground()
	{
        //Stoping Service
        stopForeground(true);
    }

	private void getActiveTrips()
	{
		// The array is filled with one fixed guid.
		tripsGuid = new String[1];
		tripsGuid[0]="1-1234567890-0002";
		
		// With no trips there is nothing to watch: the timer is cancelled, the foreground
		// notification dropped and the service stopped.
		if(tripsGuid.length==0)
		{
			if(timer!=null)
				timer.cancel();
			stopBackground();
			stopSelf();
		}
	}
	
	private void getTripsServerAnswer()
	{
		// Cancelling any earlier timer first means repeated onStartCommand calls never leave two
		// polling timers running.
		if(timer!=null)
			timer.cancel();
		timer = new Timer();
		// First run at once, then every 10000 ms despite the task's name.
		timer.schedule(new GetTripsEveryMinute(), 0, 10000L);
	}
	
	private void findTrip()
	{
		// Runs on the Timer's thread, not the main thread, and only logs one line per watched
		// guid.
		for(int i=0; i<tripsGuid.length; i++)
		{
			Log.i("TaxiClient", "Works :)"); 
		}
	}
	
	/***************** web service ************************/
	
	class GetTrip implements AsyncTaskCompleteListener<String>
	{
		/**
		 * Each call creates a new FindMyTrip task with this object as its completion listener.
		 */
		private void execute(String... params)
		{
			new FindMyTrip(getApplicationContext(), this).execute(params);
		}
		
		/**
		 * Unlike the tracking screen, a reply with a car position shows nothing, a failed call's
		 * "Error" matches no status and shows nothing, and only a parse failure shows the "not
		 * assigned" toast.
		 */
		public void onTaskComplete(String result) 
		{
			String temp = result.replace('[',' ');
			temp = temp.replace(']',' ');
			temp = temp.replace('"',' ');
			
			try
			{ 
				 final String [] carReturn = temp.split("\\|");
				 
				 if(carReturn[0].equals("NA")) // no .car has been assigned yet
				 {
					 Toast.makeText(getApplicationContext(), "No car has been assigned yet!", Toast.LENGTH_SHORT).show();
				 }
				 else 
				 {
					 if(carReturn[0].equals("VOID")) //retrieve su acceptamos a ninguna coche enviado
					 {	 
						 Toast.makeText(getApplicationContext(), "No cars available, trip canceled by Dispatcher", Toast.LENGTH_SHORT).show();
					 } 
					 else if(carReturn[0].equals("COMP")) 
					 {	 
						 Toast.makeText(getApplicationContext(), "Trip completed!", Toast.LENGTH_SHORT).show();
					 }
				 }
			}
			catch(Exception e)
			{
				Toast.makeText(getApplicationContext(), "No car has been assigned yet!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**********************************/
	
	class GetTripsEveryMinute extends TimerTask
	{
		@Override
		public void run() 
		{
			findTrip();
		}
	}

	/******************** service methods ********************/

	@Override
	public void onDestroy()
	{
		// Both may be null if the service is destroyed without any onStartCommand, as when it was
		// only bound.
		if(timer!=null)
			timer.cancel();
		if(dbManager!=null)
			dbManager.close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class LocalBinder extends Binder
	{
		/**
		 * Returns the running service so a bound client can call runOnBackground or stopBackground
		 * directly.
		 */
		public ActiveTripsService getServerInstance() 
		{
			return ActiveTripsService.this;
		}
	}
}
