/*
 * Fetches a JSON object from a URL with an HTTP GET on a background thread and shows a progress
 * window while it runs. The caller supplies a context, a listener, a URL and a task id.
 * onPreExecute asks the listener for the progress message, doInBackground downloads and parses the
 * reply, and onPostExecute closes the window and passes a non-null result to onTaskCompleted.
 * Failures go to onTaskError with the same task id, and that call is made from the background
 * thread.
 */
package com.calrivik.bartontiles.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calrivik.bartontiles.common.ProgressWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebserviceTask extends AsyncTask<Void, Void, JSONObject> {
	
	/**
	 * Stays null when the response code is not OK or parsing fails, so onPostExecute then skips
	 * onTaskCompleted and only the error callback has fired.
	 */
	private JSONObject jsonObj = null;
	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds, which allows ten
	 * seconds for each phase.
	 */
	private static final int TIMEOUT_CONNECTION = 10000;
	public interface WebserviceTaskListener {
		public void onTaskCompleted(JSONObject jsonObject, int taskId);

		public void onTaskError(int taskId,String errorMessage);

		public String displayMessage(int taskId);
	}

	private WebserviceTaskListener taskListener;
	// parameter data
	private String serviceUrl;

	// task identification tags, which can be used to differentiate tasks
	private int taskId;
	private Context context;

	public WebserviceTask(Context context, WebserviceTaskListener listener, String url, int taskId) {
		this.taskId = taskId;
		this.taskListener = listener;
		this.serviceUrl = url;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		String msg = taskListener.displayMessage(taskId);
		ProgressWindow.show(context,msg);
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			URL url = new URL(serviceUrl);
				HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();

				httpcon.setDoInput(true);

				httpcon.addRequestProperty("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

				httpcon.setDoInput(true);
				httpcon.setRequestMethod("GET");
				httpcon.setConnectTimeout(TIMEOUT_CONNECTION);
				httpcon.setReadTimeout(TIMEOUT_CONNECTION);
				httpcon.connect();

				// Check for the no error connection.
				if (httpcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = httpcon.getInputStream();
					String js = readIt(is);
					// Each double space in the body is replaced by a comma before parsing, e.g.
					// {"a":1  "b":2} becomes {"a":1,"b":2}.
					jsonObj = new JSONObject(js.replace("  ", ","));
				} else {
					setGeneralError("The server could not answer (" + httpcon.getResponseCode() + ").");
				}
				httpcon.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			setGeneralError("Please check your internet connection.");
			
		}catch (JSONException e) {
			e.printStackTrace();
			setGeneralError(e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			setGeneralError(e.getMessage());
		}
		return jsonObj;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		ProgressWindow.close();
		if (taskListener != null && result != null) {
			taskListener.onTaskCompleted(result, taskId);
		}
	}

	/**
	 * Joins lines with no separator, so line breaks in the reply disappear; for example, a body of
	 * "{" then "}" on two lines becomes "{}".
	 */
	public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
		Reader reader = new InputStreamReader(stream, "UTF-8"); 
		BufferedReader br = new BufferedReader(reader);
		String read;

		StringBuilder sb = new StringBuilder();

		read = br.readLine();
		
		while (read != null) { 
			sb.append(read);
			read = br.readLine();
		}
		br.close();

		return sb.toString();
	}
	
	
	
	/*set all general type of error*/
	private void setGeneralError(String errorMessage) {
		if(taskListener!= null){
			taskListener.onTaskError(this.taskId,errorMessage);
		}
	}

}
