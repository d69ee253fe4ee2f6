/*
 * Calls the service's trip-tracking SOAP method in the background and hands the reply text to a
 * listener. doInBackground reads guid, phone and key from execute's three arguments, adds them to
 * the request as guid, pukey and phone, and returns the primitive response as a string, or "Error"
 * on any failure. onPostExecute forwards that string to the callback if one was given.
 */
package lct.vdispatch.utils;

import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FindMyTrip extends AsyncTask<String, Integer, String>
{
	private Context context;
	private AsyncTaskCompleteListener<String> callback;
	
	public FindMyTrip(Context context, AsyncTaskCompleteListener<String> cb) 
	{
	      this.context = context;
	      this.callback = cb;
	}

  @Override
  protected String doInBackground(String... params) 
  {
    // String guid, String phone, String pukey
	
	String guid_str = params[0];
	String phone_str = params[1];
	// Callers must pass three strings; fewer throw here, before the try that maps failures to
	// "Error".
	String pubkey_str = params[2];
	
	SoapObject request = new SoapObject(Config.NAMESPACE, Config.METHOD_TrackCars);
	
	PropertyInfo guid = new PropertyInfo();
	guid.setName("guid");
	guid.setValue(guid_str);
	guid.setType(String.class);
	request.addProperty(guid);
	
	PropertyInfo pukey = new PropertyInfo();
	pukey.setName("pukey");
	pukey.setValue(pubkey_str);
	guid.setType(String.class);
	request.addProperty(pukey);
	
	PropertyInfo phone = new PropertyInfo();
	phone.setName("phone");
	phone.setValue(phone_str);
	guid.setType(String.class);
	request.addProperty(phone);
    
	// Create envelope
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
		androidHttpTransport.call(Config.SOAPACTION_TrackCars, envelope);
		
		// Get the response
		SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
		result=response.toString();
		return result;
	} 
	catch (Exception exception) 
	{
		// Network errors, SOAP faults and cast failures all collapse to the literal "Error", which
		// listeners must tell apart from a real reply.
		return "Error";
	}
  }

  protected void onPostExecute(String result) 
  {
	  // With a null callback the result is dropped.
	  if (callback != null) 
	  {
		  callback.onTaskComplete(result);
	  }
  }
}
