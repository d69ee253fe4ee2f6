/*
 * Base for background tasks that return a JSONObject: subclasses supply doInBackground, while
 * onPreExecute opens an indeterminate dialog and onPostExecute closes it. Call setMessageLoading
 * before execute, because onPreExecute reads the message then. A subclass that overrides
 * onPostExecute must call super, or the dialog stays open.
 */
package lct.vdispatch.JSON;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

// Shows a progress dialog with the loading message while the request runs
public abstract class UrlJsonAsyncTask extends AsyncTask<String, Void, JSONObject> {
	Context context;
	String messageLoading;
	ProgressDialog progressDialog;
	
	public UrlJsonAsyncTask(Context context) {
		this.context = context;
	}
	
	public void setMessageLoading(String messageLoading) {
		this.messageLoading = messageLoading;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "", messageLoading, true);
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		progressDialog.dismiss();
	}
}
