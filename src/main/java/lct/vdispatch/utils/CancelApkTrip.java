/*
 * Asks the dispatch SOAP service to cancel a trip in the background and, on success, removes that
 * trip locally. doInBackground sends the guid and phone from execute's arguments and returns the
 * server's reply text, or "Error" on any failure. onPostExecute then deletes the trip row through
 * db and drops it from the adapter's list, skipping either step when that collaborator is null.
 */
package lct.vdispatch.utils;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import lct.vdispatch.models.Trip;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CancelApkTrip extends AsyncTask<String, Integer, String>
{
	SQLiteDatabase db;
	Trip t;
	
	PastBookAdapter adapter;
	
	/**
	 * This form leaves trip, database and adapter null, so a successful cancel changes nothing
	 * locally.
	 */
	public CancelApkTrip()
	{
		adapter = null;
		t = null;
		db = null;
	}
	
	public CancelApkTrip(PastBookAdapter adapter, Trip t, SQLiteDatabase db)
	{
		this.adapter = adapter;
		this.t = t;
		this.db = db;
	}

	@Override
  	protected String doInBackground(String... params)  
  	{
	    // String guid, String phone
		
		String guid_str = params[0];
		// Callers must pass at least two strings: the guid first, the phone second.
		String phone_str = params[1];
		
		SoapObject request = new SoapObject(Config.NAMESPACE, Config.METHOD_CancelTrip);
		
		PropertyInfo guid = new PropertyInfo();
		guid.setName("guid");
		guid.setValue(guid_str);
		guid.setType(String.class);
		request.addProperty(guid);
		
		PropertyInfo phone = new PropertyInfo();
		phone.setName("phone");
		phone.setValue(phone_str);
		guid.setType(String.class);
		request.addProperty(phone);
	    
		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Makes ksoap2 encode the request in the form ASP.NET web services expect.
		envelope.dotNet = true;
		
		// Set output SOAP object
		envelope.setOutputSoapObject(request);
		
		// Create HTTP call object
		MarshalDouble md = new MarshalDouble();
		md.register(envelope);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(Config.URL);
		
		String result="";
		
		try 
		{
			// Invoke web service
			androidHttpTransport.call(Config.SOAPACTION_CancelTrip, envelope);
			
			// Get the response
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			result=response.toString();
			return result;
		} 
		catch (Exception exception) 
		{
			return "Error";
		}
  	}

	/**
	 * Any reply other than the exact string "Error" counts as success, whatever text the server
	 * sent.
	 */
	protected void onPostExecute(String result) 
	{
		// the server did not cancel it: the trip stays
		if(result.equals("Error"))
			return;
		
		if(db!=null)
			t.delete(db);
		
		if(adapter!=null)
		{
			// remove(t) changes the list only if t is, or equals, an element already in it.
			adapter.data.remove(t);
			adapter.notifyDataSetChanged();
		}
	}
}
