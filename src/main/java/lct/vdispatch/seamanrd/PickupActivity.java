/*
 * Lets the user choose a taxi trip's pickup and destination on a Google map or by typing an
 * address, then passes the filled Trip to ConfirmationActivity. Map taps, marker drags,
 * autocomplete picks and the device location all go through GetAddress, which reverse-geocodes one
 * point off the UI thread and hands the result to a Callback. mapClick then stores it as pickup or
 * destination, depending on the typingLocation and typingDestination flags. A yes/no panel
 * confirms each choice, and confirmTrip moves on once both ends are filled. GetCars asks a SOAP
 * service for nearby cars, and drawCars puts them back after every map.clear().
 */
package lct.vdispatch.seamanrd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import lct.vdispatch.models.Trip;
import lct.vdispatch.utils.AddressUtil;
import lct.vdispatch.utils.AutoCompleteAdapter;
import lct.vdispatch.utils.Config;
import lct.vdispatch.utils.MarshalDouble;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PickupActivity extends BaseActivity
{	 
	RelativeLayout lySetDestination;
	RelativeLayout lyMessage;
	RelativeLayout lyRideInfo;
	TextView tvSetDestination;
	TextView tvAddressString;
	TextView tvYes;
	TextView tvNo;
	TextView tvMessage;
	TextView tvPickUpText;
	TextView tvDestinationText;
	
	Context context = this;
	ActionBar bar;
	/**
	 * True while a GetAddress is running; onBackPressed uses it to reset the screen instead of
	 * leaving it.
	 */
	boolean gettingAddress = false;
	/**
	 * typingLocation and typingDestination choose which end of the Trip mapClick fills.
	 * getDestination, getCurrentLocation and resetAll always set one true and the other false; the
	 * yes handler can leave both false.
	 */
	boolean typingLocation = true;
	boolean typingDestination = false;
	boolean gotLocation = false;
	boolean gotDestination = false;
	/**
	 * Set when the device location gave no address. btnNext then takes the typed text as the
	 * pickup as it stands.
	 */
	boolean notGettingLocation = false;
	/**
	 * Chosen by the two book buttons and passed to ConfirmationActivity.
	 */
	boolean bookForLater = false;
	AutoCompleteTextView atvPlaces;
	/**
	 * The geocoding started by the latest map tap, kept so the next tap can cancel it before its
	 * callback overwrites the newer choice.
	 */
	GetAddress mGetAddress;
	Trip mTrip;
	MarkerOptions markerOptions;
	Marker destination,currentLocation;
	LatLng latLng;
	Button btnBookTaxi,btnBookLater,btnFindMe,btnNext;
	View.OnClickListener destinationYesNoListener;
	TextView tvDriverLocation;
	GoogleMap map;
	Location myLocation;
	AutoCompleteAdapter adapter; 
	GoogleMap.OnMarkerClickListener markerListener;
	/**
	 * Car positions from the last GetCars reply, kept so drawCars can redraw them after
	 * map.clear() removes every marker.
	 */
	List<LatLng> cars;
	/**
	 * Makes the location-change listener fetch cars only once; onResume clears it so a later fix
	 * fetches them again.
	 */
	boolean carsOnScreen = false;
	
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup);
		
		btnBookTaxi = (Button)findViewById(R.id.btnBookTaxi);
		btnBookLater = (Button)findViewById(R.id.btnBookLater);
		btnFindMe = (Button)findViewById(R.id.btnFindMe);
		btnNext = (Button)findViewById(R.id.btnNext);
		tvDriverLocation = (TextView)findViewById(R.id.tvDistance);
		lySetDestination = (RelativeLayout)findViewById(R.id.lySetDestination);
		lyMessage = (RelativeLayout)findViewById(R.id.lyMessage);
		lyRideInfo = (RelativeLayout)findViewById(R.id.lyRideInfo); 
		tvMessage = (TextView)findViewById(R.id.tvMessage);
		tvPickUpText = (TextView)findViewById(R.id.tvPickUpText);
		tvDestinationText = (TextView)findViewById(R.id.tvDestinationText);
		tvYes = (TextView)findViewById(R.id.tvYes);
		tvNo = (TextView)findViewById(R.id.tvNo);
		tvSetDestination = (TextView)findViewById(R.id.tvSetDestination);
		tvAddressString = (TextView)findViewById(R.id.tvAdressString);
		atvPlaces = (AutoCompleteTextView)findViewById(R.id.etPlaceAutocomplete);
		// A threshold of 1 lets suggestions appear after a single typed character.
		atvPlaces.setThreshold(1);
		bar = getSupportActionBar();
		// Needs bar from the line above, since resetAll sets its title; it starts a fresh Trip in
		// pickup mode.
		resetAll();
		
		destinationYesNoListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				switch (v.getId())
				{
				case R.id.tvYes:
				{
					lyMessage.setVisibility(View.GONE);
					// On yes for a pickup, an empty destination switches the screen into
					// destination mode; on yes for a destination, an empty pickup switches back to
					// pickup mode.
					if (typingLocation)
					{
						tvPickUpText.setText(tvAddressString.getText());
						lyRideInfo.setVisibility(View.VISIBLE);
						if (mTrip.getTo().equals(""))
							getDestination();
						typingLocation = false;
					}
					else if (typingDestination)
					{
						tvDestinationText.setText(tvAddressString.getText());
						lyRideInfo.setVisibility(View.VISIBLE);
						if (mTrip.getFrom().equals(""))
							getCurrentLocation();
						typingDestination = false;						
					}
					// Leaves the screen only when both From and To are non-empty, so the first
					// confirmation normally just moves to the other end.
					confirmTrip();
					
					lySetDestination.setVisibility(View.GONE);
					atvPlaces.setText("");
					// clear() also removes the car markers, so drawCars redraws them from the cars
					// list.
					map.clear();
					drawCars();
				}
					break;
				case R.id.tvNo:
				{					
					lySetDestination.setVisibility(View.GONE);
					// On no, a rejected pickup is wiped and the user is asked to pick again, while
					// a rejected destination is only cleared and the mode stays.
					if (typingLocation)
					{
						mTrip.setFrom("");
						mTrip.setFromLat(0);
						mTrip.setFromLng(0);
						getCurrentLocation();
					}
					else if (typingDestination)
					{
						mTrip.setTo("");
						mTrip.setToLat(0);
						mTrip.setToLng(0);
					}
					atvPlaces.setText("");
					map.clear();
					drawCars();
				}
					break;

				}
			}
		};
		
		tvNo.setOnClickListener(destinationYesNoListener);
		tvYes.setOnClickListener(destinationYesNoListener);
		
		lySetDestination.setVisibility(View.GONE);
		lyMessage.setVisibility(View.GONE);
		tvDriverLocation.setVisibility(View.GONE);
		
		adapter = new AutoCompleteAdapter(this);
		
		atvPlaces.setAdapter(adapter);

		atvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				// The suggestion is an Address, so no geocoding is needed; mapClick stores it for
				// the current mode, and the keyboard is then hidden.
				Address _address = adapter.getItem(position);
				String _addressStr = AddressUtil.createFormattedAddressFromAddress(_address);
				atvPlaces.setText(_addressStr);
				
				LatLng _latlng = new LatLng(_address.getLatitude(), _address.getLongitude());				
				map.animateCamera(CameraUpdateFactory.newLatLng(_latlng));
				
				mapClick(_address);
								
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(atvPlaces.getWindowToken(), 0);
			}
		});

		atvPlaces.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
			}
		});
		
		markerListener = new GoogleMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker m) 
			{
				// Returning false keeps the map's default marker behaviour.
				return false;
			}
		};
		
		View.OnClickListener btnClickListener = new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				switch (v.getId())
				{
				case R.id.btnNext:
				{
					// In pickup mode after a failed location lookup, the typed text becomes From
					// without any coordinates being set, and the screen moves to destination mode.
					// Otherwise it retries the device location. Outside pickup mode it goes to
					// confirmation, where an empty destination is taken from the typed text.
					if (typingLocation)
					{
						if (notGettingLocation)
						{
							mTrip.setFrom(atvPlaces.getText().toString());
							typingLocation = false;
							typingDestination = true;
							tvPickUpText.setText(atvPlaces.getText().toString());
							lyRideInfo.setVisibility(View.VISIBLE);
						}
						else
							confirmCurrentLocation();
					}
					else
					{
						goToConfirmation();
					}
				}
				break;
				case R.id.btnFindMe:
				{
					confirmCurrentLocation();
				}
				break;
				case R.id.btnBookTaxi:
				{
					// confirmCurrentLocation only starts an async lookup, so these flags are
					// already set when its callback runs.
					confirmCurrentLocation();
					typingLocation = true; 
					bookForLater = false;
				}
				break;
				case R.id.btnBookLater:
				{
					confirmCurrentLocation();
					typingLocation = true; 
					bookForLater = true;
				}
				break;
				}
			}
		};
		
		btnBookTaxi.setOnClickListener(btnClickListener);
		btnBookLater.setOnClickListener(btnClickListener);
		btnFindMe.setOnClickListener(btnClickListener);
		btnNext.setOnClickListener(btnClickListener);
				
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()); 
		    		        
		// The map, the car list and all map listeners are set up only when the check succeeds.
		if(status!=ConnectionResult.SUCCESS)
		{ // Google Play Services are not available
		            
		    int requestCode = 10; 
		    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode); 
		    dialog.show(); 
		}    		        
		else
		{ // Google Play Services are available
		 
		// Getting reference to the SupportMapFragment of the layout
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();   
			currentOption = R.id.book_taxi;
			cars = new ArrayList<LatLng>();
				
			// Enable MyLocation Button in the Map 
			map.setMyLocationEnabled(true);
			map.getUiSettings().setCompassEnabled(true);
			
			//40.7056308,-73.9780035 New York
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7056308, -73.9780035), 13));
			
			// Fetches cars around the first location fix only, guarded by carsOnScreen.
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() 
			{
				@Override
				public void onMyLocationChange(Location loc) 
				{
					if (!carsOnScreen)
					{
						carsOnScreen = true;
						LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
						new GetCars().execute(latLng);
					}	
				}
			});
			
			myLocation = map.getMyLocation();
			
			map.setOnMarkerClickListener(markerListener);
			
			// After a drag, the marker's new position is reverse-geocoded; any exception while
			// starting the task is swallowed.
			map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() 
			{
				@Override
				public void onMarkerDragStart(Marker arg0) 
				{
				}
				
				@Override
				public void onMarkerDragEnd(Marker marker) 
				{
					try
					{						
						LatLng position = marker.getPosition();
						
						new GetAddress(position, new Callback()
						{
							@Override
							public void action(List<Address> _addresses) 
							{															
								if (_addresses.size()>0)
								{
									Address a = _addresses.get(0);
									String _addressStr = AddressUtil.createFormattedAddressFromAddress(a);
									tvAddressString.setText(_addressStr);
									// the dragged marker's place becomes the trip's
									map.clear();
									mapClick(a);
								}
							}
						}).execute();
					}
					catch (Exception e)
					{
					}
				}
				
				@Override
				public void onMarkerDrag(Marker arg0) 
				{
				}
			});
			
			// Setting onclick event listener for the map
		    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
		    {
			   // A tap hides the prompt, drops a draggable marker and shows the loading panel. It
			   // cancels any earlier lookup so that only the newest tap can call mapClick. If no
			   // address is found, the panel is hidden again.
			   @Override
		    	public void onMapClick(LatLng latLng) 
			    {
				   lyMessage.setVisibility(View.GONE);
				   map.clear();
				   currentLocation = map.addMarker(new MarkerOptions().position(latLng).draggable(true));
				   map.animateCamera(CameraUpdateFactory.newLatLng(latLng));  
			    				    
				   clearBox();
				    
				    if (mGetAddress!=null)
				    	mGetAddress.cancel(true);
				    
				    mGetAddress = new GetAddress(latLng, new Callback()
				    {
						@Override
						public void action(List<Address> _addresses) 
						{								
							super.action(_addresses);
							if (_addresses.size()>0)
							{
								Address _address = _addresses.get(0);
					    		clearBox();
					    		mapClick(_address);
							}
							else
								lySetDestination.setVisibility(View.GONE);
						}
				    });
				    
				    mGetAddress.execute();
			    }
		    });
		    
		    // Its callback is empty, so the result of this lookup is discarded.
		    new GetAddress(latLng, new Callback()
		    {
				@Override
				public void action(List<Address> _addresses) 
				{
					
				}
		    }).execute();
		    
		}	   
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Sends the registration id only when registerGCM returned one and isRegIdSet is still
		// false.
		super.context = getApplicationContext();
		regId = registerGCM();
		if (regId != null && !isRegIdSet)
		{
			//if registration id not null, i.e. exists yet not set in server, send the regId to server
			sendRegIdToServer();
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Returning from ConfirmationActivity starts over with a blank Trip, and clearing
		// carsOnScreen lets the next location change fetch cars again.
		resetAll();
		carsOnScreen = false;
	}
	
	/**
	 * Shows the confirm panel with yes/no visible again, after clearBox hid them. When neither
	 * mode flag is set, the panel shows but nothing is stored.
	 */
	private void mapClick(Address _address)
	{
		lySetDestination.setVisibility(View.VISIBLE);
		tvYes.setVisibility(View.VISIBLE);
		tvNo.setVisibility(View.VISIBLE);
		if (typingLocation)
			setCurrentLocation(_address);
		else if (typingDestination)
			setDestination(_address);
	}
	
	/**
	 * Switches to destination mode and prompts for it, so the next map tap or suggestion fills To.
	 */
	private void getDestination()
	{
		bar.setTitle("Set Destination Location");
		atvPlaces.setHint("Type Destination");
		lyMessage.setVisibility(View.VISIBLE);
		tvMessage.setText("Select or Type destination...");
		typingDestination = true;
		typingLocation = false;
	}
	
	/**
	 * Shows a loading state with yes/no hidden, so a choice can't be confirmed before its address
	 * arrives.
	 */
	private void clearBox()
	{
		tvSetDestination.setText("");
		tvAddressString.setText("Loading ...");
		lySetDestination.setVisibility(View.VISIBLE);
		tvYes.setVisibility(View.INVISIBLE);
		tvNo.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Writes the formatted address and coordinates into the Trip's To fields, then marks and
	 * centres the point; the Trip is created if missing.
	 */
	private void setDestination(Address _address)
	{
		
		if (mTrip == null)
			mTrip = new Trip();
		
		String _addressStr = AddressUtil.createFormattedAddressFromAddress(_address);
		
		tvSetDestination.setText("Set this destination?");
		tvAddressString.setText(_addressStr);
		mTrip.setTo(_addressStr);
		mTrip.setToLat(_address.getLatitude());
		mTrip.setToLng(_address.getLongitude());
		
		latLng = new LatLng(_address.getLatitude(), _address.getLongitude());
		destination = map.addMarker(new MarkerOptions().position(latLng).title(_addressStr).draggable(true));
		map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
	}
	
	/**
	 * Like setDestination but fills From. It also fetches cars around the new pickup point.
	 */
	private void setCurrentLocation(Address _address)
	{
		if (mTrip == null)
			mTrip = new Trip();
		
		String _addressStr = AddressUtil.createFormattedAddressFromAddress(_address);
		
		tvSetDestination.setText("Is this the pickup location?");
		tvAddressString.setText(_addressStr);
		mTrip.setFrom(_addressStr);
		mTrip.setFromLat(_address.getLatitude());
		mTrip.setFromLng(_address.getLongitude());
		
		latLng = new LatLng(_address.getLatitude(), _address.getLongitude());
		currentLocation = map.addMarker(new MarkerOptions().position(latLng).title(_addressStr).draggable(true));
		map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
		lySetDestination.setVisibility(View.VISIBLE);
		
		// This local shadows the field latLng, but both hold the same point.
		LatLng latLng = new LatLng(mTrip.getFromLat(), mTrip.getFromLng());
		new GetCars().execute(latLng);
	}
	
	private void confirmCurrentLocation()
	{
		// Without a location fix myLocation is null, so building the LatLng below throws. The
		// catch then clears From, and the fallback after it asks for a typed pickup.
		myLocation = map.getMyLocation();
		
		if (mTrip == null)
			mTrip = new Trip();
		
		try
		{
			LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			new GetAddress(latLng, new Callback()
			{
				@Override
				public void action(List<Address> _addresses) 
				{															
					// If an address is found it becomes the pickup. If none is found, btnNext will
					// accept the typed text instead.
					if (_addresses.size()>0)
						setCurrentLocation(_addresses.get(0));
					else
					{
						notGettingLocation = true;
						getCurrentLocation();
					}
				}
			}).execute();
			return; // the geocoding's answer decides
		}
		catch (Exception e){ mTrip.setFrom(""); e.printStackTrace();}
		
		if (mTrip.getFrom().equals(""))
		{
			notGettingLocation = true;
			getCurrentLocation();
		}
	}
	
	/**
	 * Switches to pickup mode and prompts for it; the Trip is left as it is.
	 */
	private void getCurrentLocation()
	{
		lyMessage.setVisibility(View.VISIBLE);
		tvMessage.setText("Select or Type On Pickup Location...");
		atvPlaces.setHint("Type On Pickup Location");
		typingLocation = true;
		typingDestination = false;
	}
	
	private void resetAll()
	{
		bar.setTitle("Set Pickup Location");
		tvMessage.setText("");
		lyMessage.setVisibility(View.GONE);
		tvPickUpText.setText("-");
		tvDestinationText.setText("-");
		lyRideInfo.setVisibility(View.GONE);
		typingLocation = true;
		typingDestination = false;
		notGettingLocation = false;
		
		// A new Trip drops both ends, so confirmTrip and goToConfirmation see them as unset.
		mTrip = new Trip();
	}
	
	/**
	 * Moves on only when neither From nor To is the empty string.
	 */
	private void confirmTrip()
	{
		if (!mTrip.getFrom().equals(""))
		{
			if (!mTrip.getTo().equals(""))
			{
				goToConfirmation();
			}
		}
	}
		
	private void goToConfirmation()
	{
		atvPlaces.setHint("Type On Pickup Location");		
		// An unset destination falls back to the typed text, or to "Not Provided" when nothing was
		// typed. For example, "Airport" in the box becomes To while the coordinates stay as they
		// were.
		if (mTrip.getTo().equals(""))
		{
			String tripTo = atvPlaces.getText().toString();
			if (tripTo.equals(""))
				mTrip.setTo("Not Provided");
			else
				mTrip.setTo(tripTo);
		}
		
		Intent i = new Intent(this, ConfirmationActivity.class);		
		i.putExtra("mTrip", mTrip);
		i.putExtra("bookForLater", bookForLater);
		// Reset after starting the next screen, so coming back shows a blank pickup step.
		closeApp = false;
		
		startActivity(i);
		resetAll();
	}
		
	// Receives the geocoding result on the UI thread
	class Callback
	{
		public void action(List<Address> result)
		{}
	}
	
	/**
	 * Sends the access key and the point's lat and lon to the nearby-cars SOAP method. It returns
	 * the raw string reply, or "Error" on any failure.
	 */
	class GetCars extends AsyncTask<LatLng, Integer, String> 
	{	
	    @Override
	    protected String doInBackground(LatLng... params) 
	    {
	    	LatLng obj = params[0];
	    	
	    	SoapObject request= new SoapObject(Config.NAMESPACE, Config.METHOD_NearCars);
			PropertyInfo p1 = new PropertyInfo();
			p1.setName("accesskey");
			p1.setValue("ACCESS_KEY_PLACEHOLDER");
			p1.setType(String.class);
			request.addProperty(p1);
			
			PropertyInfo p2 = new PropertyInfo();
			p2.setName("lat");
			p2.setValue(obj.latitude);
			p2.setType(Float.class);
			request.addProperty(p2);
			
			PropertyInfo p3 = new PropertyInfo();
			p3.setName("lon");
			p3.setValue(obj.longitude);
			p3.setType(Float.class);
			request.addProperty(p3);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the request the way a .NET web service expects.
			envelope.dotNet = true;
			
			envelope.setOutputSoapObject(request);
			MarshalDouble md = new MarshalDouble();
			md.register(envelope);
			
			HttpTransportSE se = new HttpTransportSE(Config.URL);
			String action = Config.SOAPACTION_NearCars;
			String s = null;
			try 
			{
				se.call(action, envelope);
				SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
				s = response.toString();			
			} 
			catch (Exception e) 
			{
				s = "Error";
			}
			return s;
	    }

	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	// Brackets and quotes become spaces, then the text is split on commas. For example,
	    	// ["7|40.71|-73.98"] gives " 7|40.71|-73.98 ", and splitting on | gives the lat 40.71
	    	// and the lon -73.98 after trimming. An "Error" reply has no |, so it is skipped and
	    	// cars ends up empty.
	    	cars.clear();
        	String[] temp = result.replace('[', ' ').replace(']', ' ').replace('"',' ').split("\\,");
        	for (int i=0;i<temp.length;i++)
        	{
        		if (!temp[i].trim().equals(""))
        		{   	
        			String[] carInfo = temp[i].split("\\|");    				
        			// Entries with fewer than three |-separated fields are skipped; field 0 is
        			// never used.
        			if (carInfo.length>2)
	        		{
        				cars.add(new LatLng(Double.parseDouble(carInfo[1].trim()), Double.parseDouble(carInfo[2].trim())));	        				
	        		}	        				
        		}
        	}
        	
        	drawCars();
        }
    }
	
	/**
	 * Adds one car icon per stored position and does not remove markers already on the map.
	 */
	private void drawCars()
	{
		for (LatLng car : cars)
    	{
    		MarkerOptions marker = new MarkerOptions().position(car);
    		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.black_car_front64));
    		map.addMarker(marker);
    	}
	}
	
	/**
	 * Reverse-geocodes the LatLng given to the constructor and ignores execute()'s parameters. It
	 * asks for at most one address, and any exception yields an empty list, so callbacks only need
	 * to check size().
	 */
	class GetAddress extends AsyncTask<LatLng, Integer, List<Address>> 
	{	
		Geocoder geo;
		Callback cb;
		LatLng latLng;
		List<Address> _addresses;
		
		/**
		 * Leaves cb and latLng unset; onPostExecute skips a null cb.
		 */
		public GetAddress() 
		{
			geo = new Geocoder(context);
		}
		
		public GetAddress(LatLng latLng, Callback cb) 
		{
			geo = new Geocoder(context);
			this.cb = cb;
			this.latLng = latLng;
		}
		
		@Override
		protected List<Address> doInBackground(LatLng... params) 
		{
			gettingAddress = true;
			try
			{
				_addresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
			}
			catch(Exception e)
			{
				_addresses = new ArrayList<Address>();
			}
			
			return _addresses;
		}
		
		@Override
		protected void onPostExecute(List<Address> result) 
		{
			// Runs on the UI thread, so the callback may touch views and the map. A cancelled task
			// never reaches this method.
			gettingAddress = false;
			if (cb != null)
				cb.action(result);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// While a lookup is running, back resets the trip instead of leaving the screen.
		if (gettingAddress)
			resetAll();
		else
			super.onBackPressed();
	}
}
