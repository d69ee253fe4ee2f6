/*
 * Takes a trip passed in the intent, lets the user edit the pickup, destination, notes and car
 * type, and optionally picks a scheduled date and time. It then posts the trip as JSON to the
 * booking endpoint. The dateTime calendar is shared state: the date and time listeners write into
 * it, and the book button reads it. The time button's "Select Time" label doubles as the marker
 * for whether a time was picked yet. BookTripTask performs the POST in the background. On success
 * it stores the trip in the local database and opens the tracking screen with the server's guid
 * and the new row id.
 */
package lct.vdispatch.seamanrd;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lct.vdispatch.JSON.UrlJsonAsyncTask;
import lct.vdispatch.models.Car;
import lct.vdispatch.models.Trip;
import lct.vdispatch.utils.DBManager;
import lct.vdispatch.utils.DatePickerFragment;
import lct.vdispatch.utils.SpinnerAdapter;
import lct.vdispatch.utils.TimePickerFragment;
import lct.vdispatch.utils.URI;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationActivity extends BaseActivity {
	EditText etFrom;
	EditText etTo;
	EditText etNotes;
	/**
	 * Starts at the moment the screen opens. The date listener overwrites only the year, month and
	 * day, and the time listener only the hour and minute, so the seconds from that moment are
	 * kept.
	 */
	Calendar dateTime;
	SherlockDialogFragment  dateDialog;
	SherlockDialogFragment  timeDialog;
	Trip mTrip;
	String phoneNumber;
	Button btnBookNow, btnPickupDate, btnPickupTime;
	TextView tvPickupDate, tvPickupTime;
	Spinner spTypeCar;
	boolean bookForLater = false;
	List<Car> carData;
	SpinnerAdapter adapter;
	TelephonyManager telephonyManager;
	Context context = this;
	SQLiteDatabase db;
	DBManager dbManager;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);
		
		telephonyManager = (TelephonyManager) 
		context.getSystemService(Context.TELEPHONY_SERVICE);
		
		dbManager = new DBManager(context);
		// Kept open for the whole screen because onPostExecute saves the booked trip through it.
		db = dbManager.getWritableDatabase();
		
		Intent intent = getIntent();
		// Must be present in the intent, because the fields below are filled from it without a
		// null check.
		mTrip = (Trip) intent.getSerializableExtra("mTrip");
		bookForLater = intent.getBooleanExtra("bookForLater", false);
		
		// Setting date picker values, and the listener that will intercept
		// the time.
		dateTime = Calendar.getInstance();
		
		DatePickerDialog.OnDateSetListener dateListener = 
			new DatePickerDialog.OnDateSetListener() {
	        
	        // monthOfYear is zero-based, so 1 is added for display; month 0, day 5 shows as "1/5/"
	        // followed by the year, with no zero padding.
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {
	            // Store the date
	            dateTime.set(year, monthOfYear, dayOfMonth);
	            
	            // updating the button with the hint of date
	    		btnPickupDate.setText(Integer.toString(monthOfYear+ 1) + "/" +
	    				Integer.toString(dayOfMonth) + "/" + Integer.toString(year));
	    		
	    		// Asks for the time when no time has been chosen yet.
	    		if (btnPickupTime.getText().toString().equals("Select Time"))
	    			timeDialog.show(getSupportFragmentManager(), "timePicker");
	        }
	    };
		
		TimePickerDialog.OnTimeSetListener timeListener = 
			new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		        // Store the time
				dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				dateTime.set(Calendar.MINUTE, minute);
				
	            // Converts to a 12-hour label: hour 0 becomes "12:mm AM", 12 stays "12:mm PM", and
	            // 15 becomes "03:mm PM". Minutes are padded, so minute 5 shows as "05".
	            String timePeriod = "AM";
	            if (hourOfDay >= 12) {
	            	timePeriod = "PM";
	            	
	            	if (hourOfDay != 12) // We don't have to modify 12 PM time.
	            		hourOfDay -= 12;
	            } else if (hourOfDay == 0) // Midnight is 12 AM.
	            	hourOfDay = 12;
				
				// updating the button with the hours chosen.
	            btnPickupTime.setText(String.format("%02d", hourOfDay) + 
	            		":" + String.format("%02d", minute)+ " " + timePeriod);            
			
			}
		};

		dateDialog = new DatePickerFragment(context, 
				dateListener);

		timeDialog = new TimePickerFragment(context, 
				timeListener);	
		
		// Binding objects		
		etFrom = (EditText) findViewById(R.id.etFrom);
		etTo = (EditText) findViewById(R.id.etTo);
		etNotes = (EditText) findViewById(R.id.etNotes);
		btnPickupDate = (Button) findViewById(R.id.btnPickupDate);
		btnPickupTime = (Button) findViewById(R.id.btnPickupTime);
		tvPickupDate = (TextView) findViewById(R.id.tvPickupDate);
		tvPickupTime = (TextView) findViewById(R.id.tvPickupTime);
		btnBookNow = (Button) findViewById(R.id.btnBookNow);
		spTypeCar = (Spinner) findViewById(R.id.spTypeOfCar);

		etFrom.setText(mTrip.getFrom());
		etTo.setText(mTrip.getTo());
		
		// One listener serves both picker buttons and picks the dialog by the clicked view's id.
		View.OnClickListener pickupClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnPickupDate:
					dateDialog.show(getSupportFragmentManager(), "datePicker");
					break;
				case R.id.btnPickupTime:
					timeDialog.show(getSupportFragmentManager(), "timePicker");
					break;
				}
			}
		};
		
		// Setting listeners to buttons.
		btnPickupDate.setOnClickListener(pickupClickListener);
		btnPickupTime.setOnClickListener(pickupClickListener);
				
		// Don't show the schedule options if the booking is "now."
		if (!this.bookForLater) {
			btnPickupDate.setVisibility(View.GONE);
			btnPickupTime.setVisibility(View.GONE);
			tvPickupDate.setVisibility(View.GONE);
			tvPickupTime.setVisibility(View.GONE);
		} else {
			// In scheduled mode the date picker opens at once, and setting a date then opens the
			// time picker while the time label is still "Select Time".
			btnBookNow.setText("Book for Later");
			// Forcing the date picker.
			dateDialog.show(getSupportFragmentManager(), "datePicker");
		}
		
		btnBookNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Every booking is sent with the credit-card flag off, and the edited text fields
				// overwrite the trip's values at click time.
				mTrip.setCreditCard(false);
				mTrip.setFrom(etFrom.getEditableText().toString());
				mTrip.setTo(etTo.getEditableText().toString());
				mTrip.setNotes(etNotes.getEditableText().toString());
				// if Book Later is selected, we must enter the time.
				if (bookForLater && btnPickupTime.getText().toString().equals("Select Time")) {
					// Scheduled bookings are blocked until the time label has changed, and the
					// time picker is reopened for the user.
					Toast.makeText(context, 
							"Please select the time, and then book the trip.", 
							Toast.LENGTH_LONG).show();
					timeDialog.show(getSupportFragmentManager(), "timeDialog");
				} else {
					
					// Immediate bookings are stamped with the current time at the moment of the
					// click.
					if (bookForLater) {
						mTrip.setPickupDateTime(dateTime.getTime());
					} else
						mTrip.setPickupDateTime(new Date());
					
					BookTripTask bookTrip = new BookTripTask(ConfirmationActivity.this);
					bookTrip.setMessageLoading("Booking Trip...");
					// The auth token from preferences is appended as a query parameter; if none is
					// stored, an empty token is sent.
					bookTrip.execute(URI.BOOK_NOW + "?auth_token="
							+ mPreferences.getString("AuthToken", ""));
				}
			}
		});
		
		// Must run before the adapter is built, since both the adapter and the selection listener
		// read carData.
		populateCars();
		
		adapter = new SpinnerAdapter(this, R.layout.spinner_cartype_row, carData);
		spTypeCar.setAdapter(adapter);
		spTypeCar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
				// The position indexes carData in catalogue order, and the chosen car's id and
				// name are written into the trip that will be posted.
				Car mCar = carData.get(position);
				mTrip.setCarId(mCar.getId());
	    		mTrip.setCarDescription(mCar.getName());
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> parentView) {
				
		    }
		});
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // Sends the registration id to the server only when one was obtained and it is not already
	    // marked as sent.
	    regId = registerGCM();
	    if (regId != null && !isRegIdSet)
	    	sendRegIdToServer();
	}
	
	private void populateCars() {
		carData = Car.getAllCars();
	}
	
	private class BookTripTask extends UrlJsonAsyncTask {

		public BookTripTask(Context context) {
			super(context);
		}

		@Override
		protected JSONObject doInBackground(String... urls) {
			// The response object is preset to a failure reply, so every exception path returns
			// success false with a message. A non-2xx status replaces the message, while I/O
			// errors and an unparseable body keep the default one.
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(urls[0]);
			JSONObject jsonResp = new JSONObject();
			JSONObject json = new JSONObject();
			try {
				try {
					json.put("success", false);
					json.put("info", "Something went wrong. Retry!");

					JSONObject tripObj = mTrip.getJsonObj();
					// Adds the stored user name under the "user.email" key of the trip JSON.
					tripObj.put("user.email", mPreferences.getString("UserName", ""));
					phoneNumber = telephonyManager.getLine1Number();
					
					StringEntity se = new StringEntity(tripObj.toString());
					post.setEntity(se);

					// Setting HTTP headers
					post.setHeader("Accept", "application/json");
					post.setHeader("Content-Type", "application/json");
					
					// Setting the response handler for the request, execute the request,
					// and get the response.
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					// BasicResponseHandler returns the body as a string for statuses below 300 and
					// throws HttpResponseException otherwise.
					String response = client.execute(post, responseHandler);
					
					json = new JSONObject(response);
				} catch (HttpResponseException e) {
					e.printStackTrace();
					Log.e("ClientProtocol", "" + e);
					json.put("info", "Email and/or password are invalid. Retry!");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("IO", "" + e);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("JSON", "" + e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				String guid = "";
				int tripId = 0;
				// On success this reads data.guid, saves the trip, and casts the returned row id
				// to int for the tracking screen. It then replaces mTrip with a blank Trip. A
				// missing key throws, and the catch shows that error as a toast.
				if (json.getBoolean("success")) {
					guid = json.getJSONObject("data").getString("guid");
					mTrip.setGuid(guid);
					tripId = (int) mTrip.save(db);
					mTrip = new Trip();
				}
				
				// The server's info text is shown whether the booking succeeded or not.
				Toast.makeText(context, json.getString("info"), Toast.LENGTH_LONG).show();
				// A refused or failed booking stays on this screen.
				if (!json.getBoolean("success"))
					return;
				closeApp = false;
				// The guid and the local trip id go to TrackDriverActivity, and finish removes
				// this screen from the back stack.
				Intent i = new Intent(context, TrackDriverActivity.class);
				i.putExtra("guid", guid);
				i.putExtra("trip_id", tripId);
				context.startActivity(i);
				finish();
			} catch (Exception e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			} finally {
				super.onPostExecute(json);
			}
		}
	}
}
