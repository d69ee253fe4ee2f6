/*
 * Sends JSON over HTTP through one Apache DefaultHttpClient: post and put send a JSONObject body,
 * delete sends none, and get expects a JSON array reply. Every method goes through execute, which
 * returns the body text or null, and every failure, from the network to JSON parsing, comes back
 * as null rather than an exception. The last result is also kept in jsonObj or jsonArr, so those
 * fields are shared state across calls on one instance.
 */
package lct.vdispatch.utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class API 
{
	/**
	 * One client is reused for all requests made through this instance.
	 */
	HttpClient httpClient=new DefaultHttpClient();
	
	/**
	 * Hold the most recent parsed reply; each call overwrites them and sets null on failure.
	 */
	JSONObject jsonObj=null;
	JSONArray jsonArr=null;
	
	public JSONObject post(String URI, JSONObject obj)
	{
		HttpPost post=new HttpPost(URI);
		
		// set the content type
		post.setHeader("content-type", "application/json");
		
		try
		{
		    // pass the object as a parameters
		    StringEntity entity = new StringEntity(obj.toString());
		    // post the parameters
		    post.setEntity(entity);
		    
		    // A null body from execute makes the parsing below fail, which also yields null.
		    String response=execute(post);
		    
		    // form response
		    jsonObj=new JSONObject(response);
		}
		catch(Exception e) { jsonObj=null; }
		
		return jsonObj;
	}
	
	public JSONObject put(String URI, JSONObject obj)
	{
		HttpPut put=new HttpPut(URI);
		
		// set the content type
		put.setHeader("content-type", "application/json");
		
		try
		{
		    // pass the object as a parameters
		    StringEntity entity = new StringEntity(obj.toString());
		    // put the parameters
		    put.setEntity(entity);
		    
		    String response=execute(put);
		    
		    // form response
		    jsonObj=new JSONObject(response);
		}
		catch(Exception e) { jsonObj=null; }
		
		return jsonObj;
	}
	
	public JSONObject delete(String URI)
	{
		HttpDelete del=new HttpDelete(URI);
		
		del.setHeader("content-type", "application/json");
		
		// Called outside the try, yet nothing escapes because execute catches its own exceptions.
		String response=execute(del);
		
		try
		{
			jsonObj=new JSONObject(response);
		}
		catch(Exception e) { jsonObj=null; }
			
		return jsonObj;
	}
	
	public JSONArray get(String URI)
	{
		HttpGet get=new HttpGet(URI);
		
		get.setHeader("content-type", "application/json");
		
		String response=execute(get);
		
		try
		{
			// A reply that is a JSON object rather than an array fails here and returns null.
			jsonArr=new JSONArray(response);
		}
		catch(Exception e) { jsonArr=null; }
			
		return jsonArr;
	}
	
	/**
	 * Returns the body text decoded by EntityUtils, or null if sending or reading fails; HTTP
	 * error statuses still return their body.
	 */
	private String execute(HttpUriRequest req)
	{
		String s=null;
		
		try
		{
			HttpResponse resp=httpClient.execute(req);
		    s=EntityUtils.toString(resp.getEntity());
		    
		}
		catch(Exception e) { }
		
		return s;
	}
	
}
