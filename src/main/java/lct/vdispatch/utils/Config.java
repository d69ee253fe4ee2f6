/*
 * Constants shared across the client: company identity, the SOAP namespace, endpoint and method
 * names, and the keys read from push message payloads.
 */
package lct.vdispatch.utils;

public class Config 
{
	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	
	public static final String CompanyName = "Example Car Service"; 
	public static final int CompanyId = 3;
	
	// API methods
	public static final String NAMESPACE = "http://dispatch.example/DispatchService/";	
	public static final String URL = "http://carservice.example:4820/vdwbservice.asmx";
	
	public static final String METHOD_NearCars 	= 	"nearCars";
	public static final String METHOD_TrackCars =	"findmytrip";
	public static final String METHOD_CancelTrip = "CancelApkTrip";
	
	/**
	 * Each SOAP action is the namespace followed by the method name, such as NAMESPACE +
	 * "findmytrip"; both must match the service's definitions for a call to be routed.
	 */
	public static final String SOAPACTION_NearCars 	= 	NAMESPACE + METHOD_NearCars;
	public static final String SOAPACTION_TrackCars =	NAMESPACE + METHOD_TrackCars;
	public static final String SOAPACTION_CancelTrip = NAMESPACE + METHOD_CancelTrip;
	
	// GCM Messages
	public static final String EVENT_NAME_KEY = "eventName";
	public static final String JOB_GUID_KEY = "jobGuid";
	public static final String MESSAGE_KEY = "message";
	public static final String RESULT_KEY = "result";
}
